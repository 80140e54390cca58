/*
 * Shows an adapter's items one screen wide while holding at most three children: the item before
 * mCurrentIndex, the current one and the one after, laid out at offsets 0, width and 2 × width. At
 * rest the view is scrolled to width, so the current item shows. A drag or the auto-flow runnable
 * heads to screen 0 or 2 through snapToScreen. When the Scroller finishes, computeScroll shifts
 * mCurrentIndex, rebuilds the children and informs the FlowIndicator.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal carousel over an adapter: it keeps the current view and its two neighbours, pages by
 * swipe or by the auto-flow timer, and tells its FlowIndicator about scrolls and switches.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int SNAP_VELOCITY = 1000;
	private Adapter mAdapter;
	private int mCurrentIndex;
	/**
	 * Adapter position of each child, indexed by child order; resetViews fills it, and onLayout
	 * and getSelectedView read it.
	 */
	private int[] mChildPositions = new int[3];
	private int mSideBuffer = 3;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private FlowIndicator mIndicator;
	private ViewGroup mParentView1, mParentView2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	/**
	 * Screen (0, 1 or 2) that a snap is heading to, or -1 when none is pending.
	 */
	private int mNextScreen = -1;
	private final Handler mHandler = new Handler();
	private final Runnable mFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances only when not dragging, when laid out and when a next item exists; the
			// runnable reposts itself either way, so the timer keeps ticking on the last item.
			if (!mDragging && getWidth() > 0 && mCurrentIndex + 1 < mAdapter.getCount())
				snapToScreen(2);
			mHandler.postDelayed(this, mTimeSpan);
		}
	};
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}
	};

	public interface ViewSwitchListener {
		public void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mCurrentIndex = 0;
		resetViews();
	}

	/** Number of items the indicator shows dots for. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first leaves a single pending runnable when the timer is started twice.
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	/** Parents whose touch interception is turned off while this view is swiped. */
	public void setParentView(ViewGroup parent) {
		mParentView1 = parent;
	}

	public void setParentView(ViewGroup parent1, ViewGroup parent2) {
		mParentView1 = parent1;
		mParentView2 = parent2;
	}

	private void disallowParents(boolean disallow) {
		if (mParentView1 != null)
			mParentView1.requestDisallowInterceptTouchEvent(disallow);
		if (mParentView2 != null)
			mParentView2.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++)
			if (mChildPositions[i] == mCurrentIndex)
				return getChildAt(i);
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The position is clamped into 0..count-1; e.g. 7 with 5 items becomes 4.
		mCurrentIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		resetViews();
		if (mIndicator != null)
			mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
	}

	private void resetViews() {
		mScroller.forceFinished(true);
		mNextScreen = -1;
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// With an empty adapter, count - 1 is -1 and the index clamps to 0, so no children are
		// added.
		mCurrentIndex = Math.max(0, Math.min(mCurrentIndex, count - 1));
		for (int p = mCurrentIndex - 1; p <= mCurrentIndex + 1; p++) {
			if (p < 0 || p >= count)
				continue;
			View child = mAdapter.getView(p, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The slot is the child count before adding, so slots follow child order; e.g. at
			// index 0, position -1 is skipped, and slots 0 and 1 hold positions 0 and 1.
			mChildPositions[getChildCount()] = p;
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is forced to the view's width; the view's height is that of the tallest
			// child, resolved against the parent spec.
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: with current item 4, position 3 goes to left 0, position 4 to width and
			// position 5 to 2 × width.
			int left = (mChildPositions[i] - mCurrentIndex + 1) * width;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
		// Returns the scroll to the middle screen only when no snap or drag is moving it.
		if (mScroller.isFinished() && !mDragging)
			scrollTo(width, 0);
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null)
			mIndicator.onScrolled(h + (mCurrentIndex - 1) * getWidth(), v, oldh, oldv);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// Parents are blocked at once on down; checkDrag hands the gesture back to them on a
			// vertical move.
			disallowParents(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && checkDrag(ev)) {
			return true;
		}
		return false;
	}

	/** Starts a drag on a mostly horizontal move; a mostly vertical one goes back to the parents. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
		if (!mDragging && dx > mTouchSlop && dx > dy) {
			mDragging = true;
			mLastX = ev.getX();
			disallowParents(true);
		} else if (!mDragging && dy > mTouchSlop) {
			disallowParents(false);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || getChildCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			disallowParents(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!checkDrag(ev))
				break;
			int width = getWidth();
			// Clamping stops the first item from being pulled right and the last from being pulled
			// left.
			int min = mCurrentIndex > 0 ? 0 : width;
			int max = mCurrentIndex + 1 < mAdapter.getCount() ? 2 * width : width;
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(min, Math.min(max, x)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				int w = getWidth();
				// Without a fling the nearest screen wins; e.g. width 400 and scroll 650 give (650
				// + 200) / 400 = 2.
				int target = (getScrollX() + w / 2) / w;
				// A fast fling overrides position: positive x velocity (finger moving right) goes
				// to the previous item and negative to the next, each only if that item exists.
				if (vx > SNAP_VELOCITY && mCurrentIndex > 0)
					target = 0;
				else if (vx < -SNAP_VELOCITY && mCurrentIndex + 1 < mAdapter.getCount())
					target = 2;
				snapToScreen(target);
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/** Scrolls to screen 0, 1 or 2 (previous, current, next); computeScroll switches on arrival. */
	private void snapToScreen(int screen) {
		mNextScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		// Duration is twice the distance in ms, capped at 600; e.g. 200 px takes 400 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mNextScreen != -1) {
			// Screen 0 means one item back, 1 means stay, 2 means one item forward.
			int delta = mNextScreen - 1;
			mNextScreen = -1;
			if (delta != 0) {
				mCurrentIndex += delta;
				resetViews();
				if (mIndicator != null)
					mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
			}
			// After the rebuild the new current child sits at width, so scrolling there shows it
			// without a jump.
			scrollTo(getWidth(), 0);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow)
			startAutoFlowTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mFlowRunnable);
	}
}
