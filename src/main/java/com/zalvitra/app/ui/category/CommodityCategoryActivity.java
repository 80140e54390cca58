/*
 * Shows a commodity catalogue as a column of first-level category buttons, a row of second-level
 * category buttons and a paged two-column product grid whose plus and minus buttons change cart
 * counts. onCreate picks the first request from the "type" extra: task 1051 loads categories and
 * writes shop hours and holiday fields into BaseApp, while task 1077 loads a shop's first-level
 * categories and chains task 1080 for the second level. Either path selects the first category and
 * ends in task 1028, which loads one product page. The filter fields (mFirstClassifyId,
 * mSecondClassifyId, mShopId, mPageIndex and the search text) are shared state that each task-1028
 * request reads, so every click handler sets them before calling getData. Outside opening hours or
 * on a holiday, setTime and SetShopNotice cover the list with a hand-drawn notice panel, and an
 * "intent.StoreHome" broadcast reloads the categories and re-checks that panel.
 */
package com.zalvitra.app.ui.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase.OnRefreshListener2;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshGridView;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ui.store.ApplyStoreActivity;
import com.zalvitra.app.ui.store.SaleHelper;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own item-click listener, but onItemClick acts only when the clicked adapter
 * is the commodity grid's adapter.
 */
@ContentView(R.layout.activity_commodity_category)
public class CommodityCategoryActivity extends BaseActivity implements OnItemClickListener{
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate writes it only
	 * when BaseApp.community is non-null.
	 */
	private static int mTmpCommunityId = -1;
	/**
	 * Read from the "type" extra: 3 and 4 start from tasks 1077 and 1080, 2 leaves VillageId out
	 * of task 1051, and 0 adds an "all" button to the second-level row.
	 */
	private int mType = 0;
	/**
	 * -1 means no first-level filter, because task 1028 sends the id only when it is above zero.
	 */
	private int mFirstClassifyId = -1;
	private String mFirstClassifyName = "";
	/**
	 * Sent as ShopId only when positive; a successful 1051 response sets it to 0 before it takes
	 * the first category's shopId.
	 */
	private long mShopId = -1;
	private int mSecondClassifyId = -1;
	/**
	 * Starts at 1. Page 1 replaces the grid, higher pages are appended, and onTaskErr steps back
	 * after a failed load-more.
	 */
	private int mPageIndex = 1;
	/**
	 * Recomputed on every global layout and used as the square size of each newly inflated item
	 * image.
	 */
	private int mGridItemWidth = 0;
	/**
	 * getView calls getSaleTime, which walks this list, so rows can only be drawn after a 1028
	 * response has filled it; a response without a parsed list keeps the earlier one.
	 */
	private List<SaleTime> mSaleTimeList = null;
	private int isNotTime = 0;//是否暂未营业标识   0：正常营业   1：暂未营业
	/**
	 * Set to 1 by the StoreHome broadcast. While it is 1, onResume does nothing, and the next 1051
	 * response clears it and re-runs setTime.
	 */
	private int changeXQ = 0;
	/**
	 * 1 while the 1051 response had no shop hours and the apply-store panel is shown; onResume
	 * then leaves the screen alone.
	 */
	private int isfirst = 0;
	/**
	 * Set when a product is opened. On return, onResume uses it once to keep the list visible
	 * instead of redrawing the notice, then clears it.
	 */
	private int toDetail=0;
	@ViewInject(R.id.titlebar_search)
	private EditText mTitleBarSearch;
	@ViewInject(R.id.business_hours)
	private TextView mBusinessHours;
	
	@ViewInject(R.id.commodity_category_list)
	private LinearLayout mCategoryList;
	@ViewInject(R.id.commodity_classify_layout)
	private LinearLayout mClassifyLayout;
	private GridView mCommodityList;
	@ViewInject(R.id.commodity_list)
	private PullToRefreshGridView mPullToRefreshGridView;
	@ViewInject(R.id.nodata)
	private View nodata;
	private CommodityListAdapter mCommodityListAdapter;
	@ViewInject(R.id.category_not)
	private RelativeLayout category_not;
	@ViewInject(R.id.category_lv)
	private View category_lv;
	@ViewInject(R.id.category_nodata)
	private View category_nodata;
	@ViewInject(R.id.animStop)
	private TextView animStop;
	StoreHomeBroadcastReceiver mReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		// Types 3 and 4 start from the shop's own category tree; every other type starts from task
		// 1051.
		mType = getIntent().getIntExtra("type", 0);
		if(mType==3||mType==4){
			getData(1077);
		}else{
			getData(1051);
		}
		
