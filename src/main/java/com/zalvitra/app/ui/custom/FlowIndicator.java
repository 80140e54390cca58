package com.zalvitra.app.ui.custom;

/**
 * Indicator driven by a ViewFlow: receives view switch events and scroll offsets to redraw itself.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);
	
	/**
	 * 根据滚动的x，y值，更新Indicator
	 * @param h
	 * @param v
	 * @param oldh
	 * @param oldv
	 */
	public abstract void onScrolled(int h, int v, int oldh, int oldv);

}
