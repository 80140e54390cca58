/*
 * Adds a pull-to-refresh header to a ListView, driven by four states: DONE, PULL, RELEASE and
 * LOADING. A move that starts while the list is at its top grows the header by half the finger
 * travel. Passing mRefreshHeight switches to RELEASE, and lifting the finger then enters LOADING
 * and calls onRefresh. setState is the one place that sizes the header content and sets its
 * spinner and tip text, and onRefreshComplete returns the header to DONE.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header: pulling past the header height and releasing calls the
 * listener; the header stays in its refreshing state until onRefreshComplete. Paging is left to
 * BaseListAdapter's loading row.
 */
public class PullDownListView extends ListView {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, LOADING = 3;
	private LinearLayout mHeader;
	private View mContent;
	private ProgressBar mProgress;
	private TextView mTip;
	private int mState = DONE;
	private int mRefreshHeight;
	/**
	 * -1 means no pull is being tracked; otherwise this is the y where the pull began.
	 */
	private float mStartY = -1;
	private OnRefreshListener mListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullDownListView(Context context) {
		this(context, null);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Trigger height is 60 dp in pixels, e.g. 120 px at density 2; the tip's left padding is a
		// sixth of it.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mTip = new TextView(context);
		mTip.setPadding(mRefreshHeight / 6, 0, 0, 0);
		content.addView(mProgress);
		content.addView(mTip);
		mContent = content;
		// The content starts at zero height, and setState later changes that height to show the
		// pull.
		mHeader.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		setState(DONE, 0);
	}

	public void setonRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	public boolean isLoading() {
		return mState == LOADING;
	}

	/** Shows the refreshing header without calling the listener. */
	public void onLoding() {
		if (mState != LOADING)
			setState(LOADING, mRefreshHeight);
	}

	public void onRefreshComplete() {
		mStartY = -1;
		setState(DONE, 0);
	}

	private void setState(int state, int height) {
		mState = state;
		mContent.getLayoutParams().height = height;
		mContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mContent.requestLayout();
		mProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
		mTip.setText(state == LOADING ? "正在刷新..." : state == RELEASE ? "松开刷新" : "下拉刷新");
	}

	/** The hidden header has no height, so the list may also start at the row after it. */
	private boolean isAtTop() {
		View first = getChildAt(0);
		return first == null || (getFirstVisiblePosition() <= 1 && first.getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while loading, pulls are not tracked and the list scrolls normally.
		if (mListener == null || mState == LOADING)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && isAtTop())
				mStartY = ev.getY();
			// Half the finger travel becomes the header height; e.g. a 250 px drag gives 125,
			// which is RELEASE when mRefreshHeight is 120.
			int d = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / 2;
			if (d > 0) {
				if (mState == DONE) {
					// the list stops its own tap/long-press/scroll handling once a pull starts
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setState(d >= mRefreshHeight ? RELEASE : PULL, d);
				// Selecting row 0 keeps the growing header in view.
				setSelection(0);
				return true;
			}
			// Moving back above the start point collapses the header.
			if (mState != DONE)
				setState(DONE, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == RELEASE) {
				setState(LOADING, mRefreshHeight);
				mListener.onRefresh();
				return true;
			}
			// A release short of the trigger collapses the header, and the event is consumed so
			// the list does not treat it as a tap.
			if (mState == PULL) {
				setState(DONE, 0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
