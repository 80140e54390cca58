/*
 * Shows an order-confirmation list for the shop indents passed in the intent, and lets the user
 * choose a shipping address, payment types and a delivery time before posting the order. onCreate
 * reads the indents, works out each indent's freight and the freight total, and requests the
 * address list as task 1029. The adapter's nextPage posts message 0, and MyHandle uses it to fill
 * the footer totals and wire the submit, payment and delivery-time views. Submitting applies the
 * payment choices, switches flash-sale prices, sends a JSON copy with trimmed specifications as
 * task 1030, then clears the cart items. The fields pays, time and mShippingAddress are set by
 * child screens and read at submit.
 */
package com.zalvitra.app.ui.sc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseHandler;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.model.Order;
import com.zalvitra.app.model.ShippingAddress;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.ui.custom.ISendTimeSettings;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.custom.SendTimeSettings;
import com.zalvitra.app.ui.indent.ChoosePayTypeActivity;
import com.zalvitra.app.ui.indent.IndentSuccessActivity;
import com.zalvitra.app.ui.me.BindPhone_1;
import com.zalvitra.app.ui.me.ShippingAddressActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 确认订单
 */
@ContentView(R.layout.add_indent_activity)
public class AddIndentActivity extends BaseActivity implements IBaseListAdapter<Indent>,OnClickListener,OnRefreshListener
{
	/**
	 * Pull-down list whose header is the address view, whose rows are indents, and whose end
	 * layout holds the totals and submit button.
	 */
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	/**
	 * Indents from the "SelectIndents" extra. They are changed in place (freight, payType, price,
	 * remarks) and later read by submit, cart removal and getMoney().
	 */
	List<Indent> mIndents;
	BaseListAdapter<Indent> mAdapter;
	/**
	 * Sent as PageIndex and never changed here, so the address request always asks for the first
	 * page of 12.
	 */
	private int mPageIndex = 1;
	
	/**
	 * Stays null until task 1029 returns an entry or the address screen returns one; submit
	 * redirects to the address screen while it is null.
	 */
	ShippingAddress mShippingAddress;
	View mShippingAddressHead;
	TextView mName;
	TextView mPhoneNo;
	TextView mAddress;
	TextView pay_txt;
	TextView send_txt;
	/**
	 * Goods amount from the "total" extra, defaulting to 0. Freight is kept separately in
	 * mTotalFreight and added only for display and RealityMoney.
	 */
	double total;
	/**
	 * Per-indent payment codes returned by ChoosePayTypeActivity (request 3), indexed in the same
	 * order as mIndents; null until that screen returns.
	 */
	String pays[];
	/**
	 * Amounts summed by getMoney() after submitting: goods_money for payType "1" indents and
	 * online_money for payType "2" indents, each including freight.
	 */
	double goods_money;
	double online_money;
	private int paytype=1;
	/**
	 * Sum of the indent freights that calculate() adds up.
	 */
	private double mTotalFreight = 0;
	