		// When there is no community, the static id keeps whatever value it already had.
		if (BaseApp.community != null) {
			mTmpCommunityId = BaseApp.community.getId();
		}
		mReceiver = new StoreHomeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is handled; StoreHomeBroadcastReceiver rechecks it before acting.
		intentFilter.addAction("intent.StoreHome"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(mReceiver, intentFilter);
	}
	/**
	 * Chooses between the product list and the closed-shop notice using the globals filled by task
	 * 1051. It first shows the list. A complete holiday (remarks, start date and end date all
	 * non-empty) draws notice type 2, with dashes in the dates turned into dots, e.g. "a-b-c"
	 * becomes "a.b.c". Known hours are always written to the label, and notice type 1 is drawn
	 * only when DateUtil.IsShopTime is false and no notice has been drawn yet.
	 */
	private void setTime(){
		category_not.setVisibility(View.GONE);
		category_lv.setVisibility(View.VISIBLE);
		if(!StringUtil.isEmpty(BaseApp.remarks)&&!StringUtil.isEmpty(BaseApp.endDate)&&!StringUtil.isEmpty(BaseApp.startDate)){
			category_not.setVisibility(View.VISIBLE);
			category_lv.setVisibility(View.GONE);
			SetShopNotice(2, BaseApp.startDate.replace("-", ".")+"—"+BaseApp.endDate.replace("-", "."), BaseApp.remarks);
		}
		if(!StringUtil.isEmpty(BaseApp.shophours)){
			mBusinessHours.setText("营业时间："+BaseApp.shophours);
			// SetShopNotice sets isNotTime to 1, so a holiday notice drawn just above stops the
			// hours notice from replacing it.
			if(!DateUtil.IsShopTime(BaseApp.shophours)&&isNotTime==0){
				category_not.setVisibility(View.VISIBLE);
				category_lv.setVisibility(View.GONE);
				SetShopNotice(1, BaseApp.shophours,"");
			}
		}
	}
	/**
	 * Skipped while a store change is pending or the apply-store panel is showing. Otherwise it
	 * redraws the grid so cart counts changed on other screens appear, then either keeps the list
	 * (coming back from a product while a notice exists) or clears isNotTime and re-runs setTime.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(changeXQ!=1&&isfirst!=1){
			// Re-binding makes getView read each row's count from AddCartHelper again.
			mCommodityListAdapter.notifyDataSetChanged();
			
			if (isNotTime>0&&toDetail==1){
				toDetail=0;
				category_not.setVisibility(View.GONE);
				category_lv.setVisibility(View.VISIBLE);
			}else{
				// Clearing the flag first lets setTime draw the hours notice again when the shop
				// is still closed.
				isNotTime=0;
				setTime();
			}
		}
	}
	
	private void initView() {
		// Only pull-from-end is enabled, so pulling only loads more pages; the pull-down callback
		// is left empty.
		mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is raised before the request; onTaskErr lowers it again if the load
				// fails.
				mPageIndex++;
				getData(1028);
			}

		});
		mCommodityList = mPullToRefreshGridView.getRefreshableView();
		mCommodityListAdapter = new CommodityListAdapter();
		mCommodityList.setAdapter(mCommodityListAdapter);
		mCommodityList.setOnItemClickListener(this);
		mCommodityList.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Half the grid width minus the pixel value AppUtil.dip2px returns for 10; e.g. a
				// 720 px grid and 20 px from dip2px give 340 px.
				mGridItemWidth = mCommodityList.getWidth() / 2 - AppUtil.dip2px(activity, 10);
			}
		});
		mTitleBarSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key closes the keyboard and restarts at page 1; any other action
				// returns false so the editor handles it as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mTitleBarSearch);
					mPageIndex = 1;
					getData(1028);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Builds the argument map for one task id and starts the request under that id; its result
	 * comes back to onTaskComplete or onTaskErr with the same id.
	 */
	private void getData(int taskId) {
		switch (taskId) {
			case 1051:// 商品分类
				HashMap<String, String> taskArgs = new HashMap<String, String>();
				// VillageId is left out for type 2 and whenever there is no community.
				if (mType != 2 && BaseApp.community != null) {
					taskArgs.put("VillageId", String.valueOf(BaseApp.community.getId()));
				}
				taskArgs.put("Type", "1");
				doTaskAsync(1051, "/shop/AppApi/GetCommodityClassify", taskArgs, false);
				break;
			case 1028:// 商品列表
				taskArgs = new HashMap<String, String>();
				// Unlike task 1051, this reads BaseApp.community without a check, so a community
				// must be set before any product page is requested.
				taskArgs.put("Village_Id", String.valueOf(BaseApp.community.getId()));
				taskArgs.put("Sort", "0");
				// The search text goes with every category change and page, so a keyword stays in
				// force until the box is cleared.
				String searchKey = mTitleBarSearch.getText().toString();
				if (!TextUtils.isEmpty(searchKey)) {
					taskArgs.put("Keyword", searchKey);
				}
				// The -1 defaults and 0 are left out, so the list is not narrowed by them.
				if (mFirstClassifyId > 0) {
					taskArgs.put("FirstClassifyId", String.valueOf(mFirstClassifyId));
				}
				if (mSecondClassifyId > 0) {
					taskArgs.put("SecnodClassifyId", String.valueOf(mSecondClassifyId));
				}
				taskArgs.put("PageIndex", String.valueOf(mPageIndex));
				// Fixed page size of 18 items.
				taskArgs.put("PageSize", "18");
				if (mShopId > 0) {
					taskArgs.put("ShopId", String.valueOf(mShopId));
				}
				doTaskAsync(1028, "/goods/AppApi/CommodityList", taskArgs, "正在请求，请稍候...", false);
				break;
			case 1077:// 店铺一级分类
				taskArgs = new HashMap<String, String>();
				// Uses the shopId of the customer from BaseAuth, not mShopId.
				taskArgs.put("ShopId",String.valueOf(BaseAuth.getCustomer().shopId));
				taskArgs.put("Token",  BaseApp.token);
				taskArgs.put("Type", "3");
				doTaskAsync(1077, "/category/AppApi/GetShopFirstCategory", taskArgs, "正在请求，请稍候...", false);
				break;
			case 1080:// 店铺二级分类
				taskArgs = new HashMap<String, String>();
				taskArgs.put("Token",  BaseApp.token);
				// Depends on the 1077 response having set mFirstClassifyId before this call.
				taskArgs.put("FirstClassId",String.valueOf(mFirstClassifyId));
				// Falls through to default, which only breaks.
				doTaskAsync(1080, "/category/AppApi/GetSecondCategory", taskArgs, "正在请求，请稍候...", false);
			default:
				break;
		}
	}

