/*
 * Shows the orders returned by /order/AppApi/IndentList_1 with Type 2. Each row shows the
 * recipient, the address, the totals and a nested list of the order's commodities. onResume
 * requests the list under task id 1067, and onTaskComplete either fills the outer BaseListAdapter
 * or switches to the empty view. ReceiverAdapter binds each order and builds a ShopChildAdapter
 * for its commodities. Confirming the row button stores the row position in DEL_ORDER_ID and sends
 * ModifyIndentState under task id 1042; when that reply arrives, the stored row is deleted and a
 * badge broadcast is sent.
 */
package com.zalvitra.app.ui.me.fragment;

import android.content.Intent;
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
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品订单Fragment
 */
public class SendReceiverFragment extends BaseFragment {
	private PullDownListView mListView;
	private ReceiverAdapter mAdapter;
	/**
	 * Outer adapter holding the IndentBean rows. onTaskComplete both replaces all of its data and
	 * deletes single rows from it.
	 */
	private BaseListAdapter<IndentBean> mBaseListShopAdapter;
	/**
	 * pull holds the list and nodata the empty-state view; after a non-null list response,
	 * onTaskComplete shows one and hides the other.
	 */
	private View pull, nodata;
	/**
	 * Row position of the order whose confirm dialog was accepted. -1 means none, and the 1042
	 * completion deletes a row only when this is not -1.
	 */
	private int DEL_ORDER_ID = -1;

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
		// Each order row is inflated from list_indentlist_item_2 and bound by mAdapter's getView.
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(activity, mAdapter, 12, R.layout.list_indentlist_item_2,
				R.layout.list_loading);
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mBaseListShopAdapter);
		// Blocks focus for child views such as the row button, so taps on the row itself still
		// reach the item click listener below.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item is skipped; any other item is cast to IndentBean.
				Object vObj = parent.getAdapter().getItem(position);
				if (vObj != null) {
					IndentBean vIndentBean = (IndentBean) vObj;
					Bundle vB = putTitle("订单详情");
					vB.putInt("id", vIndentBean.getId());
					// The outer row passes type 2 along with the order type, number and url, while
					// a tap on a commodity inside it passes type 1 and only the id.
					vB.putInt("type", 2);
					vB.putInt("ordertype", vIndentBean.getOrderType());
					vB.putString("ordernumber",  vIndentBean.getNumber());
					vB.putString("url",  vIndentBean.getUrl()); 
					overlay(IndentDetailActivity_1.class, vB);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from the detail screen refreshes the list.
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", String.valueOf(2));
		urlParams.put("Source", String.valueOf(2));
		// Task id 1067 is the value onTaskComplete switches on to route this reply to the
		// list-filling branch.
		doTaskAsync(1067, "/order/AppApi/IndentList_1", urlParams);
	}

	private void modifyIndentState(String operation, String id, int orderType) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Operation", operation);
		urlParams.put("Id", id);
		urlParams.put("OrderType", String.valueOf(orderType));
		// Task id 1042 routes the reply to the branch that deletes the row stored in DEL_ORDER_ID.
		doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在提交...");
	}

	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1042:
			// Only a row whose dialog was confirmed has a position stored. The adapter deletes
			// that index, and an intent with action intent.update_badge_point is broadcast.
			if (DEL_ORDER_ID != -1) {
				mBaseListShopAdapter.delete(DEL_ORDER_ID);
				getActivity().sendBroadcast(new Intent("intent.update_badge_point"));
			}
			break;
		case 1067:
			JSONObject jsonObject = message.getJsonObject();
			try {
				// The list is cleared before parsing, so a null or unparsable response leaves it
				// empty instead of showing the previous orders.
				mBaseListShopAdapter.clearList();
				if (jsonObject != null) {
					// getString throws if IndentList is missing; the catch below prints the trace
					// and the list stays cleared.
					List<IndentBean> vIndentBeans = JsonUtils.readJson2List(jsonObject.getString("IndentList"), IndentBean.class);
					if (vIndentBeans.size() > 0) {
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(vIndentBeans);
					} else {
						// Empty result: hide the list, show the no-order picture, hide the
						// empty-state button, and still give the adapter an empty list.
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						ImageView nodatapic = (ImageView) nodata.findViewById(R.id.nodata_pic);
						Button nodatabtn = (Button) nodata.findViewById(R.id.nodata_btn);
						nodatapic.setBackgroundResource(R.drawable.no_order);
						nodatabtn.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(new ArrayList<IndentBean>());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public void onTaskErr(int taskId, BaseMessage message) {
		// Nothing beyond the base handling; the switch has only a default case.
		super.onTaskErr(taskId, message);
		switch (taskId) {
		default:
			break;
		}
	}

	/**
	 * 适配器
	 */
	private final class ReceiverAdapter implements BaseListAdapter.IBaseListAdapter<IndentBean> {

		@Override
		public List<IndentBean> nextPage(int page, int pageSize) {
			// No further pages; rows come only from setInitData in onTaskComplete.
			return null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent, final IndentBean value) {
			// The row is convertView itself and is dereferenced at once, so this relies on being
			// handed an already inflated row. A missing tag means the row's views have not been
			// looked up yet.
			View rootView = convertView;
			ViewHolder holder = (ViewHolder) rootView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.consignee = (TextView) rootView.findViewById(R.id.consignee);
				holder.phoneNo = (TextView) rootView.findViewById(R.id.phoneNo);
				holder.address = (TextView) rootView.findViewById(R.id.address);
				holder.list = (PullDownListView) rootView.findViewById(R.id.list);
				holder.isloading = rootView.findViewById(R.id.list_loading);
				holder.totalCount = (TextView) rootView.findViewById(R.id.totalCount);
				holder.realityMoney = (TextView) rootView.findViewById(R.id.realityMoney);
				holder.btnReceiver = (Button) rootView.findViewById(R.id.btn_receiver);
				rootView.setTag(holder);
			}

			holder.list.setVisibility(View.VISIBLE);
			holder.isloading.setVisibility(View.GONE);
			// A new inner adapter is built on every bind, so a recycled row shows this order's
			// commodities rather than those of the order it held before.
			ShopChildAdapter adapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> vAdapter = new BaseListAdapter<CommodityBean>(activity, adapter, 12,
					R.layout.list_indent_item, R.layout.list_loading);
			holder.list.setAdapter(vAdapter);
			try {
				// A failure while setting commodity data is printed, and the rest of the row is
				// still bound.
				vAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the commodity data is set, so it works on the filled inner list.
			AppUtil.setListViewHeightBasedOnChildren(holder.list);

			// Without a shipping address, the three recipient fields keep their earlier text,
			// which on a recycled row belongs to the previous order.
			if (value.getShippingAddress() != null) {
				holder.consignee.setText("收货人：" + value.getShippingAddress().name);
				holder.phoneNo.setText(value.getShippingAddress().phone);
				holder.address.setText(value.getShippingAddress().address);
			}

			// Appending an empty string turns the count into text; an int passed alone would be
			// read by setText as a resource id.
			holder.totalCount.setText(value.getTotalCount() + "");
			holder.realityMoney.setText("￥" + value.getRealityMoney());

			// A new listener is set on each bind, replacing the one left from the row's previous
			// order.
			holder.btnReceiver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final AlertDialog dialog = new AlertDialog(activity).create_2();
					dialog.setMsg("是否确认发货？");
					dialog.setMsgSize(14);
					dialog.setOkOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The position captured at bind time is stored before the request, so
							// the 1042 completion knows which row to delete.
							DEL_ORDER_ID = position;
							// Operation 2 is sent with the order id as text and the order's type.
							modifyIndentState("2", value.getId() + "", value.getOrderType());
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			});

			return rootView;
		}

		/**
		 * Cached in the row's tag, so findViewById runs only the first time a row view is bound.
		 */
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
	 * ShopChild适配器
	 */
	private final class ShopChildAdapter implements BaseListAdapter.IBaseListAdapter<CommodityBean> {

		/**
		 * Parent order, so a tap on any commodity opens the detail of the order it belongs to.
		 */
		private IndentBean indentBean;

		public ShopChildAdapter(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		@Override
		public List<CommodityBean> nextPage(int page, int pageSize) {
			return null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent, final CommodityBean value) {
			View rootView = convertView;
			ViewHolder holder = (ViewHolder) rootView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.image = (ImageView) rootView.findViewById(R.id.image);
				holder.price = (TextView) rootView.findViewById(R.id.price);
				holder.name = (TextView) rootView.findViewById(R.id.name);
				holder.count = (TextView) rootView.findViewById(R.id.count);
				rootView.setTag(holder);
			}

			// The image is loaded with the fragment's options, and the count text is recolored to
			// text_4 on every bind.
			imageLoader.displayImage(value.getImgurl(), holder.image, options);
			holder.price.setText("￥" + value.getPrice() + "");
			holder.name.setText(value.getName());
			holder.count.setTextColor(getResources().getColor(R.color.text_4));
			holder.count.setText("x" + value.getCount());

			// Opens the parent order's detail with type 1 and only the id; ordertype, ordernumber
			// and url are not sent from here.
			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", indentBean.getId());
					vB.putSerializable("type", 1);
					overlay(IndentDetailActivity_1.class, vB);
				}
			});
			return rootView;
		}

		private final class ViewHolder {
			ImageView image;
			TextView price;
			TextView name;
			TextView count;
		}
	}
}
