/*
 * Shows one shop's phone, opening hours, service scope and category grid, and opens commodity
 * management for a tapped category. onCreate fills mShopDetail from the Shop extra and draws it
 * through initView. It then requests the shop detail as task 1025, and the response replaces
 * mShopDetail and redraws the views through initView again. Tapping scope or hours opens a picker
 * activity, and its result, under request code 100 or 1012, is written back into the matching
 * view.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.adapter.CategoryAdapter;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 门店信息
 */
@ContentView(R.layout.shop_manager_activity)
public class ShopManageActivity2 extends BaseActivity {

	// 营业时间
	@ViewInject(R.id.shop_hours)
	private TextView mShopHour;

	// 服务范围
	@ViewInject(R.id.scope)
	private TextView mScope;

	// 电话
	@ViewInject(R.id.phone)
	private EditText mPhone;

	// 门店分类
	@ViewInject(R.id.list)
	private GridView mGridView;

	/**
	 * Built in onActivityResult as "id:name," pairs, one per chosen community.
	 */
	private String mCommunitys = "";

	private ShopDetail mShopDetail = new ShopDetail();

	private CategoryAdapter adapter;

	/**
	 * Set to 1 and never changed in this class, so the page check in onTaskComplete passes for
	 * every detail response.
	 */
	private int mPageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Shop vShop = (Shop) getIntent().getSerializableExtra("Shop");

		try {
			// Fills mShopDetail from the passed Shop so that getData has the id and type it sends;
			// an exception is only printed, which leaves the values of a new ShopDetail.
			AppUtil.copyProperties(vShop, mShopDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter starts empty; initView fills it from mShopDetail.classifyList, so grid
		// positions line up with that list for the click handler below.
		adapter = new CategoryAdapter(activity, new ArrayList<Classify>());
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = putTitle("商品管理");
				bundle.putInt("ShopId", mShopDetail.id);
				// position indexes mShopDetail.classifyList, the same list the adapter shows, so
				// the tapped cell's category id is sent as FirstClassId.
				bundle.putInt("FirstClassId",
						mShopDetail.classifyList.get(position).id);
				bundle.putString("ShopName", mShopDetail.name);
				bundle.putSerializable("ShopDetail", mShopDetail);
				overlay(CommodityManageActivity.class, bundle);
			}
		});

		initView();
		// Runs after initView, so the views first show the passed data and are redrawn when task
		// 1025 returns; false is passed as isGetCache.
		getData(false);
	}

	private void initView() {

		// 电话
		mPhone.setText(mShopDetail.phone);

		// 营业时间
		mShopHour.setText(mShopDetail.shopHours);

		// 服务范围
		mScope.setText(mShopDetail.scope);

		// An exception from the adapter update is printed, and the grid keeps what it showed
		// before.
		try {
			adapter.changeList(mShopDetail.classifyList);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getData(boolean isGetCache) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Id and type are sent as decimal strings; task id 1025 routes the response to
		// onTaskComplete.
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		urlParams.put("ShopType", new StringBuilder(String.valueOf(mShopDetail.type)).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type","2");
		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams,
				isGetCache);
	}

	@OnClick({ R.id.scope, R.id.shop_hours, R.id.next_btn })
	public void onClick(View v) {
		Bundle vB;
		Class<?> c;
		switch (v.getId()) {

		case R.id.scope:
			c = CommunityScopeListActivity.class;
			vB = putTitle("选择服务范围");
			// Request codes 100 and 1012 select the matching branch in onActivityResult.
			overlay(c, vB, 100);
			break;
		case R.id.shop_hours:
			c = ShopHours.class;
			vB = putTitle("营业时间");
			overlay(c, vB, 1012);
			break;
		}

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		case 1025:
			JSONObject vTmpJson = message.getJsonObject();

			ShopDetail vShopTmp = null;
			try {

				if (vTmpJson.optJSONObject("Shop") != null) {
					vShopTmp = (ShopDetail) message.getResult("ShopDetail",
							vTmpJson.optJSONObject("Shop"));
				}

				if ((mPageIndex == 1)) {

					mGridView.setVisibility(View.VISIBLE);

					if (vShopTmp != null) {

						// The parsed detail replaces mShopDetail as a whole; ClassifyList, when
						// present, is parsed separately and attached, so the grid and the click
						// handler share one list.
						mShopDetail = vShopTmp;

						if (vTmpJson.optJSONArray("ClassifyList") != null) {
							List<Classify> vClassifyTmps = (List<Classify>) message
									.getResultList("Classify",
											vTmpJson.optJSONArray("ClassifyList"));

							mShopDetail.classifyList = vClassifyTmps;

						}

						initView();
					} else {
						// Reached when the response has no Shop object or it parses to null; the
						// views keep the data they already show.
						toast("没有数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// The picker must answer with result code 100 and a Communitys map, otherwise the
			// scope stays unchanged.
			if (resultCode == 100 && data != null) {
				SerializableMap tmpmap = (SerializableMap) data
						.getSerializableExtra("Communitys");
				if (tmpmap != null) {
					Map<Integer, Community> vCommunitys = tmpmap.getMap();
					Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys
							.entrySet().iterator();// 获取map集合中的所有键值对对象的集合(Set集合)
					// Both strings are rebuilt in the map's iteration order: communities 3 "A" and
					// 7 "B" give "3:A,7:B," and the label "A ,B ,", each with a trailing
					// separator.
					mCommunitys = "";
					String vCommunityNames = "";
					while (vCommunityss.hasNext()) {
						Map.Entry<Integer, Community> vEntry = vCommunityss.next();
						mCommunitys += vEntry.getValue().getId() + ":"
								+ vEntry.getValue().getName() + ",";
						vCommunityNames += vEntry.getValue().getName() + " ,";
					}

					mScope.setText(vCommunityNames);
				}
			}
			break;
		case 1012:
			if (resultCode == 1012) {
				// Shows the string that ShopHours returns under the "time" extra.
				mShopHour.setText(data.getStringExtra("time"));
			}
			break;
		}
	}

}
