/*
 * Puts a ListView inside the pull-to-refresh layout and forwards the adapter and item clicks to
 * it. Its static edge checks take any AbsListView, so the grid variant uses them too.
 */
package com.zalvitra.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible(getRefreshableView());
	}

	static boolean isFirstItemVisible(AbsListView v) {
		View first = v.getChildAt(0);
		// An empty list counts as being at both edges. Otherwise position 0 must be visible with
		// its top not above the top padding, which rules out a first row that is only partly
		// scrolled off.
		return v.getCount() == 0 || (v.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= v.getPaddingTop());
	}

	static boolean isLastItemVisible(AbsListView v) {
		View last = v.getChildAt(v.getChildCount() - 1);
		// The last adapter position must be visible and its bottom must not pass below the bottom
		// padding.
		return v.getCount() == 0 || (v.getLastVisiblePosition() == v.getCount() - 1 && last != null
				&& last.getBottom() <= v.getHeight() - v.getPaddingBottom());
	}
}
