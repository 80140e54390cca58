/*
 * Lists orders from the order-list API called with Type 2 and Source 1, and refetches it on every
 * resume. Task 1067 clears the list first. It then fills the list, or it hides the list and shows
 * the no-data view when the server returns no orders. Each order row holds a nested list of its
 * commodities, built by ShopChildAdapter. The row's status button is drawn as a plain label.
 * Tapping a row opens IndentDetailActivity_1 with type 2 and order details, while tapping a
 * commodity opens it with type 1 and only the id.
 */
package com.zalvitra.app.ui.me.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PayReceiverFragment extends BaseFragment {

	private BaseListAdapter<IndentBean> mBaseListShopAdapter;
	private ReceiverAdapter mAdapter;
	private PullDownListView mListView;
	private View nodata, pull;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return initView(inflater, R.layout.fragment_order, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		nodata = v.findViewById(R.id.nodata);
		pull = v.findViewById(R.id.pull);
		mListView = (PullDownListView) v.findViewById(R.id.list);
		mAdapter = new ReceiverAdapter();
		// Uses a page size of 12 with a row layout and a loading layout. nextPage returns null in
		// both adapters, so data enters only through setInitData.
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(activity,
				mAdapter, 12, R.layout.list_indentlist_item_2,
				R.layout.list_loading);
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mBaseListShopAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions that have no item fail the null check and are ignored.
				Object obj = parent.getAdapter().getItem(position);
				if (obj != null) {
					IndentBean indentBean = (IndentBean) obj;
					Bundle bundle = putTitle("订单详情");
					bundle.putSerializable("id", indentBean.getId());
					bundle.putSerializable("type", 2);
					bundle.putInt("ordertype", indentBean.getOrderType());
					bundle.putString("ordernumber", indentBean.getNumber());
					bundle.putString("url", indentBean.getUrl());
					overlay(IndentDetailActivity_1.class, bundle);
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refetching here means the list is up to date after returning from the detail screen.
		getData();
	}
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the token that LoginFragment stores after a successful login.
		params.put("Token", BaseApp.token);
		params.put("Type", String.valueOf(2));
		params.put("Source", String.valueOf(1));
		doTaskAsync(1067, "/order/AppApi/IndentList_1", params);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage msg) {
		super.onTaskComplete(taskId, msg);
		switch (taskId) {
		case 1067:
			JSONObject jsonObject = msg.getJsonObject();
			try {
				// The list is cleared first; if jsonObject is null it stays empty and the views
				// keep their current visibility.
				mBaseListShopAdapter.clearList();
				if (jsonObject != null) {
					// A missing "IndentList" key throws, and the exception is caught below,
					// leaving the list cleared.
					List<IndentBean> list = JsonUtils.readJson2List(
							jsonObject.getString("IndentList"), IndentBean.class);
					if (list.size() > 0) {
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(list);
					} else {
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);

						ImageView nodatapic = (ImageView) nodata
								.findViewById(R.id.nodata_pic);
						Button nodatabtn = (Button) nodata
								.findViewById(R.id.nodata_btn);
						nodatapic.setBackgroundResource(R.drawable.no_order);
						nodatabtn.setVisibility(View.GONE);

						// Sets an empty list so the adapter still has initial data while the
						// no-data view is shown.
						mBaseListShopAdapter.setInitData(new ArrayList<IndentBean>());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage msg) {
		super.onTaskErr(taskId, msg);
		switch (taskId) {
		default:
			 break;
		}
	}

	private final class ReceiverAdapter implements
			BaseListAdapter.IBaseListAdapter<IndentBean> {

		/**
		 * Returns no further page, so the list holds only the orders from the last fetch.
		 */
		public List<IndentBean> nextPage(int start, int size) {
			return null;
		}

		public View getView(int position, View v, ViewGroup parent,
				IndentBean value) {
			// The holder is cached in the row's tag, so findViewById runs once per row view.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.consignee = (TextView) v.findViewById(R.id.consignee);
				viewHolder.phoneNo = (TextView) v.findViewById(R.id.phoneNo);
				viewHolder.address = (TextView) v.findViewById(R.id.address);
				viewHolder.list = (PullDownListView) v.findViewById(R.id.list);
				viewHolder.isloading = v.findViewById(R.id.list_loading);
				viewHolder.totalCount = (TextView) v.findViewById(R.id.totalCount);
				viewHolder.realityMoney = (TextView) v.findViewById(R.id.realityMoney);
				viewHolder.btnReceiver = (Button) v.findViewById(R.id.btn_receiver);
				v.setTag(viewHolder);
			}
			viewHolder.list.setVisibility(View.VISIBLE);
			viewHolder.isloading.setVisibility(View.GONE);
			// A new child adapter is built on every bind, because a reused row may have shown
			// another order.
			ShopChildAdapter adapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> mBaseListShopChildAdapter = new BaseListAdapter<CommodityBean>(activity, adapter,
							12, R.layout.list_indent_item,
							R.layout.list_loading);
			viewHolder.list.setAdapter(mBaseListShopChildAdapter);
			try {
				mBaseListShopChildAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the child data is set, so it works on this order's commodities.
			AppUtil.setListViewHeightBasedOnChildren(viewHolder.list);
			
			// The address fields are set only when the order has a shipping address.
			if (value.getShippingAddress() != null) {
				viewHolder.consignee.setText("收货人：" + value.getShippingAddress().name);
				viewHolder.phoneNo.setText(value.getShippingAddress().phone);
				viewHolder.address.setText("收货地址：" + value.getShippingAddress().address);
			}

			viewHolder.totalCount.setText(value.getTotalCount()+ "");
			viewHolder.realityMoney.setText("￥" + value.getRealityMoney());
			// Removes the button background and sets a fixed colour and text, so the button reads
			// as a status label.
			viewHolder.btnReceiver.setBackgroundDrawable(null);
			viewHolder.btnReceiver.setTextColor(activity.getResources().getColor(R.color.text_4));
			viewHolder.btnReceiver.setText("等待买家付款");
			
			return v;
		}

		private final class ViewHolder {
			TextView consignee;
			TextView phoneNo;
			TextView address;
			PullDownListView list;
			View isloading;
			TextView totalCount;
			TextView realityMoney;
			Button btnReceiver;
		}
	}
	
	private final class ShopChildAdapter implements
    	BaseListAdapter.IBaseListAdapter<CommodityBean> {

		/**
		 * Holds the parent order so that a commodity tap opens that order's detail.
		 */
		private IndentBean indentBean;
		public ShopChildAdapter(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		public List<CommodityBean> nextPage(int start, int size) {
			return null;
		}

		public View getView(int position, View v, ViewGroup parent,
				CommodityBean value) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) v.findViewById(R.id.image);
				viewHolder.price = (TextView) v.findViewById(R.id.price);
				viewHolder.name = (TextView) v.findViewById(R.id.name);
				viewHolder.count = (TextView) v.findViewById(R.id.count);
				v.setTag(viewHolder);
			}

			imageLoader.displayImage(value.getImgurl(),
					viewHolder.image);
			viewHolder.price.setText("￥" + value.getPrice());
			viewHolder.name.setText(value.getName());
			viewHolder.count.setText("x" + value.getCount());
			// A new listener is attached on every bind, and it opens detail type 1 with only the
			// order id.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = putTitle("订单详情");
					bundle.putSerializable("id", indentBean.getId());
					bundle.putSerializable("type", 1);
					overlay(IndentDetailActivity_1.class, bundle);
				}
			});
			return v;
		}

		private final class ViewHolder {
			ImageView image;
			TextView price;
			TextView name;
			TextView count;
		}
	}
}
