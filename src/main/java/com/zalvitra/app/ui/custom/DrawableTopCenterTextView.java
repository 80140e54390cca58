/*
 * Centres a top drawable and its text vertically as one block: top gravity stacks both at the top,
 * and onDraw moves the canvas down by half the unused height.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose top drawable and text are centred together as one block.
 */
public class DrawableTopCenterTextView extends TextView {

	public DrawableTopCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getCompoundDrawables()[1] != null) {
			setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable top = getCompoundDrawables()[1];
		if (top != null) {
			// The block is the icon plus the gap plus every text line; e.g. 48 + 8 + 2 × 20 = 96,
			// so in a 200 px view with no padding the shift is 52.
			float body = top.getIntrinsicHeight() + getCompoundDrawablePadding() + getLineCount() * getLineHeight();
			canvas.translate(0, (getHeight() - getPaddingTop() - getPaddingBottom() - body) / 2);
		}
		super.onDraw(canvas);
	}
}
