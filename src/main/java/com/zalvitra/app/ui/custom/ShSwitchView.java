/*
 * Draws a two-state switch: a pill-shaped track that is green when on and grey when off, with a
 * white knob at the right or left end. A click toggles mOn through setOn, which redraws the view.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style on/off switch; a tap flips it.
 */
public class ShSwitchView extends View {
	private boolean mOn = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOn(!mOn);
			}
		});
	}

	public void setOn(boolean on) {
		mOn = on;
		invalidate();
	}

	public boolean isOn() {
		return mOn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 × 30 dp, e.g. 100 × 60 px at density 2, unless the parent's measure spec
		// limits or fixes the size.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), r = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mOn ? Color.parseColor("#4cd864") : Color.parseColor("#e5e5e5"));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob radius is two pixels under half the height, so a thin rim of the track stays
		// visible around it.
		canvas.drawCircle(mOn ? getWidth() - r : r, r, r - 2, mPaint);
	}
}
