/*
 * Shows the detail of one order: the order id, the viewer's role (type) and an order type come in
 * through the launching Intent. Task 1040 then fetches the shipping address, the shop and order
 * info, and the commodity list. When the response arrives, onTaskComplete parses the three parts,
 * and setData fills the inflated content view, the state label, the action button and the
 * commodity list from them. Pressing the action button sends task 1042 with an operation code
 * derived from the same state and role. A successful 1042 reloads the detail, skipping the cache,
 * through onRefresh.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.IndentDetail;
import com.zalvitra.app.model.IndentDetailCommodity;
import com.zalvitra.app.model.ShippingAddress;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own adapter callback, click listener and refresh listener, so getView,
 * nextPage, onClick and onRefresh are all called back on this instance.
 */
@ContentView(R.layout.indent_detail_activity)
public class IndentDetailActivity_2 extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<IndentDetailCommodity>, View.OnClickListener, PullToRefreshBase.OnRefreshListener
{
	@ViewInject(R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Inner ScrollView of the pull-to-refresh wrapper, set in initView; it receives mContent as
	 * its child.
	 */
	ScrollView mScrollView;
	private int mPageIndex = 1;
	View mContent;
	ShippingAddress mShippingAddress;
	IndentDetail mIndentDetail;
	List<IndentDetailCommodity> mIndentDetailCommoditys;
	BaseListAdapter<IndentDetailCommodity> mAdapter;
	/**
	 * Order id from the Intent extra "id", defaulting to 0; it is sent as Id in both the detail
	 * and the state-change requests.
	 */
	int id;
	double total;
	int type = 1;// 1.buy 2. sell
	/**
	 * Read from the Intent extra "orderType" (default 1) and sent unchanged as OrderType in the
	 * state-change request.
	 */
	int orderType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		type	= getIntent().getIntExtra("type", 1);
		id	= getIntent().getIntExtra("id", 0);
		orderType= getIntent().getIntExtra("orderType", 1);
		// initView must run before getData so the content view is attached and the refresh
		// listener is set before any response arrives; the first load passes true for isGetCache.
		initView();
		getData(true);
	}

	private void initView(){
		mScrollView	= mPullRefreshScrollView.getRefreshableView();
		// The content layout is inflated once and added to the scroll view; setData later looks up
		// every field inside it.
		mContent	= getLayout(R.layout.indent_detail_content_1);
		mScrollView.addView(mContent);
		mPullRefreshScrollView.setOnRefreshListener(this);
	}
	
	@OnClick(R.id.state_btn)
	public void onClick(View v){
		switch (v.getId())
		{
		case R.id.state_btn:
			// setData also registers this activity as the button's click listener, so either
			// binding reaches submit.
			submit(orderType);
			break;
		}
	}
	
