/*
 * Lists the shop's flash-sale commodities in pages of 12, with pull-to-refresh. getData is called
 * from onCreate, nextPage and onRefresh, and all three set mPageIndex first. The reply to task
 * 1106 ends any running refresh, shows the list again, and replaces page 1 or appends later pages.
 * Rows reuse the choose-commodity item layout with its checkbox hidden.
 */
package com.zalvitra.app.ui.flashsale;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.SaleCommodity;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 小铺的抢购商品：列出已参加抢购的商品
 */
@ContentView(R.layout.flash_sale_manage)
public class FlashSaleManageActivity extends BaseFinishActivity implements IBaseListAdapter<SaleCommodity>,
		OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;
	private BaseListAdapter<SaleCommodity> mAdapter;
	private int mPageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 12 here matches the pageSize sent in getData.
		mAdapter = new BaseListAdapter<SaleCommodity>(this, this, 12, R.layout.choose_commodity_item,
				R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(this);
		getData();
	}

	private void getData() {
		// During a first-page load that is not a pull-down refresh the list is hidden; during a
		// refresh it stays visible so the refresh header can show. onTaskComplete makes it visible
		// again.
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("source", "2");
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("pageIndex", mPageIndex + "");
		urlParams.put("pageSize", "12");
		doTaskAsync(1106, "/salegoods/AppApi/GetSaleGoodsList", urlParams, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1106:
			// Ends the refresh animation only if a pull-down refresh started this request.
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			// Runs even when parsing fails below, so a hidden list is never left hidden.
			mListView.setVisibility(View.VISIBLE);
			try {
				List<SaleCommodity> list = new ArrayList<SaleCommodity>();
				JSONArray array = message.getJsonObject().optJSONArray("CommodityList");
				if (array != null) {
					list = (List<SaleCommodity>) message.getResultList("SaleCommodity", array);
				}
				if (mPageIndex == 1) {
					mAdapter.setInitData(list);
					if (list.size() == 0) {
						toast("还没有抢购商品");
					}
				} else {
					mAdapter.addData(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public List<SaleCommodity> nextPage(int start, int pagesize) {
		mPageIndex = start;
		getData();
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, SaleCommodity item) {
		// The shared row layout has a checkbox that this screen does not use.
		convertView.findViewById(R.id.choose_check).setVisibility(View.GONE);
		imageLoader.displayImage(item.getImgUrl(), (ImageView) convertView.findViewById(R.id.choose_img), options);
		((TextView) convertView.findViewById(R.id.choose_name)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.choose_price)).setText("抢购价￥" + item.getSalePrice() + "  限量"
				+ item.getSaleCount() + "件  " + (item.getSaleTime() == null ? "" : item.getSaleTime() + "场"));
		convertView.setTag(item);
		return convertView;
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the reply replace the list instead of appending.
		mPageIndex = 1;
		getData();
	}
}