	/**
	 * Opens the product detail with the commodity, source 1 and, when known, the shop hours, under
	 * request code 1. toDetail is set so that onResume keeps the list visible on return.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter() instanceof CommodityListAdapter) {
			Commodity commodity = (Commodity) parent.getAdapter().getItem(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commodity", commodity);
			// source=1 从商品列表点进来
			bundle.putInt("source", 1);
			
			if(!StringUtil.isEmpty(BaseApp.shophours)){
				bundle.putString("shophours", BaseApp.shophours);
			}

			overlay(CommodityCategoryDetailActivity.class, bundle,1);
			toDetail=1;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// Called for every task, so the pull footer also stops after category requests.
		super.onTaskComplete(taskId, message);
		mPullToRefreshGridView.onRefreshComplete();
		switch (taskId) {
			case 1028:
				JSONObject jsonObject = message.getJsonObject();
				try {
					if (jsonObject != null) {
						// org.json's getString throws when the key is missing, and the catch below
						// then skips the whole page.
						List<SaleTime> saleTimeList = JsonUtils.readJson2List(jsonObject.getString("saleTimeList"), SaleTime.class);
						if (saleTimeList != null) {
							this.mSaleTimeList = saleTimeList;
						}
						List<Commodity> tmpCommodityList = JsonUtils.readJson2List(jsonObject.getString("CommodityList"),
								Commodity.class);
						// Page 1 replaces the rows or, when empty, hides the grid and shows the
						// no-data view; later pages are appended, and an empty later page changes
						// nothing.
						if (mPageIndex == 1) {
							if (tmpCommodityList != null && tmpCommodityList.size() > 0) {
								mCommodityList.setVisibility(View.VISIBLE);
								nodata.setVisibility(View.GONE);
								mCommodityListAdapter.changeList(tmpCommodityList);
							} else {
								mCommodityList.setVisibility(View.GONE);
								nodata.setVisibility(View.VISIBLE);
							}
						} else {
							mCommodityListAdapter.appentList(tmpCommodityList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1051:
				JSONObject jsonObject1 = message.getJsonObject();
				try {
					if (jsonObject1 != null) {
						// Each field is copied to BaseApp only when present, so absent keys leave
						// the earlier values in place.
						if (jsonObject1.has("startDate")) {
							BaseApp.startDate = jsonObject1.getString("startDate");
						}
						if (jsonObject1.has("shopHours")) {
							BaseApp.shophours=jsonObject1.getString("shopHours");
						}
						if (jsonObject1.has("endDate")) {
							BaseApp.endDate = jsonObject1.getString("endDate");
						}
						if (jsonObject1.has("remarks")) {
							BaseApp.remarks = jsonObject1.getString("remarks");
						}
						// After a store change, the notice is re-evaluated with the freshly stored
						// fields.
						if(changeXQ==1){
							changeXQ=0;
							isNotTime=0;
							setTime();
						}
						// Without shop hours the list and notice are hidden and the apply-store
						// panel is shown; its button opens ApplyStoreActivity with type 2, and
						// isfirst stops onResume from undoing this.
						if (StringUtil.isEmpty(BaseApp.shophours)) {
							isfirst=1;
							category_lv.setVisibility(View.GONE);
							category_not.setVisibility(View.GONE);
							category_nodata.setVisibility(View.VISIBLE);
							Button enter=(Button) category_nodata.findViewById(R.id.enter_btn);
							enter.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Bundle vbb = putTitle("开店详情");
									vbb.putInt("type", 2);
									overlay(ApplyStoreActivity.class, vbb);
								}
							});
						}else{
							isfirst=0;
							category_lv.setVisibility(View.VISIBLE);
							category_not.setVisibility(View.GONE);
							category_nodata.setVisibility(View.GONE);
							// Reset so ShopId is left out unless the first category supplies a
							// positive one.
							mShopId =0;
							List<FirstClassify> tmpFirstClassifyList = JsonUtils.readJson2List(jsonObject1.getString("FirstClassifyList"),
									FirstClassify.class);
							createFirstSecondCategoryView(tmpFirstClassifyList);
							// On an empty list, get(0) throws, and the catch below then leaves the
							// grid without a product request.
							if (tmpFirstClassifyList != null && tmpFirstClassifyList.get(0) != null) {
								mSecondClassifyId = -1;
								// Mirrors a click on the first button, which
								// createFirstSecondCategoryView has already marked selected.
								mFirstClassifyId = tmpFirstClassifyList.get(0).id;
								mFirstClassifyName = tmpFirstClassifyList.get(0).name;
								mShopId = tmpFirstClassifyList.get(0).shopId;
								createSecondCategoryView(tmpFirstClassifyList.get(0).secondList);
								mPageIndex = 1;
								getData(1028);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1077:
				JSONObject jsonObject0 = message.getJsonObject();
				try {
					if (jsonObject0 != null) {
						// Only the label is updated; BaseApp.shophours is not written on this
						// path, so setTime does not use these hours.
						if (jsonObject0.has("shopHours")) {
							String shopHours = jsonObject0.getString("shopHours");
							mBusinessHours.setText("营业时间："+shopHours);
						}
						List<FirstClassify> tmpClassifyList = JsonUtils.readJson2List(jsonObject0.getString("ClassifyList"),
								FirstClassify.class);
						createFirstSecondCategoryView(tmpClassifyList);
						if (tmpClassifyList != null && tmpClassifyList.get(0) != null) {
							mSecondClassifyId = -1;
							mFirstClassifyId = tmpClassifyList.get(0).id;
							mFirstClassifyName = tmpClassifyList.get(0).name;
							mShopId = tmpClassifyList.get(0).shopId;
							// The second level comes from a separate request, task 1080, not from
							// a secondList field.
							getData(1080);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1080:
				JSONObject jsonObject2 = message.getJsonObject();
				try {
					if (jsonObject2 != null) {
						List<SecondClassify> tmpSecondClassifyList = JsonUtils.readJson2List(jsonObject2.getString("SecondList"),
								SecondClassify.class);
						createSecondCategoryView(tmpSecondClassifyList);
						
						// Uses the current mPageIndex, which is still 1 on the first load.
						getData(1028);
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
	 * Draws the closed-shop panel by hand: it clears it, sets a background, adds two text lines
	 * and the buttons at fractions of the screen width and of the screen height minus 55 dp. Type
	 * 1 (fixed hours) gets one button; any other type (holiday) gets two. isNotTime is set first
	 * so that setTime and onResume know a notice exists.
	 */
	public void SetShopNotice(int type,String time,String notice){
		isNotTime=1;
		category_not.removeAllViews();
		
		int sWidth=AppUtil.getScreenWidth(this);
		// Example: a 1920 px screen with dip2px returning 165 gives sHeight 1755, so the type-1
		// buttons sit at y = 1755*102/117 = 1530, using integer division.
		int sHeight=AppUtil.getScreenHeight(this)-AppUtil.dip2px(activity, 55);
		int otherShopX=0;
		int otherShopY=0;
		int goShopX=0;
		int goShopY=0;
		Drawable otherShopDrawable = null;
		Drawable goShopDrawable = null;
		
		if(type==1){//1：设置固定营业时间  2：设置节假日
			// With a 1080 px width, otherShopX is 1080*5/72 = 75 and goShopX is 1080*25/72 = 375.
			otherShopX=sWidth*5/72;
			otherShopY=sHeight*102/117;
			goShopX=sWidth*25/72;
			goShopY=sHeight*102/117;
			otherShopDrawable=getResources().getDrawable(R.drawable.fenlei_anniu01);
			goShopDrawable=getResources().getDrawable(R.drawable.fenlei_anniu02);
			
			category_not.setBackground(getResources().getDrawable(R.drawable.fenlei_nottime));
			TextView nottime_tx1=new TextView(this);
			nottime_tx1.setText("营业时间："+time.replace(":", "："));
			nottime_tx1.setTextColor(getResources().getColor(R.color.shop_time_color1));
			nottime_tx1.setTextSize(16);
	        nottime_tx1.setX(sWidth*8/36);
	        nottime_tx1.setY(sHeight*8/37);
	        category_not.addView(nottime_tx1);
	        TextView nottime_tx2=new TextView(this);
	        nottime_tx2.setText("现在下单  工作日才能进行配送");
	        nottime_tx2.setTextColor(getResources().getColor(R.color.shop_time_color1));
	        nottime_tx2.setTextSize(15);
	        nottime_tx2.setX(sWidth*8/36);
	        nottime_tx2.setY(sHeight*10/40);
	        category_not.addView(nottime_tx2);
		}else{
			otherShopX=sWidth/3;
			otherShopY=sHeight*185/267;
			goShopX=sWidth*7/25;
			goShopY=sHeight*205/267;
			otherShopDrawable=getResources().getDrawable(R.drawable.jinruguangguang);
			goShopDrawable=getResources().getDrawable(R.drawable.zhengjinrukankan);
			
			category_not.setBackground(getResources().getDrawable(R.drawable.buzaiyingyeshijian));
			TextView vocationNotice=new TextView(this);
			vocationNotice.setText("公告："+notice);
			vocationNotice.setTextColor(getResources().getColor(R.color.shop_time_color));
			vocationNotice.setTextSize(20);
			vocationNotice.setX(sWidth*2/15);
			vocationNotice.setY(sHeight*71/267);
	        category_not.addView(vocationNotice);
	        TextView vocationTime=new TextView(this);
	        vocationTime.setText("时间："+time);
	        vocationTime.setTextColor(getResources().getColor(R.color.shop_time_color));
	        vocationTime.setTextSize(16);
	        vocationTime.setX(sWidth*2/15);
	        vocationTime.setY(sHeight*88/267);
	        category_not.addView(vocationTime);
		}
		
		// Only the holiday panel gets this button, which opens CityListActivity with ChangeXQ set
		// to 1.
		if(type!=1){
			Button otherShop=new Button(this);
			otherShop.setBackground(otherShopDrawable);
			otherShop.setLayoutParams(new LayoutParams(
					sWidth/3, sWidth/11));
			otherShop.setX(otherShopX);
			otherShop.setY(otherShopY);
			category_not.addView(otherShop);
			otherShop.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Bundle VB=new Bundle();
					VB.putInt("ChangeXQ", 1);
					overlay(CityListActivity.class,VB);
				}
			});
		}
		// This button only swaps back to the list. isNotTime stays 1, so setTime will not redraw
		// the hours notice until onResume clears it.
		Button goShop=new Button(this);
		goShop.setBackground(goShopDrawable);
		// At a 1080 px width, the type-1 button is 360x98 px and the holiday button is 486x108 px.
		if(type==1){
			goShop.setLayoutParams(new LayoutParams(
					sWidth/3, sWidth/11));
		}else{
			goShop.setLayoutParams(new LayoutParams(
					sWidth*9/20, sWidth*2/20));
		}
		goShop.setX(goShopX);
		goShop.setY(goShopY);
		category_not.addView(goShop);
		goShop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				category_not.setVisibility(View.GONE);
				category_lv.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * A failed load-more steps the page back so the next pull asks for the same page again; page 1
	 * is never lowered.
	 */
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		mPullToRefreshGridView.onRefreshComplete();
		if (taskId == 1028 && mPageIndex > 1) {
			mPageIndex--;
		}
	}

	/**
	 * 生成分类
	 * 
	 * @param firstClassifyList
	 */
	private void createFirstSecondCategoryView(List<FirstClassify> firstClassifyList) {
		// Rebuilds the left column with one 50 dp button per first-level category and selects the
		// first, all sharing the colour states from text_color_9. Clicking an unselected button
		// clears the selection of every child, copies that item's id, name and shopId into the
		// filter fields, rebuilds the second-level row from item.secondList and reloads page 1;
		// clicks on the selected button are ignored. A null list throws inside the try, which
		// leaves the column empty.
		try {
			mCategoryList.removeAllViews();
			
			XmlResourceParser xrp = getResources().getXml(R.drawable.text_color_9);
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
			
			for (int i = 0; i < firstClassifyList.size(); i++) {
				final FirstClassify item = firstClassifyList.get(i);
				Button button = new Button(this);
				button.setTextSize(16);
				button.setTextColor(csl);
				button.setText(item.name);
				button.setSingleLine();
				button.setBackgroundResource(R.drawable.category_first);
				if (i == 0) {
					button.setSelected(true);
				}
				mCategoryList.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 50)));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!v.isSelected()) {
							for (int i = 0; i < mCategoryList.getChildCount(); i++) {
								mCategoryList.getChildAt(i).setSelected(false);
							}
							v.setSelected(true);
							mSecondClassifyId = -1;
							mFirstClassifyId = item.id;
							mFirstClassifyName = item.name;
							mShopId = item.shopId;
							createSecondCategoryView(item.secondList);
							mPageIndex = 1;
							getData(1028);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成子类
	 * 
	 * @param secondClassifyList
	 */
	private void createSecondCategoryView(List<SecondClassify> secondClassifyList) {
		// Rebuilds the second-level row with shared layout params. Type 0 gets a pre-selected
		// "all" button whose null classify clears the filter. The row then gets one button per
		// item, none of them selected.
		try {
			mClassifyLayout.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.leftMargin = AppUtil.dip2px(this, 3);
			params.rightMargin = AppUtil.dip2px(this, 3);
			
			XmlResourceParser xrp = getResources().getXml(R.drawable.text_color_9);
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
			
			if(mType==0){
				Button allButton = new Button(this);
				allButton.setTextSize(14);
				allButton.setSingleLine();
				allButton.setPadding(10, 10, 10, 10);
				allButton.setBackgroundResource(R.drawable.category_second);
				allButton.setText("全部");
				allButton.setTextColor(csl);
				allButton.setSelected(true);
				allButton.setOnClickListener(new OnSecondClassifyClickListener(null));
				mClassifyLayout.addView(allButton, params);
			}
			
			// With no second-level items, only the optional "all" button remains.
			if (secondClassifyList == null || secondClassifyList.size() == 0) {
				return;
			}
			for (SecondClassify item : secondClassifyList) {
				Button button = new Button(this);
				button.setTextSize(14);
				button.setTextColor(csl);
				button.setSingleLine();
				button.setPadding(10, 10, 10, 10);
				button.setBackgroundResource(R.drawable.category_second);
				button.setText(item.name);
				button.setOnClickListener(new OnSecondClassifyClickListener(item));
				mClassifyLayout.addView(button, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the row radio-like selection: it clears every child, selects the clicked one, sets the
	 * second-level id (-1 for "all", which task 1028 leaves out) and reloads page 1.
	 */
	private class OnSecondClassifyClickListener implements OnClickListener {
		private SecondClassify mSecondClassify;

		public OnSecondClassifyClickListener(SecondClassify secondClassify) {
			this.mSecondClassify = secondClassify;
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mClassifyLayout.getChildCount(); i++) {
				mClassifyLayout.getChildAt(i).setSelected(false);
			}
			v.setSelected(true);
			if (mSecondClassify == null) {
				mSecondClassifyId = -1;
			} else {
				mSecondClassifyId = mSecondClassify.id;
			}
			mPageIndex = 1;
			getData(1028);
		}
	}

	/**
	 * Grid adapter over the list passed to changeList; appentList adds into that same list object.
	 */
	private class CommodityListAdapter extends BaseAdapter {
		private List<Commodity> mListData;

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the holder kept in its tag
			// avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.griditem_category_commodity, null);
				holder.commodityTag = (ImageView) convertView.findViewById(R.id.commodity_tag);
				holder.commodityImage =(ImageView) convertView.findViewById(R.id.commodity_image);
				holder.commodityImage.setLayoutParams(new RelativeLayout.LayoutParams(mGridItemWidth,mGridItemWidth));
				holder.commodityName = (TextView) convertView.findViewById(R.id.commodity_name);
				holder.commodityPrice = (TextView) convertView.findViewById(R.id.commodity_price);
				holder.commodityOriginalPrice = (TextView) convertView.findViewById(R.id.commodity_original_price);
				holder.commodityCount = (TextView)convertView.findViewById(R.id.commodity_count);
				holder.commodity_zero = (TextView)convertView.findViewById(R.id.commodity_zero);
				holder.commodityJianhao = (ImageView) convertView.findViewById(R.id.commodity_jianhao);
				holder.commodityJiahao = (ImageView) convertView.findViewById(R.id.commodity_jiahao);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// These resets are needed because recycled rows still carry the previous commodity's
			// state.
			holder.commodityCount.setText("0");
			holder.commodityCount.setVisibility(View.GONE);
			holder.commodity_zero.setVisibility(View.GONE);
			holder.commodityJiahao.setVisibility(View.VISIBLE);
			
			final Commodity commodity = mListData.get(position);
			// Only specifications with more than four colon-separated parts are read, and part 3
			// is the stock. Example: "a:b:c:5:d" sets goodsCount to 5 and shows the plus button;
			// "a:b:c:0:d" or a non-numeric part shows the sold-out label and hides plus.
			// goodsCount is written only when positive.
			if (!StringUtil.isEmpty(commodity.specification)){
				String[] arr = commodity.specification.split(":");
				if(arr.length>4){
					int goodsCount = 0;
					if (!StringUtil.isEmpty(arr[3]) && Util.isNumeric(arr[3])) {
						goodsCount = Integer.parseInt(arr[3]);
					}
					if(goodsCount<=0){
						holder.commodity_zero.setVisibility(View.VISIBLE);
						holder.commodityJiahao.setVisibility(View.GONE);
					}else{
						commodity.goodsCount = Integer.parseInt(arr[3]);
						holder.commodity_zero.setVisibility(View.GONE);
						holder.commodityJiahao.setVisibility(View.VISIBLE);
					}
				}
			}
			
			imageLoader.displayImage(commodity.imgurl, holder.commodityImage);
			holder.commodityName.setText(commodity.name);
			
			holder.commodityJianhao.setOnClickListener(new OnJianClickListener(holder,commodity));
			holder.commodityJiahao.setOnClickListener(new OnJiaClickListener(holder,commodity));
			
			holder.commodityPrice.setText("￥:" + commodity.price);
			holder.commodityOriginalPrice.setText("￥:" + commodity.originalPrice);
			
			holder.commodityOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			holder.commodityTag.setVisibility(View.GONE);
			
			// A row is priced as a sale (tag shown, salePrice, orderType 2) only when SaleHelper
			// says today is a sale day and DateUtil's status text for this slot and the next one
			// contains the in-progress marker; otherwise orderType is 1.
			int orderType = 1;
			boolean isSaleDay = SaleHelper.isSaleDay(commodity.saleStartTime, commodity.saleEndTime);
			String dataLimit = DateUtil.getStrByTime(commodity.saleTime, getSaleTime(commodity.saleTime));
			if (isSaleDay && dataLimit.contains("进行中")) {
				holder.commodityTag.setVisibility(View.VISIBLE);
				holder.commodityPrice.setText("￥:" + commodity.salePrice);
				orderType = 2;
			}
			commodity.orderType = orderType;

			// A zero count hides the minus button and count and shows the struck-through original
			// price; a non-zero count does the opposite.
			int count = AddCartHelper.getInstance().getCommodityCount(commodity);
			holder.commodityCount.setText(count + "");
			
			if(count == 0){
				holder.commodityJianhao.setVisibility(View.GONE);
				holder.commodityCount.setVisibility(View.GONE);
				holder.commodityOriginalPrice.setVisibility(View.VISIBLE);
			}else{
				holder.commodityJianhao.setVisibility(View.VISIBLE);
				holder.commodityCount.setVisibility(View.VISIBLE);
				holder.commodityOriginalPrice.setVisibility(View.GONE);
			}
			
			
			return convertView;
		}

		/**
		 * Keeps the given list itself, not a copy.
		 */
		public void changeList(List<Commodity> datalist) {
			mListData = datalist;
			notifyDataSetChanged();
		}

		/**
		 * A null or empty page is ignored.
		 */
		public void appentList(List<Commodity> datalist) {
			if (datalist != null && datalist.size() > 0) {
				mListData.addAll(datalist);
				notifyDataSetChanged();
			}
		}
		/**
		 * Bound to the row's holder and commodity at bind time. Logged-out users go to the login
		 * screen. The displayed count is compared with buyCount for sale rows and with goodsCount
		 * otherwise; e.g. 2 shown and a goodsCount of 2 gives the out-of-stock toast and adds
		 * nothing.
		 */
		private class OnJiaClickListener implements OnClickListener{
			private ViewHolder mViewHolder;
			private Commodity mCommodity;
			public OnJiaClickListener(ViewHolder holder,Commodity commodity) {
				mViewHolder = holder;
				mCommodity = commodity;
			}

			@Override
			public void onClick(View v) {
				
				if (!BaseAuth.isLogin()) {
					overlay(LoginActivity_1.class);
				} else{
				int visible = mViewHolder.commodityTag.getVisibility();
				int orderType;
				if (visible == View.VISIBLE){ 
					orderType = 2;
				}else{
					orderType = 1;
				}
				
				boolean isFull = false;
				if(visible == View.VISIBLE){
					int buyCount = Integer.parseInt(mViewHolder.commodityCount.getText().toString());
					if(buyCount >= mCommodity.buyCount){
						isFull = true;
					}
				}else{
					int buyCount = Integer.parseInt(mViewHolder.commodityCount.getText().toString());
					if(buyCount >= mCommodity.goodsCount){
						isFull = true;
					}
				}
				
				if(isFull){
					if(visible == View.VISIBLE){
						toast("限购库存不足");
					} else{
						toast("库存不足");
					}
					return;
				}
				mViewHolder.commodityJianhao.setVisibility(View.VISIBLE);
				mViewHolder.commodityCount.setVisibility(View.VISIBLE);
				mViewHolder.commodityOriginalPrice.setVisibility(View.GONE);
				mViewHolder.commodityOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				// One unit goes to the cart with the row's order type, then the displayed count
				// rises by one, then a dot flies from the tapped button.
				AddCartHelper.getInstance().addCommodity2Cart(mCommodity, 1,orderType);
					int count = Integer.parseInt(mViewHolder.commodityCount.getText().toString().trim());
					count = count + 1;
					mViewHolder.commodityCount.setText(count + "");
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					// Each tap creates a new dot, and the field keeps only the latest one.
					buyImg = new ImageView(activity);// buyImg是动画的图片（R.drawable.sign）
					buyImg.setImageResource(R.drawable.sign);
					setAnim(buyImg, start_location);
			    }
			}
		}
		
		/**
		 * Logged-out users go to the login screen. The displayed count is lowered only when
		 * AddCartHelper.delCount returns true; at 0 the minus button and count are hidden and the
		 * original price comes back. The LOGIN_STATE_CHANGE broadcast is sent after each removal.
		 */
		private class OnJianClickListener implements OnClickListener{
			private ViewHolder mViewHolder;
			private Commodity mCommodity;
			
			public OnJianClickListener(ViewHolder holder, Commodity commodity) {
				mViewHolder = holder;
				mCommodity = commodity;
			}

			@Override
			public void onClick(View v) {
				if (!BaseAuth.isLogin()) {
					overlay(LoginActivity_1.class);
				} else{
				boolean options = AddCartHelper.getInstance().delCount(mCommodity, 1);
				if(options){
				int count = Integer.parseInt(mViewHolder.commodityCount.getText().toString().trim());
				count = count -1;
				mViewHolder.commodityCount.setText(count + "");
				if(count == 0){
					mViewHolder.commodityJianhao.setVisibility(View.GONE);
					mViewHolder.commodityCount.setVisibility(View.GONE);
					mViewHolder.commodityOriginalPrice.setVisibility(View.VISIBLE);
				}
				sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
				}
				}
			}
		}
		
		class ViewHolder {
			ImageView commodityTag;
			ImageView commodityImage;
			TextView commodityName;
			TextView commodityPrice;
			TextView commodityOriginalPrice;
			TextView commodityCount;
			TextView commodity_zero;
			ImageView commodityJianhao;
			ImageView commodityJiahao;
			
		}
	}

	// 获取系统提供的商品销售时间列表中某个预售时间的下一个时间点
	private String getSaleTime(String saleTime) {
		// Returns the sale time that follows the matching one, wrapping to the first. With slots
		// [A, B, C], B gives C, C gives A, and an unmatched value gives "".
		String _nextTime = "";
		for (int i = 0; i < mSaleTimeList.size(); i++) {
			SaleTime _saletime = mSaleTimeList.get(i);
			if (saleTime.equals(_saletime.getSaleTime())) {
				if (i + 1 == mSaleTimeList.size()) {
					_nextTime = mSaleTimeList.get(0).getSaleTime();
				} else {
					_nextTime = mSaleTimeList.get(i + 1).getSaleTime();
				}
				break;
			}
		}
		return _nextTime;
	}

	private ViewGroup anim_mask_layout;// 动画层
	private ImageView buyImg;// 购买商品的小圆点
	
	/**
	 * Each call adds a new full-size, transparent LinearLayout with id Integer.MAX_VALUE to the
	 * window's decor view, for the flying dot to move in.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 把小圆点放到动画层中的起始位置
	 *
	 * @param view 小圆点
	 * @param location 起始位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Places the dot at the given window coordinates by using them as left and top margins,
		// and returns the same view.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 动画效果
	 *
	 * @param v
	 * @param start_location
	 */
	private void setAnim(final View v, int[] start_location) {
		// Moves the dot from the tapped button toward animStop. X moves linearly with 40 px added
		// and Y accelerates, so the path curves; both run for 500 ms. At the end the dot is hidden
		// and LOGIN_STATE_CHANGE is broadcast.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		animStop.getLocationInWindow(end_location);// animStop是动画结束位置

		// 计算位移
		int endX = 0 + (end_location[0] - start_location[0])+40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);

		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		// false lets each child keep its own interpolator, which produces the curved path.
		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);

		set.setDuration(500);// 动画的执行时间
		view.startAnimation(set);
		
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
			}
		});
	}
	/**
	 * Clears the search text, reloads categories through task 1051 and sets changeXQ. onResume
	 * waits on that flag, and the 1051 response uses it to redraw the notice for the new store.
	 */
	private class StoreHomeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("intent.StoreHome")) {
				mTitleBarSearch.setText("");
				getData(1051);
				changeXQ=1;
			}
		}
	}
}
