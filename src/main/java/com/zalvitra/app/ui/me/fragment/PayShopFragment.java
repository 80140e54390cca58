/*
 * Shows the user's unpaid orders in a pull-down list and lets them pay one order, check several
 * orders and pay them together, or cancel an order. onResume calls getData, which requests the
 * list as task 1067; onTaskComplete then fills the outer adapter, whose ShopAdapter builds each
 * order row with a nested commodity list drawn by ShopChildAdapter. Checked orders are tracked
 * twice: indentBean holds the order objects and state maps row positions to flags, and both are
 * cleared on every reload. Cancelling sends task 1042, and its response removes the row stored in
 * DEL_ORDER_ID and shifts the later positions in state down by one.
 */
package com.zalvitra.app.ui.me.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.ui.sc.PayActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PayShopFragment extends BaseFragment {

	private BaseListAdapter<IndentBean> mBaseListShopAdapter;
	private ShopAdapter mShopAdapter;
	/**
	 * Orders from the last non-empty load, indexed by row position; it stays null until a load
	 * returns at least one order.
	 */
	private List<IndentBean> mIndentBeans = null;
	/**
	 * Orders currently checked for combined payment; the total label is always recomputed from
	 * this list.
	 */
	private List<IndentBean> indentBean = new ArrayList<IndentBean>();
	private IndentBean mBeModifyIndent = null;
	private PullDownListView mListView;
	/**
	 * Row position of the cancel request in flight, with -1 meaning none; only one position is
	 * held, so a second confirmed cancel overwrites the first.
	 */
	private int DEL_ORDER_ID = -1;
	private View nodata,pull;
	private Button btn_dopay;
	private LinearLayout dopay;
	private TextView tv_total_money;
	/**
	 * Row position mapped to true for each checked row; getView reads only whether a key is
	 * present, to restore checkboxes when rows are rebuilt.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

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
		dopay=(LinearLayout) v.findViewById(R.id.dopay);
		tv_total_money=(TextView) v.findViewById(R.id.tv_total_money);
		btn_dopay=(Button) v.findViewById(R.id.btn_dopay);
		mListView = (PullDownListView) v.findViewById(R.id.list);
		mShopAdapter = new ShopAdapter();
		mBaseListShopAdapter = new BaseListAdapter<IndentBean>(activity,
				mShopAdapter, 12, R.layout.list_indentlist_item_1_1,
				R.layout.list_loading);
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mBaseListShopAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The item comes from the adapter at the clicked position, and null items are
				// ignored.
				Object vObj = ((Adapter) arg0.getAdapter()).getItem(arg2);
				if (vObj != null) {
					IndentBean bean = (IndentBean) vObj;
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", bean.getId());
					vB.putSerializable("bean", bean);
					vB.putSerializable("type", 1);
					vB.putInt("ordertype", bean.getOrderType());
					vB.putString("ordernumber", bean.getNumber());
					vB.putString("url", bean.getUrl());
					overlay(IndentDetailActivity_1.class, vB);
				}
			}
		});
		
		btn_dopay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Combined payment: order numbers are joined with commas and keep the trailing
				// comma, the subject is the first commodity name of each order with its last comma
				// dropped, and the amounts are summed without rounding. Example: A1 at 10.5 and B2
				// at 4.5 give "A1,B2,", "Shirt,Hat" and 15.0. Every checked order needs at least
				// one commodity, because get(0) is called on each.
				String kmiOutTradeNo = "";
				String kmiSubject = "";
				double kmiTotalFree = 0.0;
				if(indentBean.size()!=0){
					StringBuilder desc = new StringBuilder();
					StringBuilder number = new StringBuilder();
					double money = 0;
					for (IndentBean indent : indentBean) {
						desc.append(indent.getCommodityList().get(0).getName()).append(",");
						money+=indent.getRealityMoney();
						number.append(indent.getNumber()).append(",");
					}
					desc.deleteCharAt(desc.length() - 1);
					kmiOutTradeNo=number.toString();
					kmiSubject=desc.toString();
					kmiTotalFree=money;
					Bundle vb = putTitle("收银台");
				
				vb.putInt("type", 1);
				vb.putString("orderNumber", kmiOutTradeNo);
				vb.putString("kmiSubject", kmiSubject);
				vb.putDouble("money", kmiTotalFree);
				overlay(PayActivity.class, vb);
				}else{
					toast("请选择需要支付的订单！");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list whenever the fragment resumes, including after the pay
		// or detail screens close, and that reload also clears any selection.
		getData();
	}

	/**
	 * Type and Source are always sent as 1; task id 1067 sends the response to the matching case
	 * in onTaskComplete.
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", String.valueOf(1));
		urlParams.put("Source", String.valueOf(1));
		doTaskAsync(1067,
				"/order/AppApi/IndentList_1", urlParams, "正在获取数据...");
	}

	private void deleteOrder(String id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("token", BaseApp.token);
		urlParams.put("id", id);
		doTaskAsync(1070,
				"/order/AppApi/DeleteOrder", urlParams, "正在删除...");
	}

	/**
	 * Task 1042 sends the response to the cancel handling in onTaskComplete; the cancel dialog
	 * calls this with operation "3".
	 */
	private void modifyIndentState(String operation, String id, int orderType) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Operation", operation);
		urlParams.put("Id", id);
		urlParams.put("OrderType", String.valueOf(orderType));
		doTaskAsync(1042,
				"/order/AppApi/ModifyIndentState", urlParams, "正在取消...");
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1067: {
			JSONObject jsonObject = message.getJsonObject();
			if (jsonObject != null) {
				try {
					List<IndentBean> vIndentBeans = JsonUtils.readJson2List(
							jsonObject.getString("IndentList"), IndentBean.class);
					// Selection is cleared before rebinding, because the old positions and order
					// objects no longer match the new list; with nothing checked the label shows
					// "￥0.0".
					indentBean.clear();
					state.clear();
					tv_total_money.setText("￥"+getTotalMoney());
					// An empty result hides the list and the pay bar, and the pay bar is shown
					// again only for more than one order; with exactly one order this method
					// leaves it unchanged and getView hides it.
					if (vIndentBeans.size() > 0) {
						mIndentBeans = vIndentBeans;
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(vIndentBeans);
					} else {
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						dopay.setVisibility(View.GONE);
						mBaseListShopAdapter
								.setInitData(new ArrayList<IndentBean>());
					}
					if(vIndentBeans.size()>1){
						dopay.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case 1042: {
			// The order of these steps matters: the cancelled key is removed before ChangeState
			// shifts later keys, and the bean is looked up in mIndentBeans before that list
			// shrinks. Example: checked rows {0,2,3} and row 2 cancelled give {0,3} after the
			// remove, then {0,2}.
			if(DEL_ORDER_ID != -1){
				state.remove(DEL_ORDER_ID);
				ChangeState(DEL_ORDER_ID);
				indentBean.remove(mIndentBeans.get(DEL_ORDER_ID));
				tv_total_money.setText("￥"+getTotalMoney());
				mIndentBeans.remove(DEL_ORDER_ID);
				mBaseListShopAdapter.delete(DEL_ORDER_ID);
				if(mIndentBeans.size()==0){
					nodata.setVisibility(View.VISIBLE);
					pull.setVisibility(View.GONE);
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds state with only the true entries, moving keys above posotion down by one so they
	 * still match row positions after that row is deleted. A key equal to posotion would be kept,
	 * which is why the caller removes it first.
	 */
	private void ChangeState(int posotion){
		Set<Integer> keySet= state.keySet();
		HashMap<Integer, Boolean> State = new HashMap<Integer, Boolean>();
		for( Integer i : keySet){
			if(state.get(i)){
				if( i > posotion){
					State.put(i-1, state.get(i));
				}else{
					State.put(i, state.get(i));
				}
			}
		}
		state = State;
	}

	/**
	 * Text before the first "(" keeps full size, and the text from "(" to the end is drawn at 80%.
	 * Example: "￥12.5(含运费 ￥3.0)" gives b=5. The string must contain "(", because -1 would be an
	 * invalid span start.
	 */
	private SpannableStringBuilder setStyle(String str) {
		int b =str.indexOf("(");
		SpannableStringBuilder style=new SpannableStringBuilder(str);   
		style.setSpan(new RelativeSizeSpan(1.0f),0 , b, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置字体大小
	    style.setSpan(new RelativeSizeSpan(0.8f),b , str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置字体大小
		return style;
	}
	
	/**
	 * Sums the real money of the checked orders, then rounds half-up to two decimals through
	 * BigDecimal to hide double error. Example: 0.1+0.2 gives 0.30000000000000004, which becomes
	 * 0.3. An empty selection gives 0.0.
	 */
	private double getTotalMoney(){
		double money=0;
		for(int i=0;i<indentBean.size();i++){
			money=money+indentBean.get(i).getRealityMoney();
		}
		//四舍五入保留两位小数
		BigDecimal  b=new BigDecimal(money);   
		money = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return money;
	}

	/**
	 * Builds one order row: shop name, status, a nested commodity list, totals, a checkbox, and
	 * the pay and cancel buttons.
	 */
	private final class ShopAdapter implements
			BaseListAdapter.IBaseListAdapter<IndentBean> {

		@Override
		public List<IndentBean> nextPage(int start, int size) {
			return null;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				final IndentBean value) {
			// A fresh holder is filled on every call, with no tag caching, so every view lookup
			// runs for each bind.
			ViewHolder holder = new ViewHolder();
			holder.list = (PullDownListView) convertView.findViewById(R.id.list);
			holder.isloading = convertView.findViewById(R.id.list_loading);
			holder.tag = (TextView) convertView.findViewById(R.id.tag);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.shopName);
			holder.totalCount = (TextView) convertView
					.findViewById(R.id.totalCount);
			holder.realityMoney = (TextView) convertView
					.findViewById(R.id.realityMoney);
			holder.pay_way=(TextView) convertView.findViewById(R.id.pay_way);
			holder.pay=(Button) convertView.findViewById(R.id.order_pay);
			holder.cancle=(Button) convertView.findViewById(R.id.order_cancle);
			holder.order_shop=(RelativeLayout) convertView.findViewById(R.id.order_shop);
			holder.chosen=(CheckBox) convertView.findViewById(R.id.chosen);
			// Only orders with shop_type 1 get a tappable shop area leading to the shop screen.
			if (value.getShop_type() == 1) {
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
			}
			
			// Checkboxes appear only when the list has more than one order, and a box is checked
			// when its position is in state; with a single order the combined pay bar is also
			// hidden.
			if(mIndentBeans.size()>1){
				holder.chosen.setVisibility(View.VISIBLE);
				holder.chosen.setChecked(state.get(position)!=null);
			}else{
				holder.chosen.setVisibility(View.GONE);
				dopay.setVisibility(View.GONE);
			}
			
			// The listener is attached after setChecked, so restoring this row's box does not add
			// or remove value again.
			holder.chosen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						indentBean.add(value);
						tv_total_money.setText("￥"+getTotalMoney());
						// The position is recorded along with the order, so the box can be
						// restored when the row is rebuilt and shifted when an earlier row is
						// cancelled.
						state.put(position, isChecked);
					}else{
						indentBean.remove(value);
						tv_total_money.setText("￥"+getTotalMoney());
						state.remove(position);
					}
					
				}
			});
			

			holder.list.setVisibility(View.VISIBLE);
			holder.isloading.setVisibility(View.GONE);
			// Each bind creates a new child adapter tied to this order, and the sizing call runs
			// after setInitData so it works on this order's commodity rows.
			ShopChildAdapter adapter = new ShopChildAdapter(value);
			BaseListAdapter<CommodityBean> vAdapter = new BaseListAdapter<CommodityBean>(
					activity, adapter, 12, R.layout.list_indent_item,
					R.layout.list_loading);
			holder.list.setAdapter(vAdapter);

			// If the commodity data fails to load, the error is printed and the rest of the row is
			// still filled.
			try {
				vAdapter.setInitData(value.getCommodityList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppUtil.setListViewHeightBasedOnChildren(holder.list);
			
			holder.tag.setText("待付款");
			holder.shopName.setText(value.getShopName());
			holder.shopName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (value.getShop_type()==1) {
						Shop vShop=new Shop();
						vShop.id=value.getShop_id();
						Bundle vB = putTitle("店铺");
						vB.putSerializable("Shop", vShop);
						vB.putInt("Type", 1);
						overlay(ShopDetailActivity.class, vB);
						
					}
					
				}
			});
			holder.totalCount.setText(value.getTotalCount()+"");
			// The amount shown includes freight, which is also displayed in the smaller bracketed
			// part.
			holder.realityMoney.setText(setStyle("￥"+value.getRealityMoney()+"(含运费 ￥"+value.getFreight()+")"));
			holder.pay_way.setText("在线支付");
			holder.pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The subject is the commodity names joined with commas, for example
					// "Tea,Cup". The commodity list must not be empty, because deleteCharAt on an
					// empty builder throws.
					String kmiOutTradeNo = value.getNumber();
					StringBuilder sb = new StringBuilder();
					StringBuilder desc = new StringBuilder();
					// The amount paid for a single order is its real money, which includes
					// freight.
					for (CommodityBean commodity : value.getCommodityList()) {
						sb.append(commodity.getName()).append(",");
						desc.append(commodity.getSpecification()).append(",");
					}
					sb.deleteCharAt(sb.length() - 1);
					desc.deleteCharAt(desc.length() - 1);
					String kmiSubject = sb.toString();
					double kmiTotalFree = value.getRealityMoney();
					Bundle vb = putTitle("收银台");
					vb.putInt("type", 1);
					vb.putString("orderNumber", kmiOutTradeNo);
					vb.putString("kmiSubject", kmiSubject);
					vb.putDouble("money", kmiTotalFree);
					overlay(PayActivity.class, vb);
				}
			});
			
			holder.cancle.setText("取消订单");
			holder.cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A confirmed cancel stores this row's position before sending the request, so
					// the 1042 response knows which row to remove.
					final AlertDialog dialog= new AlertDialog(activity).create_2();
					dialog.setMsg("确定取消该订单？");
					dialog.setMsgSize(14);
					dialog.setOkOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DEL_ORDER_ID = position;
							modifyIndentState("3",value.getId()+"",value.getOrderType());
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});

			// A tap on the whole row opens the detail screen with the id, bean and type only; the
			// list item listener also passes ordertype, ordernumber and url.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", value.getId());
					vB.putSerializable("bean", value);
					vB.putSerializable("type", 1);
					overlay(IndentDetailActivity_1.class, vB);
				}
			});

			return convertView;
		}
		

		private final class ViewHolder {
			PullDownListView list;
			TextView pay_way;
			TextView tag;
			TextView shopName;
			TextView totalCount;
			TextView realityMoney;
			View isloading;
			Button pay,cancle;
			RelativeLayout order_shop;
			CheckBox chosen;
		}
	}

	/**
	 * Draws the commodity rows of one order and keeps that order, so a tap on any commodity opens
	 * the order's detail screen.
	 */
	private final class ShopChildAdapter implements
			BaseListAdapter.IBaseListAdapter<CommodityBean> {
		/**
		 * This field hides the fragment's indentBean, so inside this class the name means the
		 * single owned order, not the checked list.
		 */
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
			// The holder is cached in the view's tag, so the lookups run only the first time a
			// view is bound.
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
			holder.price.setText("￥"+value.getPrice());
			holder.name.setText(value.getName());
			holder.count.setText("x"+value.getCount());
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("订单详情");
					vB.putSerializable("id", indentBean.getId());
					vB.putSerializable("bean", indentBean);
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
}