	/**
	 * Delivery-time text sent as SongDaTime. It is replaced by the "time" extra when that is
	 * non-empty, or by the SendTimeSettings picker.
	 */
	private String time="立即配送";
	TextView send_time;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mIndents = ( List<Indent> ) getIntent().getSerializableExtra( "SelectIndents" );
		if(!StringUtil.isEmpty(getIntent().getStringExtra("time"))){
			time=getIntent().getStringExtra("time");
		}
		// Runs right after mIndents is read, because mTotalFreight and each indent's freight must
		// be known before the footer and submit use them.
		calculate();
		total = getIntent().getDoubleExtra( "total", 0 );
		// Set before initView because the adapter's nextPage posts message 0, which MyHandle turns
		// into the footer setup.
		setHandler( new MyHandle( this ) );
		initView();
		// Passing true allows a cached response for the first address load.
		getShippingAddressList( true );
	}
	
	/**
	 * 计算运费，类型2的店铺商品金额不超过9元时才收运费
	 */
	private void calculate()
	{
		// For shopType 1 or 3, freight is taken from the first commodity. For shopType 2, it is
		// charged only when the goods sum is at most 9: items at 4.5×2 give 9 and take freight,
		// while 5×2 gives 10 and leaves the existing freight. An indent with a null commodity list
		// ends the whole loop, so later indents add no freight.
		if(mIndents != null)
		{
			for (Indent indent : mIndents) 
			{
				if(indent.indentCommodity != null)
				{
					if(indent.shopType == 1 || indent.shopType == 3)
						indent.freight = indent.indentCommodity.get( 0 ).freight;
					else if(indent.shopType == 2)
					{
						double salePrice = 0;
						for (IndentCommodity in : indent.indentCommodity) 
						{
							// Commodities with goods_type 3 do not count toward the 9 threshold.
							if(in.goods_type == 3) continue;
							
							// The flash-sale price counts only while isValidTime accepts its end
							// date; otherwise the normal price is used.
							if(in.orderType == 2 && isValidTime(in.saleEndTime))
							{
								salePrice += in.salePrice * in.count;
							}
							else
								salePrice += in.price * in.count;
						}
						
						if(salePrice <= 9)
							indent.freight = indent.indentCommodity.get( 0 ).freight;
					}
					// Indents of any other shopType still add whatever freight they already carry.
					mTotalFreight += indent.freight;
				}
				else
					return;
			}
		}
	}
	
	private void initView()
	{
		// The page size equals the number of indents, so a single page holds every indent;
		// add_indent_end is the end view that MyHandle later fills. This requires mIndents to be
		// non-null.
		mAdapter = new BaseListAdapter<Indent>( activity, this, mIndents.size(), R.layout.add_indent_list_item, R.layout.add_indent_end );
		mShippingAddressHead = getLayout( R.layout.add_indent_head );
		mShippingAddressHead.setBackgroundResource( R.drawable.bg_address );
		mName = ( TextView ) mShippingAddressHead.findViewById( R.id.name );
		mPhoneNo = ( TextView ) mShippingAddressHead.findViewById( R.id.phone_no );
		mAddress = ( TextView ) mShippingAddressHead.findViewById( R.id.address );
		mShippingAddressHead.findViewById( R.id.isDefault ).setVisibility( View.GONE );
		// Tapping the address header opens the address list with request code 2, which
		// onActivityResult handles.
		mShippingAddressHead.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				Bundle vB = putTitle( "收货地址" );
				vB.putInt( "Normal", 1 );
				overlay( ShippingAddressActivity.class, vB, 2 );
			}
		} );
		
		mListView.setAdapter( mAdapter );
		// The header is added only when the count is exactly 1; after the add the count is 2, so a
		// repeated call does not add a second copy.
		if ( mListView.getHeaderViewsCount() == 1 )
		{
			mListView.addHeaderView( mShippingAddressHead );
		}
		
		try
		{
			mAdapter.setInitData( mIndents );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		mListView.setonRefreshListener( this );
	}

	@OnClick(R.id.submit)
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		case R.id.submit:
			// With no address, the user is sent to the same address screen as a header tap, using
			// request 2.
			if ( mShippingAddress == null )
			{
				toast( "请添加收货地址" );
				Bundle vB = putTitle( "收货地址" );
				vB.putInt( "Normal", 1 );
				overlay( ShippingAddressActivity.class, vB, 2 );
				return;
			}
			
			// An order needs a bound phone number; the dialog either dismisses or opens the
			// phone-binding screen, and both paths stop the submit.
			UserInfo user=BaseAuth.getCustomer();
			if(StringUtil.isEmpty(user.phoneNo)){
				new CustomPayDialog(this, "提示", "需绑定手机才能购物，是否绑定？", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new  DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Bundle vB=putTitle("绑定手机");
						overlay(BindPhone_1.class, vB);
					}
				}).show();
				
				return;
			}
			/**
			 * 去提交订单
			 */
			ModifyPay();
			// Runs after ModifyPay so every indent's payType is final before it is serialized.
			submit();
			break;
		}
	}

	/**
	 * 修改支付方式
	 */
	private void ModifyPay() 
	{
		// When the chooser has returned, each indent takes pays[i] by index, which needs pays to
		// be at least as long as mIndents. Otherwise codes are normalized, e.g. "1,2" becomes "2",
		// "3" becomes "2", and "1" stays "1".
		if(pays != null && pays.length > 0){
			for (int i = 0; i < mIndents.size(); i++) {
				mIndents.get(i).payType=pays[i];
			}
		}else{
			for (int i = 0; i < mIndents.size(); i++) {
				if(mIndents.get(i).payType.length() > 1 && (mIndents.get(i).payType.contains("2") || mIndents.get(i).payType.contains("3")))
					mIndents.get(i).payType = "2";
				else
					if(mIndents.get(i).payType.length() == 1 && mIndents.get(i).payType.contains("3"))
						mIndents.get(i).payType = "2";
			}
		}
	}

	private void getShippingAddressList( boolean pIsGetCache )
	{
		// Task 1029; onTaskComplete takes the first returned address as the default.
		HashMap<String, String> vMaps = new HashMap<String, String>();
		vMaps.put( "Token", BaseApp.token );
		vMaps.put( "PageIndex", mPageIndex + "" );
		vMaps.put( "PageSize", "12" );
		doTaskAsync( 1029, "/order/AppApi/ShippingAddressList", vMaps, "正在获取收获地址", pIsGetCache );
	}
	
	private void submit()
	{
		/**
		 * 计算是不是窃购但商品，如果是就把单品的价格改了
		 */
		if(mIndents != null)
		{
			// Writes the sale price into price for active flash-sale items, so the JSON copy and
			// the server see the discounted unit price. This changes mIndents itself.
			for (Indent in : mIndents) 
			{
				List<IndentCommodity> inCs = in.indentCommodity;
				if(inCs != null)
				{
					for (IndentCommodity i : inCs) 
					{
						if(i.orderType == 2 && isValidTime(i.saleEndTime))
						{
							i.price = i.salePrice;
						}
					}
				}
			}
		}
		
		HashMap<String, String> vMaps = new HashMap<String, String>();
		vMaps.put( "Token", BaseApp.token );
		// Non-null here because onClick returns early when no address is set.
		vMaps.put( "ShippingAddressId", mShippingAddress.id + "" );
		Gson gson=new Gson();
		String shopLists =gson.toJson(toIndents());
		// The serialized indents are wrapped as {"list":[...]}.
		vMaps.put( "ShopList", "{\"list\":"+shopLists+"}");
		vMaps.put( "TotalAmount", total+"" );
		// TotalAmount is the goods total passed in the intent; RealityMoney adds the freight to it.
		vMaps.put( "Freight", mTotalFreight+"");
		// For example, total 30.5 plus freight 5 gives "35.5" after rounding with decimals2.
		vMaps.put( "RealityMoney", AppUtil.decimals2(total + mTotalFreight)+"" );//实际支付的金额
		vMaps.put( "VillageId", BaseApp.community.getId() + "" );
		vMaps.put( "CityId", BaseApp.city.getId() + "" );
		vMaps.put( "SongDaTime", time);
		// Passing false means a cached response is never used for order submission.
		doTaskAsync( 1030, "/order/AppApi/addIndent_1", vMaps, "正在提交...", false );
	}
	
	/**
	 * 转成对应的商品
	 * @return
	 */
	private List<Indent> toIndents(){
		// A JSON round trip gives a separate copy, so trimming specifications does not change the
		// mIndents shown in the list. It requires non-null commodity lists and specifications.
		Gson gson=new Gson();
		String indentTmp= gson.toJson(mIndents);
		List<Indent> indentTmps=JsonUtils.readJson2List(indentTmp, Indent.class);
		for (Indent indent :indentTmps ) {
			for (IndentCommodity indentCommodit : indent.indentCommodity) {
				// Keeps only the name of the first spec pair, e.g. "color:red;size:L" becomes
				// "color".
				String[] specificationTmp=indentCommodit.specification.split(";");
				String[] temp=specificationTmp[0].split(":");
				indentCommodit.specification=temp[0];//得到 指标1, 去掉 指标值
			}
		}
		return indentTmps;
	}

	private void setShippingAddress()
	{
		// Relies on the header views bound in initView.
		mName.setText( "收货人：" + mShippingAddress.name );
		mPhoneNo.setText( mShippingAddress.phone );
		mAddress.setText( "收货地址：" + mShippingAddress.address );
		
	}

	@Override
	public void onTaskComplete( int pTaskid, BaseMessage pMessage )
	{
		super.onTaskComplete( pTaskid, pMessage );
		
		switch ( pTaskid )
		{
		case 1029:
			JSONObject vTmpJson1 = pMessage.getJsonObject();
			try
			{
				List<ShippingAddress> vShippingAddressTmps = new ArrayList<ShippingAddress>();
				// A response without ShippingAddressList is treated as empty.
				if ( vTmpJson1.optJSONArray( "ShippingAddressList" ) != null )
				{
					vShippingAddressTmps = ( List<ShippingAddress> ) pMessage.getResultList( "ShippingAddress",
							vTmpJson1.optJSONArray( "ShippingAddressList" ) );
				}
				// Ends the pull-to-refresh state when this load came from onRefresh.
				if ( mListView.isLoading() )
				{
					mListView.onRefreshComplete();
				}
				mListView.setVisibility( View.VISIBLE );
				if ( vShippingAddressTmps.size() > 0 )
				{
					try
					{
						// The first address in the response becomes the selected one.
						mShippingAddress = vShippingAddressTmps.get( 0 );
						setShippingAddress();
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
				else
				{
					// No addresses clears the header and the selection, so submit will redirect to
					// the address screen.
					vShippingAddressTmps.clear();
					mShippingAddress = null;
					mName.setText( "" );
					mPhoneNo.setText( "" );
					mAddress.setText( "" );
					toast( "请添加收货地址" );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			break;
		case 1030:
			/**
			 * 提交订单后，要移除已经生成订单的商品
			 */
			for (Indent in : mIndents) 
			{
				// Every submitted commodity is removed from the cart, along with its shop data.
				// This runs before the response is parsed, so the removal happens even if parsing
				// fails.
				for (IndentCommodity temstr : in.indentCommodity) 
				{
					AddCartHelper.getInstance().delCount(temstr, temstr.count, in.freight, in.shopId, in.shopName, in.shopType);
				}
			}
			
			try 
			{
				List<Order> vOrders = JsonUtils.readJson2List( pMessage.getJsonObject().getString( "OrderList" ), Order.class );
				/** 判断在线支付*/
				getMoney();
				if(online_money>0){
						StringBuffer numbers=new StringBuffer();
					
						// Order numbers of orders with pay type 2 are joined with commas, e.g.
						// "A1,B2".
						for (int i = 0; i < vOrders.size(); i++) {
							if(vOrders.get(i).getPayType()==2){
								if(numbers.toString().length()>0){
									numbers.append(",");
								}
								numbers.append(vOrders.get(i).getNumber());
							}
						}
						
						// Builds a subject from every commodity name across all indents.
						StringBuilder kmiSubjectSb=new StringBuilder();
						for (Indent in : mIndents) 
						{
							for (IndentCommodity temstr : in.indentCommodity) 
							{
								kmiSubjectSb.append("" + temstr.commodityName + ",");
							}
						}
						
						kmiSubjectSb.deleteCharAt( kmiSubjectSb.length() - 1 );//删除最后一个，隔开
						String kmiSubject = kmiSubjectSb.toString();
						
						Bundle bundle=putTitle("提交订单成功");
						bundle.putString("goods_money", AppUtil.decimals2(goods_money)+"");
						bundle.putDouble("online_money", AppUtil.decimals2(online_money));
						bundle.putString("orderNumber",numbers.toString());
						bundle.putString("kmiSubject", kmiSubject);
						// The success screen gets the cash-on-delivery amount as a string and the
						// online amount as a double.
						overlay(IndentSuccessActivity.class, bundle);
				}else
					toast( "下单成功" );
				
				// Closes the screen after either branch, provided parsing did not throw.
				doFinish();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onTaskErr( int pTaskId, BaseMessage pMessage )
	{
		super.onTaskErr( pTaskId, pMessage );
		switch ( pTaskId )
		{
		// Only task id 1008 is handled: it stops the refresh state and passes null to addData.
		case 1008:
			if ( mListView.isLoading() )
			{
				mListView.onRefreshComplete();
			}
			mListView.setVisibility( View.VISIBLE );
			mAdapter.addData( null );
			break;
		}
	}
	
	
	/**
	 * 计算价格
	 * @param in
	 * @return
	 */
	private double getMoney( Indent in )
	{
		// Row total for display: salePrice×count for any orderType 2 item, with no time check,
		// plus freight. For example, 2×3.0 + 1×5.0 + freight 2 gives 13.0.
		if ( in.indentCommodity != null )
		{
			double tmp = 0;
			for ( IndentCommodity c : in.indentCommodity )
			{
				if(c.orderType == 2)
					tmp += c.salePrice * c.count;
				else
					tmp += c.price * c.count;
			}
			tmp += in.freight;
			
			return tmp;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * 计算总量
	 * @param in
	 * @return
	 */
	private int getCount( Indent in )
	{
		// Total item count for the row; a null commodity list counts as 0.
		int tmp = 0;
		if ( in.indentCommodity == null )
		{
			return 0;
		}
		else
		{
			for ( IndentCommodity c : in.indentCommodity )
			{
				tmp += c.count;
			}
			
			return tmp;
		}
	}

	@Override
	public View getView( final int position, View pConvertView, ViewGroup pParent, Indent value )
	{
		class ItemView
		{
			TextView name;
			TextView totalCount;
			TextView realityMoney;
			ListView list;
			TextView freight;
			EditText content;
			TextWatcher watcher;
		}
		// The row holder is cached in the view tag, so recycled views skip the findViewById calls.
		ItemView vItemView = ( ItemView ) pConvertView.getTag();
		if ( vItemView == null )
		{
			vItemView = new ItemView();
			vItemView.name = ( TextView ) pConvertView.findViewById( R.id.name );
			vItemView.list = ( ListView ) pConvertView.findViewById( R.id.list );
			vItemView.freight = ( TextView ) pConvertView.findViewById( R.id.freight );
			vItemView.content = (EditText ) pConvertView.findViewById( R.id.content );
			vItemView.totalCount = ( TextView ) pConvertView.findViewById( R.id.totalCount );
			vItemView.realityMoney = ( TextView ) pConvertView.findViewById( R.id.realityMoney );
			
			pConvertView.setTag( vItemView );
		}
		
		vItemView.name.setText( value.shopName );
		vItemView.totalCount.setText( getCount( value ) + "" );
		vItemView.realityMoney.setText( "￥"+AppUtil.decimals2(getMoney( value )) );
		// Detaches the watcher from an earlier bind so a recycled EditText does not keep writing
		// remarks into another indent.
		if ( vItemView.watcher != null )
		{
			vItemView.content.removeTextChangedListener( vItemView.watcher );
			vItemView.watcher = null;
		}
		if ( value.indentCommodity != null && value.indentCommodity.size() > 0 )
		{
			
			IBaseListAdapter<IndentCommodity> vCommodityAdapter = new CommodityIBaseListAdapter( value );
			// Each indent gets its own nested adapter; the 100000 page size lets one page hold all
			// of its commodities.
			BaseListAdapter<IndentCommodity> vBaseAdapter = new BaseListAdapter<IndentCommodity>( activity, vCommodityAdapter, 100000, R.layout.indent_detail_commodity_list_item, R.layout.list_loading );
			vItemView.list.setAdapter( vBaseAdapter );
			try
			{
				vBaseAdapter.setInitData( value.indentCommodity );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			// Sizes the nested ListView to its children because it sits inside another list row.
			AppUtil.setListViewHeightBasedOnChildren( vItemView.list );
			
			// The first row's remarks box requests focus.
			if(position == 0)
			{
				vItemView.content.setFocusable(true);
				vItemView.content.setFocusableInTouchMode(true);
				vItemView.content.requestFocus();
			}
			// The previous watcher is removed before a new one is added on each bind. The
			// listener writes the remarks for the position captured when it was added.
			vItemView.content.addTextChangedListener(vItemView.watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Remarks stored on the indent are sent with the order through toIndents.
					mIndents.get(position).remarks = s + "";
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// A freight of exactly 0 shows the free-shipping label.
		if ( value.freight == 0 )
		{
			vItemView.freight.setText( "免运费" );
		}
		else
		{
			vItemView.freight.setText( "运费:" + value.freight + "元" );
		}
		return pConvertView;
	}
	
	@Override
	public List<Indent> nextPage( int pCurrentSize, int pPageSize )
	{
		// Returns null as the page result and posts message 0 after 100 ms so MyHandle can fill
		// the footer.
		sendMessageDelayed( 0, 100 );
		
		return null;
	}
	
	/**
	 * 计算金额，判断是在线支付还是货到付款
	 */
	private void getMoney() {
		// Per indent, active flash-sale items use salePrice and the rest use price. The goods plus
		// freight go to goods_money for "1" and online_money for "2"; other codes are ignored. For
		// example, payType "2", goods 20 and freight 3 add 23 to online_money.
		for (Indent in : mIndents) {
			List<IndentCommodity> indentCommoditys=in.indentCommodity;
			double vTotal=0;
			for (IndentCommodity indentCommodity : indentCommoditys) {
				if(indentCommodity.orderType == 2 && isValidTime(indentCommodity.saleEndTime))
					vTotal += indentCommodity.salePrice * indentCommodity.count;
				else
					vTotal += indentCommodity.price * indentCommodity.count;
			}
			// 1货到付款2在线支付
			if(in.payType.equals("1")){
				goods_money=goods_money+vTotal;
				goods_money=goods_money+in.freight;
			}else if(in.payType.equals("2")){
				online_money=online_money+vTotal;
				online_money=online_money+in.freight;
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// A pull-down refresh reloads addresses without the cache.
		getShippingAddressList( false );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Request 1 reloads the address list.
		if ( requestCode == 1 && resultCode == RESULT_OK )
		{
			getShippingAddressList( false );
		}
		else if ( requestCode == 2 && resultCode == RESULT_OK )
		{
			// Request 2 uses the returned address; when no data comes back, the list is reloaded
			// instead.
			if ( data != null )
			{
				mShippingAddress = ( ShippingAddress ) data.getSerializableExtra( "ShippingAddress" );
				setShippingAddress();
			}
			else
			{
				getShippingAddressList( false );
			}
		}else if ( requestCode == 3 && resultCode == RESULT_OK )
		{
			if ( data != null )
			{
				// Request 3 stores the codes used by ModifyPay and by the next chooser launch. The
				// label puts online first, e.g. ["1","2"] gives "在线支付+货到付款". It relies on pay_txt
				// already being bound by MyHandle.
				pays=data.getStringArrayExtra("pays");
				boolean pay2_ybye=false;	//在线支付
				boolean pay1_coe=false;//货到付款
				StringBuffer pays_str=new StringBuffer();
				for (int i = 0; i < pays.length; i++) {
					if(pays[i].equals("2")){//在线支付
						pay2_ybye=true;
					}
					if(pays[i].equals("1")){//货到付款
						pay1_coe=true;
					}
				}
				if(pay2_ybye){
					pays_str.append("在线支付");
				}
				if(pay1_coe){
					if(pays_str.toString().length()>0){
						pays_str.append("+");
					}
					pays_str.append("货到付款");
				}
				pay_txt.setText(pays_str.toString());
			}
		}
	}

	/**
	 * 生成随机数
	 * @return
	 */
	public static String getRandom()
	{
		// Builds a six-character string one digit at a time.
		Random rd = new Random(); // 创建一个Random类对象

		String n = "";
		do
		{
			// Adding 48 shifts the remainder to a digit character code.
			int getNum = Math.abs( rd.nextInt() ) % 10 + 48; // 产生数字0-9的随机数
			char num1 = ( char ) getNum;
			String dn = Character.toString( num1 );
			n += dn;
		}
		while ( n.length() < 6 ); // 6位数字结束循环

		
		return n;
	}
	
	/**
	 * 判断此秒杀商品是否在秒杀时间内
	 * @param endTime	秒杀结束时间
	 * @return
	 */
	private boolean isValidTime(String endTime)
	{
		// Returns false for null, empty, "null" or unparsable dates. Otherwise it returns true
		// while the current time is before the parsed date plus the fixed 84960000 ms offset.
		boolean result = false;
		if(endTime != null && !endTime.equals("") && !endTime.equals("null"))
		{
			// The date is parsed with day precision only, so the end is midnight of that date
			// before the offset is added.
			SimpleDateFormat s = new SimpleDateFormat( "yyyy-MM-dd" );
			try
			{
				long nowTime = DateUtil.getCurrentTime();
				long endTimeInt = s.parse( endTime ).getTime();
				
				if(nowTime - endTimeInt - 84960000L  < 0)
					result = true;
			}
			catch ( ParseException e )
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Handles message 0 from nextPage by wiring the footer views inside the list.
	 */
	class MyHandle extends BaseHandler{

		public MyHandle(BaseActivity ui) {
			super(ui);
		}
		
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			if ( msg.what == 0 )
			{
				// The footer may not be attached yet; everything below runs only once the total
				// view is found.
				TextView vTotalTv = ( TextView ) mListView.findViewById( R.id.total );
				if ( vTotalTv != null )
				{
					// For example, total 30 plus freight 5 shows "￥35.0".
					vTotalTv.setText( "￥" + ( total + mTotalFreight ) );
					TextView vTotalTv2 = ( TextView ) mListView.findViewById( R.id.total_2 );
					vTotalTv2.setText( "￥" + ( total + mTotalFreight ) );
					TextView freightTips = ( TextView ) mListView.findViewById( R.id.freight_tips );
					freightTips.setText( "(运费" + mTotalFreight + "元) ");
					Button vSubmit = ( Button ) mListView.findViewById( R.id.submit );
					vSubmit.setOnClickListener( AddIndentActivity.this );
					pay_txt=(TextView) mListView.findViewById(R.id.pay_txt);
					send_txt=(TextView) mListView.findViewById(R.id.send_txt);
					send_txt.setText(time);
					send_time =(TextView)mListView.findViewById(R.id.send_time);
					send_time.setText("预计送达："+DateUtil.getTimeFormat4(System.currentTimeMillis()+60*60*1000));//+60分钟
					send_time.setVisibility(View.GONE);
					StringBuffer sb = new StringBuffer();
					// shopType 2 indents take the app-wide payType, and empty codes default to
					// "1". The label lists each method once: codes containing "2" or "3" count as
					// online, otherwise codes containing "1" count as cash on delivery.
					for(int i=0;i<mIndents.size();i++){
						if(mIndents.get(i).shopType == 2)
							mIndents.get(i).payType = BaseApp.payType;
						
						if(StringUtil.isEmpty(mIndents.get(i).payType)){//默认是货到付款
							mIndents.get(i).payType="1";
						}
						
						if(mIndents.get(i).payType.contains("2") || mIndents.get(i).payType.contains("3")){
							if(!sb.toString().contains("在线支付")){
								if(sb.toString().length()>0)
								sb.append("+");
								sb.append("在线支付");
							}
						}
						else if(mIndents.get(i).payType.contains("1")){
							if(!sb.toString().contains("货到付款")){
								if(sb.toString().length()>0)
								sb.append("+");
								sb.append("货到付款");
							}
						}
					}
					pay_txt.setText(sb.toString());
					/**
					 * 选择支付方式
					 */
					mListView.findViewById(R.id.paytype).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle=putTitle("选择支付方式");
							bundle.putSerializable( "SelectIndents", ( Serializable ) mIndents );
							bundle.putStringArray("pays", pays);
							overlay( ChoosePayTypeActivity.class, bundle, 3 );
						}
					});
					/**
					 * 选择配送时间 
					 */
					if(StringUtil.isEmpty(getIntent().getStringExtra("time"))){
						mListView.findViewById(R.id.sendTime).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new SendTimeSettings(activity,new ISendTimeSettings() {
									
									@Override
									public void sendTime(String t) {
										// Updates both the label and the time that submit sends.
										send_txt.setText(t);
										time=t;
									}
								}).show();
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Binds the commodity rows of one indent. nextPage returns null, so no further pages are
	 * loaded.
	 */
	class CommodityIBaseListAdapter implements IBaseListAdapter<IndentCommodity>
	{
		Indent mIndent;
		
		public CommodityIBaseListAdapter( Indent pIndent )
		{
			mIndent = pIndent;
		}

		@Override
		public List<IndentCommodity> nextPage( int pCurrentSize, int pPageSize )
		{
			return null;
		}

		@Override
		public View getView( int position, View pConvertView, ViewGroup pParent, IndentCommodity value )
		{
			class ItemView
			{
				TextView name;
				TextView price;
				TextView count;
				ImageView img;
				TextView saleTag;
			}
			// A new holder is made on every bind; nothing is cached in the tag.
			ItemView vItemView = new ItemView();
			vItemView.name = (TextView) pConvertView.findViewById( R.id.name );
			vItemView.price = (TextView) pConvertView.findViewById( R.id.price );
			vItemView.count = (TextView) pConvertView.findViewById( R.id.count );
			vItemView.img = (ImageView) pConvertView.findViewById( R.id.img );
			vItemView.saleTag = (TextView) pConvertView.findViewById( R.id.saleTag );

			// The flash-sale tag is shown only while the sale is active; goods_type 3 items get
			// the other tag.
			if(value.orderType == 2) //判断是否为秒杀商品
			{
				if(isValidTime(value.saleEndTime))//判断时间是否合法
				{
					vItemView.saleTag.setVisibility(View.VISIBLE);
					vItemView.saleTag.setText("抢购");
				}
			}
			else if(value.goods_type == 3) //代购
			{
				vItemView.saleTag.setVisibility(View.VISIBLE);
				vItemView.saleTag.setText("代购");
			}
			
			String specification="";
			// Shows only the first comma-separated part, and only when there are at least two
			// parts: "a,b" shows "a", while "a" shows nothing.
			if(value.specification!=null){
				if(value.specification.contains(",")){
					String[] string=value.specification.split(",");
					if(string.length>1){
						specification = string[0];
					}
				}
			}
			
			vItemView.name.setText(value.commodityName+" "+specification);
			
			// The price uses the same active-sale check as the freight and submit code.
			if(value.orderType == 2 && isValidTime(value.saleEndTime))
				vItemView.price.setText("￥"+value.salePrice);
			else
				vItemView.price.setText("￥"+value.price);
			
			vItemView.count.setText("×"+value.count);
			
			
			// The image loads only when a URL is present.
			if ( value.imgurl != null )
			{
				imageLoader.displayImage( value.imgurl, vItemView.img, options );
			}
			
			return pConvertView;
		}
	}
}
