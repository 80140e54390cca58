/*
 * Shows the order list requested with Type 1 and Source 4, each order drawn as a trade-complete
 * card with a shop name, a nested list of purchased items, the item total and a paid amount that
 * includes freight. Loading runs on every resume and on pull-to-refresh through getData (task
 * 1067), and onTaskComplete fills mBaseListShopAdapter with the orders or switches to the empty
 * view. Each card's delete button confirms and sends task 1070, whose reply triggers a reload. Its
 * rate button opens CommentActivity for that order. Taps on the card, an item, or the shop name
 * open order details or the shop page.
 */
package com.zalvitra.app.ui.me.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ui.me.CommentActivity;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 待评论 是5
 */
public class CommentShopFragment extends BaseFragment implements OnRefreshListener {
	/**
	 * Row binder for the outer adapter; it holds no data itself.
	 */
	private ShopAdapter mShopAdapter;
	private PullDownListView mListView;
	/**
	 * Outer adapter whose rows are replaced through setInitData when a 1067 reply parses.
	 */
	private BaseListAdapter<IndentBean> mBaseListShopAdapter;
	private View pull, nodata;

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
		mShopAdapter = new ShopAdapter();
		// Uses the list_indentlist_item_1 card layout, which holds the shop header, buttons and
		// status tag bound in ShopAdapter.
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(activity,
				mShopAdapter,
				12,
				R.layout.list_indentlist_item_1, R.layout.list_loading);
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		// The 20-pixel divider height separates the cards.
		mListView.setDividerHeight(20);
		mListView.setonRefreshListener(this);
		mListView.setAdapter(mBaseListShopAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches on each resume so the list is current whenever the fragment returns to the
		// front.
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", String.valueOf(1));
		urlParams.put("Source", String.valueOf(4));
		// Shows a loading message while the request is pending; the reply arrives in
		// onTaskComplete under id 1067.
		doTaskAsync(1067, "/order/AppApi/IndentList_1", urlParams,
				"正在获取数据...");
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1067:
			// The refresh header is closed on every 1067 reply, and nothing is cleared first, so a
			// null reply or a parse failure leaves the previous rows and visibility as they were.
			mListView.onRefreshComplete();
			JSONObject jsonObject = message.getJsonObject();
			if (jsonObject != null) {
				try {
					// A missing IndentList key makes getString throw, and the catch only logs.
					List<IndentBean> vIndentBeans = JsonUtils.readJson2List(
							jsonObject.getString("IndentList"),
							IndentBean.class);
					if (vIndentBeans.size() > 0) {
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(vIndentBeans);

					} else {
						// The empty view stays visible until a later non-empty reply brings
						// the list back.
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						mBaseListShopAdapter
								.setInitData(new ArrayList<IndentBean>());

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 1070:
			// A completed delete reloads the list.
			onRefresh();
			break;

		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Invoked from the confirm dialog's OK button with the order id converted to a string.
	 */
	private void deleteOrder(String id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id);
		urlParams.put("Source", "4");
		doTaskAsync(1070, "/order/AppApi/DeleteOrder", urlParams,
				"正在删除...");
	}

	/**
	 * Splits str at its first '(': the text before it keeps normal size, and the rest, parenthesis
	 * included, is drawn at 80%. For ￥12.5(含运费 ￥3.0) the index is 5, so ￥12.5 stays full size and
	 * the freight note shrinks. Its only caller builds a string that contains '('.
	 */
	private SpannableStringBuilder setStyle(String str) {
		int parenIndex = str.indexOf("(");
		SpannableStringBuilder stylestr = new SpannableStringBuilder(str);
		stylestr.setSpan(new RelativeSizeSpan(1f), 0, parenIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		stylestr.setSpan(new RelativeSizeSpan(0.8f), parenIndex, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return stylestr;
	}

	/**
	 * Binds one order card; every listener captures the row's IndentBean and is set again on each
	 * bind so a recycled view acts on the order it currently shows.
	 */
	private final class ShopAdapter implements IBaseListAdapter<IndentBean> {

		@Override
		public List<IndentBean> nextPage(int start, int size) {
			return null;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final IndentBean value) {
			// A null tag marks a view not yet bound; its child views are looked up once and cached
			// in the holder.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				holder.list = (PullDownListView) convertView
						.findViewById(R.id.list);
				holder.isloading = convertView.findViewById(R.id.list_loading);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.totalCount = (TextView) convertView
						.findViewById(R.id.totalCount);
				holder.realityMoney = (TextView) convertView
						.findViewById(R.id.realityMoney);

				holder.time = convertView.findViewById(R.id.time);

				holder.contact = (Button) convertView
						.findViewById(R.id.order_contact);
				holder.cancle = (Button) convertView
						.findViewById(R.id.order_cancle);

				holder.tag = (TextView) convertView.findViewById(R.id.tag);
				holder.order_shop = (RelativeLayout) convertView
						.findViewById(R.id.order_shop);

				convertView.setTag(holder);
			}
			// The shop header gets a listener that opens the shop page only when shop_type is 1,
			// built from getShopId.
			if (value.getShop_type() == 1) {
				holder.order_shop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("店铺");
						Shop vShop = new Shop();
						vShop.setId(value.getShopId());
						vB.putSerializable("Shop", vShop);
						vB.putInt("Type", 1);
						overlay(ShopDetailActivity.class, vB);
					}
				});
			}

			// These fixed labels are reapplied on each bind: the time is hidden, the status tag is
			// set, the cancle button becomes the rate button, and contact becomes delete with its
			// compound drawables cleared.
			holder.time.setVisibility(View.GONE);
			holder.tag.setText("交易成功");
			holder.cancle.setText("评价订单");
			holder.contact.setText("删除订单");
			holder.contact.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			holder.list.setVisibility(View.VISIBLE);
			holder.isloading.setVisibility(View.GONE);

			// A fresh child adapter on each bind keeps the nested items and their clicks tied to
			// this order.
			ShopChildAdapter shopChildAdapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> mBaseListShopAdapter = new BaseListAdapter<CommodityBean>(
					activity, shopChildAdapter,
					12,
					R.layout.list_indent_item, R.layout.list_loading);
			holder.list.setAdapter(mBaseListShopAdapter);

			try {
				mBaseListShopAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The height is set after the items load so the nested list fits inside the card.
			AppUtil.setListViewHeightBasedOnChildren(holder.list);
			holder.shopName.setText(value.getShopName());
			holder.shopName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shop-name taps also open the shop page only for shop_type 1, here putting
					// getShop_id into the Shop's id field.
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
			// Built as ￥amount(含运费 ￥freight) so that setStyle finds the '(' and shrinks the
			// freight part.
			holder.realityMoney.setText(setStyle("￥" + value.getRealityMoney()
					+ "(含运费 ￥" + value.getFreight() + ")"));

			holder.contact.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the OK button is wired: it sends the delete for this order and closes
					// the dialog.
					final AlertDialog dialog = new AlertDialog(activity)
							.create_2();
					dialog.setMsg("确定删除该订单？");
					dialog.setMsgSize(14);
					dialog.setOkOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							deleteOrder(value.getId() + "");
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			holder.cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens CommentActivity with request code 111, passing the whole order, its
					// row position and the sender user id as a string.
					Bundle bundle = putTitle("发表评论");
					bundle.putSerializable("indentbean", value);
					bundle.putInt("tag", position);
					bundle.putString("sendUserid", value.getSendUserId() + "");
					overlay(CommentActivity.class, bundle, 111);
				}
			});

			// Card taps send type 1, state 5, the shop id, and the order's type, number and URL to
			// the detail screen.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", value.getId());
					vB.putSerializable("type", 1);
					vB.putSerializable("shopid", value.getShop_id());
					vB.putSerializable("state", 5);
					vB.putInt("ordertype", value.getOrderType());
					vB.putString("ordernumber", value.getNumber());
					vB.putString("url", value.getUrl());
					overlay(IndentDetailActivity_1.class, vB);
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			private PullDownListView list;
			private View isloading;

			private TextView shopName, totalCount, realityMoney, tag;
			private Button contact, cancle;
			private RelativeLayout order_shop;
			private View time;

		}

	}

	/**
	 * Binds one item row in a card; the captured IndentBean supplies the order-level ids for the
	 * detail screen.
	 */
	private final class ShopChildAdapter implements
			IBaseListAdapter<CommodityBean> {

		private IndentBean indentBean;

		public ShopChildAdapter(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		@Override
		public List<CommodityBean> nextPage(int start, int size) {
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
			// The price is prefixed with ￥ and the count with x, so 2 units show as x2.
			holder.price.setText("￥" + value.getPrice());
			holder.name.setText(value.getName());
			holder.count.setText("x" + value.getCount());
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Item taps send the parent order's id, shop id, state 5 and sendUserid as an
					// int, while the card's rate button passes sendUserid as a string.
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", indentBean.getId());
					vB.putSerializable("type", 1);
					vB.putSerializable("shopid", indentBean.getShop_id());
					vB.putSerializable("state", 5);
					vB.putInt("sendUserid", indentBean.getSendUserId());
					overlay(IndentDetailActivity_1.class, vB);
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			private ImageView image;
			private TextView price, name, count;
		}

	}

	@Override
	public void onRefresh() {
		// Used by pull-to-refresh and by the 1070 delete reply.
		getData();

	}
}
