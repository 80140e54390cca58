/*
 * Shows the orders returned by /order/AppApi/IndentList_1 with Type 1. Each row holds a shop name,
 * a delivery time, totals with freight and a nested commodity list. onResume requests the list
 * under task id 1067. onTaskComplete keeps a non-empty result in mIndentBeans and hands it to the
 * outer BaseListAdapter, or shows the empty view. ShopAdapter binds each order: shop-type-1 orders
 * can open ShopDetailActivity, the order's phone numbers are offered in a CallDialog, and a row
 * tap opens IndentDetailActivity_1. ShopChildAdapter binds the commodities of one order. The 1042
 * completion deletes the row at DEL_ORDER_ID from both mIndentBeans and the adapter.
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
import com.zalvitra.app.ui.custom.CallDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品订单Fragment
 */
public class SendShopFragment extends BaseFragment {
	private PullDownListView mListView;
	private ShopAdapter mShopAdapter;
	private BaseListAdapter<IndentBean> mBaseListShopAdapter;
	private View pull, nodata;
	/**
	 * Row position used by the 1042 completion, which runs only when this is not -1.
	 */
	private int DEL_ORDER_ID = -1;
	/**
	 * Last non-empty order list; an empty reload leaves it unchanged. The 1042 branch removes the
	 * same index here and in the adapter, so the two must stay in step.
	 */
	public List<IndentBean> mIndentBeans;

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
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(activity, mShopAdapter, 12, R.layout.list_indentlist_item_1,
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
		urlParams.put("Type", String.valueOf(1));
		urlParams.put("Source", String.valueOf(2));
		// Type 1 is sent here on the same endpoint; the reply is routed by task id 1067.
		doTaskAsync(1067, "/order/AppApi/IndentList_1", urlParams, "正在获取数据...");
	}

