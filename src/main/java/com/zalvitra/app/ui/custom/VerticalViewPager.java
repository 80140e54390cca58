package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager paged by vertical swipes: touches are fed to the pager with x and y swapped, and each
 * page is moved from its horizontal slot to the matching vertical one.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float w = getWidth(), h = getHeight();
		// Positions are mapped in proportion. With w 400 and h 800, y 400 becomes x 200, so an
		// upward swipe reads as a leftward one.
		ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// A second swap restores the event, so children get their own coordinates when it is not
		// intercepted.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		int w = getWidth();
		// Before layout the width is 0, and the division below would fail.
		if (w == 0)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float pos = (float) (child.getLeft() - getScrollX()) / w;
			// A page one slot to the right (pos 1) is moved back by w and down by h, one page
			// below.
			child.setTranslationX(-pos * w);
			child.setTranslationY(pos * getHeight());
		}
	}
}
