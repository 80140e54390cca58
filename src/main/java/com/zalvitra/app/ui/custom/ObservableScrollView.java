/*
 * Wraps ScrollView so that a single listener, set with setScrollViewListener, receives each change
 * of scroll offset with the new and old positions; with no listener the view acts as a plain
 * ScrollView.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to its listener.
 */
public class ObservableScrollView extends ScrollView {
	private ScrollViewListener mScrollViewListener;

	public interface ScrollViewListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A null listener is allowed, and the change is then simply not forwarded.
		if (mScrollViewListener != null)
			mScrollViewListener.onScrollChanged(l, t, oldl, oldt);
	}
}
