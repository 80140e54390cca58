/*
 * Stacks a zoomable PhotoView under a drawn overlay. The overlay dims everything outside a centred
 * square, whose side is the width less mPadding on each side, and outlines that square in white.
 * The fitScale override sets the picture's starting scale, and clip() renders the PhotoView into a
 * full-size bitmap and cuts out the same square.
 */
package com.zalvitra.app.ui.custom.clippic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvitra.app.ui.custom.imageBrowser.PhotoView;

/**
 * Head picture clipper: the picture can be moved and zoomed under a square frame, and clip()
 * returns what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
	private PhotoView mZoomImageView;
	private int mPadding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mPadding is 20 dp, and the frame and clip() both use it, so they match.
		mPadding = (int) (20 * context.getResources().getDisplayMetrics().density);
		mZoomImageView = new PhotoView(context) {
			@Override
			protected float fitScale(int dw, int dh) {
				// The picture starts covering the whole frame.
				float side = getWidth() - 2 * mPadding;
				// Taking the larger ratio lets the shorter picture side fill the frame; e.g. side
				// 600 and a 1200 × 800 picture give max(0.5, 0.75) = 0.75.
				return Math.max(side / dw, side / dh);
			}
		};
		View border = new View(context) {
			private Paint mPaint = new Paint();

			@Override
			protected void onDraw(Canvas canvas) {
				int w = getWidth(), h = getHeight(), side = w - 2 * mPadding, top = (h - side) / 2;
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xaa000000);
				canvas.drawRect(0, 0, w, top, mPaint);
				canvas.drawRect(0, top + side, w, h, mPaint);
				canvas.drawRect(0, top, mPadding, top + side, mPaint);
				canvas.drawRect(w - mPadding, top, w, top + side, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.WHITE);
				mPaint.setStrokeWidth(2);
				canvas.drawRect(mPadding, top, w - mPadding, top + side, mPaint);
			}
		};
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void intView(Drawable drawable) {
		mZoomImageView.setImageDrawable(drawable);
	}

	/** The picture inside the square frame. */
	public Bitmap clip() {
		// Only the image view is drawn, so the dimming overlay never appears in the result.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mZoomImageView.draw(new Canvas(bitmap));
		int side = getWidth() - 2 * mPadding;
		return Bitmap.createBitmap(bitmap, mPadding, (getHeight() - side) / 2, side, side);
	}
}
