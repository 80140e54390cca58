/*
 * Runs a store home screen: it requests one home payload for the current community, then spreads
 * the response across a list header and a list of first-level categories. The header holds an ad
 * carousel, two icon entries, up to four sale items with a countdown, and up to two seminar
 * sections. getData sends task 1027, and onTaskComplete parses each JSON key in a fixed order
 * inside one try block, so an exception on an early key leaves the later parts unfilled.
 * BaseListAdapter calls back into getView for each category row, and row, button, search and
 * header clicks all end in overlay calls that open another screen with a Bundle. Fields such as
 * mSaleTimeList, mSaleCommodityList, mPhones and shopId are written by the response handler and
 * read later by click handlers. A pull to refresh, or returning after picking another community,
 * repeats the same request.
 */
package com.zalvitra.app.ui.store;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.base.SupperListActivity;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.Convenience;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.PhoneNo;
import com.zalvitra.app.model.SaleCommodity;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.model.Section;
import com.zalvitra.app.model.Seminar;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.CallDialog2;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.CountDownView;
import com.zalvitra.app.ui.custom.CountDownView.CountDownOnClickListener;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.home.NeighborShopListActivity;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ui.seminar.SeminarCommodityActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.PreferencesUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own list adapter callback (getView, nextPage), its own pull-to-refresh
 * listener and its own click listener, so most events arrive at methods of this class.
 */
