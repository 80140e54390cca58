/*
 * Each tab Activity runs under the TabActivity's LocalActivityManager and its window is placed in
 * one FrameLayout page of the pager, while the TabHost only tracks the current index with empty
 * placeholder content. Swiping, tapping a radio button and the tab broadcast all set the TabHost's
 * tab, and its change listener funnels into showTab, which syncs the radio group and the pager. A
 * registered receiver refreshes the cart label, switches to the category tab or brings this
 * activity back to the top, and is unregistered in onDestroy. mTabHost and mJazzyPager are static,
 * so each onCreate overwrites them for every user of those fields.
 */
package com.zalvitra.app.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.category.CommodityCategoryActivity;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.JazzyViewPager.JazzyViewPager;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.me.MeActivity_1;
import com.zalvitra.app.ui.sc.SCActivity_1;
import com.zalvitra.app.ui.store.StoreHomeActivity;

import java.util.List;

/**
 * 主界面：四个标签页的内容放在可滑动的mJazzyPager里，底部的RadioGroup切换标签
 */
public class MainActivity extends TabActivity {

	public static TabHost mTabHost;
	public static JazzyViewPager mJazzyPager;

	/**
	 * TABS and TAB_IDS are parallel: index i pairs a tab Activity with its radio button, and the
	 * Activity's simple name serves as both the TabHost tag and the LocalActivityManager id.
	 */
	private static final Class<?>[] TABS = { StoreHomeActivity.class, CommodityCategoryActivity.class,
			SCActivity_1.class, MeActivity_1.class };
	private static final int[] TAB_IDS = { R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3 };

	/**
	 * One container per tab, filled by showTab the first time that tab is shown.
	 */
	private FrameLayout[] mPages = new FrameLayout[TABS.length];
	private RadioGroup mTabGroup;
	private BroadcastReceiver mReceiver;

	/**
	 * A message with what 111 refreshes the cart count; any other what is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 111) {// 购物车改变
				showCartCount();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 还没有选择小区时先选城市和小区，选好后CommunityListActivity_2再打开主界面
		if (BaseApp.community == null) {
			startActivity(new Intent(this, CityListActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main_tab);
		mTabHost = getTabHost();
		mJazzyPager = (JazzyViewPager) findViewById(R.id.main_pager);
		mTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		for (int i = 0; i < TABS.length; i++) {
			mPages[i] = new FrameLayout(this);
			// The factory's empty View only satisfies TabHost; the visible content is the tab
			// Activity's window that showTab puts into the pager page.
			mTabHost.addTab(mTabHost.newTabSpec(TABS[i].getSimpleName()).setIndicator(TABS[i].getSimpleName())
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return new View(MainActivity.this);
						}
					}));
		}
		// The adapter hands out the same FrameLayout objects each time, so a tab window added to a
		// page survives the pager removing and re-instantiating that position.
		mJazzyPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPages[position]);
				return mPages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// A swipe only changes the TabHost; its change listener then runs showTab, which checks
		// the matching radio button.
		mJazzyPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabHost.setCurrentTab(position);
			}
		});
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button is recolored, green for the checked one and text_1 for the rest, and
				// the TabHost moves to the checked index.
				for (int i = 0; i < TAB_IDS.length; i++) {
					RadioButton tab = (RadioButton) findViewById(TAB_IDS[i]);
					tab.setTextColor(getResources().getColor(TAB_IDS[i] == checkedId ? R.color.main_green : R.color.text_1));
					if (TAB_IDS[i] == checkedId) {
						mTabHost.setCurrentTab(i);
					}
				}
			}
		});
		// Every switching path ends here; TabHost does not fire this listener when the index is
		// already current.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showTab(mTabHost.getCurrentTab());
			}
		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("intent.LOGIN_STATE_CHANGE".equals(action)) {
					showCartCount();
				} else if ("intent.CHANGE_STATE_TAB".equals(action)) {// 购物车为空时去逛逛
					// Index 1 is CommodityCategoryActivity.
					mTabHost.setCurrentTab(1);
				} else if ("action_show_main".equals(action)) {
					// 关掉主界面上面的页面，要显示的标签由发送方自己切换
					Intent main = new Intent(MainActivity.this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP finishes the activities above this one and reuses
					// this instance instead of creating another.
					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(main);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.LOGIN_STATE_CHANGE");
		filter.addAction("intent.CHANGE_STATE_TAB");
		filter.addAction("action_show_main");
		registerReceiver(mReceiver, filter);

		// Tab 0 is already current after addTab, so the listener will not fire for it and showTab
		// must be called directly.
		showTab(0);
		showCartCount();
	}

	/**
	 * 启动(或恢复)第index个标签的Activity，第一次时把它的窗口放进对应的页
	 */
	private void showTab(int index) {
		View content = getLocalActivityManager()
				.startActivity(TABS[index].getSimpleName(), new Intent(this, TABS[index])).getDecorView();
		// A window already placed in its page is not added again, since ViewGroup.addView throws
		// for a child that already has a parent.
		if (content.getParent() == null) {
			mPages[index].addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// check and setCurrentItem call back into the listeners above, which set the TabHost to
		// the index it already has; TabHost ignores that, so the calls do not loop.
		mTabGroup.check(TAB_IDS[index]);
		mJazzyPager.setCurrentItem(index);
	}

	/**
	 * Sums item counts over all cart Indents, e.g. one indent holding counts 2 and 1 plus another
	 * holding 3 gives 6 and the label 购物车(6); logged out, no cart data or a zero total shows plain
	 * 购物车.
	 */
	private void showCartCount() {
		int count = 0;
		if (BaseAuth.isLogin()) {
			List<Indent> indents = AddCartHelper.getInstance().getCartData();
			if (indents != null) {
				for (Indent indent : indents) {
					// Each Indent's indentCommodity list is iterated directly, so it must not be
					// null.
					for (IndentCommodity commodity : indent.indentCommodity) {
						count += commodity.count;
					}
				}
			}
		}
		((RadioButton) findViewById(R.id.main_tab_2)).setText(count > 0 ? "购物车(" + count + ")" : "购物车");
	}

	@Override
	protected void onDestroy() {
		// mReceiver stays null when onCreate returned early to pick a community, because
		// registration never happened.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
