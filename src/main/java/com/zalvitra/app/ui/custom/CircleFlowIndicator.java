/*
 * The ViewFlow reports scroll offsets through onScrolled and finished page switches through
 * onSwitched; both store a pixel offset in mCurrentScroll and redraw. Dots have a 3 dp radius, sit
 * one per slot four radii wide and are centered as a row, and the dot count comes from the flow
 * each time it is measured or drawn.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots for a ViewFlow, one per item of its side buffer; the filled dot follows the flow's
 * scroll position modulo that count.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private ViewFlow mViewFlow;
	private float mRadius;
	private int mCurrentScroll;
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mInactivePaint.setColor(0x88FFFFFF);
		mActivePaint.setColor(Color.WHITE);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// The dot count depends on the flow, so the view is measured again as well as redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		if (mViewFlow != null)
			mCurrentScroll = position * mViewFlow.getWidth();
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Width is one 4r slot per dot plus padding and height one diameter plus padding plus a
		// pixel, e.g. 5 dots at radius 6 px need 120 px plus padding.
		int w = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0)
			return;
		float step = 4 * mRadius;
		// Half the leftover width as the margin, then 2r to reach the center of the first slot.
		float left = (getWidth() - count * step) / 2 + 2 * mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * step, cy, mRadius, mInactivePaint);
		int width = mViewFlow.getWidth();
		// Offset over flow width, rounded to the nearest page and wrapped, e.g. 1300 px at width
		// 500 rounds to 3, which with 3 dots lights dot 0; a width of zero, before layout, also
		// lights dot 0.
		int current = width == 0 ? 0 : Math.round((float) mCurrentScroll / width) % count;
		canvas.drawCircle(left + current * step, cy, mRadius, mActivePaint);
	}
}
