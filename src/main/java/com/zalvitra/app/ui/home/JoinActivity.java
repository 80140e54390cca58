/*
 * Shows a vertical pager of five full-page fragments: four JoinFragment pages, each built from one
 * drawable, followed by a JoinLastFragment. Before the adapter is set, the pager's internal
 * scroller is swapped by reflection for a FixedSpeedScroller. That scroller has an accelerate
 * interpolator and a 2000 ms duration, so page changes animate slowly.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateInterpolator;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ui.custom.FixedSpeedScroller;
import com.zalvitra.app.ui.custom.VerticalViewPager;
import com.zalvitra.app.ui.home.fragment.JoinFragment;
import com.zalvitra.app.ui.home.fragment.JoinLastFragment;
import com.zalvitra.app.ioc.view.annotation.ContentView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_join)
public class JoinActivity extends BaseActivity {

	private VerticalViewPager mDirectionalViewPager; 
	private List<Fragment> mFragmentList;
	FixedSpeedScroller mScroller = null;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDirectionalViewPager = (VerticalViewPager) findViewById(R.id.viewpager);
		
		// Runs before setAdapter so the replacement scroller is already in place for the first
		// page change.
		controlViewPagerSpeed();
		
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(JoinFragment.newInstance(R.drawable.join_01));//通过fragment的静态方法产生实例
		mFragmentList.add(JoinFragment.newInstance(R.drawable.join_02));
		mFragmentList.add(JoinFragment.newInstance(R.drawable.join_03));
		mFragmentList.add(JoinFragment.newInstance(R.drawable.join_04));
		mFragmentList.add(JoinLastFragment.newInstance());
		mDirectionalViewPager.setAdapter(new TestFragmentAdapter(getSupportFragmentManager()));
	}
		
		//动画速度
	private void controlViewPagerSpeed() {  
	    try {  
	          
	        // Reaches ViewPager's private mScroller field; if the lookup or the assignment throws,
	        // the exception is only printed and the pager keeps its default scroller.
	        Field mField = ViewPager.class.getDeclaredField("mScroller");  
	        mField.setAccessible(true);  
	          
	        mScroller = new FixedSpeedScroller(this, new AccelerateInterpolator());  
	        // Each page transition animates over 2000 ms.
	        mScroller.setmDuration(2000); // 2000ms  
	        mField.set(mDirectionalViewPager, mScroller);    
	          
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	}
		
		
	/**
	 * Serves the fragments from mFragmentList by position, so the page count is that list's size:
	 * five here.
	 */
	class TestFragmentAdapter extends FragmentPagerAdapter{
		public TestFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}
}
