/*
 * Draws the 27 labels A–Z and # evenly down its height and highlights the one that is touched.
 * Each touch event's y is mapped to an index by proportion. The listener and the popup text view
 * are updated only when that index changes. Up or cancel clears the highlight and hides the popup.
 */
package com.zalvitra.app.ui.custom.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A–Z and # index bar: reports the letter under the finger and shows it in the popup text view
 * while touched.
 */
public class SideBar extends View {
	private static final String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text is 12 sp, scaled by the user's font-size setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight() / (float) b.length;
		for (int i = 0; i < b.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// Subtracting half of ascent plus descent centres each glyph vertically in its slot.
			// With a height of 1080, each slot is 40 px and slot 0 is centred at 20.
			canvas.drawText(b[i], getWidth() / 2f, h * i + h / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: with a height of 1080, y = 500 gives 500 / 1080 × 27 = 12.5, which truncates to
		// 12, the letter M. A slightly negative y truncates to 0, while y well outside the view
		// gives an index outside the range, which is ignored.
		int c = (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != mChoose && c >= 0 && c < b.length) {
			mChoose = c;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		// Redraws on every event and consumes every event, including those outside the letter
		// range.
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
