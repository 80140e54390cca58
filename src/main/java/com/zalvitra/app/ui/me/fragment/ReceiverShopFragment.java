/*
 * Lists the orders returned by the same order-list endpoint for Type 1 and lets the user confirm
 * receipt of each one. getData runs on every resume and fills the outer adapter through task 1067,
 * keeping the parsed list in mIndentBeans. ShopAdapter binds each order row with a nested
 * ShopChildAdapter for its commodities and wires the shop, logistics, detail and confirm-receipt
 * clicks. Confirming stores the row position in DEL_ORDER_ID before modifyIndentState posts task
 * 1042. When that task completes, the same position is removed from both mIndentBeans and the
 * adapter, and the empty state appears once no orders remain.
 */
package com.zalvitra.app.ui.me.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ui.indent.LogisticsDetailActivity;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReceiverShopFragment extends BaseFragment {

	private View nodata;
	private View pull;
	/**
	 * Holds the last non-empty result; its indexes must stay aligned with the adapter's rows,
	 * because task 1042 removes the same position from both.
	 */
	public List<IndentBean> mIndentBeans;
	private PullDownListView mListView;
	private ShopAdapter mShopAdapter;
	private BaseListAdapter<IndentBean> mBaseListShopAdapter;
	/**
	 * Position of the row whose receipt is being confirmed; -1 means none is pending, and in that
	 * case the 1042 handler does nothing.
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
		mShopAdapter = new ShopAdapter();
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(
				activity, mShopAdapter, 12,
				R.layout.list_indentlist_item_1_2,
				R.layout.list_loading);
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mBaseListShopAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type",String.valueOf(1));
		urlParams.put("Source",String.valueOf(3));
		// Task id 1067 routes the result to onTaskComplete; the final string is passed to
		// doTaskAsync together with the request.
		doTaskAsync(1067, "/order/AppApi/IndentList_1", urlParams, "正在获取数据...");
	}


	/**
	 * 修改订单状态
	 */
	private void modifyIndentState(String operation,String id,int orderType) {
		// Posts the state change as task 1042; the row to remove afterwards comes from
		// DEL_ORDER_ID, which the caller must set before calling this.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Operation", operation);//1:确认收货
		urlParams.put("Id", id);
		urlParams.put("OrderType", String.valueOf(orderType));
		doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在提交...");
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1067:
				JSONObject jsonObject = message.getJsonObject();
				try {
					// The list is not cleared first, so a null body leaves mIndentBeans and the
					// visible rows as they were.
					if(jsonObject!=null){
						List<IndentBean> indentBeans = JsonUtils.readJson2List(jsonObject.getString("IndentList"), IndentBean.class);
						if (indentBeans.size() > 0) {
							pull.setVisibility(View.VISIBLE);
							nodata.setVisibility(View.GONE);
							// mIndentBeans is replaced only on a non-empty result, and it is the
							// list the 1042 handler removes from.
							mIndentBeans = indentBeans;
							mBaseListShopAdapter.setInitData(indentBeans);
						} else {
							pull.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
							mBaseListShopAdapter.setInitData(new ArrayList<IndentBean>());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1042:
				if(DEL_ORDER_ID!=-1){
					// remove(int) removes by index, so the order at the confirmed row position is
					// dropped; the adapter deletes the same position, which keeps both lists in
					// step.
					mIndentBeans.remove(DEL_ORDER_ID);
					mBaseListShopAdapter.delete(DEL_ORDER_ID);
					// When the last order has been confirmed, the empty-state view replaces the
					// list.
					if (mIndentBeans.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
						pull.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {

		}
	}

	//括号起的部分字号缩小
	private SpannableStringBuilder setStyle(String value) {
		// Splits at the first '(': the text before it keeps normal size and the rest is drawn at
		// 0.8 size. For "￥10.0(x)" the index is 5, so characters 0–4 stay at 1.0 and everything
		// from the bracket on shrinks. indexOf gives -1 when there is no '(', and the only caller
		// builds a string that contains one.
		int index = value.indexOf("(");
		SpannableStringBuilder style = new SpannableStringBuilder(value);
		style.setSpan(new RelativeSizeSpan(1.0f), 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new RelativeSizeSpan(0.8f), index, value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	private final class ShopAdapter implements
			BaseListAdapter.IBaseListAdapter<IndentBean> {

		@Override
		public List<IndentBean> nextPage(int start, int length) {
			return null;
		}

		@Override
		public View getView(final int position, final View convertView, ViewGroup parent,
							final IndentBean value) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.list = (PullDownListView) convertView.findViewById(R.id.list);
				holder.isloading = convertView.findViewById(R.id.list_loading);
				holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
				holder.totalCount = (TextView) convertView.findViewById(R.id.totalCount);
				holder.realityMoney = (TextView) convertView.findViewById(R.id.realityMoney);
				holder.get_time = (TextView) convertView.findViewById(R.id.get_time);
				holder.submit = (Button) convertView.findViewById(R.id.submit);
				holder.look_logistics = (Button) convertView.findViewById(R.id.look_logistics);
				holder.tag = (TextView) convertView.findViewById(R.id.tag);
				holder.order_shop = (RelativeLayout) convertView.findViewById(R.id.order_shop);
				convertView.setTag(holder);
			}
			// The shop header gets a click listener only for shop type 1; it opens the shop detail
			// with that shop id and Type 1.
			if(value.getShop_type()==1){
				holder.order_shop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = putTitle("店铺");
						Shop shop = new Shop();
						shop.setId(value.getShop_id());
						bundle.putSerializable("Shop",shop);
						bundle.putInt("Type",1);
						overlay(ShopDetailActivity.class,bundle);
					}
				});
			}
			// Every row in this list shows the same fixed status tag.
			holder.tag.setText("卖家已发货");
			holder.list.setVisibility(View.VISIBLE);
			holder.isloading.setVisibility(View.GONE);
			// A new child adapter is built on each bind because the row view is reused for
			// different orders.
			ShopChildAdapter adapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> listAdapter = new BaseListAdapter<CommodityBean>(
					activity, adapter, 12,
					R.layout.list_indent_item, R.layout.list_loading);
			holder.list.setAdapter(listAdapter);
			try {
				listAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after setInitData so the nested list's height is computed from the commodity
			// rows just supplied.
			AppUtil.setListViewHeightBasedOnChildren(holder.list);
			holder.shopName.setText(value.getShopName());
			// This listener is attached on every bind but checks the shop type inside, so only
			// type 1 shops open a detail screen.
			holder.shopName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(value.getShop_type()==1){
						Shop shop = new Shop();
						shop.id = value.getShop_id();
						Bundle bundle = putTitle("店铺");
						bundle.putSerializable("Shop",shop);
						bundle.putInt("Type",1);
						overlay(ShopDetailActivity.class,bundle);
					}
				}
			});
			holder.totalCount.setText(value.getTotalCount() + "");
			// Price and freight are joined into one bracketed string so that setStyle can draw the
			// freight part smaller.
			holder.realityMoney.setText(setStyle("￥" + value.getRealityMoney() + "(含运费 ￥" + value.getFreight() + ")"));
			holder.get_time.setText(value.getSongdaTime());
			holder.submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// A confirmation dialog guards the request; only its OK button sends it.
					final AlertDialog dialog = new AlertDialog(activity)
							.create_2();
					dialog.setMsg("是否确认收货？");
					dialog.setMsgSize(14);
					dialog.setOkOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The row position is recorded before the request is sent, so that the
							// 1042 completion knows which row to remove.
							DEL_ORDER_ID = position;
							modifyIndentState("1",value.getId()+"",value.getOrderType());
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			holder.look_logistics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = putTitle("物流详情");
					// The whole order bean is passed as a Serializable to the logistics screen.
					bundle.putSerializable("indent",value);
					overlay(LogisticsDetailActivity.class,bundle);
				}
			});
			// Tapping the row opens the order detail with type 1 and the order's type, number and
			// url.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = putTitle("订单详情");
					bundle.putSerializable("id",value.getId());
					bundle.putSerializable("type",1);
					bundle.putInt("ordertype",value.getOrderType());
					bundle.putString("ordernumber",value.getNumber());
					bundle.putString("url",value.getUrl());
					overlay(IndentDetailActivity_1.class,bundle);
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			PullDownListView list;
			View isloading;
			TextView shopName;
			RelativeLayout order_shop;
			TextView totalCount;
			TextView realityMoney;
			TextView get_time;
			TextView tag;
			Button submit;
			Button look_logistics;
		}

	}

	/**
	 * Binds one commodity of an order; the captured IndentBean supplies the id used when the
	 * commodity is tapped.
	 */
	private final class ShopChildAdapter implements
			BaseListAdapter.IBaseListAdapter<CommodityBean> {
		private IndentBean indentBean;
		public ShopChildAdapter(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		@Override
		public List<CommodityBean> nextPage(int start, int length) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				CommodityBean value) {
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
			// Unlike in ReceiverReceiverFragment, the count keeps the layout's own text colour
			// here.
			holder.count.setText("x" + value.getCount());
			// Tapping a commodity opens the order detail with type 1 and only the order id.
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
