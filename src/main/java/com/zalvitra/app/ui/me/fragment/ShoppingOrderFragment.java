/*
 * Shows the signed-in user's shopping orders as a paged list and lets the user act on each order.
 * getData requests the page held in mPageIndex under task id 1103, and onTaskComplete parses the
 * reply into IndentBean rows, replacing the adapter data on page 1 and appending on later pages.
 * getView binds each order to a row and shows buttons by order state, and OrderOnClickListener
 * routes button taps to the payment, comment, logistics or cart screens and to the cancel, receive
 * and delete requests. Those requests, a result from the comment screen and an "intent.back"
 * broadcast all set mPageIndex back to 1 and reload the list. Buying again converts the order with
 * format and merges it into the cart file through addSC.
 */
package com.zalvitra.app.ui.me.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zalvitra.app.base.BaseFragment;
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
import com.zalvitra.app.ui.indent.LogisticsDetailActivity;
import com.zalvitra.app.ui.me.CommentActivity;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.ui.sc.PayActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物订单
 */
public class ShoppingOrderFragment extends BaseFragment implements BaseListAdapter.IBaseListAdapter<IndentBean> {

	/**
	 * Pull-down list holding the order rows; it is set visible again after every task reply or
	 * error.
	 */
	private PullDownListView lv_order_list;

	/**
	 * Adapter whose page size of 12 matches the PageSize sent by getData; it also carries the row
	 * layout and the loading footer layout.
	 */
	private BaseListAdapter<IndentBean> adapter;
	private View nodata;
	/**
	 * Wrapper around the list, shown when the first page has orders and hidden, with nodata shown,
	 * when it is empty.
	 */
	private View pull;
	/**
	 * One-based page number sent as PageIndex; raised after each parsed page and reset to 1
	 * whenever the list must reload from the start.
	 */
	private int mPageIndex = 1;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_order_shopping, container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the host activity here and unregistered in onDestroy, so
		// the two calls must stay paired across the fragment's life.
		mReceiver = new BackBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.back");
		activity.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void setupView(View v) {
		super.setupView(v);
		adapter = new BaseListAdapter<IndentBean>(activity, this, 12, R.layout.order_total_item, R.layout.list_loading);
		lv_order_list = (PullDownListView) v.findViewById(R.id.list);
		lv_order_list.setDivider(new ColorDrawable(getResources().getColor(R.color.main_bg)));
		lv_order_list.setDividerHeight(AppUtil.dip2px(getContext(), 15));
		lv_order_list.setAdapter(adapter);
		// The request is issued before nodata and pull are looked up, and onTaskComplete uses
		// both, so its reply must not be handled before setupView returns.
		getData();
		// 没有数据
		nodata = v.findViewById(R.id.nodata);
		pull = v.findViewById(R.id.pull);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment whose onCreate did not run far enough to create the
		// receiver.
		if (mReceiver != null)
			activity.unregisterReceiver(mReceiver);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Every request sends the shared app token; task id 1103 routes the reply to the
		// list-loading branch of onTaskComplete.
		urlParams.put("Token", BaseApp.token);
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", "12");
		urlParams.put("source", "1");
		doTaskAsync(1103, "/orderextend/AppApi/MyAllOrders", urlParams);

	}

