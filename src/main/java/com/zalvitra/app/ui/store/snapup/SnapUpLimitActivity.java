/*
 * Shows three time-slot tabs of a limited-time sale above a pager of three fragments, driven by
 * the "SaleTimeList" intent extra. onCreate first runs initNavigationBar, which compares the
 * current time with the three slot times to label each tab, set each SaleTime's type and pick
 * mCurrentIndex. It then runs initViewPager, which opens the pager on that index. Tab taps move
 * the pager, and page changes call setNavigationState, so the highlighted tab follows the pager
 * page.
 */
package com.zalvitra.app.ui.store.snapup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_snapup_limit)
public class SnapUpLimitActivity extends BaseActivity {

	@ViewInject(R.id.navigation_first)
	private LinearLayout mNavigationFirstLayout;

	@ViewInject(R.id.navigation_second)
	private LinearLayout mNavigationSecondLayout;

	@ViewInject(R.id.navigation_third)
	private LinearLayout mNavigationThirdLayout;

	@ViewInject(R.id.navigation_first_tag)
	private TextView mNavigationFirstTag;

	@ViewInject(R.id.navigation_second_tag)
	private TextView mNavigationSecondTag;

	@ViewInject(R.id.navigation_third_tag)
	private TextView mNavigationThirdTag;

	@ViewInject(R.id.navigation_first_time)
	private TextView mNavigationFirstTime;

	@ViewInject(R.id.navigation_second_time)
	private TextView mNavigationSecondTime;

	@ViewInject(R.id.navigation_third_time)
	private TextView mNavigationThirdTime;

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;

	private List<Fragment> mFragmentList = null;

	private List<SaleTime> mSaleTimeList = null;