	/**
	 * The reply comes back under task id 1042 and is handled by the DEL_ORDER_ID branch in
	 * onTaskComplete.
	 */
	private void modifyIndentState(String operation, String id, int orderType) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Operation", operation);
		urlParams.put("Id", id);
		urlParams.put("OrderType", String.valueOf(orderType));
		doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在取消...");
	}

	/**
	 * Uses lowercase token and id keys, unlike the capitalized keys of the other requests, and
	 * reports under task id 1070.
	 */
	private void deleteOrder(String id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("token", BaseApp.token);
		urlParams.put("id", id);
		doTaskAsync(1070, "/order/AppApi/DeleteOrder", urlParams, "正在删除...");
	}

	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1042:
			if (DEL_ORDER_ID != -1) {
				// Removes the same index from mIndentBeans and from the adapter, then switches to
				// the empty view once the last order is gone.
				mIndentBeans.remove(DEL_ORDER_ID);
				mBaseListShopAdapter.delete(DEL_ORDER_ID);
				if (mIndentBeans.size() == 0) {
					nodata.setVisibility(View.VISIBLE);
					pull.setVisibility(View.GONE);
				}
			}
			break;
		case 1067:
			JSONObject jsonObject = message.getJsonObject();
			// A null response changes nothing: neither the list nor the views are touched, and
			// there is no clearList here, so earlier rows stay.
			if (jsonObject != null) {
				try {
					List<IndentBean> vIndentBeans = JsonUtils.readJson2List(jsonObject.getString("IndentList"), IndentBean.class);
					// Only a non-empty result replaces mIndentBeans. An empty one shows the empty
					// view and gives the adapter an empty list.
					if (vIndentBeans.size() > 0) {
						mIndentBeans = vIndentBeans;
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(vIndentBeans);
					} else {
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						mBaseListShopAdapter.setInitData(new ArrayList<IndentBean>());
					}
				} catch (Exception e) {
					// A missing IndentList key or bad JSON is printed, and the current list stays
					// as it was.
					e.printStackTrace();
				}
			}
			break;
		}
	}

	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		default:
			break;
		}
	}

	/**
	 * 适配器
	 */
	private final class ShopAdapter implements BaseListAdapter.IBaseListAdapter<IndentBean> {

		@Override
		public List<IndentBean> nextPage(int page, int pageSize) {
			// No further pages; rows come only from setInitData in onTaskComplete.
			return null;
		}

		public void delete(int position) {

			// Deletes by position in the outer adapter only; mIndentBeans is not touched.
			mBaseListShopAdapter.delete(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent, final IndentBean value) {
			View rootView = convertView;
			// The row is convertView itself and is dereferenced at once. A missing tag means its
			// views have not been looked up and cached yet.
			ViewHolder holder = (ViewHolder) rootView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.list = (PullDownListView) rootView.findViewById(R.id.list);
				holder.isloading = rootView.findViewById(R.id.list_loading);
				holder.shopName = (TextView) rootView.findViewById(R.id.shopName);
				holder.totalCount = (TextView) rootView.findViewById(R.id.totalCount);
				holder.realityMoney = (TextView) rootView.findViewById(R.id.realityMoney);
				holder.get_time = (TextView) rootView.findViewById(R.id.get_time);
				holder.contact = (Button) rootView.findViewById(R.id.order_contact);
				holder.cancle = (Button) rootView.findViewById(R.id.order_cancle);
				holder.order_shop = (RelativeLayout) rootView.findViewById(R.id.order_shop);
				rootView.setTag(holder);
			}

			// Only orders whose shop type is 1 get a handler on the shop area; it opens
			// ShopDetailActivity with a Shop that carries just the shop id.
			if (value.getShop_type() == 1) {
				holder.order_shop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("店铺");
						Shop vShop = new Shop();
						vShop.setId(value.getShop_id());
						vB.putSerializable("Shop", vShop);
						vB.putInt("Type", 1);
						overlay(ShopDetailActivity.class, vB);

					}
				});
			}

			holder.list.setVisibility(View.VISIBLE);
			holder.isloading.setVisibility(View.GONE);
			// A new inner adapter is built per bind, so a recycled row shows this order's
			// commodities.
			ShopChildAdapter adapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> vAdapter = new BaseListAdapter<CommodityBean>(activity, adapter, 12,
					R.layout.list_indent_item, R.layout.list_loading);
			holder.list.setAdapter(vAdapter);
			// The nested list is made non-focusable; the outer row gets its own click listener
			// further down.
			holder.list.setFocusable(false);
			try {
				vAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the commodity data is set, so it works on the filled inner list.
			AppUtil.setListViewHeightBasedOnChildren(holder.list);

			holder.shopName.setText(value.getShopName());
			holder.shopName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The type is checked at tap time, so the shop name opens the shop only for
					// type 1 and does nothing otherwise.
					if (value.getShop_type() == 1) {
						Shop vShop = new Shop();
						vShop.id = value.getShop_id();
						Bundle vB = putTitle("店铺");
						vB.putSerializable("Shop", vShop);
						vB.putInt("Type", 1);
						overlay(ShopDetailActivity.class, vB);
					}
				}
			});
			holder.totalCount.setText(value.getTotalCount() + "");
			// For example, money 30 and freight 5 give ￥30(含运费 ￥5), and setStyle shrinks the part
			// from the bracket onward.
			holder.realityMoney.setText(setStyle("￥" + value.getRealityMoney() + "(含运费 ￥" + value.getFreight() + ")"));

			holder.get_time.setText(value.getSongdaTime());

			holder.contact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					StringBuffer sb = new StringBuffer();
					// A number is used only if it is non-null, non-empty and not the text "null".
					if (!"".equals(value.getPhoneNo()) && value.getPhoneNo() != null && !"null".equals(value.getPhoneNo())) {
						sb.append(value.getPhoneNo());
					}
					if (!"".equals(value.getTelNumber()) && value.getTelNumber() != null && !"null".equals(value.getTelNumber())) {
						// Numbers are joined with commas, so 123 and 456 give 123,456, then split
						// back into an array for the dialog. With neither number present, a toast
						// is shown instead.
						if (sb.toString().length() > 0) {
							sb.append(",");
						}
						sb.append(value.getTelNumber());
					}
					if (!StringUtil.isEmpty(sb.toString())) {
						if (sb.toString().split(",").length > 0) {
							CallDialog vCallDialog = new CallDialog(activity);
							vCallDialog.create_2();
							vCallDialog.setPhoneNos(sb.toString().split(","));
							vCallDialog.show();
						}
					} else {
						toast("该店铺暂无联系号码");
					}

				}
			});

			// The cancel button is hidden for every order in this list.
			holder.cancle.setVisibility(View.GONE);

			// Opens the order detail with type 1 plus the order type, number and url.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", value.getId());
					vB.putSerializable("type", 1);
					vB.putInt("ordertype", value.getOrderType());
					vB.putString("ordernumber",  value.getNumber());
					vB.putString("url",  value.getUrl()); 
					overlay(IndentDetailActivity_1.class, vB);
				}
			});
			return rootView;
		}

		private final class ViewHolder {
			PullDownListView list;
			View isloading;
			TextView shopName;
			TextView totalCount;
			TextView realityMoney;
			TextView get_time;
			Button contact;
			Button cancle;
			RelativeLayout order_shop;
		}

	}

	/**
	 * Sizes the text around the first '(': text before it stays at normal size and the rest is
	 * drawn at 0.8. For ￥30(含运费 ￥5), a is 3, so ￥30 stays full size. The data must contain a '(',
	 * which the caller in getView always includes.
	 */
	private SpannableStringBuilder setStyle(String data) {

		int a = data.indexOf("(");
		SpannableStringBuilder style = new SpannableStringBuilder(data);

		style.setSpan(new RelativeSizeSpan(1f), 0, a, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new RelativeSizeSpan(0.8f), a, data.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return style;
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

			// The image is loaded here without the fragment's display options.
			imageLoader.displayImage(value.getImgurl(), holder.image);
			holder.price.setText("￥" + value.getPrice() + "");
			holder.name.setText(value.getName());
			holder.count.setText("x" + value.getCount());

			// Opens the parent order's detail with type 1 and only the id.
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
