/*
 * Puts a ScrollView inside the pull-to-refresh layout, with a pull allowed at scroll offset 0 or
 * at the bottom of its single child.
 */
package com.zalvitra.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isAtBottom(getRefreshableView());
	}

	static boolean isAtBottom(ScrollView v) {
		View child = v.getChildAt(0);
		// Example: a 3000 px child in a 1920 px view is at the bottom once scrollY reaches 1080. A
		// missing child, or one shorter than the view, always counts as at the bottom.
		return child == null || v.getScrollY() >= child.getHeight() - v.getHeight();
	}
}
