package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count bubble over the top right corner of a target view; hidden until show().
 */
public class BadgeView extends TextView {
	private float mDensity;

	public BadgeView(Context context, View target) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * mDensity), 0, (int) (5 * mDensity), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * mDensity);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		// The target is put into a FrameLayout in its old place, with the badge above it.
		ViewGroup parent = (ViewGroup) target.getParent();
		// target must already have a parent. The container takes target's index and layout params,
		// so the surrounding layout keeps its shape.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// Removed before it goes into the container, since a view can have only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target);
		// Added after target, so the badge draws on top of it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/** Offsets in dp from the target's right and top edges. */
	public void setBadgeMargin(int horizontal, int vertical) {
		// Works only because the constructor placed the badge in a FrameLayout. Offsets convert
		// from dp to px: 4 dp at density 3 gives 12 px.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.rightMargin = (int) (horizontal * mDensity);
		lp.topMargin = (int) (vertical * mDensity);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isShown() {
		// True whenever this view is visible, even if a parent is hidden, unlike View.isShown.
		return getVisibility() == View.VISIBLE;
	}

	/** Adds to the shown number and returns the new value. */
	public int increment(int offset) {
		// The text must be an integer. Empty or non-numeric text throws NumberFormatException.
		int i = Integer.parseInt(getText().toString()) + offset;
		setText(String.valueOf(i));
		return i;
	}
}
