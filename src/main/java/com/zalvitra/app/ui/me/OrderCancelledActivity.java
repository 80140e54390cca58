/*
 * Shows a paged list of the user's orders from the server and draws each order as a card: its
 * shop, its goods in a nested list, and only the action buttons that fit the order's state. Server
 * replies come back through onTaskComplete, keyed by task id. Id 1067 fills or extends the adapter
 * and advances mPageIndex. Id 1070 follows a delete and reloads from page one. The delete and
 * buy-again buttons each ask for confirmation first; buy-again turns the order into an Indent with
 * format and merges it into the cart file with addSC.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已取消-----取消订单
 */
@ContentView(R.layout.activity_order_cancelled)
public class OrderCancelledActivity extends BaseFinishActivity implements
		BaseListAdapter.IBaseListAdapter<IndentBean> {

	/**
	 * List that holds the order cards; init gives it its divider and adapter.
	 */
	@ViewInject(R.id.list)
	private PullDownListView lv_indent;

	/**
	 * Shown, with pull hidden, only when the first page comes back empty.
	 */
	@ViewInject(R.id.nodata)
	private View nodata;// 暂无数据
	/**
	 * Container of the list; hidden when the first page has no orders and shown again when the
	 * first page has some.
	 */
	@ViewInject(R.id.pull)
	private View pull;

	/**
	 * Built in init with this activity as its row callback, so getView below draws every order
	 * card.
	 */
	private BaseListAdapter<IndentBean> adapter;

	/**
	 * One-based number of the next page to request. It advances after each parsed page except an
	 * empty first page, and a delete resets it to 1.
	 */
	private int mPageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before getData so the adapter exists when the first reply arrives.
		init();
		getData();
	}

	private void init() {
		adapter = new BaseListAdapter<IndentBean>(activity, this, 1200,
				R.layout.order_total_item, R.layout.list_loading);
		lv_indent.setDivider(new ColorDrawable(getResources().getColor(
				R.color.main_bg)));
		lv_indent.setDividerHeight(AppUtil.dip2px(getContext(), 15));
		lv_indent.setAdapter(adapter);
	}

	/**
	 * Asks for page mPageIndex with 12 orders per page; the reply arrives in onTaskComplete as
	 * task 1067.
	 */
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		params.put("Type", "1");
		params.put("Source", "5");
		params.put("PageIndex", String.valueOf(mPageIndex));
		params.put("PageSize", String.valueOf(12));
		doTaskAsync(1067, "/order/AppApi/IndentList_1", params, "正在获取数据...",
				false);
	}

	/**
	 * The reply arrives as task 1070, which triggers a reload from the first page.
	 */
	private void deleteOrder(String orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		params.put("Id", orderId);
		doTaskAsync(1070, "/order/AppApi/DeleteOrder", params, "正在删除...",
				false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1067:// 获取数据
			try {
				lv_indent.setVisibility(View.VISIBLE);
				// Any exception while parsing is caught and printed, and the adapter and page
				// counter stay as they were.
				List<IndentBean> tmpIndentList = JsonUtils.readJson2List(
						message.getJsonObject().optString("IndentList"), IndentBean.class);
				// A null list changes nothing, not even mPageIndex.
				if (tmpIndentList != null) {
					// The first page replaces the adapter data instead of appending to it. For
					// example, 12 orders on page 1 are set as the data and mPageIndex becomes 2;
					// the next reply is appended and mPageIndex becomes 3.
					if (mPageIndex == 1) {
						if (tmpIndentList.size() > 0) {
							pull.setVisibility(View.VISIBLE);
							nodata.setVisibility(View.GONE);
							adapter.setInitData(tmpIndentList);
							mPageIndex++;
						} else {
							pull.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
					} else {
						// Later pages are appended and the counter advances even when the list is
						// empty.
						adapter.addData(tmpIndentList);
						mPageIndex++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1070:// 删除订单
			// Resetting to page 1 makes the reload replace the whole list, so the deleted order
			// disappears instead of the list being appended to.
			mPageIndex = 1;
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcasts the action "intent.back" each time this screen is destroyed.
		Intent intent = new Intent();
		intent.setAction("intent.back");
		sendBroadcast(intent);
		doFinish();
	}

	/**
	 * Returns null, so the adapter gets no rows from this callback; rows arrive only through
	 * setInitData and addData in onTaskComplete.
	 */
	@Override
	public List<IndentBean> nextPage(int start, int size) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final IndentBean value) {
		// convertView is used directly, so the adapter must always pass an inflated
		// order_total_item view. The holder is built once per view and cached in its tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.tv_order_realpay = (TextView) convertView
					.findViewById(R.id.tv_order_realpay);
			holder.tv_commodity_count = (TextView) convertView
					.findViewById(R.id.tv_commodity_count);
			holder.lv_commodity_list = (ListView) convertView
					.findViewById(R.id.lv_commodity_list);

			holder.btn_order_pay = (Button) convertView
					.findViewById(R.id.btn_order_pay);
			holder.btn_order_cancle = (Button) convertView
					.findViewById(R.id.btn_order_cancle);
			holder.btn_order_delete = (Button) convertView
					.findViewById(R.id.btn_order_delete);
			holder.btn_order_contact = (Button) convertView
					.findViewById(R.id.btn_order_contact);
			holder.btn_order_buy = (Button) convertView
					.findViewById(R.id.btn_order_buy);
			holder.btn_order_accept = (Button) convertView
					.findViewById(R.id.btn_order_accept);
			holder.btn_order_contact2 = (Button) convertView
					.findViewById(R.id.btn_order_contact2);
			holder.order_shop = (RelativeLayout) convertView
					.findViewById(R.id.order_shop);
			holder.btn_order_comment = (Button) convertView
					.findViewById(R.id.btn_order_comment);
			holder.btn_wuliu = (Button) convertView
					.findViewById(R.id.btn_wuliu);
			holder.time = convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		// 设置店铺名称点击事件
		if (value.getShop_type() == 1) {
			// Only shop_type 1 opens the shop detail screen. Otherwise the listener is cleared, so
			// a recycled card does not keep the click of an order it showed before.
			holder.order_shop.setOnClickListener(new OnClickListener() {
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
		} else {
			holder.order_shop.setOnClickListener(null);
		}
		holder.tv_shop_name.setText(value.getShopName());
		// Bound for every order, but it repeats the shop_type check when clicked, so only type 1
		// opens the shop.
		holder.tv_shop_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

		holder.tv_order_realpay.setText("实付：￥" + value.getRealityMoney());
		holder.tv_commodity_count.setText("共" + value.getTotalCount() + "件商品");
		// A new ChildAdapter is made on each bind because a recycled card may show a different
		// order's goods.
		ChildAdapter adapter = new ChildAdapter(value.getCommodityList(),
				value.getId());
		holder.lv_commodity_list.setAdapter(adapter);
		AppUtil.setListViewHeightBasedOnChildren(holder.lv_commodity_list);

		// Hidden by default; only states 1, 2, 5 and 6 set a label and show it.
		holder.tv_order_state.setVisibility(View.INVISIBLE);
		// Each button gets its own listener holding this order. The listener reacts only to the
		// delete and buy-again ids.
		holder.btn_order_pay.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_cancle
				.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_delete
				.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_contact
				.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_buy.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_accept
				.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_contact2
				.setOnClickListener(new OrderOnClickListener(value));

		// Every button is hidden first so a recycled card keeps no buttons from its previous
		// state. The switch then shows only what the state needs: state 6 shows pay and cancel,
		// states 3 and 4 show only delete, and an unknown state shows none.
		holder.btn_order_pay.setVisibility(View.GONE);
		holder.btn_order_cancle.setVisibility(View.GONE);
		holder.btn_order_delete.setVisibility(View.GONE);
		holder.btn_order_contact.setVisibility(View.GONE);
		holder.btn_order_buy.setVisibility(View.GONE);
		holder.btn_order_accept.setVisibility(View.GONE);
		holder.btn_order_contact2.setVisibility(View.GONE);
		holder.btn_wuliu.setVisibility(View.GONE);
		holder.btn_order_comment.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		switch (value.getState()) {
		case 1:// 待发货
			holder.tv_order_state.setText("待发货");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_contact.setVisibility(View.VISIBLE);
			holder.btn_order_cancle.setVisibility(View.VISIBLE);
			break;
		case 2:// 待收货
			holder.tv_order_state.setText("待收货");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_accept.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.btn_order_delete.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.btn_order_delete.setVisibility(View.VISIBLE);
			break;
		case 5:// 待评价
			holder.tv_order_state.setText("待评价");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_cancle.setVisibility(View.VISIBLE);
			holder.btn_order_contact2.setVisibility(View.VISIBLE);
			break;
		case 6:// 待付款
			holder.tv_order_state.setText("待付款");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_pay.setVisibility(View.VISIBLE);
			holder.btn_order_cancle.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Views of one order card, looked up once and cached in the card's tag.
	 */
	class ViewHolder {
		TextView tv_shop_name;
		TextView tv_order_state;
		TextView tv_order_realpay;
		TextView tv_commodity_count;
		ListView lv_commodity_list;

		Button btn_order_pay;
		Button btn_order_cancle;
		Button btn_order_delete;
		Button btn_order_contact;
		Button btn_order_buy;
		Button btn_order_accept;
		Button btn_order_contact2;
		Button btn_order_comment;

		RelativeLayout order_shop;

		Button btn_wuliu;
		View time;
	}

	/**
	 * 店铺订单的订单内商品列表的适配器
	 */
	private final class ChildAdapter extends BaseAdapter {

		/**
		 * Never null after the constructor; an order without goods gets an empty list, so getCount
		 * returns 0.
		 */
		private List<CommodityBean> commodityList;
		/**
		 * Order id handed to the detail screen when any goods row is tapped.
		 */
		private int id;

		public ChildAdapter(List<CommodityBean> commodityList, int id) {
			if (null != commodityList) {
				this.commodityList = commodityList;
			} else {
				this.commodityList = new ArrayList<CommodityBean>();
			}
			this.id = id;
		}

		@Override
		public int getCount() {
			return commodityList.size();
		}

		@Override
		public Object getItem(int position) {
			return commodityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder starts out null, so each call inflates a new row and ignores the
			// convertView it was given.
			ViewHolder holder = null;
			if (holder == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.list_indent_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			final CommodityBean value = commodityList.get(position);
			imageLoader.displayImage(value.getImgurl(), holder.image);
			holder.price.setText("￥" + value.getPrice());
			holder.name.setText(value.getName());
			holder.count.setText("x" + value.getCount());
			// Tapping any goods row opens the detail of the whole order, passing the order id and
			// type 1.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", id);
					vB.putSerializable("type", 1);
					overlay(IndentDetailActivity_1.class, vB);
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

	/**
	 * Click handler bound to one order. It dispatches on the clicked view's id, and other buttons
	 * do nothing here.
	 */
	private class OrderOnClickListener implements OnClickListener {

		private IndentBean indentBean;

		public OrderOnClickListener(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_order_delete:
				// The order is deleted only when the user confirms; cancelling just closes the
				// dialog.
				AlertDialog dialog = new AlertDialog(activity).create_2();
				dialog.setMsg("是否删除订单？");
				dialog.setMsgSize(14);
				dialog.setOkOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteOrder(String.valueOf(indentBean.getId()));
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.btn_order_buy:// 再次购买
				AlertDialog dialog1_1 = new AlertDialog(activity).create_2();
				dialog1_1.setMsg("是否再次购买？");
				dialog1_1.setMsgSize(14);
				dialog1_1.setOkOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The success toast shows whatever addSC returns.
						Indent indent = format(indentBean);
						addSC(indent);
						dialog1_1.dismiss();
						toast("商品已成功加入购物车！");
					}
				});
				dialog1_1.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将订单中的商品合并写入购物车文件
	 */
	private boolean addSC(Indent indent) {
		// Merges one order into the cart file, which holds a serialized List of Indent, one per
		// shop. A missing file, null content or an empty list all end with a list holding just
		// this order. Otherwise the shop is looked up by shopId; if no shop matches by the last
		// index, the whole order is appended.
		boolean result = false;
		List<Indent> indentList = null;
		File vScFile = BaseApp.scFile;
		if (vScFile.exists()) {
			indentList = (List<Indent>) FileUtil.getObject(vScFile
					.getAbsolutePath());
			if (indentList != null) {
				if (indentList.size() != 0) {
					for (int i = 0; i < indentList.size(); i++) {
						if (indentList.get(i).shopId == indent.shopId) {// 找到店铺
							// For each item in the order, the shop's existing items are scanned
							// for the same commodityId.
							for (int j = 0; j < indent.indentCommodity.size(); j++) {
								IndentCommodity commodity = indent.indentCommodity
										.get(j);
								for (int k = 0; k < indentList.get(i).indentCommodity
										.size(); k++) {
									if (indentList.get(i).indentCommodity
											.get(k).commodityId == commodity.commodityId) {
										// When either specification is null, the item is added at
										// the front only if the matched entry is the last one.
										if (null == indentList.get(i).indentCommodity
												.get(k).specification
												|| null == commodity.specification) {
											if (k == indentList.get(i).indentCommodity
													.size() - 1) {
												indentList.get(i).indentCommodity
														.add(0,
																indent.indentCommodity
																		.get(j));
											}
										} else {
											if (indentList.get(i).indentCommodity
													.get(k).specification
													.equals(commodity.specification)) {// 找到此商品的规格
												// Raises the count by one, not by the ordered count.
												// For example, a cart entry of A "red" with count 2
												// becomes 3 when the order again holds A "red".
												indentList.get(i).indentCommodity
														.get(k).count = indentList
														.get(i).indentCommodity
														.get(k).count + 1;
											} else {
												// A different specification is added as a new entry
												// at the front. For example, cart [A "red"] with
												// order A "blue" becomes [A "blue", A "red"].
												if (k == indentList.get(i).indentCommodity
														.size() - 1) {
													indentList
															.get(i).indentCommodity
															.add(0,
																	indent.indentCommodity
																			.get(j));
												}
											}
										}
										// Stops scanning after the first entry with the same
										// commodityId.
										break;
									} else {// 没找到商品的最后一个对象
										// No entry matched by the last index, so the item is
										// inserted at index 0. The break that follows keeps the
										// scan from reaching the entry it just inserted.
										if (k == indentList.get(i).indentCommodity
												.size() - 1) {
											indentList
													.get(i).indentCommodity
													.add(0,
															indent.indentCommodity
																	.get(j));
											break;
										}
									}
								}
							}
							break;
						} else {// 没找到店铺的最后一个对象  添加到集合
							if (i == indentList.size() - 1) {
								indentList.add(indent);
								break;
							}
						}
					}
				} else {// 集合为空     把第一个商品放入集合
					indentList.add(indent);
				}
			} else {// 文件保存的是null
				indentList = new ArrayList<Indent>();
				indentList.add(indent);
			}
		} else {// 文件不存在     把第一个商品放入集合
			indentList = new ArrayList<Indent>();
			indentList.add(indent);
		}
		// The whole list is written back, and putObject's result is returned as the method's
		// result.
		result = FileUtil.putObject(vScFile.getAbsolutePath(), indentList);
		return result;
	}

	/**
	 * Copies the shop, the order fields and each CommodityBean, in order, into an Indent shaped
	 * like a cart entry. getCommodityList must not be null here, unlike in ChildAdapter, which
	 * accepts null.
	 */
	private Indent format(IndentBean indentBean) {
		Indent indent = new Indent();
		indent.shopId = indentBean.getShop_id();
		indent.shopName = indentBean.getShopName();
		List<IndentCommodity> indentCommodity = new ArrayList<IndentCommodity>();
		for (int i = 0; i < indentBean.getCommodityList().size(); i++) {
			CommodityBean bean = indentBean.getCommodityList().get(i);
			indentCommodity.add(new IndentCommodity(bean.getId(),
							bean.getName(),
							bean.getPrice(),
							bean.getOriginalPrice(),
							bean.getCount(),
							bean.getSpecification(),
							bean.getImgurl(),
							bean.getGuigeId(),
							bean.getGoodsCount(),
							bean.getOrderType())
			);
		}
		indent.indentCommodity = indentCommodity;
		indent.totalCount = indentBean.getTotalCount();
		indent.id = indentBean.getId();
		indent.state = indentBean.getState();
		indent.payType = indentBean.getPayType();
		return indent;
	}
}