	/**
	 * Tab to open on start; initNavigationBar sets it and initViewPager reads it, so that order in
	 * onCreate matters.
	 */
	private int mCurrentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves this null; initNavigationBar then throws inside its try block and
		// mCurrentIndex stays 0.
		mSaleTimeList = (List<SaleTime>) getIntent().getSerializableExtra(
				"SaleTimeList");
		initNavigationBar();
		initViewPager();
	}

	private void initNavigationBar() {
		try {
			// Only entries 0 to 2 are read, so a list with fewer than three entries, or a null
			// list at the parsing below, throws; the empty catch then skips the tags and
			// setNavigationState.
			if (mSaleTimeList != null && mSaleTimeList.size() > 0) {
				mNavigationFirstTime.setText(mSaleTimeList.get(0).getSaleTime());
				mNavigationSecondTime.setText(mSaleTimeList.get(1).getSaleTime());
				mNavigationThirdTime.setText(mSaleTimeList.get(2).getSaleTime());
			}

			// 86400000 is the number of milliseconds in 24 hours, so curTime and the slot times
			// must come from DateUtil on the same scale for these comparisons to hold.
			long todayStopSaleTime = 86400000L;
			String curTimeStr = DateUtil.getTimeFormat3(System.currentTimeMillis());
			long curTime = DateUtil.getStringToDate2(curTimeStr);
	        
	        long salTime1 = DateUtil.getStringToDate(mSaleTimeList.get(0).getSaleTime());
	        
            long salTime2 = DateUtil.getStringToDate(mSaleTimeList.get(1).getSaleTime());
            
            long salTime3 = DateUtil.getStringToDate(mSaleTimeList.get(2).getSaleTime());
	        
	        // Branches assume salTime1 < salTime2 < salTime3; type 1 means upcoming, 2 in progress
	        // and 3 ended, matching the tag texts. Example: curTime between salTime2 and salTime3
	        // marks slot one ended, slot two in progress and slot three upcoming, and opens tab 1.
	        // If no branch matches, the tags keep their layout text and mCurrentIndex stays 0.
	        if (curTime < salTime1) {
	        	mNavigationFirstTag.setText("即将开始");
	        	mNavigationSecondTag.setText("即将开始");
	        	mNavigationThirdTag.setText("即将开始");
	    		mSaleTimeList.get(0).setType(1);
	    		mSaleTimeList.get(1).setType(1);
	    		mSaleTimeList.get(2).setType(1);
	        	mCurrentIndex = 0;
	        } else if (curTime >= salTime1 && curTime < salTime2) {
	        	mNavigationFirstTag.setText("进行中");
	        	mNavigationSecondTag.setText("即将开始");
	        	mNavigationThirdTag.setText("即将开始");
	        	mSaleTimeList.get(0).setType(2);
	    		mSaleTimeList.get(1).setType(1);
	    		mSaleTimeList.get(2).setType(1);
	        	mCurrentIndex = 0;
	        } else if (curTime >= salTime2 && curTime < salTime3) {
	        	mNavigationFirstTag.setText("已结束");
	        	mNavigationSecondTag.setText("进行中");
	        	mNavigationThirdTag.setText("即将开始");
	        	mSaleTimeList.get(0).setType(3);
	    		mSaleTimeList.get(1).setType(2);
	    		mSaleTimeList.get(2).setType(1);
	    		mCurrentIndex = 1;
	        } else if (curTime >= salTime3 && curTime < todayStopSaleTime) {
	        	mNavigationFirstTag.setText("已结束");
	        	mNavigationSecondTag.setText("已结束");
	        	mNavigationThirdTag.setText("进行中");
	        	mSaleTimeList.get(0).setType(3);
	    		mSaleTimeList.get(1).setType(3);
	    		mSaleTimeList.get(2).setType(2);
	    		mCurrentIndex = 2;
	        } else if (curTime >= todayStopSaleTime) {
	        	mNavigationFirstTag.setText("已结束");
	        	mNavigationSecondTag.setText("已结束");
	        	mNavigationThirdTag.setText("已结束");
	        	mSaleTimeList.get(0).setType(3);
	    		mSaleTimeList.get(1).setType(3);
	    		mSaleTimeList.get(2).setType(3);
	    		mCurrentIndex = 1;
	        }
			
			
			setNavigationState(mCurrentIndex);
		} catch (Exception e) {
		}
	}

	@OnClick({ R.id.navigation_first, R.id.navigation_second,
			R.id.navigation_third })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_first:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.navigation_second:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.navigation_third:
			mViewPager.setCurrentItem(2);
			break;
		}
	}
	
	/**
	 * Clears all three highlights before setting one, so exactly one tab is selected for index 0
	 * to 2 and none for any other value.
	 */
	private void setNavigationState(int index) {
		mNavigationFirstLayout.setSelected(false);
		mNavigationSecondLayout.setSelected(false);
		mNavigationThirdLayout.setSelected(false);
		switch (index) {
		case 0:
			mNavigationFirstLayout.setSelected(true);
			break;
		case 1:
			mNavigationSecondLayout.setSelected(true);
			break;
		case 2:
			mNavigationThirdLayout.setSelected(true);
			break;
		}
	}

	private void initViewPager() {
		mFragmentList = new ArrayList<Fragment>();
		// Each fragment gets the same slot list, with its types already set above, plus its own
		// position and the "shopId" extra.
		mFragmentList.add(SnapUpLimitFragment.newInstance(mSaleTimeList, 0, getIntent().getStringExtra("shopId")));
		mFragmentList.add(SnapUpLimitFragment.newInstance(mSaleTimeList, 1, getIntent().getStringExtra("shopId")));
		mFragmentList.add(SnapUpLimitFragment.newInstance(mSaleTimeList, 2, getIntent().getStringExtra("shopId")));
		mViewPager.setAdapter(new SnapUpLimitPagerAdapter(getSupportFragmentManager(), mFragmentList));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Runs after the listener is attached, so a move to another page also refreshes the tab
		// highlight.
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			setNavigationState(position);
		}
	}

}
