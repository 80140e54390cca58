/*
 * Shows a row of category tabs and, below them, one DryCleanFragment per category. On creation it
 * reads shop id, shop name and freight from the intent. If the customer is logged in it requests
 * task 1140; otherwise it opens the login screen and loads nothing. The reply's "classifyList"
 * becomes one Button per category in mContainer, and the first tab's fragment is added. Tab clicks
 * go through OnDryCleanClickListener to switchContent, which reuses fragments from mCache keyed by
 * category id, so mContent always names the visible one.
 */
package com.zalvitra.app.ui.wash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.DryCleanTitle;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_dryclean)
public class DryCleanActivity extends BaseActivity {
	/**
	 * Fragments already created, keyed by the category id held in each tab's tag, so a revisited
	 * tab shows its existing fragment instead of building and reloading a new one.
	 */
	private Map<String, Fragment> mCache;
	
	private String mShopId,mShopName;
	private double mFreight=0;
	/**
	 * The fragment currently shown; switchContent hides it when another tab is chosen and then
	 * replaces it.
	 */
	private Fragment mContent;
	
	@ViewInject(R.id.container)
	private LinearLayout mContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = new HashMap<String, Fragment>();
		mShopId = getIntent().getStringExtra("shopId");
		mShopName=getIntent().getStringExtra("shopName");
		mFreight=getIntent().getDoubleExtra("freight", 0);
		getData();
	}
	
	private void getData(){
		// Without login the login screen is overlaid and no request is made, so no tabs appear
		// unless getData runs again.
		if(!BaseAuth.getCustomer().isLogin())
			overlay(LoginActivity_1.class);
		else{
			HashMap<String, String> urlParams=new HashMap<String, String>();
			urlParams.put("id", getIntent().getStringExtra("id"));
			urlParams.put("source", "1");
			// The shop id sent here comes from the logged-in customer, not from the shopId extra
			// kept in mShopId, which is only passed on to the fragments.
			urlParams.put("shopId", BaseAuth.getCustomer().getShopId()+"");
			urlParams.put("Token", BaseApp.token);
			doTaskAsync(1140, "/ganxi/AppApi/GetGanXiClassify",urlParams,"正在加载...",false);
		}
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1140:
			// Any failure reading or parsing the reply is only printed, which leaves the tab row
			// empty.
			try {
				String resultJsonString=message.getJsonObject().getString("classifyList");
				List<DryCleanTitle> tmpDryCleanTitles=JsonUtils.readJson2List(resultJsonString, DryCleanTitle.class);
				createTitle(tmpDryCleanTitles);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		toast("数据获取失败");
	}
	
	private void createTitle(List<DryCleanTitle> datalist) {
		if (datalist == null || datalist.isEmpty()) {
			toast("没有数据");
			return;
		}
		// Usable width is the screen minus 30dp; for example, 1080 px at density 3 gives 1080 - 90
		// = 990 px.
		int width = AppUtil.getScreenWidth(activity) - AppUtil.dip2px(activity, 30);
		// A single category gets a half-width tab (495 px in the example) with the plain
		// background.
		if (datalist.size() == 1) {
			Button button = new Button(activity);
			button.setTag(datalist.get(0).getId());
			button.setText(datalist.get(0).getName());
			button.setBackgroundResource(R.drawable.bg_dryclean_title);
			button.setTextSize(14);
			button.setTextColor(getResources().getColorStateList(R.drawable.text_color_8));
			button.setPadding(8, 8, 8, 8);
			button.setOnClickListener(new OnDryCleanClickListener());
			button.setLayoutParams(new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT));
			mContainer.addView(button);
		} else if (datalist.size() == 2) {
			// Two categories each take half the width, with left and right end backgrounds.
			for (int i = 0; i < datalist.size(); i++) {
				Button button = new Button(activity);
				button.setPadding(8, 8, 8, 8);
				button.setTag(datalist.get(i).getId());
				button.setText(datalist.get(i).getName());
				button.setTextSize(14);
				button.setTextColor(getResources().getColorStateList(R.drawable.text_color_8));
				button.setLayoutParams(new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT));
				button.setOnClickListener(new OnDryCleanClickListener());
				if (i == 0)
					button.setBackgroundResource(R.drawable.bg_dryclean_title_left);
				else
					button.setBackgroundResource(R.drawable.bg_dryclean_title_right);
				mContainer.addView(button);
			}
		} else {
			// Three or more split the width evenly (990 / 3 = 330 px) and use left, centre and
			// right backgrounds so the row reads as one segmented bar.
			for (int i = 0; i < datalist.size(); i++) {
				Button button = new Button(activity);
				button.setTag(datalist.get(i).getId());
				button.setText(datalist.get(i).getName());
				button.setPadding(8, 8, 8, 8);
				button.setTextSize(14);
				button.setLayoutParams(new LinearLayout.LayoutParams(width / datalist.size(), LinearLayout.LayoutParams.MATCH_PARENT));
				button.setTextColor(getResources().getColorStateList(R.drawable.text_color_8));
				button.setOnClickListener(new OnDryCleanClickListener());
				if (i == 0)
					button.setBackgroundResource(R.drawable.bg_dryclean_title_left);
				else if (i == datalist.size() - 1)
					button.setBackgroundResource(R.drawable.bg_dryclean_title_right);
				else
					button.setBackgroundResource(R.drawable.bg_dryclean_title_center);
				mContainer.addView(button);
			}
		}
		// The first tab starts selected and its fragment is added directly; this also sets
		// mContent and the cache entry before any click can reach switchContent.
		Button b = (Button) mContainer.getChildAt(0);
		b.setSelected(true);
		mContent = DryCleanFragment.newInstance((String) b.getTag(),mShopId,mShopName,mFreight);
		mCache.put((String) b.getTag(), mContent);
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentlayout, mContent).commit();
	}
	
	private class OnDryCleanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears every tab's selection so that only the tapped one ends up marked.
			for (int i = 0; i < mContainer.getChildCount(); i++) {
				mContainer.getChildAt(i).setSelected(false);
			}
			v.setSelected(true);
			switchContent(mContent, (String) v.getTag());
		}
	}

	private void switchContent(Fragment from, String tag) {
		Fragment to;
		if (mCache.containsKey(tag)) {
			to = mCache.get(tag);
		} else {
			to = DryCleanFragment.newInstance(tag,mShopId,mShopName,mFreight);
			mCache.put(tag, to);
		}
		// Tapping the already-current tab finds the same fragment, so no transaction runs.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// A new fragment is added to the container, while a cached one is already added and
			// only needs show. The old fragment is hidden rather than removed, so its loaded list
			// survives.
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.fragmentlayout, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}
}