@ContentView(R.layout.store_home_activity_1)
public class StoreHomeActivity_1 extends BaseActivity implements IBaseListAdapter<FirstClassify>,SupperListActivity, OnRefreshListener,OnClickListener{
	/**
	 * Only one of mViewNormal and mViewPreview is made visible, chosen in onCreate from the
	 * DataType extra.
	 */
	@ViewInject(R.id.normal)
	private View mViewNormal;
	@ViewInject(R.id.preview)
	private View mViewPreview;
	/**
	 * Preference flag that onResume reads and sets to true the first time the screen resumes, so
	 * the guide activity is started once per install of the stored preferences.
	 */
	private static final String PREFERENCE_KEY_STOREHOME = "preference_key_storehome";
	/**
	 * Header countdown, restarted by start() for the next upcoming sale time each time a countdown
	 * completes.
	 */
	private CountDownView mCountDownView;
	
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.search_et)
	private EditText mSearchEt;
	/**
	 * Adapter for the category rows; its list is replaced with setInitData on every response and
	 * handed whole to CommodityListActivity as "Classifys".
	 */
	BaseListAdapter<FirstClassify> mAdapter;
	LinearLayout mListHeadViewLayout;
	/**
	 * Set to 1 by onRefresh and to the requested start by nextPage; getData hides the list only
	 * while it equals 1.
	 */
	private int mPageIndex = 1;
	/**
	 * Searched by findShopId to map a phone entry's name to a shop id; the item click listener
	 * declares a local of the same name, which does not touch this list.
	 */
	List<FirstClassify> vFirstClassify = new ArrayList<FirstClassify>();
	@ViewInject(R.id.category_btn)
	private ImageButton category_btn;
	@ViewInject(R.id.phone_ib)
	private ImageButton btnPhone;
	@ViewInject(R.id.home_select_community)
	private TextView home_select_community;
	@ViewInject(R.id.pull)
	private View pull;
	/**
	 * Header image that opens ApplyStoreActivity; the response handler shows it instead of
	 * store_lv when no categories come back.
	 */
	private ImageView sq_img;
	
	/**
	 * Header icons whose images come from the ConvenienceList entries of type 1 and type 2
	 * respectively; both open NeighborShopListActivity with a different "type".
	 */
	private ImageView neighbershop;
	private ImageView neigherkithen;
	
	private View  store_lv;
	
	/**
	 * For each of the four sale slots, tv1 gets the sale price and tv2 the original price drawn
	 * with a strike-through, filled by setCommodity.
	 */
	private TextView buy_01_tv1;
	private TextView buy_01_tv2;
	private TextView buy_02_tv1;
	private TextView buy_02_tv2;
	private TextView buy_03_tv1;
	private TextView buy_03_tv2;
	private TextView buy_04_tv1;
	private TextView buy_04_tv2;
	
	private ImageView buy_01_img;
	private ImageView buy_02_img;
	private ImageView buy_03_img;
	private ImageView buy_04_img;
	
	/**
	 * Container for the sale slots; hidden when RecommendList is empty and opens SnapUpActivity
	 * without a specific sale time when clicked.
	 */
	private View sale_linear;
	private View buy_02;
	private View buy_01;
	private View buy_03;
	private View buy_04;
	
	/**
	 * The same value is sent to the server as the DataType request parameter in getData.
	 */
	private int mDataType = 1;/*1 Normal 2 Preview*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnPhone.setVisibility(View.GONE);
		// A missing extra counts as 1; any value other than 1 or 2 leaves both views as the layout
		// declares them.
		mDataType = getIntent().getIntExtra("DataType", 1);
		switch (mDataType) {
		case 1:
			mViewNormal.setVisibility(View.VISIBLE);
			mViewPreview.setVisibility(View.GONE);
			break;
		case 2:
			mViewNormal.setVisibility(View.GONE);
			mViewPreview.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// initView must run before getData, because the response handler writes into header views
		// that initView looks up and stores in fields.
		initView();
		getData(false);
	}
	
	@Override
	public void onResume() {
		// Reads the community name on every resume, so a community chosen in CityListActivity
		// shows up here when the user comes back.
		home_select_community.setText(BaseApp.community.getName());
		super.onResume();
		PreferencesUtil preferencesUtil = new PreferencesUtil(activity);
		// The flag is saved before starting the guide, so even if the guide is left at once it
		// will not be started again on later resumes.
		if(!preferencesUtil.getBooleanValue(PREFERENCE_KEY_STOREHOME, false)){
			preferencesUtil.setBooleanValue(PREFERENCE_KEY_STOREHOME, true);
			preferencesUtil.commit();
			Intent intent = new Intent(activity,StoreHomeGuideActivity.class);
			startActivity(intent);
		}
		// isChangeXQ is only set when the community picker is opened, so the reload here happens
		// on the first resume after that picker and the flag is then cleared.
		if(isChangeXQ){
			getData(false);
			isChangeXQ=false;
		}
	}
	/**
	 * Shop id of the first category in the latest response; stays 0 until a response with at least
	 * one category arrives, and is sent with keyword searches.
	 */
	private long shopId=0;
	/**
	 * Set in onClick before opening the community picker and consumed by onResume to force one
	 * reload for the new community.
	 */
	private boolean isChangeXQ = false;
	/**
	 * Packs category, sub-category and keyword into a Bundle for CommodityListActivity; callers
	 * pass 0 and null for the parts they do not filter on, such as 0 and null sub-category for a
	 * whole category.
	 */
	private void startCommodityList(int pFirstClassifyId,
			String pFirstClassifyName,long shopid,int pSecnodClassifyId,String pSecondClassifyName,String pKeyword){
		Bundle vBundle = new Bundle();
		vBundle.putInt("FirstClassifyId", pFirstClassifyId);
		vBundle.putString("FirstClassifyName", pFirstClassifyName);
		vBundle.putInt("SecnodClassifyId", pSecnodClassifyId);
		vBundle.putString("SecondClassifyName", pSecondClassifyName);
		vBundle.putString("Keyword", pKeyword);
		vBundle.putLong("shopid", shopid);
		// The cast relies on the adapter's list being a Serializable list type, as the ArrayList
		// instances set by onTaskComplete are.
		vBundle.putSerializable("Classifys", (Serializable) mAdapter.getList());
		overlay(CommodityListActivity.class,vBundle);
	}
	
	private void initView(){
		// The adapter draws each row by calling back into this activity's getView; the two layout
		// ids are the adapter's item and loading layouts.
		mAdapter = new BaseListAdapter<FirstClassify>(activity, this, 13
				, R.layout.store_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Items come from the list's own adapter, so a null item, such as a row with no
				// data behind it, is ignored rather than opening a list.
				final FirstClassify vFirstClassify = (FirstClassify) arg0.getAdapter().getItem(arg2);
				if (vFirstClassify != null) {
					startCommodityList(vFirstClassify.id, vFirstClassify.name,vFirstClassify.shopId, 0, null,null);
				}
			}
		});
		// The header layout is inflated once here; every later lookup of ads, sections, sale slots
		// and icons goes through mListHeadViewLayout.
		mListHeadViewLayout = (LinearLayout) getLayout(R.layout.store_home_head_1);
		store_lv = mListHeadViewLayout.findViewById(R.id.store_lv);
		
		sq_img = (ImageView) mListHeadViewLayout.findViewById(R.id.sq_img);
		sq_img.setOnClickListener(this);
		
		neighbershop = (ImageView) mListHeadViewLayout.findViewById(R.id.neighbershop);
		neighbershop.setOnClickListener(this);
		neigherkithen = (ImageView) mListHeadViewLayout.findViewById(R.id.neigherkithen);
		neigherkithen.setOnClickListener(this);
		
		mCountDownView = (CountDownView) mListHeadViewLayout.findViewById(R.id.countDown);
		
		buy_01_tv1 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_01_tv1);
		buy_01_tv2 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_01_tv2);
		
		buy_02_tv1 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_02_tv1);
		buy_02_tv2 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_02_tv2);
		
		buy_03_tv1 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_03_tv1);
		buy_03_tv2 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_03_tv2);
		
		buy_04_tv1 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_04_tv1);
		buy_04_tv2 = (TextView) mListHeadViewLayout.findViewById(R.id.buy_04_tv2);
		
		buy_01_img = (ImageView) mListHeadViewLayout.findViewById(R.id.buy_01_img);
		buy_02_img = (ImageView) mListHeadViewLayout.findViewById(R.id.buy_02_img);
		buy_03_img = (ImageView) mListHeadViewLayout.findViewById(R.id.buy_03_img);
		buy_04_img = (ImageView) mListHeadViewLayout.findViewById(R.id.buy_04_img);
		
		buy_01 =  mListHeadViewLayout.findViewById(R.id.buy_01);
		buy_01.setOnClickListener(this);
		buy_03 =  mListHeadViewLayout.findViewById(R.id.buy_03);
		buy_03.setOnClickListener(this);
		buy_04 =  mListHeadViewLayout.findViewById(R.id.buy_04);
		buy_04.setOnClickListener(this);
		buy_02 =  mListHeadViewLayout.findViewById(R.id.buy_02);
		buy_02.setOnClickListener(this);
		
		sale_linear = mListHeadViewLayout.findViewById(R.id.sale_linear);
		sale_linear.setOnClickListener(this);
		// The header is added to the list, so header clicks go to each header view's own listener,
		// which is this activity's onClick.
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
		
		mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action opens results; the keyword is the field's text and
				// the shop id is the one kept from the last response, or 0 before any response.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mSearchEt);
					startCommodityList(0, null, shopId,0, null, getText(v));
					return true;
				}
				return false;
			}
		});
	}

	
	/**
	 * Handles the ids bound by the OnClick annotation, the header views registered in initView,
	 * and the enter_btn inside rows built by getView, all through one switch on the view id.
	 */
	@Override
	@OnClick({ R.id.enter_btn, R.id.home_select_community,R.id.phone_ib,R.id.category_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.enter_btn:
			// putTitle returns a Bundle already holding the title, so extra keys such as "type"
			// are added to that same Bundle.
			overlay(EnterIntroduceActivity.class, putTitle("入驻介绍"));
			break;
		case R.id.home_select_community:
			// Flag is set before leaving so onResume reloads the store data for whatever community
			// is picked.
			isChangeXQ=true;
			Bundle VB=new Bundle();
			VB.putInt("ChangeXQ", 1);
			overlay(CityListActivity.class,VB);
			break;
		case R.id.neighbershop:
			Bundle vb1 = putTitle("邻居的店");
			vb1.putInt("type", 1);
			overlay(NeighborShopListActivity.class, vb1);
			break;
		case R.id.neigherkithen:
			Bundle vb = putTitle("品牌微商");
			vb.putInt("type", 3);
			overlay(NeighborShopListActivity.class, vb);
			break;
		// Every sale entry passes the whole sale-time list; a specific "saletime" is added only
		// when the matching recommended item exists.
		case R.id.sale_linear:
			Bundle bundle0 = putTitle("限时抢购");
			bundle0.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if(mSaleCommodityList.size()>=1)
			bundle0.putString("saletime", mSaleCommodityList.get(0).getSaleTime());
			overlay(SnapUpActivity.class, bundle0);
			break;
		case R.id.buy_01:
			Bundle bundle = putTitle("限时抢购");
			bundle.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if(mSaleCommodityList.size()>=1)
			bundle.putString("saletime", mSaleCommodityList.get(0).getSaleTime());
			overlay(SnapUpActivity.class, bundle);
			break;
		// Slot N passes the sale time of item N-1 of mSaleCommodityList, guarded by size; for
		// example with two recommended items, buy_03 opens SnapUpActivity without a "saletime"
		// key.
		case R.id.buy_02:
			Bundle bundle1 = putTitle("限时抢购");
			bundle1.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if(mSaleCommodityList.size()>=2)
			bundle1.putString("saletime", mSaleCommodityList.get(1).getSaleTime());
			overlay(SnapUpActivity.class, bundle1);
			break;
		case R.id.buy_03:
			Bundle bundle2 = putTitle("限时抢购");
			bundle2.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if(mSaleCommodityList.size()>=3)
			bundle2.putString("saletime", mSaleCommodityList.get(2).getSaleTime());
			overlay(SnapUpActivity.class, bundle2);
			break;
		case R.id.buy_04:
			Bundle bundle3 = putTitle("限时抢购");
			bundle3.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if(mSaleCommodityList.size()>=4)
			bundle3.putString("saletime", mSaleCommodityList.get(3).getSaleTime());
			overlay(SnapUpActivity.class, bundle3);
			break;
		case R.id.sq_img:
			Bundle vbb = putTitle("开店详情");
			vbb.putInt("type", 2);
			overlay(ApplyStoreActivity.class, vbb);
			break;
		case R.id.phone_ib:
			// The dialog is shown only when the last response carried at least one phone number;
			// each entry first gets a shop id and a source of 1.
			if(mPhones!=null&&mPhones.size()>0){
				findallShopId();
				CallDialog2 vCallDialog = new CallDialog2(this)
				.create_2();
				vCallDialog.setPhoneNos(mPhones);
				vCallDialog.show();
			}else{
				toast("没有电话号码");
			}
			break;
		case R.id.category_btn:
			overlay(CategoryActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Overwrites shopid on every PhoneNo with the id found by name, as a decimal string, so "0"
	 * marks a name with no matching category.
	 */
	private void findallShopId(){
		for (PhoneNo p : mPhones) {
			p.shopid=findShopId(p.name)+"";
			p.source=1;
		}
	}
	
	/**
	 * Linear search by exact shop name; the first match wins and 0 is returned when nothing
	 * matches or the list is empty.
	 */
	private long findShopId(String shopname){
		for (FirstClassify f : vFirstClassify) {
			if(shopname.equals(f.shopName)){
				return f.shopId;
			}
		}
		return 0;
	}
	
	/**
	 * Builds the home request for the current community; the result arrives asynchronously in
	 * onTaskComplete or onTaskErr under task id 1027.
	 */
	private void getData(boolean isGetCache) {
		// On the first page the list is hidden while loading, unless a pull-to-refresh is already
		// in progress, so a refresh keeps the list on screen; both result handlers make it visible
		// again.
		if (mPageIndex == 1) {
			if(!mListView.isLoading())
				mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		
		// The token parameter is sent only when BaseApp.token is non-empty, so a logged-out
		// request carries just the village id and data type.
		if(!CheckForm.getInstance().isEmpty(BaseApp.token)){
			urlParams.put("Token", BaseApp.token);
		}
		urlParams.put("VillageId",BaseApp.community.getId()+"");
		urlParams.put("DataType", String.valueOf(mDataType));
		doTaskAsync(1027, "/shopextend/AppApi/StoreHome_2", urlParams,isGetCache);
	}
	/**
	 * Filled from PhoneNoList and kept between responses if a later response has no such key; read
	 * by the phone button.
	 */
	List<PhoneNo> mPhones;
	/**
	 * Sale times from the last response; passed to SnapUpActivity and scanned by startCountDown
	 * for the next future time.
	 */
	private List<SaleTime> mSaleTimeList = null;
	/**
	 * Recommended sale items from RecommendList; stays null until a response with that key
	 * arrives, and its first four entries fill the sale slots.
	 */
	private List<SaleCommodity> mSaleCommodityList = null;
	private double mFreight = 0;
	/**
	 * Does nothing for a null or empty list, so the ad area keeps its layout visibility in that
	 * case; otherwise it shows the ad area and wires the carousel to its indicator.
	 */
	public void pocessAdResult(List<AD> pAdList){
		if(pAdList == null || pAdList.size() == 0)
			return ;
		mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
		ViewFlow viewFlow = (ViewFlow)mListHeadViewLayout.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new HomeImageAdapter(this, pAdList));
		// The side buffer is the ad count capped at 6: 3 ads give 3, 9 ads give 6.
		viewFlow.setmSideBuffer(pAdList.size() <=6 ? pAdList.size() : 6); // 实际图片张数，
		CircleFlowIndicator indic = (CircleFlowIndicator)mListHeadViewLayout.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(3000); // 设置初始位置
		// Auto-play and the indicator only make sense with more than one ad, so a single ad gets a
		// static view with the indicator hidden.
		if(pAdList.size()>1)
		viewFlow.startAutoFlowTimer(); // 启动自动播放
		else
		indic.setVisibility(View.GONE);
		// Hands the carousel the pager from MainActivity and this list, which it receives as its
		// parent views.
		viewFlow.setParentView(MainActivity.mJazzyPager, mListView);
	}
	/**
	 * Handles only task 1027; each part of the JSON is read in turn, and any exception jumps to
	 * the catch, leaving later parts of the screen unchanged from before.
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1027:
			// Ends the refresh animation and shows the list before parsing, so the list reappears
			// even if parsing fails.
			mListView.onRefreshComplete();
			mListView.setVisibility(View.VISIBLE);
			JSONObject vTmpJson = message.getJsonObject();
			try {
				List<Convenience> vConvenienceTmps = new ArrayList<Convenience>();
				// A missing array leaves an empty list, so no icons are loaded; entries of type 1
				// go to the first icon and type 2 to the second, and a later entry of the same
				// type overwrites the earlier image.
				if (vTmpJson.optJSONArray("ConvenienceList") != null) {
					vConvenienceTmps = (List<Convenience>) message.getResultList("Convenience",
							vTmpJson.optJSONArray("ConvenienceList"));
				}
				if(vConvenienceTmps.size()>0){
					for(int i=0;i<vConvenienceTmps.size();i++){
						Log.e("url", vConvenienceTmps.get(i).getIconUrl());
						if(vConvenienceTmps.get(i).getType()==1){
							imageLoader.displayImage(vConvenienceTmps.get(i).getIconUrl(), neighbershop, options2);
						}if(vConvenienceTmps.get(i).getType()==2){
							imageLoader.displayImage(vConvenienceTmps.get(i).getIconUrl(), neigherkithen, options2);
						}
					}
				}
				
				// The countdown is restarted only when the key is present; without it the previous
				// sale-time list and countdown stay as they were.
				if(vTmpJson.has("SaleTimeList")){
					mSaleTimeList = JsonUtils.readJson2List(vTmpJson.getString("SaleTimeList"), SaleTime.class);
					startCountDown();
				}
				// A missing sectionList is passed on as null, which setSectionPrt treats as no
				// sections and hides the section container.
				List<Section> sectionList = null;
				if (vTmpJson.has("sectionList")) {
					sectionList = JsonUtils.readJson2List(vTmpJson.getString("sectionList"), Section.class);
				}
				
				setSectionPrt(sectionList);
				
				List<FirstClassify> vFirstClassifyTmps = new ArrayList<FirstClassify>();
				// With a non-empty array the first category's shop id becomes shopId and the
				// category list replaces the apply image; an empty or missing array shows the
				// apply image and clears the list.
				JSONArray vTemJSONArray = vTmpJson.optJSONArray("FirstClassifyList");
				if(vTemJSONArray!=null){
					vFirstClassifyTmps = (List<FirstClassify>) message
							.getResultList("FirstClassify", vTemJSONArray);
					if(vFirstClassifyTmps.size()>0){
						shopId=vFirstClassifyTmps.get(0).shopId;
						sq_img.setVisibility(View.GONE);
						store_lv.setVisibility(View.VISIBLE);
					}else{
						store_lv.setVisibility(View.GONE);
						sq_img.setVisibility(View.VISIBLE);
					}
					mAdapter.setInitData(vFirstClassifyTmps);
				}else{
					store_lv.setVisibility(View.GONE);
					sq_img.setVisibility(View.VISIBLE);
					mAdapter.setInitData(new ArrayList<FirstClassify>());
				}
				
				
				// Ads are processed only when AdList is present; the carousel from an earlier
				// response stays otherwise.
				List<AD> vADTmps = new ArrayList<AD>();
				if (vTmpJson.optJSONArray("AdList") != null) {
					vADTmps = (List<AD>) message.getResultList("AD",
							vTmpJson.optJSONArray("AdList"));
					pocessAdResult(vADTmps);
				}
				
				// A missing PhoneNoList leaves mPhones as it was, which may still be null before
				// the first list arrives.
				if (vTmpJson.optJSONArray("PhoneNoList") != null) {
					mPhones = (List<PhoneNo>) message.getResultList("PhoneNo",
							vTmpJson.optJSONArray("PhoneNoList"));
				}
				
				// The same vTemJSONArray variable is reused for NoEnterFirstClassifyList, and it
				// is the one the loop below indexes.
				List<FirstClassify> NoEnterFirstClassifyList = new ArrayList<FirstClassify>();
				vTemJSONArray = vTmpJson.optJSONArray("NoEnterFirstClassifyList");
				if(vTemJSONArray!=null){
					NoEnterFirstClassifyList = (List<FirstClassify>) message
							.getResultList("FirstClassify", vTemJSONArray);
				}
				if(NoEnterFirstClassifyList.size()>0){
					try {
						// Sub-categories are attached by array index, which relies on
						// getResultList returning one item per JSON element in the same order; any
						// failure here is caught locally so the RecommendList step still runs.
						for(int i=0;i<vTemJSONArray.length();i++){
							JSONObject vJSONObjectTmp1 = vTemJSONArray.optJSONObject(i);
							JSONArray vSecondJSONArray1 = vJSONObjectTmp1.optJSONArray("secondList");
							if(vSecondJSONArray1!=null&&vSecondJSONArray1.length()>0){
								List<SecondClassify> vSeconds = new ArrayList<SecondClassify>();
								vSeconds = (List<SecondClassify>) message
				                				.getResultList("SecondClassify", vSecondJSONArray1);
								NoEnterFirstClassifyList.get(i).seconds = vSeconds;
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
				// A present but empty RecommendList hides the sale area; a missing key leaves the
				// sale area and mSaleCommodityList as they were.
				if (vTmpJson.has("RecommendList")) {
					mSaleCommodityList = JsonUtils.readJson2List(vTmpJson.getString("RecommendList"), SaleCommodity.class);
					if(mSaleCommodityList.size()>0){
						sale_linear.setVisibility(View.VISIBLE);
						setCommodity();
					}
					else
						sale_linear.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		default:
			break;
		}
	}
	/**
	 * All four slots are hidden first so that a shorter list than last time does not leave stale
	 * slots visible; then slot i is shown for item i.
	 */
	private void setCommodity() {
		buy_01.setVisibility(View.GONE);
		buy_02.setVisibility(View.GONE);
		buy_03.setVisibility(View.GONE);
		buy_04.setVisibility(View.GONE);
		// Items past the fourth fall to the default case and are not shown.
		for (int i=0;i<mSaleCommodityList.size();i++) {
			SaleCommodity s=mSaleCommodityList.get(i);
			// Each slot image is a square a quarter of the screen width, for example 270 by 270 on
			// a 1080-pixel-wide screen.
			int screenWidth = AppUtil.getScreenWidth(activity);
			buy_01_img.setLayoutParams(new LayoutParams(screenWidth/4, screenWidth/4));
			buy_02_img.setLayoutParams(new LayoutParams(screenWidth/4, screenWidth/4));
			buy_03_img.setLayoutParams(new LayoutParams(screenWidth/4, screenWidth/4));
			buy_04_img.setLayoutParams(new LayoutParams(screenWidth/4, screenWidth/4));
			switch (i) {
			case 0:
				buy_01.setVisibility(View.VISIBLE);
				buy_01_tv1.setText("￥" + s.getSalePrice());
				buy_01_tv2.setText("￥" + s.getOriginalPrice());
				// setFlags replaces all paint flags with the strike-through flag, so the original
				// price is drawn struck out.
				buy_01_tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				imageLoader.displayImage(s.getImgUrl(),
						buy_01_img, options);
				break;

			case 1:
				buy_02.setVisibility(View.VISIBLE);
				buy_02_tv1.setText("￥" + s.getSalePrice());
				buy_02_tv2.setText("￥" + s.getOriginalPrice());
				buy_02_tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				imageLoader.displayImage(s.getImgUrl(),
						buy_02_img, options);
				break;

			case 2:
				buy_03.setVisibility(View.VISIBLE);
				buy_03_tv1.setText("￥" + s.getSalePrice());
				buy_03_tv2.setText("￥" + s.getOriginalPrice());
				buy_03_tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				imageLoader.displayImage(s.getImgUrl(),
						buy_03_img, options);
				break;

			case 3:
				buy_04.setVisibility(View.VISIBLE);
				buy_04_tv1.setText("￥" + s.getSalePrice());
				buy_04_tv2.setText("￥" + s.getOriginalPrice());
				buy_04_tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				imageLoader.displayImage(s.getImgUrl(),
						buy_04_img, options);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Starts a countdown to the first sale time in list order that lies after now; if none is
	 * later, or the list is null or empty, the current countdown is left as is.
	 */
	private void startCountDown()
	{
		if(mSaleTimeList==null||mSaleTimeList.size()==0)
			return;
		// The current time is formatted and parsed back through DateUtil, whose formats define how
		// it lines up with the sale times parsed below.
		String curTimeStr = DateUtil.getTimeFormat3(System.currentTimeMillis());
		long curTime = DateUtil.getStringToDate2(curTimeStr);
		// The loop stops at the first future time, so the list order decides which sale is counted
		// down to.
		for(int i=0;i<mSaleTimeList.size();i++){
			SaleTime saleTime = mSaleTimeList.get(i);
			long tagTime = DateUtil.getStringToDate(saleTime.getSaleTime());
			if(tagTime > curTime){
				// The gap in milliseconds is split into hours, minutes and seconds: 5,025,000 ms
				// gives h = 1, then 1,425,000 ms left gives m = 23, then 45,000 ms left gives s =
				// 45.
				long salTime = tagTime - curTime;
				int h = (int) (salTime/3600000L);
				int m = (int) ((salTime-h*60*60*1000)/60000L);
				int s = (int) ((salTime-h*60*60*1000-m*60*1000)/1000L);
				start(h, m, s);
				break;
			}
		}
 	}
	/**
	 * Stops any running countdown before setting new times, so successive calls do not run two
	 * countdowns at once.
	 */
	private void start(int h,int m,int s){
		mCountDownView.stopCountDown();
		mCountDownView.setTimes(new int[] { h, m, s});
		// When a countdown finishes, startCountDown runs again and picks the next sale time that
		// is still in the future, chaining countdowns across the list.
		mCountDownView.setCountDownOnCLickListener(new CountDownOnClickListener() {
			
			@Override
			public void onComplete() {
				startCountDown();
			}
		});
		mCountDownView.startCountDown();
	}

	/**
	 * On failure the list is shown and the refresh ended, so the screen does not stay hidden after
	 * a failed first load.
	 */
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		mListView.onRefreshComplete();
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only records the requested start index in mPageIndex and returns null rather than a page of
	 * items.
	 */
	@Override
	public List nextPage(int start, int size) {
		mPageIndex = start;
		return null;
	}

	/**
	 * Inflates a fresh row on every call without using convertView; categories with a positive id
	 * get a full row, anything else gets the enter row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final FirstClassify value) {
		View layout = null;
		if(value.id>0){
			// Even and odd positions use two different row layouts, so rows alternate between
			// them.
			if(position % 2 ==0){
				layout = getLayout(R.layout.store_list_item_1_1);
			}else{
				layout = getLayout(R.layout.store_list_item_2_1);
			}
			
			ItemView vItemView = new ItemView();
			vItemView.image = (ImageView) layout.findViewById(R.id.img);
			
			vItemView.no_time_img= (ImageView) layout.findViewById(R.id.no_time_img);
			
			vItemView.shop_time = (TextView) layout.findViewById(R.id.shop_time);
			vItemView.shop_time1 = (TextView) layout.findViewById(R.id.shop_time1);
			
			vItemView.firstName = (TextView) layout.findViewById(R.id.first_name);
			vItemView.store_name = (TextView) layout.findViewById(R.id.store_name);
			
			vItemView.btn1 = (Button) layout.findViewById(R.id.btn_1);
			vItemView.btn2 = (Button) layout.findViewById(R.id.btn_2);
			vItemView.btn3 = (Button) layout.findViewById(R.id.btn_3);
			vItemView.btn4 = (Button) layout.findViewById(R.id.btn_4);
			vItemView.btn5 = (Button) layout.findViewById(R.id.btn_5);
			vItemView.btn6 = (Button) layout.findViewById(R.id.btn_6);
			
			vItemView.sc_table_tv = layout.findViewById(R.id.sc_table_tv);
			// Buttons are added in order btn1 to btn6, so index i of btns is button i + 1, which
			// the sub-category loop depends on.
			vItemView.btns.add(vItemView.btn1);
			vItemView.btns.add(vItemView.btn2);
			vItemView.btns.add(vItemView.btn3);
			vItemView.btns.add(vItemView.btn4);
			vItemView.btns.add(vItemView.btn5);
			vItemView.btns.add(vItemView.btn6);
			
			vItemView.firstName.setText(value.name);
			List<SecondClassify> vSeconds = value.seconds;
			// When not logged in, a tap opens the login screen; for a logged-in user whose
			// shopType is 1, a dialog with a single OK button that dismisses it is shown.
			vItemView.no_time_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(BaseAuth.isLogin()){
						UserInfo user = BaseAuth.getCustomer();
						if(user.shopType == 1){
							final AlertDialog dialog = new AlertDialog(activity).create_2();
							dialog.setMsg("您已开通邻居的店！");
							dialog.setMsgSize(16);
							dialog.setOkOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}else if(user.shopType == 2){
						}else{
							if(value.shopHours == null || value.shopHours.equals("")){
								if(value.shopName!=null){
									if(!value.shopName.equals("")){
										
									}
								}
							}
						}
					}else{
						overlay(LoginActivity_1.class);
					}
				}
			});
			// Sub-categories fill at most the first five buttons, and a "more" button that opens
			// the whole category is placed right after them.
			if (vSeconds != null) {
				for (int i = 0; i < vSeconds.size(); i++) {
					final SecondClassify vSecond = vSeconds.get(i);
					// For lists of up to five, the button after the last one becomes "more": with
					// 3 sub-categories, buttons 1 to 3 hold names and button 4 is "more"; with 5,
					// button 6 is "more".
					if(i < 5){
						Button vBtn = vItemView.btns.get(i);
						vBtn.setVisibility(View.VISIBLE);
						vBtn.setText(vSecond.name);
						vBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startCommodityList(value.id, value.name,value.shopId, vSecond.id, vSecond.name,null);
							}
						});
						// i + 1 is at most 5 here because i is below 5, so the lookup stays inside
						// the six buttons.
						if(i == vSeconds.size()-1){
							Button btn6 = vItemView.btns.get(i+1);
							btn6.setText("更多");
							btn6.setVisibility(View.VISIBLE);
							btn6.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startCommodityList(value.id, value.name,value.shopId, 0, null,null);
								}
							});
						}
						
					}else if(vSeconds.size()>=5 && i == 5){
						// Reached only at i equal to 5, which needs at least six sub-categories;
						// the sixth button becomes "more" and the loop stops, so later
						// sub-categories are not listed.
						vItemView.btn6.setText("更多");
						vItemView.btn6.setVisibility(View.VISIBLE);
						vItemView.btn6.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startCommodityList(value.id, value.name,value.shopId, 0, null,null);
							}
						});
						break;
					}
				}
			}
			// The category icon is loaded for every full row, whether or not it has
			// sub-categories.
			imageLoader.displayImage(value.iconUrl, vItemView.image, options);
		}else{
			// Rows with an id of 0 or below become the enter row; its button is handled by the
			// activity's onClick under enter_btn.
			layout = getLayout(R.layout.store_list_item_3_1);
			layout.findViewById(R.id.enter_btn).setOnClickListener(this);
		}
		return layout;

	}

	/**
	 * Forwards results from sub-activities to the standard onActivityResult of this activity.
	 */
	@Override
	public void onSubActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A pull to refresh resets paging to the first page and reloads without cache, so getData's
	 * first-page branch runs.
	 */
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
	
	/**
	 * Holds the views of one full category row while getView fills it; a new instance is made per
	 * row and is not kept on the view.
	 */
	class ItemView {
		ImageView image;
		ImageView no_time_img;
		
		TextView shop_time;
		TextView shop_time1;
		TextView firstName;
		TextView store_name;
		Button btn1;
		Button btn2;
		Button btn3;
		Button btn4;
		Button btn5;
		Button btn6;
		View sc_table_tv;
		
		/**
		 * Filled in button order so that btns.get(i) maps sub-category i to its button.
		 */
		List<Button> btns = new ArrayList<Button>();
	}
	
	/**
	 * Shows at most the first two sections; a null or empty list hides the container, and sections
	 * without seminars are skipped.
	 */
	private void setSectionPrt(List<Section> sectionList){
		View container = mListHeadViewLayout.findViewById(R.id.container);
		if (sectionList != null && sectionList.size() != 0) {
			container.setVisibility(View.VISIBLE);
			LinearLayout sectionLayout = (LinearLayout) container.findViewById(R.id.sectionLayout);
			// Old section views are removed first, so repeated responses do not stack sections on
			// top of each other.
			sectionLayout.removeAllViews();
			// If the first section has no seminars the whole container is hidden, even though a
			// second section may still be added into it below.
			if (sectionList != null && sectionList.size() > 0
					&& sectionList.get(0).seminarList != null
					&& sectionList.get(0).seminarList.size() > 0) {
				addSectionItem(sectionLayout, sectionList.get(0), 0);
			} else {
				container.setVisibility(View.GONE);
			}
			// The second section goes in at index 1, which makes addItemView place a divider above
			// it.
			if (sectionList != null && sectionList.size() > 1
					&& sectionList.get(1).seminarList != null
					&& sectionList.get(1).seminarList.size() > 0) {
				addSectionItem(sectionLayout, sectionList.get(1), 1);
			}
		} else {
			container.setVisibility(View.GONE);
		}
	}
	/**
	 * Maps the section type to a layout and a filler: type 1 uses the three-item layout, 2 the
	 * four-item, 3 the five-item and 4 the six-item one; any other type adds nothing.
	 */
	private void addSectionItem(LinearLayout container, Section section, int index) {
		View itemView = null;
		// sectionType is converted with Integer.valueOf, so its value must be numeric for the
		// switch to be reached.
		switch (Integer.valueOf(section.sectionType)) {
		case 1:
			itemView = getLayout().inflate(R.layout.include_section_3, null);
			initSection3(itemView, section);
			addItemView(container, itemView, index);
			break;
		case 2:
			itemView = getLayout().inflate(R.layout.include_section_4, null);
			initSection4(itemView, section);
			addItemView(container, itemView, index);
			break;
		case 3:
			itemView = getLayout().inflate(R.layout.include_section_5, null);
			initSection5(itemView, section);
			addItemView(container, itemView, index);
			break;
		case 4:
			itemView = getLayout().inflate(R.layout.include_section_6, null);
			initSection6(itemView, section);
			addItemView(container, itemView, index);
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 adds the section full width; index 1 first adds a 5 dp divider in the main
	 * background color, then the section; other indexes add nothing.
	 */
	private void addItemView(LinearLayout container, View itemView, int index) {
		switch (index) {
		case 0:
			container.addView(itemView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		case 1:
			// The divider is a plain TextView used only for its background color and fixed height.
			TextView divider = new TextView(this);
			divider.setBackgroundColor(getResources().getColor(R.color.main_bg));
			container.addView(divider, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 5)));
			container.addView(itemView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 活动形式3，按排序填充3个专题
	 * @param itemView
	 * @param section
	 */
	private void initSection3(View itemView, Section section) {
		// Click targets are bound by list position (items 0 to 2), while texts and images are
		// matched by each seminar's sort value 1 to 3; with fewer than three seminars get throws
		// and the empty catch leaves the rest of the view unfilled.
		try {
			List<Seminar> seminarList = section.seminarList;
			int screenWidth = AppUtil.getScreenWidth(activity);

			View container_1_1 = itemView.findViewById(R.id.ok_seminar_btn_1_1);
			container_1_1
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(0)));
			TextView name_1_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_1_1);
			TextView name_1_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_1_2);
			ImageView image_1_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_1_3);

			View container_1_2 = itemView.findViewById(R.id.ok_seminar_btn_1_2);
			container_1_2
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(1)));
			TextView name_1_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_2_1);
			TextView name_1_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_2_2);
			ImageView image_1_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_2_3);

			View container_1_3 = itemView.findViewById(R.id.ok_seminar_btn_1_3);
			container_1_3
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(2)));
			TextView name_1_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_3_1);
			TextView name_1_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_3_2);
			ImageView image_1_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_3_3);

			image_1_2_3.setLayoutParams(new LayoutParams(
					(screenWidth / 4) / 9 * 13, (screenWidth / 4) / 9 * 13));
			image_1_2_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_1_3_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			// Seminars are placed by getSort, so list order does not matter for the text and
			// image; a sort outside 1 to 3 is ignored.
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_1_1_1.setText(seminar.getSeminarTitle());
					name_1_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),image_1_1_3,
							options);
					
					break;
				case 2:
					name_1_2_1.setText(seminar.getSeminarTitle());
					name_1_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_1_2_3, options);
					break;
				case 3:
					name_1_3_1.setText(seminar.getSeminarTitle());
					name_1_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_1_3_3, options);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 活动形式4，按排序填充4个专题
	 * @param itemView
	 * @param section
	 */
	private void initSection4(View itemView, Section section) {
		// Binds click targets to list positions 0 to 3 and fills texts and images by sort 1 to 4;
		// fewer than four seminars throw at get and the catch stops the filling there.
		try {
			List<Seminar> seminarList = section.seminarList;
			View container_2_1 = itemView.findViewById(R.id.ok_seminar_btn_2_1);
			container_2_1
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(0)));
			TextView name_2_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_1_1);
			TextView name_2_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_1_2);
			ImageView image_2_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_1_3);

			View container_2_2 = itemView.findViewById(R.id.ok_seminar_btn_2_2);
			container_2_2
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(1)));
			TextView name_2_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_2_1);
			TextView name_2_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_2_2);
			ImageView image_2_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_2_3);

			View container_2_3 = itemView.findViewById(R.id.ok_seminar_btn_2_3);
			container_2_3
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(2)));
			TextView name_2_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_3_1);
			TextView name_2_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_3_2);
			ImageView image_2_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_3_3);

			View container_2_4 = itemView.findViewById(R.id.ok_seminar_btn_2_4);
			container_2_4
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(3)));
			TextView name_2_4_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_4_1);
			TextView name_2_4_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_4_2);
			ImageView image_2_4_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_4_3);

		// All four images are squares a quarter of the screen width, for example 270 pixels on a
		// 1080-pixel-wide screen.
		int 	screenWidth = AppUtil.getScreenWidth(activity);
			image_2_1_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_2_2_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_2_3_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_2_4_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_2_1_1.setText(seminar.getSeminarTitle());
					name_2_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_1_3, options);
					break;
				case 2:
					name_2_2_1.setText(seminar.getSeminarTitle());
					name_2_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_2_3, options);
					break;
				case 3:
					name_2_3_1.setText(seminar.getSeminarTitle());
					name_2_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_3_3, options);
					break;
				case 4:
					name_2_4_1.setText(seminar.getSeminarTitle());
					name_2_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_4_3, options);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 活动形式5，按排序填充5个专题
	 * @param itemView
	 * @param section
	 */
	private void initSection5(View itemView, Section section) {
		// Binds click targets to list positions 0 to 4 and fills texts and images by sort 1 to 5;
		// fewer than five seminars throw at get and the catch stops the filling there.
		try {
			List<Seminar> seminarList = section.seminarList;

			View container_3_1 = itemView.findViewById(R.id.ok_seminar_btn_3_1);
			container_3_1
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(0)));
			TextView name_3_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_1_1);
			TextView name_3_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_1_2);
			ImageView image_3_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_1_3);

			View container_3_2 = itemView.findViewById(R.id.ok_seminar_btn_3_2);
			container_3_2
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(1)));
			TextView name_3_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_2_1);
			TextView name_3_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_2_2);
			ImageView image_3_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_2_3);

			View container_3_3 = itemView.findViewById(R.id.ok_seminar_btn_3_3);
			container_3_3
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(2)));
			TextView name_3_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_3_1);
			TextView name_3_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_3_2);
			ImageView image_3_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_3_3);

			View container_3_4 = itemView.findViewById(R.id.ok_seminar_btn_3_4);
			container_3_4
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(3)));
			TextView name_3_4_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_4_1);
			TextView name_3_4_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_4_2);
			ImageView image_3_4_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_4_3);

			View container_3_5 = itemView.findViewById(R.id.ok_seminar_btn_3_5);
			container_3_5
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(4)));
			TextView name_3_5_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_5_1);
			TextView name_3_5_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_5_2);
			ImageView image_3_5_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_5_3);

			// The first two images are a third of the screen width and the other three a quarter:
			// on a 1080-pixel screen, 360 and 270 pixels.
			int	screenWidth = AppUtil.getScreenWidth(activity);
			image_3_1_3.setLayoutParams(new LayoutParams(screenWidth / 3,
					screenWidth / 3));
			image_3_2_3.setLayoutParams(new LayoutParams(screenWidth / 3,
					screenWidth / 3));
			image_3_3_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_3_4_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_3_5_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_3_1_1.setText(seminar.getSeminarTitle());
					name_3_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_1_3, options);
					break;
				case 2:
					name_3_2_1.setText(seminar.getSeminarTitle());
					name_3_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_2_3, options);
					break;
				case 3:
					name_3_3_1.setText(seminar.getSeminarTitle());
					name_3_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_3_3, options);
					break;
				case 4:
					name_3_4_1.setText(seminar.getSeminarTitle());
					name_3_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_4_3, options);
					break;
				case 5:
					name_3_5_1.setText(seminar.getSeminarTitle());
					name_3_5_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_5_3, options);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 活动形式6，按排序填充6个专题
	 * @param itemView
	 * @param section
	 */
	private void initSection6(View itemView, Section section) {
		// Binds click targets to list positions 0 to 5 and fills texts and images by sort 1 to 6;
		// fewer than six seminars throw at get and the catch stops the filling there.
		try {
			List<Seminar> seminarList = section.seminarList;
			View container_4_1 = itemView.findViewById(R.id.ok_seminar_btn_4_1);
			container_4_1
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(0)));
			TextView name_4_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_1_1);
			TextView name_4_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_1_2);
			ImageView image_4_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_1_3);

			View container_4_2 = itemView.findViewById(R.id.ok_seminar_btn_4_2);
			container_4_2
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(1)));
			TextView name_4_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_2_1);
			TextView name_4_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_2_2);
			ImageView image_4_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_2_3);

			View container_4_3 = itemView.findViewById(R.id.ok_seminar_btn_4_3);
			container_4_3
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(2)));
			TextView name_4_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_3_1);
			TextView name_4_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_3_2);
			ImageView image_4_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_3_3);

			View container_4_4 = itemView.findViewById(R.id.ok_seminar_btn_4_4);
			container_4_4
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(3)));
			TextView name_4_4_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_4_1);
			TextView name_4_4_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_4_2);
			ImageView image_4_4_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_4_3);

			View container_4_5 = itemView.findViewById(R.id.ok_seminar_btn_4_5);
			container_4_5
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(4)));
			TextView name_4_5_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_5_1);
			TextView name_4_5_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_5_2);
			ImageView image_4_5_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_5_3);
			
			View container_4_6 = itemView.findViewById(R.id.ok_seminar_btn_4_6);
			container_4_6
					.setOnClickListener(new OnSeminerClickListener(section.seminarList.get(5)));
			TextView name_4_6_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_6_1);
			TextView name_4_6_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_6_2);
			ImageView image_4_6_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_6_3);

			// The first two images are a third of the screen width and the other four a quarter,
			// matching the five-item layout's first row.
			int screenWidth = AppUtil.getScreenWidth(activity);
			image_4_1_3.setLayoutParams(new LayoutParams(screenWidth / 3,
					screenWidth / 3));
			image_4_2_3.setLayoutParams(new LayoutParams(screenWidth / 3,
					screenWidth / 3));
			image_4_3_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_4_4_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_4_5_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			image_4_6_3.setLayoutParams(new LayoutParams(screenWidth / 4,
					screenWidth / 4));
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_4_1_1.setText(seminar.getSeminarTitle());
					name_4_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_1_3, options);
					break;
				case 2:
					name_4_2_1.setText(seminar.getSeminarTitle());
					name_4_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_2_3, options);
					break;
				case 3:
					name_4_3_1.setText(seminar.getSeminarTitle());
					name_4_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_3_3, options);
					break;
				case 4:
					name_4_4_1.setText(seminar.getSeminarTitle());
					name_4_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_4_3, options);
					break;
				case 5:
					name_4_5_1.setText(seminar.getSeminarTitle());
					name_4_5_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_5_3, options);
					break;
				case 6:
					name_4_6_1.setText(seminar.getSeminarTitle());
					name_4_6_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_6_3, options);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each seminar tile gets its own listener holding the seminar it was built with, so a click
	 * opens the screen for that seminar.
	 */
	class OnSeminerClickListener implements OnClickListener {
		private Seminar mSeminar;

		public OnSeminerClickListener(Seminar seminar) {
			mSeminar = seminar;
		}

		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			// A null color falls back to "#de4557"; the id is passed as a string, and the seminar
			// title goes under "toptitle" while the skin title goes under "title".
			args.putString("color", mSeminar.getColor() == null ? "#de4557"
					: mSeminar.getColor());
			args.putString("icon", mSeminar.getIconUrl());
			args.putString("title", mSeminar.getSkinTitle());
			args.putString("seminarId", mSeminar.getId() + "");
			args.putString("toptitle", mSeminar.getSeminarTitle());
			overlay(SeminarCommodityActivity.class, args);
		}
		
	}
}
