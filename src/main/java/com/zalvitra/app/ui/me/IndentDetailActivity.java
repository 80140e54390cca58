/*
 * Shows one order inside a pull-to-refresh scroll view: shipping address, shop, state, amount,
 * payment and item list. A single button moves the order on. onCreate reads "type", "id" and
 * "orderType" and requests the detail as task 1040. onTaskComplete parses shippingAddressInfo,
 * shopInfo and commodityList, and calls setData only when all three are usable. The state button
 * calls submit, which turns the order state and type into an Operation code and sends task 1042.
 * Success of 1042 reloads the page through onRefresh, as a pull gesture does.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.IndentDetail;
import com.zalvitra.app.model.IndentDetailCommodity;
import com.zalvitra.app.model.ShippingAddress;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.ui.home.CommodityDetailActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.indent_detail_activity)
public class IndentDetailActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<IndentDetailCommodity>, View.OnClickListener, PullToRefreshBase.OnRefreshListener {
	@ViewInject(R.id.pull_refresh_scrollview)
    private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * The pull widget's inner scroll view, which holds mContent.
	 */
	ScrollView mScrollView;
	/**
	 * The inflated detail layout. setData looks up every detail view inside it.
	 */
	View mContent;
	BaseListAdapter<IndentDetailCommodity> mAdapter;
	/**
	 * Order id from the "id" extra, default 0. Both requests send it as "Id".
	 */
	int id;
	/**
	 * Parsed from shopInfo. submit reads its state, so the button depends on a completed load.
	 */
	IndentDetail mIndentDetail;
	ShippingAddress mShippingAddress;
	private int mPageIndex = 1;
	List<IndentDetailCommodity> mIndentDetailCommoditys;
	/**
	 * Chooses button labels and operation codes, 1 or 2. Any other value leaves the label unset
	 * and sends an empty Operation.
	 */
	int type = 1;
	/**
	 * From the "orderType" extra, default 1. It is sent unchanged as OrderType.
	 */
	int orderType;
	double total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		id = getIntent().getIntExtra("id", 0);
		orderType = getIntent().getIntExtra("orderType", 1);
		initView();
		// The first load passes true as the cache flag. Pull refreshes pass false through
		// onRefresh.
		getData(true);
	}

	private void initView() {
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mContent = getLayout(R.layout.indent_detail_content);
		mScrollView.addView(mContent);
		mPullRefreshScrollView.setOnRefreshListener(this);
	}

	/**
	 * Serves both as the listener set on the button in setData and as the annotated click handler.
	 */
	@Override
	@OnClick({ R.id.state_btn })
	public void onClick(View view) {
        switch (view.getId()) {
		case R.id.state_btn:
			submit(orderType);
			break;
		}
	}

	private void getData(boolean isGetCache) {
		// Hides the page during the first load but keeps it visible during a pull refresh. Both
		// the reply and the error handler show it again.
		if (!mPullRefreshScrollView.isRefreshing()) {
			mPullRefreshScrollView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id + "");
		doTaskAsync(1040, "/order/AppApi/IndentDetail", urlParams, isGetCache);
	}

	private void submit(int orderType) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id + "");
		// State 1 with type 1 sends "3", state 1 with type 2 sends "2", and state 2 with type 1
		// sends "1". Any other pair, such as state 2 with type 2, sends an empty string.
		String vOperation = "";
		switch (mIndentDetail.state) {
		case 1:
			switch (type) {
			case 1:
				vOperation = "3";
				break;
			case 2:
				vOperation = "2";
				break;
			}
			break;
		case 2:
			switch (type) {
			case 1:
				vOperation = "1";
				break;
			}
			break;
		}
		urlParams.put("Operation", vOperation);
		// Uses the parameter, which onClick fills from the orderType field.
		urlParams.put("OrderType", String.valueOf(orderType));
		doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在提交...", false);
	}

	private void setData() {
		TextView name = (TextView) mContent.findViewById(R.id.name);
		TextView phoneNo = (TextView) mContent.findViewById(R.id.phone_no);
		TextView address = (TextView) mContent.findViewById(R.id.address);

		// mShippingAddress is assigned just before setData runs, so it is non-null here.
		name.setText(mShippingAddress.name);
		phoneNo.setText(mShippingAddress.phone);
		address.setText(mShippingAddress.address);

		TextView shopName = (TextView) mContent.findViewById(R.id.shop_name);
		TextView time = (TextView) mContent.findViewById(R.id.time);
		TextView number = (TextView) mContent.findViewById(R.id.number);
		TextView state = (TextView) mContent.findViewById(R.id.state);
		TextView realityMoney = (TextView) mContent.findViewById(R.id.realityMoney);
		TextView payType = (TextView) mContent.findViewById(R.id.payType);
		Button stateBtn = (Button) mContent.findViewById(R.id.state_btn);
		// Shown only for completed orders, state 3.
		View done = mContent.findViewById(R.id.done);
		stateBtn.setOnClickListener(this);
		shopName.setText(mIndentDetail.shopName);
		time.setText(DateUtil.getTimeFormat(mIndentDetail.time));
		number.setText(mIndentDetail.number);
		String stateStr = "";
		// States 1 to 4 set the label, colour and button. Any other value leaves the label empty
		// and the button as the layout defines it.
		switch (mIndentDetail.state) {
		case 1:
			stateStr = "待发货";
			state.setTextColor(getResources().getColor(R.color.text_4));
			switch (type) {
			case 1:
				stateBtn.setText("取消订单");
				break;
			case 2:
				stateBtn.setText("确认配送");
				break;
			}
			break;
		case 2:
			stateStr = "待确收";
			state.setTextColor(getResources().getColor(R.color.main_blue));
			stateBtn.setBackgroundResource(R.drawable.btn_bg_17);
			switch (type) {
			case 1:
				stateBtn.setText("确收");
				break;
			case 2:
				stateBtn.setText("等待顾客确收");
				break;
			}
			break;
		case 3:
			stateStr = "已完成";
			// INVISIBLE hides the button but keeps its space in the layout.
			stateBtn.setVisibility(View.INVISIBLE);
			done.setVisibility(View.VISIBLE);
			break;
		case 4:
			stateStr = "已关闭";
			stateBtn.setVisibility(View.INVISIBLE);
			break;
		}
		state.setText(stateStr);
		realityMoney.setText("￥" + mIndentDetail.realityMoney);
		// Only payType 1 sets a label. Other values keep the layout's text.
		if (mIndentDetail.payType == 1) {
			payType.setText("货到付款");
		}
		// A new adapter is built on every successful load. Its rows come from setInitData, and
		// this activity's nextPage returns null.
		mAdapter = new BaseListAdapter<IndentDetailCommodity>(activity, this, 100000, R.layout.indent_detail_commodity_list_item, R.layout.list_loading);
		ListView vListView = (ListView) mContent.findViewById(R.id.list);
		vListView.setOnItemClickListener(onItemClickListener);
		vListView.setAdapter(mAdapter);

		try {
			mAdapter.setInitData(mIndentDetailCommoditys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the data is set, so the height is based on the actual rows inside the outer
		// scroll view.
		AppUtil.setListViewHeightBasedOnChildren(vListView);
		mScrollView.invalidate();
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1040:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				ShippingAddress vShippingAddressTmp = null;
				if (vTmpJson.optJSONObject("shippingAddressInfo") != null) {
					vShippingAddressTmp = (ShippingAddress) message.getResult("ShippingAddress", vTmpJson.optJSONObject("shippingAddressInfo"));
				}
				if (vTmpJson.optJSONObject("shopInfo") != null) {
					mIndentDetail = (IndentDetail) message.getResult("IndentDetail", vTmpJson.optJSONObject("shopInfo"));
				}
				// Starts as an empty list so the size check below works when commodityList is
				// missing.
				mIndentDetailCommoditys = new ArrayList<IndentDetailCommodity>();
				if (vTmpJson.optJSONArray("commodityList") != null) {
					mIndentDetailCommoditys = (List<IndentDetailCommodity>) message.getResultList("IndentDetailCommodity",
							vTmpJson.optJSONArray("commodityList"));
				}
				// Ends the refresh animation before the page is shown.
				if (mPullRefreshScrollView.isRefreshing()) {
					mPullRefreshScrollView.onRefreshComplete();
				}
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				// Views update only when the address, the header and at least one item are
				// present; otherwise the old content stays. mIndentDetail is replaced only when
				// shopInfo is present, so a reply without it reuses the previous header.
				if (vShippingAddressTmp != null && mIndentDetail != null && mIndentDetailCommoditys.size() > 0) {
					try {
						mShippingAddress = vShippingAddressTmp;
						setData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1042:
			toast("操作成功");
			// Reloads without the cache so the new state shows.
			onRefresh(mPullRefreshScrollView);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1040:
			if (mPullRefreshScrollView.isRefreshing()) {
				mPullRefreshScrollView.onRefreshComplete();
			}
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			// The adapter exists only after an earlier successful setData.
			if (mAdapter != null) {
				mAdapter.addData(null);
			}
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the item id is copied into a new Commodity for the detail screen.
			IndentDetailCommodity pItemValue = (IndentDetailCommodity) ((Adapter) parent
					.getAdapter()).getItem(position);
			Commodity commodity = new Commodity();
			commodity.id = pItemValue.id;
			
			Bundle vB = putTitle("商品详情");
			vB.putSerializable("Commodity", commodity);
			overlay(CommodityDetailActivity.class, vB);
		}
	};

	@Override
	public List<IndentDetailCommodity> nextPage(int start, int size) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, IndentDetailCommodity value) {
		ItemView vItemView = new ItemView();

		vItemView.name = (TextView) convertView.findViewById(R.id.name);
		vItemView.price = (TextView) convertView.findViewById(R.id.price);
		vItemView.count = (TextView) convertView.findViewById(R.id.count);
		vItemView.img = (ImageView) convertView.findViewById(R.id.img);

		// A null specification shows as empty, so "Tea" is displayed as "Tea ".
		String specification = "";
		if (value.specification != null) {
			specification = value.specification;
		}
		vItemView.name.setText(value.communityName + " " + specification);
		vItemView.price.setText("￥" + value.price);
		vItemView.count.setText("X" + value.count);
		if (value.imgurl != null) {
			// imgurl may hold comma-separated URLs, and only the first is shown. For
			// "a.jpg,b.jpg", a.jpg is displayed.
			String[] itemUrl = value.imgurl.split(",");
			imageLoader.displayImage(itemUrl[0], vItemView.img, options);
		}

		// Fills and returns the given convertView, so it must be non-null.
		return convertView;
	}

	class ItemView {
		TextView name;
		TextView price;
		TextView count;
		ImageView img;
	}

	/**
	 * Called both by the pull gesture and after a successful state change.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getData(false);
	}
}
