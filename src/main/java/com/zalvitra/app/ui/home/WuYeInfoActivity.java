/*
 * Shows a community's property-management hotline page: a pull-down list whose header holds the
 * property name and address, an ad carousel and a report-error link, and whose rows are phone
 * numbers plus an optional HTML remark row. onResume and pull-to-refresh reset the page index and
 * call getData, which sends task 1014 with the current community's village id. onTaskComplete
 * reads PropertyInfo, NumberList and AdList from the reply, keeps the property and numbers in
 * fields that the click handlers also read, and feeds the adapter. Tapping a number opens a call
 * dialog.
 */
package com.zalvitra.app.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.PhoneNo;
import com.zalvitra.app.model.PhoneNumber;
import com.zalvitra.app.model.PropertyInfo;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.CallTipsDialog;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: WuYeInfoActivity
 * @Description: 物业热线信息页面控制逻辑类
 * 
 */
@ContentView(R.layout.wuye_activity)
public class WuYeInfoActivity extends BaseFinishActivity
		implements BaseListAdapter.IBaseListAdapter<PhoneNumber>, PullDownListView.OnRefreshListener {

	/**
	 * Pages rows with this activity as its callback, so nextPage and getView below are what fill
	 * and draw it.
	 */
	BaseListAdapter<PhoneNumber> mAdapter;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	/**
	 * Header inflated in initView; pocessAdResult and onTaskComplete look up its children, so
	 * initView must have run before any response arrives.
	 */
	LinearLayout mListHeadViewLayout;
	private int mPageIndex = 1;
	/**
	 * Stays null until the first response carrying a PropertyInfo object; setPhone leaves the
	 * shop id unset while it is null.
	 */
	private PropertyInfo mPropertyInfo = null;
	/**
	 * Holds the last NumberList received, without the remark row; cleared and refilled on each
	 * response that has one, and handed to the error-report screen.
	 */
	private List<PhoneNumber> mPhoneNumberList = new ArrayList<PhoneNumber>();

	@ViewInject(R.id.submit)
	private Button mbtnAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hotline icon stands in while loading, for an empty URL and on failure; RGB_565 uses
		// half the bitmap memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hot_line_icon)
				.showImageForEmptyUri(R.drawable.hot_line_icon)
				.showImageOnFail(R.drawable.hot_line_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
		// Builds the adapter and header here, before onResume triggers the first request.
		initView();
		mbtnAdd.setText("添加");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 every time the screen returns to the front, for example after
		// AddPropertyActivity, with cache allowed.
		mPageIndex = 1;
		getData(true);
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 * @return void
	 * @throws
	 */
	private void initView() {

		mAdapter = new BaseListAdapter<PhoneNumber>(activity, this,
				12, R.layout.wuye_list_item,
				R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListHeadViewLayout = (LinearLayout) getLayout(R.layout.wuye_head);
		mListHeadViewLayout.findViewById(R.id.baocuo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (BaseAuth.isLogin()) {
							Bundle bundle = putTitle("报错");
							bundle.putSerializable("PropertyInfo", mPropertyInfo);
							// ArrayList is Serializable, so the cast holds for the list this field
							// is created with.
							bundle.putSerializable("PropertyList", (Serializable) mPhoneNumberList);
							System.out.println("size init >>>> "+mPhoneNumberList.size());
							overlay(PropertyErrorActivity.class, bundle);
						} else {
							overlay(LoginActivity_1.class);
						}
					}
				});

		mListView.addHeaderView(mListHeadViewLayout);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are treated as non-data rows, so tapping position 2 reads
				// adapter item 0.
				if (position > 1) {
					PhoneNumber vPhoneNumber = (PhoneNumber) mAdapter.getItem(position - 2);
					// Rows with a null or empty number open no dialog.
					if (vPhoneNumber.getNumber() != null
							&& vPhoneNumber.getNumber().length() > 0) {
						CallTipsDialog dialog = new CallTipsDialog(activity)
								.create_2();
						dialog.setPhone(toPhoneNo(vPhoneNumber.getNumber()));
						dialog.show();
					}
				}
			}
		});

		mListView.setonRefreshListener(this);
	}
	/**
	 * Builds the dialog's number with source 3; shopid stays unset until a PropertyInfo has been
	 * received.
	 */
	private PhoneNo toPhoneNo(String phone){
		PhoneNo p = new PhoneNo();
		p.phone = phone;
		p.source = 3;
		if (mPropertyInfo != null) {
			p.shopid = mPropertyInfo.getProperty_id();
		}
		return p;
	}

	/**
	 * @Title: SavePhoneCount
	 * @Description: 保存分机/电话点击
	 * @param isGetCache
	 * @param source
	 * @param phone
	 * @return void
	 * @throws
	 */
	@SuppressWarnings("unused")
	private void SavePhoneCount(boolean isGetCache, int source, String phone) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", mPropertyInfo.getProperty_id());
		urlParams.put("CityId", BaseApp.city.getId() + "");
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("PhoneNo", phone);
		urlParams.put("Source", source + "");
		doTaskAsync(1083, "/tongji/AppApi/SavePhoneCount", urlParams,
				isGetCache);
	}

	/**
	 * City goes to the city picker; submit opens the add screen, passing the property id when
	 * known, or sends a logged-out user to login.
	 */
	@OnClick({ R.id.home_select_city, R.id.submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_select_city:
			forward(CityListActivity.class);
			break;
		case R.id.submit:
			if (BaseAuth.isLogin()) {
				Bundle bundle = putTitle("新增");
				if (mPropertyInfo != null) {
					bundle.putString("Id", mPropertyInfo.getProperty_id());
				}
				overlay(AddPropertyActivity.class, bundle);
			} else {
				overlay(LoginActivity_1.class);
			}
			break;
		}
	}

	// ##################################################### 业务逻辑代码区
	// ############################################################

	/**
	 * @Title: getData
	 * @Description: 获取物业热线信息
	 * @param isGetCache
	 * @return void
	 * @throws
	 */
	private void getData(boolean isGetCache) {
		// 首次加载，并且非下拉刷新
		if (mPageIndex == 1 && !mListView.isLoading()) {
			// Hides the list on a first load that is not a pull-down; onTaskComplete shows it
			// again.
			mListView.setVisibility(View.GONE);

		}

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		// Only the village id is sent, so each call returns the whole list whatever mPageIndex is.
		doTaskAsync(1014, "/property/AppApi/WuYeInfo_1", urlParams, isGetCache);
	}

	/**
	 * @Title: pocessAdResult
	 * @Description: 处理广告信息
	 * @param pAdList
	 * @return void
	 * @throws
	 */
	@SuppressWarnings("unchecked")
	public void pocessAdResult(List<AD> pAdList) {
		// A null or empty ad list leaves the carousel hidden.
		if (null != pAdList && pAdList.size() != 0) {
			View view = mListHeadViewLayout.findViewById(R.id.ad_guide);
			view.setVisibility(View.VISIBLE);
			ViewFlow viewFlow = (ViewFlow) mListHeadViewLayout
					.findViewById(R.id.viewflow);// 首页广告滚动
			viewFlow.setAdapter(new HomeImageAdapter(this,pAdList));
			// The side buffer is capped at 5: 8 ads gives 5, 3 ads gives 3.
			viewFlow.setmSideBuffer(pAdList.size() <= 5 ? pAdList.size() : 5);
			CircleFlowIndicator indic = (CircleFlowIndicator) mListHeadViewLayout
					.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setSelection(3 * 1000);
			// With a single ad there is nothing to rotate, so the timer is not started and the
			// indicator dots are hidden.
			if (pAdList.size() > 1) {
				viewFlow.startAutoFlowTimer();
			} else {
				indic.setVisibility(View.GONE);
			}
			viewFlow.setParentView(mSildingFinishLayout, mListView);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		try {
			// Starts from an empty PropertyInfo so the remark and name checks below still work
			// when the reply has none; mPropertyInfo then keeps its previous value.
			PropertyInfo info = new PropertyInfo();
			if(vTmpJson.optJSONObject("PropertyInfo")!=null){
				info = (PropertyInfo) message.getResult("PropertyInfo",
						vTmpJson.optJSONObject("PropertyInfo"));
				mPropertyInfo = info;
			}
			
			// Without a NumberList this stays empty and mPhoneNumberList keeps its old contents.
			List<PhoneNumber> vPhoneNumberTmps = new ArrayList<PhoneNumber>();
			if (vTmpJson.optJSONArray("NumberList") != null) {
				vPhoneNumberTmps = (List<PhoneNumber>) message.getResultList(
						"PhoneNumber",
						vTmpJson.optJSONArray("NumberList"));
				mPhoneNumberList.clear();
				mPhoneNumberList.addAll(vPhoneNumberTmps);
			}
			
			// Appends the remark as a last row that getView draws in a WebView; null, empty and
			// the literal text "null" are rejected.
			if (info.getRemark()!=null&&!info.getRemark().equals("")&&!info.getRemark().equals("null")) {
				PhoneNumber vPN = new PhoneNumber();
				vPN.setRemark(info.getRemark());
				vPhoneNumberTmps.add(vPN);
			}

			mListView.onRefreshComplete();
			mListView.setVisibility(View.VISIBLE);

			List<AD> vADTmps = new ArrayList<AD>();

			if (vTmpJson.optJSONArray("AdList") != null) {
				vADTmps = (List<AD>) message.getResultList(
						"AD",
						vTmpJson.optJSONArray("AdList"));
				pocessAdResult(vADTmps);
			}
			
			TextView vTextName = (TextView) mListHeadViewLayout.findViewById(R.id.name);
			TextView vTextAddress = (TextView) mListHeadViewLayout.findViewById(R.id.address);
			// Name and address are shown only when the property has a name.
			if (null != info.getName()) {
				vTextName.setText("物业名称："+info.getName());
				vTextAddress.setText("物业地址："+info.getAddress());
			}else {
				vTextName.setVisibility(View.GONE);
				vTextAddress.setVisibility(View.GONE);
			}
			// A non-empty list replaces the adapter data; otherwise the adapter is reset to the
			// empty list and redrawn.
			if (vPhoneNumberTmps.size() > 0) {
				try {
					System.out.println(vPhoneNumberTmps.size());
					mAdapter.setInitData(vPhoneNumberTmps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vPhoneNumberTmps.clear();
				if(mAdapter!=null){
					mAdapter.setInitData(vPhoneNumberTmps);
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Errors only end the pull-down spinner; the list data is untouched.
		mListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public List<PhoneNumber> nextPage(int start, int size) {
		// Records the requested page and fetches again; returns null because the rows arrive later
		// through onTaskComplete.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			PhoneNumber value) {
		View vItemViewLayout;
		// No convertView reuse: each call inflates a fresh layout, since a row can be a remark or
		// a number.
		ItemView vItemView = new ItemView();

		// Any row with a remark other than "null" is drawn as the remark row; number rows show
		// their name and icon.
		if (value.getRemark() != null && !value.getRemark().equals("null")) {
			vItemViewLayout = getLayout(R.layout.wuye_end);
			vItemView.remark = (WebView) vItemViewLayout
					.findViewById(R.id.remark);
			// Renders the remark as HTML with no base URL.
			vItemView.remark.loadDataWithBaseURL(null, value.getRemark(),
	 	    		"text/html", "utf-8",null);
			vItemView.remark.getSettings().setJavaScriptEnabled(false); 
			vItemView.remark.setBackgroundColor(getResources().getColor(R.color.white));  
		} else {
			vItemViewLayout = getLayout(R.layout.wuye_list_item);
			vItemView.img = (ImageView) vItemViewLayout.findViewById(R.id.img);
			vItemView.phonename = (TextView) vItemViewLayout
					.findViewById(R.id.name);
			vItemView.phonename.setText(value.getPhoneName());
			imageLoader.displayImage(value.getIconUrl(), vItemView.img, options);
		}
		return vItemViewLayout;
	}

	/**
	 * Plain holder for the row's views; it is not stored as a tag, so it lives only during one
	 * getView call.
	 */
	class ItemView {
		WebView remark;
		TextView phonename;
		ImageView img;
	}

	@Override
	public void onRefresh() {
		// Resets both the page index and the adapter's start position before fetching without
		// cache.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
}
