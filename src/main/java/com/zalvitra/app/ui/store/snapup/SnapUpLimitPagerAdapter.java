/*
 * Pages through a caller-supplied list of fragments, where page i is element i. The list is stored
 * by reference, so its size at each getCount call sets the page count.
 */
package com.zalvitra.app.ui.store.snapup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per flash-sale session fragment, in list order.
 */
public class SnapUpLimitPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mList;

	public SnapUpLimitPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
