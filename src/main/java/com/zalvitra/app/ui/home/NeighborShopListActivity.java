/*
 * Lists the shops of the current community, twelve per page, in a pull-down list, filtered by the
 * intent extra "type" (default 1). getData posts the token, village id, type and page index as
 * task 1151. onTaskComplete parses the "ShopList" array and either replaces the adapter data (page
 * 1) or appends to it. mPageIndex is the shared state here: nextPage sets it from the adapter,
 * onRefresh resets it to 1, and the response handler reads it to choose between replace and
 * append. Tapping a shop row opens ShopDetailActivity.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 小区里的店铺列表：type 1 邻居的店，3 品牌微商
 */
@ContentView(R.layout.neighbor_shop_list)
public class NeighborShopListActivity extends BaseFinishActivity implements IBaseListAdapter<ShopDetail>,
		OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;
	private BaseListAdapter<ShopDetail> mAdapter;
	/**
	 * A 1-based page number, written just before each request and read again when the response
	 * arrives.
	 */
	private int mPageIndex = 1;
	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 1);
		// The 12 passed to the adapter matches the "PageSize" of "12" sent in getData.
		mAdapter = new BaseListAdapter<ShopDetail>(this, this, 12, R.layout.neighbor_shop_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// Rows whose item is not a ShopDetail are ignored.
				if (item instanceof ShopDetail) {
					Shop vShop = new Shop();
					vShop.id = ((ShopDetail) item).id;
					vShop.type = 1;
					// The bundle keys "Type" and "type" differ only in case: "Type" is always 1,
					// and "type" forwards this list's own shop type.
					Bundle vB = putTitle("店铺");
					vB.putSerializable("Shop", vShop);
					vB.putInt("Type", 1);
					vB.putInt("type", mType);
					overlay(ShopDetailActivity.class, vB);
				}
			}
		});
		getData();
	}

	private void getData() {
		// The whole list is hidden only for a first-page load that is not a pull-down refresh, and
		// onTaskComplete makes it visible again.
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", String.valueOf(BaseApp.community.getId()));
		urlParams.put("Type", String.valueOf(mType));
		urlParams.put("PageIndex", String.valueOf(mPageIndex));
		urlParams.put("PageSize", "12");
		doTaskAsync(1151, "/shop/AppApi/ShopList", urlParams, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// Task ids other than 1151 are left entirely to the base class.
		if (taskId != 1151) {
			return;
		}
		if (mListView.isLoading()) {
			mListView.onRefreshComplete();
		}
		mListView.setVisibility(View.VISIBLE);
		try {
			List<ShopDetail> shops = new ArrayList<ShopDetail>();
			// If "ShopList" is absent, shops stays empty: on page 1 this clears the list and shows
			// the toast, and on a later page it appends nothing.
			JSONArray array = message.getJsonObject().optJSONArray("ShopList");
			if (array != null) {
				shops = (List<ShopDetail>) message.getResultList("ShopDetail", array);
			}
			if (mPageIndex == 1) {
				mAdapter.setInitData(shops);
				if (shops.size() == 0) {
					toast("暂无店铺");
				}
			} else {
				mAdapter.addData(shops);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<ShopDetail> nextPage(int start, int pagesize) {
		// The adapter's start value is used directly as the page number. The method returns null
		// because the rows arrive later, through addData in onTaskComplete.
		mPageIndex = start;
		getData();
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ShopDetail item) {
		imageLoader.displayImage(item.imgUrl, (ImageView) convertView.findViewById(R.id.shop_img), options);
		((TextView) convertView.findViewById(R.id.shop_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.shop_hours)).setText("营业时间：" + item.shopHours);
		((TextView) convertView.findViewById(R.id.shop_describe)).setText(item.describe);
		convertView.setTag(item);
		return convertView;
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the response replace the adapter data instead of appending to
		// it.
		mPageIndex = 1;
		getData();
	}
}
