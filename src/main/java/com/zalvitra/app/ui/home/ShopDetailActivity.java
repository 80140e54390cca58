/*
 * Shows one shop's detail page as a pull-to-refresh list whose header holds the shop's images,
 * counts, service icons and a category strip above a commodity grid. onCreate copies the Shop
 * passed in the intent into mShopDetail so the title shows at once, then getData issues task 1025.
 * onTaskComplete parses the reply, groups commodities under their categories and calls setShop,
 * which fills the header and ends with setClassify. The praise and collect checkboxes change their
 * counts before the server answers and send tasks 1012 and 1013; onTaskErr flips a box back
 * without firing its listener again. The "Type" and "type" intent extras change the request
 * parameters and which header sections appear.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.PhoneNo;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.adapter.UsedImageAdapter;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.CallDialog;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own list-adapter callback, refresh listener and click listener, so paging,
 * pull-to-refresh and the header buttons all route back into this activity.
 */
@ContentView(R.layout.shop_detail_activity)
public class ShopDetailActivity extends BaseActivity implements BaseListAdapter.IBaseListAdapter<Shop>, PullDownListView.OnRefreshListener , View.OnClickListener {
	@ViewInject(R.id.top_bar_title)
	private TextView mTitleTv;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.top_bar_call)
	private ImageButton call;
	BaseListAdapter<Shop> mAdapter;
	/**
	 * A value of 1 means the first page: getData hides the list only then, and onTaskComplete
	 * reads shop data only then.
	 */
	private int mPageIndex = 1;
	/**
	 * Given a 5dp left margin in initView.
	 */
	private LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private android.widget.RadioGroup.LayoutParams lpLine=new android.widget.RadioGroup.LayoutParams(1, RadioGroup.LayoutParams.MATCH_PARENT);
	private RadioGroup.LayoutParams lpRg;
	/**
	 * Starts empty so initView can read the name before any reply arrives; a first-page reply
	 * replaces the whole object.
	 */
	private ShopDetail mShopDetail=new ShopDetail();
	private CommodityAdapter mCommodityAdapter; 
	private GridView mCommodityList;
	private RadioGroup mClassifyRG;
	/**
	 * The grid reads this field on every call, so the category listener swaps in a new list rather
	 * than copying items into it.
	 */
	private List<Commodity>  mCommoditys=new ArrayList<Commodity>();
	private CheckBox mPraiseCount,mCollectCount  ;
	private TextView  mAddress,alipay,wx,good,fuwu,songhuo
	,mShopHours,mDescribe,scope,name_auth,shop_auth;
	private Button share;
	private View scope_lv,sv;
	LinearLayout mListHeadViewLayout;
	/**
	 * When logged in, sends a collect request with source 3 and operation 1 or 0 and shifts the
	 * shown count by one at once, e.g. "12" becomes "13" on check. When logged out, it restores
	 * the previous check state and opens login with request code 1, which onActivityResult answers
	 * with a refresh.
	 */
	CompoundButton.OnCheckedChangeListener mCollectOnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(BaseAuth.isLogin()){
				if(isChecked){
					//收藏
					collect(3, mShopDetail.id, 1);
					// The count text comes from collectCount in setShop; non-numeric text would
					// make parseInt throw here.
					int count=Integer.parseInt(getText(buttonView))+1;
					buttonView.setText(count+"");
					mShopDetail.isCollect=1;
					mShopDetail.collectCount=count;
				}else{
					collect(3, mShopDetail.id, 0);
					int count=Integer.parseInt(getText(buttonView))-1;
					buttonView.setText(count+"");
					mShopDetail.isCollect=0;
					mShopDetail.collectCount=count;
				}
			}else{
				buttonView.setChecked(!isChecked);
				overlay(LoginActivity_1.class,1);
			}
			
			// Stays unfocusable until task 1013 completes or fails; both paths make it focusable
			// again.
			mCollectCount.setFocusable(false);
		}
	};
	/**
	 * Mirrors the collect listener but sends praise with string parameters as task 1012; logging
	 * in from here also returns with request code 1.
	 */
	CompoundButton.OnCheckedChangeListener mPraiseOnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(BaseAuth.isLogin()){
				if(isChecked){
					//赞
					praise("3", mShopDetail.id, "1");
					int count=Integer.parseInt(getText(buttonView))+1;
					buttonView.setText(count+"");
					mShopDetail.isPraise=1;
					mShopDetail.praiseCount=count;
				}else{
					praise("3", mShopDetail.id, "0");
					int count=Integer.parseInt(getText(buttonView))-1;
					buttonView.setText(count+"");
					mShopDetail.isPraise=0;
					mShopDetail.praiseCount=count;
				}
			}else{
				buttonView.setChecked(!isChecked);
				overlay(LoginActivity_1.class,1);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If copying fails, the error is printed and mShopDetail keeps its default field values.
		Shop vShop=(Shop)getIntent().getSerializableExtra("Shop");
		try {
			AppUtil.copyProperties(vShop, mShopDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView has to run before getData, which reads the list view's loading state.
		initView();
		mPageIndex=1;
		// The first load passes true to allow a cached reply; refreshes and later pages pass
		// false.
		getData(true);
	}
	
	private void initView(){
		mTitleTv.setText(mShopDetail.name);
		mAdapter=new BaseListAdapter<Shop>(activity,this, 12, R.layout.neighbor_shop_list_item, R.layout.list_loading);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		// The header is inflated once, and every header view below is looked up inside it.
		mListHeadViewLayout=(LinearLayout)getLayout(R.layout.shop_detail_head);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
		lp.setMargins(AppUtil.dip2px(this, 5), 0, 0, 0);
		
		mPraiseCount=(CheckBox)mListHeadViewLayout.findViewById(R.id.praise_count);
		mCollectCount=(CheckBox)mListHeadViewLayout.findViewById(R.id.collect_count);
		mDescribe=(TextView)mListHeadViewLayout.findViewById(R.id.describe);
		scope=(TextView)mListHeadViewLayout.findViewById(R.id.scope);
		scope_lv=mListHeadViewLayout.findViewById(R.id.scope_lv);
		mAddress=(TextView)mListHeadViewLayout.findViewById(R.id.address);
		
		name_auth=(TextView)mListHeadViewLayout.findViewById(R.id.name_auth);
		shop_auth=(TextView)mListHeadViewLayout.findViewById(R.id.shop_auth);
		alipay=(TextView)mListHeadViewLayout.findViewById(R.id.alipay);
		wx=(TextView)mListHeadViewLayout.findViewById(R.id.wx);
		good=(TextView)mListHeadViewLayout.findViewById(R.id.good);
		fuwu=(TextView)mListHeadViewLayout.findViewById(R.id.fuwu);
		songhuo=(TextView)mListHeadViewLayout.findViewById(R.id.songhuo);
		share=(Button)mListHeadViewLayout.findViewById(R.id.share);
		sv=mListHeadViewLayout.findViewById(R.id.sv);
		// Opens the map screen with the shop's latitude and longitude passed as strings.
		mAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toast("定位");
				Bundle b=putTitle("定位");
				b.putString("Latitude", mShopDetail.latitude+"");
				b.putString("Longitude", mShopDetail.longitude+"");
				overlay(MapLocation.class,b);
			}
		});
		mShopHours=(TextView)mListHeadViewLayout.findViewById(R.id.shop_hours);
		mClassifyRG=(RadioGroup)mListHeadViewLayout.findViewById(R.id.classify_list);
		mCommodityList=(GridView)mListHeadViewLayout.findViewById(R.id.commodity_list);
		mCommodityAdapter=new CommodityAdapter();
		mCommodityList.setAdapter(mCommodityAdapter);
		
		
		
		share=(Button)mListHeadViewLayout.findViewById(R.id.share);
		share.setOnClickListener(this);

		// The position indexes mCommoditys, the list the grid currently shows, so it follows the
		// checked category.
		mCommodityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Commodity vCommodity=mCommoditys.get(position);
				Bundle vB=putTitle("商品详情");
				vB.putSerializable("Commodity", vCommodity);
				vB.putInt("source", 1);
				overlay(CommodityDetailActivity_1.class, vB);
			}
		});
	}
	/**
	 * Builds at most two entries, phone first and then telNumber, skipping null or empty strings;
	 * each carries the shop id as a string and source 2. For example, a set phone and an empty
	 * telNumber give one entry.
	 */
	private List<PhoneNo> shopPhoneNos(){
		List<PhoneNo> phones = new ArrayList<PhoneNo>();
		if(this.mShopDetail.phone!=null&&!"".equals(this.mShopDetail.phone)){
			PhoneNo p = new PhoneNo();
			p.phone=this.mShopDetail.phone;
			p.shopid=this.mShopDetail.id+"";
			p.source=2;
			phones.add(p);
		}
		if(this.mShopDetail.telNumber!=null&&!"".equals(this.mShopDetail.telNumber)){
			PhoneNo p = new PhoneNo();
			p.phone=this.mShopDetail.telNumber;
			p.shopid=this.mShopDetail.id+"";
			p.source=2;
			phones.add(p);
		}
		return phones;
	}
	@Override
	@OnClick({R.id.top_bar_call,R.id.share})
	public void onClick(View view){
		switch (view.getId()){
			case R.id.share:					//分享
				// Shares the shop's name, description and share URL with a fixed logo image.
				if (mShopDetail != null)
					share(mShopDetail.name,mShopDetail.describe, mShopDetail.shareUrl,
							"http://203.0.113.10/images/logo.png",null);
				break;
			case R.id.top_bar_call:  //拨打电话
				// A new dialog is built on each tap.
				final CallDialog vCallDialog=new CallDialog(this);
				vCallDialog.create_2();
				// The dialog opens when either number is non-null. If both are empty strings,
				// shopPhoneNos still returns an empty list.
				if(mShopDetail.phone!=null||mShopDetail.telNumber!=null){
					vCallDialog.setPhoneNos(shopPhoneNos());
					vCallDialog.show();
				}
				break;
		}
	}
	/**
	 * Sends the shop-detail request. On page 1 the list is hidden unless a pull-to-refresh is
	 * running, so the first load shows nothing until onTaskComplete makes it visible.
	 */
	private void getData(boolean isGetCache){

		if(mPageIndex==1&&!mListView.isLoading()){
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams=new HashMap<String, String>();
		urlParams.put("ShopId", mShopDetail.id+"");
		urlParams.put("Token", BaseApp.token);
		// "Type" and "type" are two separate extras; ShopType is sent only when the lowercase one
		// is above zero.
		urlParams.put("Type", getIntent().getIntExtra("Type", 0)+"");
		if(getIntent().getIntExtra("type", 0) > 0)
			urlParams.put("ShopType", getIntent().getIntExtra("type", 0)+"");
		// Task id 1025 routes the reply to the matching case in onTaskComplete.
		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams,isGetCache);
	}
	/**
	 * Sends source, id and operation as strings; the reply arrives under task 1012.
	 */
	private void praise(String pSource,int pId,String operation){
		HashMap<String, String> urlParams=new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Id", pId+"");
		urlParams.put("operation", operation);
		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams,false);
	}
	/**
	 * Like praise, but takes ints and converts them; the reply arrives under task 1013.
	 */
	private void collect(int pSource,int pId,int operation){
		HashMap<String, String> urlParams=new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource+"");
		urlParams.put("Id", pId+"");
		urlParams.put("operation", operation+"");
		doTaskAsync(1013, "/collect/AppApi/Collect", urlParams,false);
	}
	/**
	 * Copies mShopDetail into the header, so it has to run after a reply replaces that object.
	 * Each checkbox listener is detached while its state is set, so restoring server state sends
	 * no praise or collect request.
	 */
	private void setShop(){
		// imgUrls is comma-separated; for example "a.jpg,b.jpg" gives two pages with auto-scroll.
		if(mShopDetail.imgUrls!=null&&mShopDetail.imgUrls.length()>0){
			String[] vImgs=mShopDetail.imgUrls.split(",");
			imgResult(vImgs);
		}
		
		mTitleTv.setText(mShopDetail.name);
		mAddress.setText(mShopDetail.address);
		mCollectCount.setText(mShopDetail.collectCount+"");
		mDescribe.setText(mShopDetail.describe);
		// The scope row is made visible only when the Type extra is 2; nothing here hides it
		// again.
		if(getIntent().getIntExtra("Type", 0)==2 ){
			scope_lv.setVisibility(View.VISIBLE);
			scope.setText(mShopDetail.scope);
		}
		mPraiseCount.setText(mShopDetail.praiseCount+"");
		mShopHours.setText(mShopDetail.shopHours);
		// The call button is enabled only when AppUtil.isShopHours accepts the hours string.
		call.setEnabled(
				AppUtil.isShopHours(mShopDetail.shopHours)
		);
		mPraiseCount.setOnCheckedChangeListener(null);
		if(mShopDetail.isPraise==1){
			mPraiseCount.setChecked(true);
		}else{
			mPraiseCount.setChecked(false);
		}
		mPraiseCount.setOnCheckedChangeListener(mPraiseOnCheckedChangeListener);

		mCollectCount.setOnCheckedChangeListener(null);
		if(mShopDetail.isCollect==1){
			mCollectCount.setChecked(true);
		}else{
			mCollectCount.setChecked(false);
		}
		//配送 、支付 图标
		good.setBackground(getResources().getDrawable(R.drawable.huodaofukuan02));
		// Every payment icon starts in its 02 drawable, and the loop below switches to 01 only the
		// codes found in payType.
		alipay.setBackground(getResources().getDrawable(R.drawable.zhifubaozhifu02));
		wx.setBackground(getResources().getDrawable(R.drawable.weixinzhifu02));
		// payType holds comma-separated codes, and the literal "null" is treated as absent. For
		// example, "1,3" switches good and wx to their 01 drawables while alipay keeps 02. Unknown
		// codes are ignored; a non-numeric code throws.
		if(mShopDetail.payType != null && !mShopDetail.payType.equals("") && !mShopDetail.payType.equals("null")){
			String[] pay = mShopDetail.payType.split(",");
			for (int i = 0; i < pay.length; i++) {
				int pay_way = Integer.parseInt(pay[i]);
				switch (pay_way) {
				//货到付款
				case 1:
					good.setBackground(getResources().getDrawable(R.drawable.huodaofukuan01));
					break;
				//支付宝
				case 2:
					alipay.setBackground(getResources().getDrawable(R.drawable.zhifubaozhifu01));
					break;
				//微信
				case 3:
					wx.setBackground(getResources().getDrawable(R.drawable.weixinzhifu01));
					break;
				}
			}
		}
		//店铺认证
		if(mShopDetail.isAuth == 1){
			shop_auth.setBackground(getResources().getDrawable(R.drawable.new_dianpurenzhegn));
		}else{
			shop_auth.setBackground(getResources().getDrawable(R.drawable.new_dianpurenzhegn02));
		}
		//上门服务
		if(mShopDetail.isVisit == 1){
			fuwu.setBackground(getResources().getDrawable(R.drawable.fuwushangmen01));
		}else{
			fuwu.setBackground(getResources().getDrawable(R.drawable.fuwushangmen02));
		}
		//实名认证
		if(mShopDetail.isRealNameAuth == 1){
			name_auth.setBackground(getResources().getDrawable(R.drawable.new_shimingrenzheng));
		}else{
			name_auth.setBackground(getResources().getDrawable(R.drawable.new_shimingrenzheng02));
		}
		//送货上门
		if(mShopDetail.isSend == 1){
			songhuo.setBackground(getResources().getDrawable(R.drawable.songhuoshangmen01));
		}else{
			songhuo.setBackground(getResources().getDrawable(R.drawable.songhuoshangmen02));
		}
		
		// The collect listener is attached again only after its state is set; the category strip
		// is built last.
		mCollectCount.setOnCheckedChangeListener(mCollectOnCheckedChangeListener);
		setClassify();
	}
	/**
	 * Rebuilds the category buttons from mShopDetail.classifyList on every call. check(-1) clears
	 * any old selection before the new listener is attached.
	 */
	private void setClassify(){
		mClassifyRG.removeAllViews();
		mClassifyRG.check(-1);
		// Swaps the grid's list for the one tagged on the checked button; a null tag keeps the
		// previous list.
		mClassifyRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View vChild=group.findViewById(checkedId);
				if(vChild!=null){
					mCommoditys=(List<Commodity>)vChild.getTag();
					if(mCommoditys!=null){
						mCommodityAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// A null category list hides both the strip and the grid.
		List<Classify> vClssifys=mShopDetail.classifyList;
		//判断类目是否 展示
		if(vClssifys!=null){
			sv.setVisibility(View.VISIBLE);
			mCommodityList.setVisibility(View.VISIBLE);
			lpRg = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT , RadioGroup.LayoutParams.MATCH_PARENT) ;
			for (int i=0;i<vClssifys.size();i++) {
				Classify classify=vClssifys.get(i);
				//判断 商品分类 商品是否展示
				if(classify.commodityList!=null&&getIntent().getIntExtra("Type", 0)==1||getIntent().getIntExtra("Type", 0)==2){
					RadioButton vRb=(RadioButton)getLayout(R.layout.shop_category_button);
					vRb.setText(classify.name);
					// The button id is the category index, so the checkedId the listener receives
					// equals that index.
					vRb.setId(i);
					vRb.setTag(classify.commodityList);
					mClassifyRG.addView(vRb,lpRg);
					// Checking the first category, when it has commodities, fires the listener and
					// fills the grid.
					if(i==0&&classify.commodityList!=null){
						vRb.setChecked(true);
					}
				}
			}
		}else{
			sv.setVisibility(View.GONE);
			mCommodityList.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns early on null or empty input. The side buffer is capped at 6, e.g. 10 URLs give 6
	 * and 4 give 4. Only more than one image starts auto-flow; a single image hides the indicator.
	 */
	public void imgResult(String[] pImgUrls) {
		if(pImgUrls==null||pImgUrls.length==0)return;
		mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
		ViewFlow viewFlow=(ViewFlow)mListHeadViewLayout.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new UsedImageAdapter(this,getIntent().getIntExtra("Type", -1),viewFlow,pImgUrls));
		viewFlow.setmSideBuffer(pImgUrls.length<=6?pImgUrls.length:6);
		CircleFlowIndicator indic=(CircleFlowIndicator)mListHeadViewLayout.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(3000);
 
		if(pImgUrls.length>1)viewFlow.startAutoFlowTimer();else{
			indic.setVisibility(View.GONE);
		}
		viewFlow.setParentView(mListView);
		
	}
	
	/**
	 * Reads mCommoditys on every call, so replacing that field and calling notifyDataSetChanged
	 * redraws the grid.
	 */
	public class CommodityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Guards against a null list, which the category listener can otherwise leave in the
			// field.
			return mCommoditys!=null?mCommoditys.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mCommoditys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated when there is no recycled view or the recycled one has no
			// holder tag.
			if(convertView==null||convertView.getTag()==null){
				convertView=getLayoutInflater().inflate(R.layout.shop_commodity_item, parent,false);
				holder=new ViewHolder();
				holder.img=(ImageView)convertView.findViewById(R.id.img);
				holder.sc=(Button)convertView.findViewById(R.id.sc);
				holder.name=(TextView)convertView.findViewById(R.id.name);
				holder.price=(TextView)convertView.findViewById(R.id.price);
				holder.originalPrice=(TextView)convertView.findViewById(R.id.originalPrice);
				holder.saleNumber=(TextView)convertView.findViewById(R.id.saleNumber);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Keeping the button unfocusable lets taps on the rest of the cell still reach the
			// grid's item click listener.
			holder.sc.setFocusable(false);
			final Commodity vCommodity=mCommoditys.get(position);
			// specification is colon-separated. When it has more than four fields, the fourth
			// becomes goodsCount, e.g. "a:b:c:7:d" gives 7.
			if(!StringUtil.isEmpty(vCommodity.specification)){
				String spec[] = vCommodity.specification.split(":");
				if(spec.length>4){
					vCommodity.goodsCount = Integer.parseInt(spec[3]);
				}
			}
			// Shop-level payment type, id, freight and shop type are copied onto each commodity so
			// the cart dialog has them.
			vCommodity.payType = mShopDetail.payType;
			vCommodity.shopId = mShopDetail.getId();
			vCommodity.freight = mShopDetail.freight;
			vCommodity.shopType = mShopDetail.shop_type;
			holder.name.setText(vCommodity.name);
			holder.price.setText("￥"+vCommodity.price);
			holder.originalPrice.setText("￥"+vCommodity.originalPrice);
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); 
			holder.saleNumber.setText(vCommodity.saleNumber+"人");
			// The sale count is filled in but kept hidden.
			holder.saleNumber.setVisibility(View.GONE);
			imageLoader.displayImage(vCommodity.imgurl, holder.img, options);
			
			// When logged in, compares the cart count from AddCartHelper with goodsCount: at or
			// above it shows an out-of-stock toast, otherwise it opens the add-to-cart dialog.
			// Login opened from here has no request code, so returning from it does not refresh.
			holder.sc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(BaseAuth.isLogin()){
						int curNum = AddCartHelper.getInstance().getCommodityCount1(vCommodity);
						if(curNum >= vCommodity.goodsCount){
							Toast.makeText(ShopDetailActivity.this, "库存不足！", Toast.LENGTH_SHORT).show();
						}else{
							new AddCartDailog(ShopDetailActivity.this, vCommodity, 1).show();
						}
					}else{
						overlay(LoginActivity_1.class);
					}
				}
			});
			
			/*
			 * 商品是否已售罄
			 */
			String[] specif = vCommodity.specification!=null?vCommodity.specification.split(":"):new String[0];
			// A fourth field of "0" marks the item sold out, e.g. "a:b:c:0" shows the sold-out
			// background and makes the button unclickable.
			if(specif.length>3 && specif[3].equals("0")){
				holder.sc.setText("已售罄");
				holder.sc.setBackgroundResource(R.drawable.yishouqin);
				holder.sc.setClickable(false);
			}else{
				// Reset here because recycled rows may still carry the sold-out look.
				holder.sc.setText("");
				holder.sc.setBackgroundResource(R.drawable.sc_btn_bg);
				holder.sc.setClickable(true);
			}
			return convertView;
		}
		/**
		 * Caches a row's views so recycled rows skip the findViewById calls.
		 */
		private class ViewHolder{
			ImageView img;
			Button sc;
			TextView name;
			TextView price;
			TextView originalPrice;
			TextView saleNumber;
		}
	 
	}
	
	/**
	 * Praise and collect replies call invalid on the shop-detail task id; the collect reply also
	 * shows the server message.
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1012:
				invalid(1025);
			break;
			case 1013:
				toast(message.getMessage());
				invalid(1025);
				// Allows focus again, after collect made the box unfocusable.
				mCollectCount.setFocusable(true);
				break;
			case 1025:{
				JSONObject vTmpJson=message.getJsonObject();
				ShopDetail vShopTmp=null;
				try {
					//处理店铺信息
					if(vTmpJson.optJSONObject("Shop")!=null){
						vShopTmp=(ShopDetail)message.getResult("ShopDetail", vTmpJson.optJSONObject("Shop"));
					}
					// Replies for later pages change nothing here.
					if(mPageIndex==1){
						if(mListView.isLoading()){
							mListView.onRefreshComplete();
						}
						mListView.setVisibility(View.VISIBLE);
						if(vShopTmp!=null){
							// The intent copy is dropped, and the parsed object becomes the page's
							// state.
							mShopDetail=vShopTmp;
							if(vTmpJson.optJSONArray("ClassifyList")!=null){
								List<Classify> vClassifyTmps=(List<Classify>)message.getResultList("Classify", vTmpJson.optJSONArray("ClassifyList"));
								if(vClassifyTmps!=null&&vClassifyTmps.size()>0){
									List<Commodity> vCommodityTmps2;
									if(vTmpJson.optJSONArray("CommodityList")!=null){
										List<Commodity> vCommodityTmps=(List<Commodity>)message.getResultList("Commodity", vTmpJson.optJSONArray("CommodityList"));
										if(vCommodityTmps!=null&&vCommodityTmps.size()>0){
											//对类目和商品处理
											for (Classify vClassify :vClassifyTmps) {
												vCommodityTmps2 =new ArrayList<Commodity>();
												for (Commodity vCommodity :vCommodityTmps) {
													if(("," + vCommodity.classId + ",").contains("," + vClassify.id + ",")){
														vCommodity.shopName=vShopTmp.name;
														vCommodityTmps2.add(vCommodity);
													}
												}
												vClassify.commodityList=vCommodityTmps2;
												vClassifyTmps.removeAll(vCommodityTmps2);
											}
										}
									}
									// Set only when the reply has a non-empty ClassifyList;
									// otherwise the parsed shop keeps its own value.
									mShopDetail.classifyList=vClassifyTmps;
								}
							}
							setShop();
						}else{
							toast("没有数据");
						}
				      }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
			 
	}
	}
	/**
	 * Request code 1 is the one both checkbox listeners pass to login, so returning from login
	 * reloads the page with the login-dependent praise and collect state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){
			onRefresh();
		}
	}

	/**
	 * For 1012 and 1013 the box is flipped back with its listener detached, so the undo sends no
	 * new request.
	 */
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
			case 1008:
				if(mListView.isLoading()){
					mListView.onRefreshComplete();
				}
				mListView.setVisibility(View.VISIBLE);
				//设置底部为失败  状态
				mAdapter.addData(null);
				break;
			case 1012:
				mPraiseCount.setOnCheckedChangeListener(null);
				mPraiseCount.setChecked(!mPraiseCount.isChecked());
				mPraiseCount.setOnCheckedChangeListener(mPraiseOnCheckedChangeListener);
				break;
			case 1013:
				mCollectCount.setOnCheckedChangeListener(null);
				mCollectCount.setChecked(!mCollectCount.isChecked());
				mCollectCount.setOnCheckedChangeListener(mCollectOnCheckedChangeListener);
				mCollectCount.setFocusable(true);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class ItemView {
		ImageView img;
		TextView name;
		TextView distance;
		TextView communityName;
		TextView collectCount;
		TextView praiseCount;
		ImageView isAuth;
		LinearLayout label;
	}

	/**
	 * Records the requested page and starts a request; it returns null because results arrive
	 * through onTaskComplete.
	 */
	@Override
	public List<Shop> nextPage(int start, int size) {
		mPageIndex=start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Shop value) {
		 
		return null;
	}

	/**
	 * Resets to page 1, moves the adapter's start position and reloads without the cache.
	 */
	@Override
	public void onRefresh() {
		mPageIndex=1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	@Override
	public void onLoading(int taskId) {
		super.onLoading(taskId);
		mListView.onLoding();
	}
}
