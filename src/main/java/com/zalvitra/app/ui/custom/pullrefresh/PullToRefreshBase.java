/*
 * Stacks a header, the subclass's refreshable view (weight 1) and a footer. Header and footer
 * start at height 0 and grow to half the drag distance. onInterceptTouchEvent watches for a drag
 * past the touch slop in an allowed direction while the subclass reports its content at that edge.
 * Once mPulling is set, onTouchEvent resizes the header or footer, switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH at mRefreshHeight, and on release either refreshes and
 * calls the listener or resets. While refreshing, every touch passes through untouched until
 * onRefreshComplete.
 */
package com.zalvitra.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout of header, refreshable view and footer. Pulling the refreshable view past its
 * start (or end) and releasing enters REFRESHING and calls the listener; onRefreshComplete resets.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;
		@Deprecated
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private T mRefreshableView;
	private LinearLayout mHeader, mFooter;
	/**
	 * mMode sets the allowed directions; mCurrentMode is the direction of the current pull and
	 * picks header or footer.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mPulling;
	private float mDownY;
	/**
	 * mRefreshHeight is 60 dp in pixels, for example 180 px at density 3.
	 */
	private int mTouchSlop, mRefreshHeight;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = makeLoadingView(context);
		mFooter = makeLoadingView(context);
		// This is called during construction, before any subclass field initialisers run, so an
		// implementation must not use the subclass's own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		// super.addView is used because this class's addView override sends children to the
		// refreshable view. An index of -1 appends, height 0 hides the header until a pull, and
		// weight 1 lets the inner view fill the remaining space.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Subclasses pass attrs on, so list/grid/scroll attributes in the layout reach the inner view
	 * (id and visibility stay with this view).
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Should be true only when the content is scrolled fully to its start; otherwise a pull toward
	 * the start never begins.
	 */
	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private static LinearLayout makeLoadingView(Context context) {
		LinearLayout v = new LinearLayout(context);
		v.setGravity(Gravity.CENTER);
		// setState relies on child 0 being the progress bar and child 1 the label.
		v.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		v.addView(new TextView(context));
		return v;
	}

	/** Children declared inside this view in a layout go to the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Only one listener kind is active; setting either kind clears the other.
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** Shows the refreshing header (as a pull from the start) without calling the listener. */
	public void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			// BOTH and DISABLED are shown as a pull from the start.
			mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			setState(State.REFRESHING, mRefreshHeight);
		}
	}

	public void onRefreshComplete() {
		// Does nothing when no refresh is showing.
		if (isRefreshing())
			setState(State.RESET, 0);
	}

	private void setState(State state, int height) {
		LinearLayout v = mCurrentMode == Mode.PULL_FROM_END ? mFooter : mHeader;
		// The height is applied on every call, even when the state does not change, so the view
		// follows the drag; the pull listener fires only when the state changes.
		v.getLayoutParams().height = height;
		v.requestLayout();
		// The progress bar is shown only while refreshing, and the label text is chosen from the
		// state and the pull direction.
		v.getChildAt(0).setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		((TextView) v.getChildAt(1)).setText(state == State.REFRESHING ? "正在刷新..."
				: state == State.RELEASE_TO_REFRESH ? "松开刷新"
				: mCurrentMode == Mode.PULL_FROM_END ? "上拉加载更多" : "下拉刷新");
		if (state == mState)
			return;
		mState = state;
		if (mOnPullEventListener != null)
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
	}

	private boolean checkPullStart(float y) {
		float dy = y - mDownY;
		if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart())
			mCurrentMode = Mode.PULL_FROM_START;
		else if (dy < -mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd())
			mCurrentMode = Mode.PULL_FROM_END;
		else
			return false;
		// The distance is measured again from where the pull began. With a slop of 24, a down at
		// 100 and a move to 130, dy is 30, the pull starts, and mDownY becomes 130.
		mDownY = y;
		mPulling = true;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, nothing is intercepted, so the inner view scrolls normally.
		if (mMode == Mode.DISABLED || isRefreshing())
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mPulling) {
			checkPullStart(ev.getY());
		}
		// Returning true takes the rest of the gesture from the child, so onTouchEvent receives
		// the later moves.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing())
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			// DOWN is claimed so that moves still arrive when no child consumed the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && !checkPullStart(ev.getY()))
				return true;
			// The pull is halved. With mRefreshHeight 180 and a finger 400 px past mDownY, d is
			// 200, which is at least 180, so the state is RELEASE_TO_REFRESH.
			float dy = (ev.getY() - mDownY) / 2;
			// Moving back past the start clamps the height to 0 instead of a negative value.
			int d = (int) Math.max(0, mCurrentMode == Mode.PULL_FROM_END ? -dy : dy);
			setState(d >= mRefreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, d);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling)
				return false;
			mPulling = false;
			// A refresh starts only when the last move had passed the threshold.
			if (mState == State.RELEASE_TO_REFRESH) {
				setState(State.REFRESHING, mRefreshHeight);
				callRefreshListener();
			} else {
				setState(State.RESET, 0);
			}
			return true;
		}
		return false;
	}

	private void callRefreshListener() {
		// A plain listener wins; with OnRefreshListener2, the pull direction chooses which method
		// is called.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END)
				mOnRefreshListener2.onPullUpToRefresh(this);
			else
				mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}
}
