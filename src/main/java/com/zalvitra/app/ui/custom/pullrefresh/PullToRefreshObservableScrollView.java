/*
 * Puts an ObservableScrollView inside the pull-to-refresh layout, with the same edge rules as the
 * ScrollView variant; it can use isAtBottom because ObservableScrollView is a ScrollView.
 */
package com.zalvitra.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvitra.app.ui.custom.ObservableScrollView;

public class PullToRefreshObservableScrollView extends PullToRefreshBase<ObservableScrollView> {

	public PullToRefreshObservableScrollView(Context context) {
		super(context);
	}

	public PullToRefreshObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ObservableScrollView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A scroll offset of 0 means the content is at its top.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshScrollView.isAtBottom(getRefreshableView());
	}
}
