/*
 * Shows a picture through one Matrix that holds the whole transform, so the ImageView uses the
 * MATRIX scale type. fit() resets that matrix to a centred fit whenever the drawable or the view
 * size changes, which discards any zoom or pan. A pinch appends a scale about the gesture focus,
 * and a one-finger drag appends a translation.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that starts fitted to the view and can be zoomed with two fingers and moved with one.
 */
public class PhotoView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	/**
	 * This is the pointer count of the previous event, set to 0 after ACTION_UP. A drag pans only
	 * when both the previous and the current event had one pointer. After one of two fingers
	 * lifts, the pointer-up event still counts 2, so the next move is skipped instead of jumping
	 * from stale coordinates.
	 */
	private int mLastCount;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The factor is relative to the previous scale event. For example, 1.1 at focus
				// (100, 200) enlarges by 10% around that point.
				mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** Scale of the starting fit; the whole picture fits inside the view. */
	protected float fitScale(int dw, int dh) {
		// Example: a 1080×1920 view and a 2000×1000 drawable give min(0.54, 1.92) = 0.54. The
		// method is protected so a subclass can choose another starting scale.
		return Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
	}

	private void fit() {
		Drawable d = getDrawable();
		// Before layout the width is 0, and a drawable with no intrinsic size reports a value of 0
		// or less. Both cases are skipped, which also avoids dividing by zero.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float s = fitScale(d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.setScale(s, s);
		// This centres the scaled picture. In the example above it becomes 1080×540, so the
		// translation is (0, (1920 − 540) / 2) = (0, 690).
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event, including those of a one-finger pan.
		mScaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1 && mLastCount == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(mMatrix);
		}
		mLastCount = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : event.getPointerCount();
		mLastX = event.getX();
		mLastY = event.getY();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