	/**
	 * Requests the order detail as task 1040; the result comes back through onTaskComplete or
	 * onTaskErr under that code.
	 */
	private void getData(boolean isGetCache)
	{
		// 首次展示加载中页面
		if (!mPullRefreshScrollView.isRefreshing())
			mPullRefreshScrollView.setVisibility(View.GONE);

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id+"");
		doTaskAsync(1040, "/order/AppApi/IndentDetail", urlParams, isGetCache);
	}
	
	/**
	 * Reads mIndentDetail.state, so it relies on a 1040 response having set mIndentDetail. State 1
	 * gives Operation "3" for a buyer and "2" for a seller, and state 2 gives "1" for a buyer. Any
	 * other combination sends an empty Operation. Example: a seller (type 2) viewing a state-1
	 * order sends Operation=2.
	 */
	private void submit(int orderType){
		HashMap<String, String> urlParams	= new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id+"");
		
		String vOperation	= "";
		switch(mIndentDetail.state){
		case 1:
			switch(type){
			case 1://买家
				vOperation	= "3";
				break;
			case 2://卖家
				vOperation	= "2";
				break;
			}
			break;
		case 2:
			switch(type){
			case 1://买家
				vOperation	= "1";
				break;
			case 2://卖家 -
				break;
			}
			break;
		}
		
		urlParams.put("Operation", vOperation);
		urlParams.put("OrderType", String.valueOf(orderType));
		
		doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在提交...", false);
	}
	
	/**
	 * All three of mShippingAddress, mIndentDetail and mIndentDetailCommoditys must be non-null
	 * here; onTaskComplete calls this method only after checking all three.
	 */
	private void setData(){
		TextView name		= (TextView)mContent.findViewById(R.id.name);
		TextView phone_no	= (TextView)mContent.findViewById(R.id.phone_no);
		TextView address	= (TextView)mContent.findViewById(R.id.address);
		name.setText(mShippingAddress.name);
		phone_no.setText(mShippingAddress.phone);
		address.setText(mShippingAddress.address);
		
		TextView shop_name		= (TextView)mContent.findViewById(R.id.shop_name);
		TextView time			= (TextView)mContent.findViewById(R.id.time);
		TextView number			= (TextView)mContent.findViewById(R.id.number);
		TextView state			= (TextView)mContent.findViewById(R.id.state);
		TextView realityMoney	= (TextView)mContent.findViewById(R.id.realityMoney);
		TextView payType		= (TextView)mContent.findViewById(R.id.payType);

		
		Button state_btn		= (Button)mContent.findViewById(R.id.state_btn);
		View done				= mContent.findViewById(R.id.done);
		state_btn.setOnClickListener(this);
		
		shop_name.setText(mIndentDetail.shopName);
		time.setText(DateUtil.getTimeFormat(mIndentDetail.time));
		number.setText(mIndentDetail.number);
		
		String vState		= "";
		// States 1 and 2 keep the button with role-specific text. States 3 and 4 make it
		// INVISIBLE, so it still takes its space, and state 3 also shows the done marker. Any
		// other state leaves the label empty.
		switch(mIndentDetail.state){
		case 1:
			vState	= "待发货";
			state.setTextColor(getResources().getColor(R.color.text_4));
			switch(type){
			case 1://买家
				state_btn.setText("取消订单");
				break;
			case 2://卖家
				state_btn.setText("确认配送");
				break;
			}
			break;
		case 2:
			vState	= "待确收";
			state.setTextColor(getResources().getColor(R.color.main_blue));
			state_btn.setBackgroundResource(R.drawable.btn_bg_17);
			switch(type){
			case 1://买家
				state_btn.setText("确收");
				break;
			case 2://卖家 -
				state_btn.setText("等待顾客确收");
				break;
			}
			break;
		case 3:
			vState	= "已完成";
			state_btn.setVisibility(View.INVISIBLE);
			done.setVisibility(View.VISIBLE);
			break;
		case 4:
			vState	= "已关闭";
			state_btn.setVisibility(View.INVISIBLE);
			break;
		}
		state.setText(vState);
		realityMoney.setText("￥"+mIndentDetail.realityMoney);
		
		// Text is set only for payType 1; for any other value the view keeps the text it already
		// had.
		if(mIndentDetail.payType==1){
			payType.setText("货到付款");
		}

		// A new adapter is built on each call, so a reload replaces the commodity rows instead of
		// appending to the old adapter.
		mAdapter = new BaseListAdapter<IndentDetailCommodity>(activity, this, 100000, R.layout.indent_detail_commodity_list_item, R.layout.list_loading);
		ListView vListView	= (ListView)mContent.findViewById(R.id.list);
		vListView.setOnItemClickListener(onItemClickListener);
		vListView.setAdapter(mAdapter);
		try
		{
			mAdapter.setInitData(mIndentDetailCommoditys);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The list sits inside a ScrollView, so its height is set from its children after the data
		// is bound, when the rows exist to be measured.
		AppUtil.setListViewHeightBasedOnChildren(vListView);
		
		mScrollView.invalidate();
	}

	@Override
	public void onTaskComplete(int what, BaseMessage msg)
	{
		super.onTaskComplete(what, msg);
		JSONObject vTmpJson;
		switch (what)
		{
		case 1040:
			vTmpJson = msg.getJsonObject();
			try
			{
				// The address is held in a local and committed to mShippingAddress only together
				// with setData. mIndentDetail, by contrast, is overwritten as soon as shopInfo is
				// present.
				ShippingAddress vShippingAddressTmp	= null;
				if(vTmpJson.optJSONObject("shippingAddressInfo")!=null){
					vShippingAddressTmp	= (ShippingAddress)msg.getResult("ShippingAddress", 
							vTmpJson.optJSONObject("shippingAddressInfo"));
				}
				
				if(vTmpJson.optJSONObject("shopInfo")!=null){
					mIndentDetail	= (IndentDetail)msg.getResult("IndentDetail", 
							vTmpJson.optJSONObject("shopInfo"));
				}
				
				// Starts as an empty list so the size check below works when commodityList is
				// absent.
				mIndentDetailCommoditys	= new ArrayList<IndentDetailCommodity>();
				if(vTmpJson.optJSONArray("commodityList")!=null){
					mIndentDetailCommoditys	= (List<IndentDetailCommodity>)msg.getResultList("IndentDetailCommodity", 
							vTmpJson.optJSONArray("commodityList"));
				}
				
				if (mPullRefreshScrollView.isRefreshing())
					mPullRefreshScrollView.onRefreshComplete();
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				// The view is shown either way, but it is filled only when the address, the detail
				// and at least one commodity are all present; otherwise the previous contents
				// stay.
				if (vShippingAddressTmp != null && mIndentDetail!=null && mIndentDetailCommoditys.size()>0)
				{
					try{
						mShippingAddress	= vShippingAddressTmp;
						setData();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 1042:
			toast("操作成功");
			// Reloads without the cache so the label and button reflect the new state.
			onRefresh(mPullRefreshScrollView);
			break;
		}
	}

	@Override
	public void onTaskErr(int what, BaseMessage msg)
	{
		super.onTaskErr(what, msg);
		switch (what)
		{
		// Error 1008 and a failure of 1040 are handled; a failure of 1042 leaves the view as it was.
		case 1040:
			if (mPullRefreshScrollView.isRefreshing())
				mPullRefreshScrollView.onRefreshComplete();
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			break;
		case 1008:
			// 完成刷新
			if (mPullRefreshScrollView.isRefreshing())
				mPullRefreshScrollView.onRefreshComplete();
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			mAdapter.addData(null);
			break;
		}

	}

	/**
	 * The holder is rebuilt on every call rather than read back from a view tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent, IndentDetailCommodity value)
	{
		ItemView vItemView	= new ItemView();
		vItemView.name			= (TextView)convertView.findViewById(R.id.name);
		vItemView.price			= (TextView)convertView.findViewById(R.id.price);
		vItemView.count			= (TextView)convertView.findViewById(R.id.count);
		vItemView.img			= (ImageView)convertView.findViewById(R.id.img);
		
		String specification	= "";
		// A null specification becomes "", so a commodity named Tea shows as "Tea " rather than
		// "Tea null".
		if(value.specification != null){
			specification = value.specification;
		}
		vItemView.name.setText(value.communityName + " " + specification);
		vItemView.price.setText("￥"+value.price);
		vItemView.count.setText("X"+value.count);
		// imgurl may hold several comma-separated URLs and only the first is loaded; for
		// "a.jpg,b.jpg" the row shows a.jpg.
		if(value.imgurl!=null){
			String[] url=value.imgurl.split(",");
			imageLoader.displayImage(url[0], vItemView.img, options);
		}
		return convertView;
	}

	/**
	 * No further pages are supplied; every commodity arrives at once through setInitData.
	 */
	@Override
	public List<IndentDetailCommodity> nextPage(int start, int size)
	{
		return null;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// Both pull-to-refresh and the reload after a successful 1042 land here and skip the
		// cache.
		getData(false);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener	= new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// The tapped row's id is wrapped in a Commodity with only id set, then passed with
			// source 1 to the commodity detail screen.
			IndentDetailCommodity pItemValue = (IndentDetailCommodity)((Adapter)parent.getAdapter()).getItem(position);
			Commodity commodity	= new Commodity();
			commodity.id	= pItemValue.id;
			Bundle vB = putTitle("商品详情");
			vB.putSerializable("Commodity", commodity);
			vB.putInt("source", 1);
			overlay(CommodityDetailActivity_1.class, vB);
		};
	};
	
	class ItemView{
		TextView name, price, count;
		ImageView img;
	}

}
