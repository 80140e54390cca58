/*
 * Shows the orders returned by the order-list endpoint for Type 2, with each order's commodities
 * in a nested list inside its row. onResume calls getData every time, which posts task 1067.
 * onTaskComplete parses the IndentList array into the outer BaseListAdapter and switches between
 * the list container and the empty-state view. ReceiverAdapter binds each order row and builds a
 * ShopChildAdapter for that row's commodities. Tapping an order or one of its commodities opens
 * IndentDetailActivity_1 with a bundle keyed by the order id.
 */
package com.zalvitra.app.ui.me.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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

public class ReceiverReceiverFragment extends BaseFragment {

	/**
	 * Empty-state container, shown instead of pull when the response holds no orders.
	 */
	private View nodata;
	/**
	 * Container around the list, hidden whenever nodata is shown.
	 */
	private View pull;
	private PullDownListView mListView;
	private ReceiverAdapter mAdapter;
	private BaseListAdapter<IndentBean> mBaseListShopAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_order, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		nodata = v.findViewById(R.id.nodata);
		pull = v.findViewById(R.id.pull);
		mListView = (PullDownListView) v.findViewById(R.id.list);
		mAdapter = new ReceiverAdapter();
		// Outer adapter: ReceiverAdapter binds rows inflated from list_indentlist_item_2, and
		// list_loading is passed as the loading-row layout.
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(
				activity, mAdapter, 12,
				R.layout.list_indentlist_item_2,
				R.layout.list_loading);
		// A transparent divider with height 20 leaves a gap between order rows without drawing a
		// line.
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mBaseListShopAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item through the adapter the parent actually holds, so the position is
				// resolved against that adapter; a null item opens nothing.
				Object object = ((Adapter) parent.getAdapter()).getItem(position);
				if(object!=null){
					IndentBean indentBean = (IndentBean) object;
					// putTitle starts the bundle with the screen title; the detail screen gets the
					// id and type 2 as Serializable values, plus the order type, number and url.
					Bundle bundle = putTitle("订单详情");
					bundle.putSerializable("id",indentBean.getId());
					bundle.putSerializable("type",2);
					bundle.putInt("ordertype",indentBean.getOrderType());
					bundle.putString("ordernumber",indentBean.getNumber());
					bundle.putString("url",indentBean.getUrl());
					overlay(IndentDetailActivity_1.class,bundle);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("=====================================onResume======================================");
		// Refetches on every resume, so coming back from the detail screen reloads the list.
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type",String.valueOf(2));
		urlParams.put("Source",String.valueOf(3));
		// Task id 1067 routes the response to the matching case in onTaskComplete; no progress
		// message is passed here, unlike in ReceiverShopFragment.
		doTaskAsync(1067, "/order/AppApi/IndentList_1", urlParams);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1067:
				JSONObject jsonObject = message.getJsonObject();
				// getString throws JSONException when IndentList is missing; that and any parsing
				// failure land in the catch, which only prints the trace.
				try {
					// The list is cleared before parsing, so a null body or a failed parse leaves
					// an empty list rather than the old rows.
					mBaseListShopAdapter.clearList();
					if(jsonObject!=null){
						List<IndentBean> indentBeans = JsonUtils.readJson2List(jsonObject.getString("IndentList"), IndentBean.class);
						// On a non-empty result, pull is shown and nodata hidden again, so an
						// earlier empty state does not persist.
						if (indentBeans.size() > 0) {
							pull.setVisibility(View.VISIBLE);
							nodata.setVisibility(View.GONE);
							mBaseListShopAdapter.setInitData(indentBeans);
						} else {
							pull.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
							((ImageView) nodata.findViewById(R.id.nodata_pic)).setBackgroundResource(R.drawable.no_order);
							((Button) nodata.findViewById(R.id.nodata_btn)).setVisibility(View.GONE);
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
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// No task-specific error handling; failures go only to the base class.
		switch (taskId) {

		}
	}
	
	/**
	 * Binds one order row: consignee, phone, address, totals, a fixed status label, and a nested
	 * list of the order's commodities.
	 */
	private final class ReceiverAdapter implements
			BaseListAdapter.IBaseListAdapter<IndentBean> {

		@Override
		public List<IndentBean> nextPage(int start, int length) {
			// Returns null for every requested page; this fragment supplies its rows through
			// setInitData instead.
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				IndentBean value) {
			// A recycled row carries its ViewHolder in the tag, so the findViewById lookups run
			// only on the first bind of each inflated view.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.consignee = (TextView) convertView.findViewById(R.id.consignee);
				holder.phoneNo = (TextView) convertView.findViewById(R.id.phoneNo);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.list = (PullDownListView) convertView.findViewById(R.id.list);
				holder.isloading = convertView.findViewById(R.id.list_loading);
				holder.totalCount = (TextView) convertView.findViewById(R.id.totalCount);
				holder.realityMoney = (TextView) convertView.findViewById(R.id.realityMoney);
				holder.btnReceiver= (Button) convertView.findViewById(R.id.btn_receiver);
				convertView.setTag(holder);
			}
			// The nested list is shown and its loading row hidden on every bind, because the row
			// view may be reused.
			holder.list.setVisibility(View.VISIBLE);
			holder.isloading.setVisibility(View.GONE);

			// A new child adapter is built on each bind because the same row view is reused for
			// different orders, and each order has its own commodity list.
			ShopChildAdapter adapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> listAdapter = new BaseListAdapter<CommodityBean>(
					activity, adapter, 12,
					R.layout.list_indent_item,
					R.layout.list_loading);
			holder.list.setAdapter(listAdapter);

			// The nested list is made non-focusable and non-clickable so taps reach the outer
			// list's item click listener instead of being taken by the inner list.
			holder.list.setFocusable(false);
			holder.list.setClickable(false);

			try {
				// If loading the commodities throws, the trace is printed and the rest of the row
				// is still bound.
				listAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after setInitData so the nested list's height is computed from the commodity
			// rows just supplied.
			AppUtil.setListViewHeightBasedOnChildren(holder.list);
			// Consignee, phone and address are set only when the order has a shipping address.
			if(value.getShippingAddress()!=null){
				holder.consignee.setText("收货人："+value.getShippingAddress().name);
				holder.phoneNo.setText(value.getShippingAddress().phone);
				holder.address.setText(value.getShippingAddress().address);
			}
			holder.totalCount.setText(value.getTotalCount() + "");
			holder.realityMoney.setText("￥" + value.getRealityMoney());
			// The button gets no background, the text_4 colour and fixed status text, and no click
			// listener is attached to it.
			holder.btnReceiver.setBackgroundDrawable(null);
			holder.btnReceiver.setTextColor(activity.getResources().getColor(R.color.text_4));
			holder.btnReceiver.setText("等待买家收货");
			return convertView;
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

	/**
	 * Binds one commodity of an order; the IndentBean captured in the constructor supplies the id
	 * used when the commodity is tapped.
	 */
	private final class ShopChildAdapter implements BaseListAdapter.IBaseListAdapter<CommodityBean> {
		private IndentBean indentBean;
		public ShopChildAdapter(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		@Override
		public List<CommodityBean> nextPage(int start, int length) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, CommodityBean value) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}
			imageLoader.displayImage(value.getImgurl(), holder.image);
			holder.price.setText("￥" + value.getPrice());
			holder.name.setText(value.getName());
			holder.count.setTextColor(getResources().getColor(R.color.text_4));
			holder.count.setText("x" + value.getCount());
			// Tapping a commodity opens the same detail screen as the outer row, but with type 1
			// and only the order id, without the order type, number or url.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = putTitle("订单详情");
					bundle.putSerializable("id",indentBean.getId());
					bundle.putSerializable("type",1);
					overlay(IndentDetailActivity_1.class,bundle);
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			ImageView image;
			TextView price;
			TextView name;
			TextView count;
		}

	}

}
