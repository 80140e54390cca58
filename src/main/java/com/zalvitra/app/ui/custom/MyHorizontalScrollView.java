/*
 * A HorizontalScrollView that reports taps to an OnSingleTouchListener. Once setParentView has
 * given it a parent ViewGroup, it also stops that parent from intercepting its touches while it
 * has a child. Without a parent view every event goes straight to the normal scrolling code and no
 * tap is reported.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private ViewGroup parentView;
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public void setParentView(ViewGroup mParentView) {
		this.parentView = mParentView;
	}

	/**
	 * 单击回调
	 * 
	 * @param view
	 */
	public void onSingleTouch(View view) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(view);
		}
	}

	/**
	 * 添加单击事件
	 * 
	 * @param onSingleTouchListener
	 */
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (parentView == null) {
					break;
				}
				downPoint.x = ev.getX();
				downPoint.y = ev.getY();
				// Parent interception is blocked only when there is a direct child.
				if (this.getChildCount() > 0) {
					parentView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (parentView == null) {
					break;
				}
				if (this.getChildCount() > 0) {
					parentView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (parentView == null) {
					break;
				}
				// A tap is an up event within 5 pixels of the down point. Down at (10,10) and up
				// at (12,13) gives a distance of about 3.6 and fires; up at (13,14) gives exactly
				// 5 and does not.
				if (PointF.length(ev.getX() - downPoint.x, ev.getY() - downPoint.y) < 5) {
					onSingleTouch(this);
				}
				break;
		}
		// The superclass result is returned in every case, so scrolling keeps working alongside
		// tap detection.
		return super.onTouchEvent(ev);
	}
}
