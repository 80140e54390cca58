/*
 * Shows the detail screen for one order. On creation it inflates a content layout into a
 * pull-to-refresh scroll view and requests the order by the "id" intent extra as task 1040.
 * onTaskComplete parses the shipping address, the order info and the commodity list, and calls
 * setData only when all three are present; setData fills the views, picks the state label and may
 * show one action button. A click on that button is routed by order state: it either posts a state
 * change as task 1042, whose success closes the screen with RESULT_OK, or opens the comment or
 * payment screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.model.IndentDetail;
import com.zalvitra.app.model.ShippingAddress;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.sc.PayActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情
 */
@ContentView(R.layout.activity_indent_detail)
public class IndentDetailActivity_1 extends BaseFinishActivity implements
		View.OnClickListener {

	/**
	 * Injected through the ContentView/ViewInject annotations. The inflated content lives inside
	 * its inner ScrollView, and the whole view is hidden while a load that is not a
	 * pull-to-refresh is running.
	 */
	@ViewInject(R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView pull_refresh_scrollview;

	/**
	 * Made visible only when the order has non-empty remarks; commodity_count then shows those
	 * remarks.
	 */
	private View order_lv;

	private TextView tv_address_name;
	private TextView commodity_count;

	private TextView tv_address_phone;

	private TextView tv_address_detail;

	private TextView tv_shop_name;

	private TextView tv_order_time;

	private TextView tv_order_number;

	private TextView tv_order_state;

	private TextView tv_order_realityMoney;

	private TextView tv_order_paytype;

	private ImageView iv_order_done;

	private ListView lv_order_commoditys;

	/**
	 * Set from the "shopInfo" object of a task-1040 response. setData and onClick both read it
	 * without a null check, so they assume a load has succeeded.
	 */
	private IndentDetail mIndentDetail = null;

	/**
	 * Reset to a new empty list before each task-1040 response is parsed, so an absent
	 * "commodityList" leaves it empty rather than stale. The adapter reads it directly.
	 */
	private List<CommodityBean> mIndentDetailCommoditys = null;

	private OrderCommodityAdapter adapter;

	private Button btn_order_cancle;
	private Button btn_order_cancle1;

	/**
	 * Assigned only after the completeness check in onTaskComplete passes, just before setData
	 * reads it.
	 */
	private ShippingAddress mShippingAddress;
	private ScrollView mScrollView;

	private int mOperation = 0;

	private RelativeLayout re1;

	/**
	 * From the "ordertype" extra, default 1, and sent unchanged as OrderType by ModifyIndentState.
	 */
	private int mOrderType = 1;

	/**
	 * Passed to the payment screen as the order number; it is null if the extra is absent, because
	 * getStringExtra returns null.
	 */
	private String mOrderNumber = "";

	private String mUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only these extras are cached; the id, state, type and shopid extras are read from
		// getIntent each time they are needed.
		mOrderType = getIntent().getIntExtra("ordertype", 1);
		mOrderNumber = getIntent().getStringExtra("ordernumber");
		mUrl = getIntent().getStringExtra("url");
		initView();
	}

	/**
	 * Hidden together with re1 when the "type" extra is 1.
	 */
	private View v1;
	private View v2;

	private void initView() {
		// Inflated without a parent and added to the ScrollView below; a ScrollView may host only
		// one direct child, so this happens once per activity.
		View contentView = getLayout().inflate(
				R.layout.indent_detail_content_2, null);
		re1 = (RelativeLayout) contentView.findViewById(R.id.re1);
		v1 = contentView.findViewById(R.id.v1);
		v2 = contentView.findViewById(R.id.v2);
		order_lv = contentView.findViewById(R.id.order_lv);
		tv_address_name = (TextView) contentView
				.findViewById(R.id.tv_address_name);
		tv_address_phone = (TextView) contentView
				.findViewById(R.id.tv_address_phone);

		tv_address_detail = (TextView) contentView
				.findViewById(R.id.tv_address_detail);
		commodity_count = (TextView) contentView
				.findViewById(R.id.commodity_count);
		((TextView) contentView.findViewById(R.id.address)).setText("收货地址：");

		tv_shop_name = (TextView) contentView.findViewById(R.id.tv_shop_name);
		tv_order_time = (TextView) contentView.findViewById(R.id.tv_order_time);

		tv_order_number = (TextView) contentView
				.findViewById(R.id.tv_order_number);

		tv_order_state = (TextView) contentView
				.findViewById(R.id.tv_order_state);

		tv_order_realityMoney = (TextView) contentView
				.findViewById(R.id.tv_order_realityMoney);

		tv_order_paytype = (TextView) contentView
				.findViewById(R.id.tv_order_paytype);
		iv_order_done = (ImageView) contentView
				.findViewById(R.id.iv_order_done);

		lv_order_commoditys = (ListView) contentView
				.findViewById(R.id.lv_order_commoditys);

		adapter = new OrderCommodityAdapter();

		lv_order_commoditys.setAdapter(adapter);

		// A ListView inside a ScrollView does not size itself to all its rows, so its height is
		// set from its children here while it is empty, and again in setData once items arrive.
		AppUtil.setListViewHeightBasedOnChildren(lv_order_commoditys);

		lv_order_commoditys
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked bean comes from the adapter, but only its id is copied into
						// a new Commodity for the detail screen.
						CommodityBean ce = (CommodityBean) ((Adapter) parent
								.getAdapter()).getItem(position);
						Commodity commodity=new Commodity();
						commodity.id=ce.getId();
						Bundle vB = putTitle("商品详情");
						vB.putSerializable("Commodity", commodity);
						vB.putInt("source", 1);// 从订单详情列表进入
						overlay(CommodityDetailActivity_1.class, vB);
					}
				});

		btn_order_cancle = (Button) contentView
				.findViewById(R.id.btn_order_cancle);
		btn_order_cancle.setOnClickListener(this);

		btn_order_cancle1 = (Button) contentView
				.findViewById(R.id.btn_order_cancle1);
		btn_order_cancle1.setOnClickListener(this);
		mScrollView = pull_refresh_scrollview.getRefreshableView();
		mScrollView.addView(contentView);

		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Pull-down reloads the whole order through the same request as the first
						// load.
						getData();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pull-up has nothing to page, so it ends the refresh at once.
						pull_refresh_scrollview.onRefreshComplete();
					}

				});
		getData();
	}

	private void getData() {
		// During a pull-to-refresh the view stays visible to keep the refresh header. On other
		// loads it is hidden until onTaskComplete or onTaskErr shows it again.
		if (!pull_refresh_scrollview.isRefreshing()) {
			pull_refresh_scrollview.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// When the extra is missing, the id defaults to 0 and is sent as "0".
		urlParams.put("Id",
				new StringBuilder(String.valueOf(getIntent().getIntExtra("id",
						0))).toString());

		// Task id 1040 routes the response to the 1040 branches of onTaskComplete and onTaskErr.
		doTaskAsync(1040, "/order/AppApi/IndentDetail", urlParams, false);
	}

	/**
	 * Posts an order state change as task 1042 with a progress message. onClick passes operation 2
	 * from state 1 (confirm delivery) and operation 1 from state 2 (confirm receipt).
	 */
	private void ModifyIndentState(int operation, int orderType) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Operation",
				new StringBuilder(String.valueOf(operation)).toString());
		urlParams.put("Id",
				new StringBuilder(String.valueOf(getIntent().getIntExtra("id",
						0))).toString());
		urlParams.put("OrderType", String.valueOf(orderType));

		doTaskAsync(1042, "/order/AppApi/ModifyIndentState",
				urlParams, "正在提交...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1040:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				// Each of the three parts is optional in the response; a missing part leaves a
				// null or an empty list.
				ShippingAddress vShippingAddressTmp = null;
				if (vTmpJson.optJSONObject("shippingAddressInfo") != null) {
					vShippingAddressTmp = (ShippingAddress) message
							.getResult("ShippingAddress",
									vTmpJson.optJSONObject("shippingAddressInfo"));
				}
				
				if (vTmpJson.optJSONObject("shopInfo") != null) {
					// If a refreshed response lacks "shopInfo", the previously loaded
					// mIndentDetail is kept.
					mIndentDetail = (IndentDetail) message.getResult(
							"IndentDetail", vTmpJson.optJSONObject("shopInfo"));
				}
				mIndentDetailCommoditys=new ArrayList<CommodityBean>();
				if (vTmpJson.optJSONArray("commodityList") != null) {
					mIndentDetailCommoditys = (List<CommodityBean>) message
							.getResultList("CommodityBean",
									vTmpJson.optJSONArray("commodityList"));
				}
				// The refresh is ended before visibility is restored, on both the pull and
				// non-pull paths.
				if (pull_refresh_scrollview.isRefreshing()) {
					pull_refresh_scrollview.onRefreshComplete();
				}
				pull_refresh_scrollview.setVisibility(View.VISIBLE);
				// All three parts are required. For example, a response with an address and
				// shopInfo but an empty commodityList makes the view visible again without
				// updating any field.
				if (vShippingAddressTmp != null && mIndentDetail != null
						&& mIndentDetailCommoditys.size() > 0) {
					try {						
						// A positive "state" extra replaces the server's state. For example, extra
						// state=5 with server state 3 shows 待评论 and the comment button.
						if(getIntent().getIntExtra("state",0)>0){
							mIndentDetail.state=getIntent().getIntExtra("state",0);
						}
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
			// A successful state change is not reloaded here: the caller gets RESULT_OK and this
			// screen closes.
			setResult(RESULT_OK);
			doFinish();
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Only a load failure restores the view; a failed task 1042 leaves the screen as it was.
		if (taskId == 1040) {
			if (pull_refresh_scrollview.isRefreshing()) {
				pull_refresh_scrollview.onRefreshComplete();
			}
			pull_refresh_scrollview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires mIndentDetail and mShippingAddress to be non-null, which onTaskComplete checks
	 * before calling it.
	 */
	private void setData() {
		if (!StringUtil.isEmpty(mIndentDetail.remarks)) {
			order_lv.setVisibility(View.VISIBLE);
			commodity_count.setText(mIndentDetail.remarks);
		}
		tv_address_name.setText("收货人：" + mShippingAddress.name);
		tv_address_phone.setText(mShippingAddress.phone);
		tv_address_detail.setText(mShippingAddress.address);
		tv_shop_name.setText(mIndentDetail.shopName);
		tv_order_time.setText(DateUtil.getTimeFormat1(mIndentDetail.time));
		tv_order_number.setText(mIndentDetail.number);
		tv_order_realityMoney.setText("￥" + mIndentDetail.realityMoney);
		// The default here is 0, while the state switch below defaults "type" to 1. With no "type"
		// extra, the re1, v1 and v2 views stay shown and the type-1 buttons still appear.
		if(getIntent().getIntExtra("type",0)==1){
			re1.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}
		// Type 2 gets a button only in state 1; type 1 gets one in states 2, 5 and 6. Other states
		// only change the label, and an unknown state leaves the label untouched.
		switch (mIndentDetail.state) {
		case 1:
			switch (getIntent().getIntExtra("type", 1)) {
			case 2:
				btn_order_cancle.setVisibility(View.VISIBLE);
				btn_order_cancle.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_8));
				btn_order_cancle.setText("确认配送");
				break;
			}
			tv_order_state.setText("待发货");
			tv_order_state.setTextColor(getResources().getColor(
					R.color.text_4));
			break;
		case 2:
			switch (getIntent().getIntExtra("type", 1)) {
			case 1:
				btn_order_cancle.setVisibility(View.VISIBLE);
				btn_order_cancle.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_17));
				btn_order_cancle.setText("确认收货");
				break;
			}
			tv_order_state.setText("待确收");
			tv_order_state.setTextColor(getResources().getColor(
					R.color.main_blue));
			break;
		case 3:
			tv_order_state.setText("交易成功");
			tv_order_state.setTextColor(getResources().getColor(
					R.color.text_5));
			iv_order_done.setVisibility(View.VISIBLE);
			break;
		case 4:
			tv_order_state.setText("已关闭");
			break;
		case 5:
			switch (getIntent().getIntExtra("type", 1)) {
			case 1:
				btn_order_cancle.setVisibility(View.VISIBLE);
				btn_order_cancle.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_9));
				btn_order_cancle.setText("发表评论");
				break;
			}
			tv_order_state.setText("待评论");
			iv_order_done.setVisibility(View.VISIBLE);
			tv_order_state.setTextColor(getResources().getColor(
					R.color.text_5));
			break;
		case 6:
			// For state 6 the label ends as 待付款 in main_green whatever the type, because the lines
			// after this inner switch run last.
			switch (getIntent().getIntExtra("type", 1)) {
			case 1:
				btn_order_cancle.setVisibility(View.VISIBLE);
				btn_order_cancle.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_11));
				btn_order_cancle.setText("确认付款");
				tv_order_state.setText("待付款");
				tv_order_state.setTextColor(getResources().getColor(
						R.color.text_5));
				break;
			}
			tv_order_state.setText("待付款");
			tv_order_state.setTextColor(getResources().getColor(
					R.color.main_green));
			break;
		}
		// A payType outside 1 to 3 leaves the pay-type text as it was.
		switch (mIndentDetail.payType) {
		case 1:
			tv_order_paytype.setText("货到付款");
			break;
		case 2:
			tv_order_paytype.setText("支付宝支付");
			break;
		case 3:
			tv_order_paytype.setText("微信支付");
			break;
		}
		// The adapter is notified before the height is recomputed, so the measurement covers the
		// new rows.
		adapter.notifyDataSetChanged();
		AppUtil.setListViewHeightBasedOnChildren(lv_order_commoditys);
		mScrollView.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		// Only btn_order_cancle is acted on here. Its action follows the same mIndentDetail.state
		// that setData used to label it.
		switch (v.getId()) {
		case R.id.btn_order_cancle:
			// States 3 and 4 never show this button and have no action.
			switch (mIndentDetail.state) {
			case 1:// 确认配送
				ModifyIndentState(2, mOrderType);
				break;
			case 2:// 用户确认收货
				ModifyIndentState(1, mOrderType);
				break;
			case 5:// 发表评论
				// The comment screen gets the loaded commodity list plus the order id and shop id
				// taken from the intent extras.
				IndentBean bean = new IndentBean();
				bean.setCommodityList(mIndentDetailCommoditys);
				bean.setId(getIntent().getIntExtra("id", 0));
				bean.setShop_id(getIntent().getIntExtra("shopid", 0));
				Bundle bundle = putTitle("发表评论");
				bundle.putSerializable("indentbean", bean);
				bundle.putInt("tag", 1);
				bundle.putString("sendUserid",
						new StringBuilder(String.valueOf(bean.getSendUserId()))
								.toString());
				// Started with request code 111, then this screen finishes immediately.
				overlay(CommentActivity.class, bundle, 111);
				doFinish();
				break;
			case 6:// 确认付款
				String outTradeNo = mOrderNumber;
				StringBuilder nameSb = new StringBuilder();// 用于拼接商品名称
				StringBuilder descSb = new StringBuilder();// 用于拼接商品规格
				// The amount passed as "money" is the order's realityMoney, which includes freight.
				for (CommodityBean kmCommodity : mIndentDetailCommoditys) {
					nameSb.append(kmCommodity.getName()).append(",");
					descSb.append(kmCommodity.getSpecification()).append(",");
				}
				// With items named A and B, the loop builds "A,B," and trimming leaves "A,B"; the
				// same trimming applies to the specifications.
				nameSb.deleteCharAt(nameSb.length() - 1);// 删除最后的一个逗号
				descSb.deleteCharAt(descSb.length() - 1);

				String kmiOutTradeNo = outTradeNo;// 商户生成的订单号
				String kmiSubject = nameSb.toString();// 商品名称
				double kmiTotalFree = mIndentDetail.realityMoney;// 付款金额

				Bundle vb=putTitle("收银台");
				// Only the order number, the joined names and mIndentDetail.realityMoney go to
				// PayActivity; the specifications are not passed.
				vb.putInt("type", 1);
				
				vb.putString("orderNumber",kmiOutTradeNo);
				vb.putString("kmiSubject",kmiSubject);
				vb.putDouble("money",kmiTotalFree);
				overlay(PayActivity.class,vb);
				break;
			}
			break;
		}
	}

	/**
	 * Reads the activity's commodity list directly, so replacing that list takes effect after
	 * notifyDataSetChanged.
	 */
	private final class OrderCommodityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty.
			return mIndentDetailCommoditys == null ? 0
					: mIndentDetailCommoditys.size();
		}

		@Override
		public Object getItem(int position) {
			return mIndentDetailCommoditys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, avoiding repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.indent_detail_commodity_list_item, null);
				holder.iv_item_icon = (ImageView) convertView
						.findViewById(R.id.img);
				holder.tv_item_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.tv_item_price = (TextView) convertView
						.findViewById(R.id.price);
				holder.tv_item_count = (TextView) convertView
						.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommodityBean commodity = mIndentDetailCommoditys.get(position);

			holder.tv_item_name.setText(commodity.getName());
			holder.tv_item_price.setText("￥" + commodity.getPrice());
			holder.tv_item_count.setText("x" + commodity.getCount());
			if (commodity.getImgurl() != null) {
				// The image field holds comma-separated URLs and only the first one is shown. For
				// example, "a.jpg,b.jpg" shows a.jpg.
				String[] itemUrl = commodity.getImgurl().split(",");
				imageLoader
						.displayImage(itemUrl[0], holder.iv_item_icon, options);
			}

			return convertView;
		}

		/**
		 * Caches the four child views of one row layout.
		 */
		class ViewHolder {
			ImageView iv_item_icon;
			TextView tv_item_name;
			TextView tv_item_price;
			TextView tv_item_count;
		}
	}
}
