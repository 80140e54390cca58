/*
 * Displays a bitmap scaled to fit and centred in mImageRect, with a crop rectangle mCrop in view
 * coordinates drawn on top. initCrop recomputes both rectangles whenever the bitmap, the size or
 * the ratio changes, which resets the frame. Touches move or resize mCrop within mImageRect, and
 * getCroppedImage maps mCrop back to bitmap pixels.
 */
package com.zalvitra.app.ui.custom.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop frame on it: the frame moves when dragged inside
 * and resizes when a corner is dragged, keeping the aspect ratio when that is fixed.
 * Guidelines: 0 never, 1 while touched, 2 always.
 */
public class CropImageView extends View {
	private Bitmap mBitmap;
	private RectF mImageRect = new RectF();
	private RectF mCrop = new RectF();
	private boolean mFixedAspectRatio = false;
	private int mAspectX = 1, mAspectY = 1;
	private int mGuidelines = 1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * mTouchSize is the corner hit radius; mLastX and mLastY are the previous touch point, used
	 * when moving the frame.
	 */
	private float mTouchSize, mLastX, mLastY;
	// 0 no drag, 1 moving the frame, 2 dragging a corner; mAnchor is the opposite corner.
	private int mDrag = 0;
	private float mAnchorX, mAnchorY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSize = 24 * context.getResources().getDisplayMetrics().density;
	}

	public void setFixedAspectRatio(boolean fixed) {
		mFixedAspectRatio = fixed;
		// Each setter that changes the geometry re-runs initCrop, so the frame goes back to its
		// default.
		initCrop();
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		initCrop();
	}

	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		initCrop();
	}

	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Rotation replaces the bitmap with a rotated copy, which re-fits the picture and resets
		// the frame.
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true));
	}

	/** The part of the picture under the frame, at the picture's own resolution. */
	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		// s is bitmap pixels per view pixel, and the uniform fit lets one factor serve both axes;
		// e.g. a 1000 px bitmap shown 500 wide gives s = 2, so a frame 100 px inside the picture's
		// left edge starts at x = 200.
		float s = mBitmap.getWidth() / mImageRect.width();
		int x = Math.max(0, (int) ((mCrop.left - mImageRect.left) * s));
		int y = Math.max(0, (int) ((mCrop.top - mImageRect.top) * s));
		// Width and height are cut at the bitmap edge and kept at least 1, so createBitmap gets a
		// region inside the bitmap.
		int w = Math.min(mBitmap.getWidth() - x, (int) (mCrop.width() * s));
		int h = Math.min(mBitmap.getHeight() - y, (int) (mCrop.height() * s));
		return Bitmap.createBitmap(mBitmap, x, y, Math.max(1, w), Math.max(1, h));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initCrop();
	}

	/** Fits the picture into the view and puts a centred frame over 80% of it. */
	private void initCrop() {
		// Without a bitmap, or before layout, there is nothing to fit, so the view only redraws.
		if (mBitmap == null || getWidth() == 0) {
			invalidate();
			return;
		}
		// Example: a 400 × 600 view and an 800 × 600 bitmap give s = min(0.5, 1) = 0.5, a 400 ×
		// 300 picture rect starting at top 150.
		float s = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
		float iw = mBitmap.getWidth() * s, ih = mBitmap.getHeight() * s;
		mImageRect.set((getWidth() - iw) / 2, (getHeight() - ih) / 2, (getWidth() + iw) / 2, (getHeight() + ih) / 2);
		float cw = iw * 0.8f, ch = ih * 0.8f;
		if (mFixedAspectRatio) {
			// With a fixed ratio, height follows width, and if that exceeds 80% of the picture
			// height the height is capped and the width recomputed; e.g. 1:1 on 400 × 300 gives
			// 320, then 240 × 240.
			ch = cw * mAspectY / mAspectX;
			if (ch > ih * 0.8f) {
				ch = ih * 0.8f;
				cw = ch * mAspectX / mAspectY;
			}
		}
		mCrop.set(mImageRect.centerX() - cw / 2, mImageRect.centerY() - ch / 2, mImageRect.centerX() + cw / 2, mImageRect.centerY() + ch / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		// Four rectangles dim the picture around the frame without covering the frame itself.
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCrop.top, mPaint);
		canvas.drawRect(mImageRect.left, mCrop.bottom, mImageRect.right, mImageRect.bottom, mPaint);
		canvas.drawRect(mImageRect.left, mCrop.top, mCrop.left, mCrop.bottom, mPaint);
		canvas.drawRect(mCrop.right, mCrop.top, mImageRect.right, mCrop.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(1);
		if (mGuidelines == 2 || (mGuidelines == 1 && mDrag != 0)) {
			for (int i = 1; i < 3; i++) {
				float x = mCrop.left + mCrop.width() * i / 3, y = mCrop.top + mCrop.height() * i / 3;
				canvas.drawLine(x, mCrop.top, x, mCrop.bottom, mPaint);
				canvas.drawLine(mCrop.left, y, mCrop.right, y, mPaint);
			}
		}
		mPaint.setStrokeWidth(3);
		canvas.drawRect(mCrop, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean nearLeft = Math.abs(x - mCrop.left) < mTouchSize, nearRight = Math.abs(x - mCrop.right) < mTouchSize;
			boolean nearTop = Math.abs(y - mCrop.top) < mTouchSize, nearBottom = Math.abs(y - mCrop.bottom) < mTouchSize;
			// A corner grab needs a vertical and a horizontal edge both within the touch size; the
			// opposite corner becomes the fixed anchor.
			if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
				mDrag = 2;
				mAnchorX = nearLeft ? mCrop.right : mCrop.left;
				mAnchorY = nearTop ? mCrop.bottom : mCrop.top;
			} else if (mCrop.contains(x, y)) {
				mDrag = 1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == 1) {
				// Each step is clamped so the frame never leaves the picture.
				float dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, x - mLastX));
				float dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, y - mLastY));
				mCrop.offset(dx, dy);
			} else if (mDrag == 2) {
				// Size comes from the distance to the anchor; with a fixed ratio the height
				// derives from the width, and the frame flips side when the finger crosses the
				// anchor.
				float w = Math.abs(x - mAnchorX), h = mFixedAspectRatio ? w * mAspectY / mAspectX : Math.abs(y - mAnchorY);
				float left = x < mAnchorX ? mAnchorX - w : mAnchorX, top = y < mAnchorY ? mAnchorY - h : mAnchorY;
				RectF r = new RectF(left, top, left + w, top + h);
				// A move that would leave the picture or shrink the frame below the touch size is
				// ignored.
				if (mImageRect.contains(r) && w > mTouchSize * 2 && h > mTouchSize * 2) {
					mCrop.set(r);
				}
			}
			break;
		default:
			// Up, cancel and any other action end the drag, which also hides mode-1 guidelines.
			mDrag = 0;
			break;
		}
		// The point is saved on every event, including down, so the first move's delta is measured
		// from the press.
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}
}
