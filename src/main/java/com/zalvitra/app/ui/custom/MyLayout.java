package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports its size changes, which callers read as the soft keyboard opening
 * (height shrinks) or closing.
 */
public class MyLayout extends RelativeLayout {
	private OnSoftKeyboardListener mListener;

	public interface OnSoftKeyboardListener {
		public void onResize(int w, int h, int oldw, int oldh);
	}

	public MyLayout(Context context) {
		super(context);
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This runs after every size change, not only keyboard ones. On the first layout oldw and
		// oldh are 0.
		if (mListener != null)
			mListener.onResize(w, h, oldw, oldh);
	}
}
