/*
 * Centres a left drawable and its text together: left gravity packs both at the start, and onDraw
 * shifts the canvas right by half the width that is left over.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button whose left drawable and text are centred together.
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getCompoundDrawables()[0] != null) {
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float body = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			// Example: width 300, padding 10 on each side and a body of 180 give a shift of (280 -
			// 180) / 2 = 50.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - body) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