	/**
	 * 取消或者确认收货
	 */
	private void modifyIndentState(String Operation, String Id, int OrderType) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// Callers pass "3" to cancel an order and "1" to confirm receipt; the order type is sent
		// with the id.
		urlParams.put("Operation", Operation);
		urlParams.put("Id", Id);
		urlParams.put("OrderType", String.valueOf(OrderType));
		// Task id 1042 makes onTaskComplete reload the list from page 1 so the changed order shows
		// its new state.
		doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在取消...");
	}

	/**
	 * 删除订单
	 */
	private void deleteOrder(String Id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", Id);
		// Task id 1070 also triggers a full reload from page 1, which drops the deleted order from
		// the list.
		doTaskAsync(1070, "/order/AppApi/DeleteOrder", urlParams, "正在删除...");
	}

	@Override
	public void onTaskComplete(int id, BaseMessage message) {
		super.onTaskComplete(id, message);
		// The list is made visible for every task id, not only for the list reply.
		lv_order_list.setVisibility(View.VISIBLE);
		switch (id) {
		case 1042:// 取消或确认收货
			mPageIndex = 1;
			getData();
			break;
		case 1070:// 删除
			mPageIndex = 1;
			getData();
			break;
		case 1103:
			try {
				lv_order_list.setVisibility(View.VISIBLE);
				// Reads the IndentList field of the reply; any exception during parsing or binding
				// is logged and leaves the list and mPageIndex unchanged.
				List<IndentBean> tmpIndentList = JsonUtils.readJson2List(message.getJsonObject().optString("IndentList"), IndentBean.class);
				// Page 1 replaces the adapter data; later pages append. For example, a first reply
				// of 12 orders sets the data and moves mPageIndex to 2, so the next load asks for
				// page 2 and appends, then moves to 3.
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
					// Later pages are appended and the page number advances even when the reply
					// list is empty.
					adapter.addData(tmpIndentList);
					mPageIndex++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int id, BaseMessage message) {
		super.onTaskErr(id, message);
		lv_order_list.setVisibility(View.VISIBLE);
	}

	@Override
	public List<IndentBean> nextPage(int start, int size) {
		getData();
		return null;
	}

	/**
	 * item cache
	 */
	class ViewHolder {
		TextView get_time;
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
		Button btn_wuliu;
		RelativeLayout order_shop;

		ImageView iv_order_done;
		RelativeLayout order_all_re;
		View all_line;
		View time;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent,
			final IndentBean value) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A row with no tag is new, so its views are looked up once and stored before binding.
		if (holder == null) {
			holder = new ViewHolder();

			holder.get_time = (TextView) convertView.findViewById(R.id.get_time);
			holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
			holder.tv_order_realpay = (TextView) convertView.findViewById(R.id.tv_order_realpay);
			holder.tv_commodity_count = (TextView) convertView.findViewById(R.id.tv_commodity_count);
			holder.lv_commodity_list = (ListView) convertView.findViewById(R.id.lv_commodity_list);

			holder.btn_order_pay = (Button) convertView.findViewById(R.id.btn_order_pay);
			holder.btn_order_cancle = (Button) convertView.findViewById(R.id.btn_order_cancle);
			holder.btn_order_delete = (Button) convertView.findViewById(R.id.btn_order_delete);
			holder.btn_order_contact = (Button) convertView.findViewById(R.id.btn_order_contact);
			holder.btn_order_buy = (Button) convertView.findViewById(R.id.btn_order_buy);
			holder.btn_order_accept = (Button) convertView.findViewById(R.id.btn_order_accept);
			holder.btn_order_contact2 = (Button) convertView.findViewById(R.id.btn_order_contact2);
			holder.btn_order_comment = (Button) convertView.findViewById(R.id.btn_order_comment);
			holder.btn_wuliu = (Button) convertView.findViewById(R.id.btn_wuliu);
			holder.order_shop = (RelativeLayout) convertView.findViewById(R.id.order_shop);

			holder.iv_order_done = (ImageView) convertView.findViewById(R.id.iv_order_done);
			holder.order_all_re = (RelativeLayout) convertView.findViewById(R.id.order_all_re);
			holder.all_line = convertView.findViewById(R.id.all_line);
			holder.time = convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		}
		// The shop header opens the shop page only for orders whose shop type is 1, passing a Shop
		// that carries only its id.
		if (value.getShop_type()==1) {
			holder.order_shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle vB =putTitle("店铺");
					Shop vShop =new Shop();
					vShop.setId(value.getShop_id());
					vB.putSerializable("Shop", vShop);
					vB.putInt("Type", 1);
					overlay(ShopDetailActivity.class, vB);

				}
			});
		}

		holder.tv_shop_name.setText(value.getShopName());
		holder.tv_shop_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The shop type is checked when the name is tapped, so names of other shop types
                // do nothing.
                if (value.getShop_type()==1) {
                    Shop vShop =new Shop();
                    vShop.id=value.getShop_id();
                    Bundle vB=putTitle("店铺");
                    vB.putSerializable("Shop", vShop);
                    vB.putInt("Type", 1);
                    overlay(ShopDetailActivity.class, vB);
                }
			}
		});

		// Default colours for the paid amount; state 6 below redraws the same text with text_5 as
		// its highlight colour.
		holder.tv_order_realpay.setText(buildString("￥" + value.getRealityMoney() + "(含运费 ￥" + value.getFreight() + ")", getResources().getColor(R.color.text_3), getResources().getColor(R.color.text_1)));
		holder.tv_commodity_count.setText("共" + value.getTotalCount() + "件商品");

		holder.get_time.setText(value.getSongdaTime());

		// A new child adapter is made for each bind, and the height helper is called only after
		// setAdapter so it works on this order's items.
		ChildAdapter adapter = new ChildAdapter(value);
		holder.lv_commodity_list.setAdapter(adapter);
		AppUtil.setListViewHeightBasedOnChildren(holder.lv_commodity_list);

		// The state text stays invisible unless the switch below matches one of states 1 to 6.
		holder.tv_order_state.setVisibility(View.INVISIBLE);

		// Every button gets a listener bound to this row's order, and the listener picks its
		// action by the tapped view's id.
		holder.btn_order_pay.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_cancle.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_delete.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_contact.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_buy.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_accept.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_contact2.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_wuliu.setOnClickListener(new OrderOnClickListener(value));
		holder.btn_order_comment.setOnClickListener(new OrderOnClickListener(value));

		// The buttons, the done badge and the totals area are reset on each bind because rows are
		// recycled; the switch then shows only what the current state needs.
		holder.btn_order_pay.setVisibility(View.GONE);
		holder.btn_order_cancle.setVisibility(View.GONE);
		holder.btn_order_delete.setVisibility(View.GONE);
		holder.btn_order_contact.setVisibility(View.GONE);
		holder.btn_order_buy.setVisibility(View.GONE);
		holder.btn_order_accept.setVisibility(View.GONE);
		holder.btn_order_contact2.setVisibility(View.GONE);
		holder.btn_wuliu.setVisibility(View.GONE);
		holder.btn_order_comment.setVisibility(View.GONE);
		holder.iv_order_done.setVisibility(View.GONE);
		holder.order_all_re.setVisibility(View.VISIBLE);
		holder.all_line.setVisibility(View.VISIBLE);
		// 1 waiting to ship shows contact; 2 waiting for receipt shows accept and logistics; 3
		// completed shows delete and the done badge and hides the totals; 4 closed shows delete; 5
		// waiting for review adds comment; 6 waiting for payment shows pay and cancel.
		switch (value.getState()) {
		case 1:
			holder.tv_order_state.setText("等待卖家发货");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_contact.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.tv_order_state.setText("待收货");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_accept.setVisibility(View.VISIBLE);
			holder.btn_wuliu.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.tv_order_state.setText("交易成功");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_delete.setVisibility(View.VISIBLE);
			holder.iv_order_done.setVisibility(View.VISIBLE);
			holder.order_all_re.setVisibility(View.GONE);
			holder.all_line.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			break;
		case 4:
			holder.tv_order_state.setText("交易关闭");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_delete.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			break;
		case 5:
			holder.tv_order_state.setText("待评价");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_delete.setVisibility(View.VISIBLE);
			holder.btn_order_comment.setVisibility(View.VISIBLE);
			holder.iv_order_done.setVisibility(View.VISIBLE);
			holder.order_all_re.setVisibility(View.GONE);
			holder.all_line.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			break;
		case 6:
			holder.tv_order_state.setText("待付款");
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.btn_order_pay.setVisibility(View.VISIBLE);
			holder.btn_order_cancle.setVisibility(View.VISIBLE);
			holder.tv_order_realpay.setText(buildString("￥" + value.getRealityMoney() + "(含运费 ￥" + value.getFreight() + ")", getResources().getColor(R.color.text_3), getResources().getColor(R.color.text_5)));
			holder.time.setVisibility(View.GONE);
			break;

		}

		return convertView;
	}

	/**
	 * Prefixes the paid label and colours it apart from the amount. For "￥10.0(含运费 ￥2.0)" the text
	 * is 18 characters long: characters 0 to 3 get normalColor and 3 to 18 get spanColor, and the
	 * "(" at index 8 starts the 0.8 size span.
	 */
	private SpannableStringBuilder buildString(String name, int normalColor, int spanColor) {
		String text_1 = "实付：";
		int length_1 = text_1.toString().length();
		String text = text_1 + name;
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// 设置第一种文字颜色
		ssb.setSpan(new ForegroundColorSpan(normalColor), 0, length_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置第二种文字颜色
		ssb.setSpan(new ForegroundColorSpan(spanColor), length_1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Both callers pass a freight part in brackets, so the smaller size applies only from the
		// bracket on; text with no bracket keeps a single size.
		if (text.contains("(")) {
			int b = text.indexOf("(");
			ssb.setSpan(new RelativeSizeSpan(1.0f), 0, b, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new RelativeSizeSpan(0.8f), b, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		return ssb;

	}

	/**
	 * Adapter for the goods inside one order, read straight from that order's commodity list.
	 */
	private final class ChildAdapter extends BaseAdapter {
		private IndentBean indentBean;

		public ChildAdapter(IndentBean indentBean) {
			this.indentBean = indentBean;

		}

		public int getCount() {
			return indentBean.getCommodityList().size();
		}

		public Object getItem(int position) {
			return indentBean.getCommodityList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// 每次都重新加载条目布局
			ViewHolder holder = new ViewHolder();
			convertView = getLayout().inflate(R.layout.list_indent_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);

			convertView.setTag(holder);

			// Wrap-content list parameters are set because the row is inflated with no parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			CommodityBean value = (CommodityBean) indentBean.getCommodityList().get(position);

			imageLoader.displayImage(value.getImgurl(), holder.image);

			holder.price.setText("￥" + value.getPrice());
			holder.name.setText(value.getName());
			holder.count.setText("x" + value.getCount());
			// Tapping any item opens the order detail with the order id, type 1, the order state
			// and the sender user id as a string.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle vB =putTitle("订单详情");
				    vB.putSerializable("id", indentBean.getId());
					vB.putSerializable("type",1);
					vB.putSerializable("state", indentBean.getState());
					vB.putString("sendUserid", indentBean.getSendUserId()+"");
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
	 * Single listener type for all order buttons; it keeps the bound order and chooses its action
	 * from the id of the tapped view.
	 */
	private class OrderOnClickListener implements View.OnClickListener {
		private IndentBean indentBean;

		public OrderOnClickListener(IndentBean indentBean) {
			this.indentBean = indentBean;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_order_pay:// 支付

				// The order id is passed as the trade number. The amount sent is getRealityMoney,
				// the order total including freight.
				String outTradeNo = indentBean.getId() + "";

				// Joins the item names with commas and drops the trailing one, so items A and B
				// give "A,B"; at least one item is needed, since an empty list makes
				// deleteCharAt(-1) throw.
				StringBuilder nameSb = new StringBuilder();
				for (CommodityBean commodity : indentBean.getCommodityList()) {
					nameSb.append(commodity.getName()).append(",");
				}
				nameSb.deleteCharAt(nameSb.length() - 1);

				String kmiSubject = nameSb.toString();
				// The amount passed on is the order's real total, which the row shows together
				// with the freight.
				double kmiTotalFree = indentBean.getRealityMoney();

				final String kmiOutTradeNo = outTradeNo;

				// The pay screen receives type 1, the order id as the order number, the joined
				// item names and the amount.
				Bundle vb = putTitle("收银台");
				vb.putInt("type", 1);
				vb.putString("orderNumber", kmiOutTradeNo);
				vb.putString("kmiSubject", kmiSubject);
				vb.putDouble("money", kmiTotalFree);
				overlay(PayActivity.class, vb);

				break;
			case R.id.btn_order_cancle:// 取消
				// The state change is sent only when the dialog's OK button is pressed; closing it
				// any other way sends nothing.
				final AlertDialog dialog = new AlertDialog(activity).create_2();
				dialog.setMsg("是否取消订单？");
				dialog.setMsgSize(14);
				dialog.setOkOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						modifyIndentState("3", String.valueOf(indentBean.getId()), indentBean.getOrderType());
						dialog.dismiss();
					}
				});
				dialog.show();

				break;
			case R.id.btn_order_accept:// 确认收货
				final AlertDialog dialog1 = new AlertDialog(activity).create_2();
				dialog1.setMsg("是否确认收货？");
				dialog1.setMsgSize(14);
				dialog1.setOkOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						modifyIndentState("1", String.valueOf(indentBean.getId()), indentBean.getOrderType());
						dialog1.dismiss();
					}
				});
				dialog1.show();

				break;
			case R.id.btn_order_comment:// 评价

				Bundle bundle = putTitle("发表评论");
				bundle.putSerializable("indentbean", indentBean);
				bundle.putInt("tag",1);
				bundle.putString("sendUserid", indentBean.getSendUserId()+"");
				// Request code 1 makes onActivityResult reload the list from page 1 when the
				// comment screen returns.
				overlay(CommentActivity.class, bundle, 1);
				break;
			case R.id.btn_order_buy:// 再次购买

				final AlertDialog dialog2 = new AlertDialog(activity).create_2();
				dialog2.setMsg("是否再次购买？");
				dialog2.setMsgSize(14);
				dialog2.setOkOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The order is converted into the cart's Indent form, merged into the
						// stored cart file, and the success toast follows.
						Indent indent = format(indentBean);// 转化为购物车需要的类型

						addSC(indent);// 写入购物车
						dialog2.dismiss();
						toast("商品已成功加入购物车！");
					}
				});
				dialog2.show();
				break;
			case R.id.btn_order_delete:// 删除

				final AlertDialog dialog3 = new AlertDialog(activity).create_2();
				dialog3.setMsg("是否删除订单？");
				dialog3.setMsgSize(14);
				dialog3.setOkOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						deleteOrder(String.valueOf(indentBean.getId()));
						dialog3.dismiss();
					}
				});
				dialog3.show();
				break;
			case R.id.btn_order_contact:// 联系商家

				String phoneNo = indentBean.getPhoneNo();
				// A null phone, the literal text "null" or an empty string all count as having no
				// number.
				if (phoneNo == null || phoneNo.equals("null") || phoneNo.toString().length() == 0) {
					toast("电话号码为空");
				} else {
					AppUtil.call(activity, phoneNo);
				}
				break;
			case R.id.btn_order_contact2:// 联系商家

				phoneNo = indentBean.getPhoneNo();
				if (phoneNo == null || phoneNo.equals("null") || phoneNo.toString().length() == 0) {
					toast("电话号码为空");
				}
				break;
			case R.id.btn_wuliu:// 物流信息

				Bundle bundle2 = putTitle("物流详情");
				// The whole order bean is passed serialized to the logistics screen.
				bundle2.putSerializable("indent", indentBean);
				overlay(LogisticsDetailActivity.class, bundle2);

				break;
			}

		}
	}

	/**
	 * 格式转换 IndentBean----->Indent
	 */
	private Indent format(IndentBean indentBean) {
		// Copies the shop, item, count, id, state and pay type fields into a new cart Indent; the
		// bean is not changed.
		Indent indent = new Indent();
		indent.shopId = indentBean.getShop_id();
		indent.shopName = indentBean.getShopName();
		List<IndentCommodity> indentCommodity = new ArrayList<IndentCommodity>();
		for (int i = 0; i < indentBean.getCommodityList().size(); i++) {
			CommodityBean bean = indentBean.getCommodityList().get(i);
			// The IndentCommodity arguments follow the constructor's order: id, name, price,
			// original price, count, specification, image url, spec id, goods count and order
			// type.
			indentCommodity.add(new IndentCommodity(bean.getId(), bean.getName(), bean.getPrice(), bean.getOriginalPrice(), bean.getCount(), bean.getSpecification(), bean.getImgurl(), bean.getGuigeId(), bean.getGoodsCount(), bean.getOrderType()));
		}
		indent.indentCommodity = indentCommodity;
		indent.totalCount = indentBean.getTotalCount();
		indent.id = indentBean.getId();
		indent.state = indentBean.getState();
		indent.payType = indentBean.getPayType();
		return indent;
	}

	/**
	 * 购物车存储 返回:true:成功
	 */
	private boolean addSC(Indent indent) {
		// Loads the cart list stored at BaseApp.scFile, merges the order into it, and writes the
		// whole list back; the return value is the write's result.
		File vScFile = BaseApp.scFile;
		List<Indent> vIndentList;
		// A missing file, a file that reads back as null and an empty list each lead to a list
		// holding only this order.
		if (vScFile.exists()) {// 文件存在，则从文件赋值
			vIndentList = (List<Indent>) FileUtil.getObject(vScFile.getAbsolutePath());
			if (vIndentList != null) {// 文件含有购物车内容
				if (vIndentList.size() != 0) {// 文件不为空

					for (int i = 0; i < vIndentList.size(); i++) {

						// Stored shops are matched by shopId, and the new order's items are merged
						// into the first shop that matches.
						if (vIndentList.get(i).shopId == indent.shopId) {// 发现此店铺
							// Each new item is compared against the stored items of that shop. An
							// item with the same id and an equal non-null specification raises the
							// stored count by one; otherwise the item is put at the front only
							// when the last stored item has been reached.
							for (int j = 0; j < indent.indentCommodity.size(); j++) {
								IndentCommodity commodity = indent.indentCommodity.get(j);
								for (int k = 0; k < vIndentList.get(i).indentCommodity.size(); k++) {

									if (vIndentList.get(i).indentCommodity.get(k).commodityId == commodity.commodityId) { // 有此商品

										if (vIndentList.get(i).indentCommodity.get(k).specification != null && commodity.specification != null && vIndentList.get(i).indentCommodity.get(k).specification.equals(commodity.specification)) {
											vIndentList.get(i).indentCommodity.get(k).count++;

										} else {
											if (k == (vIndentList.get(i).indentCommodity.size() - 1)) {
												IndentCommodity indentCommodity = indent.indentCommodity.get(j);
												// An item with a matching id but a different or null
												// specification is added only if that stored item is
												// the last one; the break that follows ends the scan
												// either way.
												vIndentList.get(i).indentCommodity.add(0, indentCommodity);
											}

										}
										// The break is needed after a match because add(0) shifts
										// the stored items and would otherwise visit them again.
										break;

									} else {// 没有此商品
										if (k == (vIndentList.get(i).indentCommodity.size() - 1)) {
											IndentCommodity indentCommodity = indent.indentCommodity.get(j);
											// For example, a stored shop holding only X receives a
											// new item Y at k = 0, which is the last index, so the
											// list becomes [Y, X].
											vIndentList.get(i).indentCommodity.add(0, indentCommodity);

											break;
										}
									}
								}
							}

							break;
						}
						// The order is added as a new shop only when the loop reaches the last
						// stored shop without finding a match.
						if (i == (vIndentList.size() - 1)) {// 没有发现此店铺
							vIndentList.add(indent);

						}

					}
				} else {// 文件为空，则直接写入
					vIndentList.add(indent);
				}

			} else {// 文件不含有购物车内容
				vIndentList = new ArrayList<Indent>();
				vIndentList.add(indent);
			}

		} else {// 文件不存在，则创建新文件
			vIndentList = new ArrayList<Indent>();
			vIndentList.add(indent);

		}

		// The merged list replaces the whole file contents.
		return FileUtil.putObject(vScFile.getAbsolutePath(), vIndentList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 is the request code used when opening the comment screen.
		case 1:
			mPageIndex = 1;
			getData();
			break;

		default:
			break;
		}

	}
	/**
	 * Set in onCreate and read in onDestroy to unregister the receiver.
	 */
	BackBroadcastReceiver mReceiver;
	private class BackBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An "intent.back" broadcast resets paging and reloads the list from page 1.
			if (intent.getAction().equals("intent.back")) {
				mPageIndex = 1;
				getData();
			}
		}

	}

}
