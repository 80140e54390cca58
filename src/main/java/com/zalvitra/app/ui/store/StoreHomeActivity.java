/*
 * Runs a store home screen: it loads one home-page payload and spreads it over banners, a news
 * line, a service grid, flash-sale slots with a countdown, first-level categories and a hot-sale
 * commodity grid. onResume, pull-to-refresh and the intent.StoreHome broadcast all call getData.
 * Its reply (task 1135) is parsed in onTaskComplete, which then requests commodities (task 1028)
 * when the store has categories. For DataType 1, a single location fix can request nearby
 * communities (task 1006) and may send the user to AutoLocationActivity. The parsers write shared
 * fields such as mShopId, mSaleTimeList and mSaleCommoditylist, which click handlers and the
 * adapters read later.
 */
package com.zalvitra.app.ui.store;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.Convenience;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.Notification;
import com.zalvitra.app.model.SaleCommodity;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.model.Section;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.CountDownView;
import com.zalvitra.app.ui.custom.CountDownView.CountDownOnClickListener;
import com.zalvitra.app.ui.custom.LocationDialog;
import com.zalvitra.app.ui.custom.ObservableScrollView;
import com.zalvitra.app.ui.custom.ObservableScrollView.ScrollViewListener;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase.OnPullEventListener;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase.State;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshObservableScrollView;
import com.zalvitra.app.ui.home.AutoLocationActivity;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.home.ForumListActivity;
import com.zalvitra.app.ui.home.NeighborShopListActivity;
import com.zalvitra.app.ui.home.NewListActivity;
import com.zalvitra.app.ui.home.UsedListActivity;
import com.zalvitra.app.ui.home.WashCarActivity;
import com.zalvitra.app.ui.home.WebActivity;
import com.zalvitra.app.ui.home.WuYeInfoActivity;
import com.zalvitra.app.ui.house.HouseListActivity;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ui.store.snapup.SnapUpLimitActivity;
import com.zalvitra.app.ui.wash.DryCleanActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.PreferencesUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also its own pull-to-refresh listener. The ContentView annotation supplies the
 * layout and the ViewInject fields are bound to its views before onCreate's own code runs.
 */
@ContentView(R.layout.activity_store_home)
public class StoreHomeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ObservableScrollView> {
	private static final String PREFERENCE_KEY_STOREHOME = "preference_key_storehome";

	@ViewInject(R.id.pull_to_refresh_scrollview)
	private PullToRefreshObservableScrollView mPullToRefreshScrollView;

	@ViewInject(R.id.home_select_community)
	private TextView mSelectLocation;

	@ViewInject(R.id.preview)
	private View mTitlePreview;

	@ViewInject(R.id.store_grid)
	private GridView mGridView;

	@ViewInject(R.id.neighbershop)
	private ImageView iv_neighbershop;

	@ViewInject(R.id.neigherkithen)
	private ImageView iv_neigherkithen;

	@ViewInject(R.id.news)
	private ImageView mNewsImage;

	@ViewInject(R.id.commodity_grid)
	private GridView mGridCommodity;

	@ViewInject(R.id.notification_layout)
	private LinearLayout mNotificationLayout;

	@ViewInject(R.id.notification_message)
	private TextView mNotificationMessage;

	@ViewInject(R.id.convenience_grid)
	private GridView mConvenienceGrid;

	@ViewInject(R.id.advert_level_3)
	private LinearLayout mAdvertLevel3;

	/**
	 * Category grid adapter. The list it holds is also the one passed on to CommodityListActivity.
	 */
	private StoreHomeAdapter mAdapter;

	@ViewInject(R.id.buy_01)
	private View mSnapupView01;
	@ViewInject(R.id.buy_02)
	private View mSnapupView02;
	@ViewInject(R.id.buy_03)
	private View mSnapupView03;
	@ViewInject(R.id.buy_04)
	private View mSnapupView04;

	@ViewInject(R.id.buy_01_tv1)
	private TextView mSnapupText_01_1;
	@ViewInject(R.id.buy_01_tv2)
	private TextView mSnapupText_01_2;

	@ViewInject(R.id.buy_02_tv1)
	private TextView mSnapupText_02_1;
	@ViewInject(R.id.buy_02_tv2)
	private TextView mSnapupText_02_2;

	@ViewInject(R.id.buy_03_tv1)
	private TextView mSnapupText_03_1;
	@ViewInject(R.id.buy_03_tv2)
	private TextView mSnapupText_03_2;

	@ViewInject(R.id.buy_04_tv1)
	private TextView mSnapupText_04_1;
	@ViewInject(R.id.buy_04_tv2)
	private TextView mSnapupText_04_2;

	@ViewInject(R.id.buy_01_img)
	private ImageView mSnapupImg_01;
	@ViewInject(R.id.buy_02_img)
	private ImageView mSnapupImg_02;
	@ViewInject(R.id.buy_03_img)
	private ImageView mSnapupImg_03;
	@ViewInject(R.id.buy_04_img)
	private ImageView mSnapupImg_04;


	@ViewInject(R.id.countDown)
	private CountDownView mCountDownView;

	@ViewInject(R.id.sale_linear)
	private LinearLayout mSnapupLayout;

	@ViewInject(R.id.store_lv)
	private View store_lv;


	@ViewInject(R.id.hotsale_lv)
	private LinearLayout hotsale_lv;

	@ViewInject(R.id.sq_img)
	private ImageView sq_img;

	/**
	 * Listens for intent.StoreHome from the time of onCreate until onDestroy.
	 */
	StoreHomeBroadcastReceiver mReceiver;

	@ViewInject(R.id.search_et)
	private EditText mSearchEt;

	private CommodityAdapter mCommodityAdapter;

	private ConvenienceAdapter mConvenienceAdapter;

	@ViewInject(R.id.normal)
	private View mTitleNormal;

	private View mRootTitleView;

	/**
	 * Read from the DataType extra in initTitle and sent with every home request. 1 selects the
	 * normal title and runs location, 2 selects the preview title.
	 */
	private int mDataType = 1;

	/**
	 * Shop id of the first category in the latest home response, or 0 when there is none. While it
	 * is 0, the commodity, search and flash-sale requests leave the shop out.
	 */
	private long mShopId = 0;


	/**
	 * News service entry taken out of the convenience list. Nothing sets it back to null, so once
	 * found it is kept across refreshes.
	 */
	private Convenience mNewConvenience = null;

	/**
	 * Set when the user taps the community selector, so the next location result goes straight to
	 * AutoLocationActivity instead of the switch dialog. It is cleared as soon as it is used.
	 */
	private boolean mIsSelectLocation = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitle must run before initView: it sets mRootTitleView, which the pull and scroll
		// listeners created in initView use.
		initTitle();
		initView();
		// Registered here and unregistered in onDestroy, so home reloads triggered by broadcast
		// work for the activity's whole life.
		mReceiver = new StoreHomeBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.StoreHome");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// The client exists only if initAutoLocation ran. It is stopped if still started and then
		// dropped, matching its start there.
		if (mLocationClient != null) {//关闭定位服务
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
		mLocationClient = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so prices, stock and cart counts are fetched again after
		// returning from another screen. BaseApp.community must already be set, since both this
		// line and getData read it.
		getData();
		mSelectLocation.setText(BaseApp.community.getName());
		// Focus is moved to the news line each time the screen returns, the same three steps
		// parseData2Convenience and parseData2Notification repeat after new data.
		mNotificationMessage.setFocusable(true);
		mNotificationMessage.setFocusableInTouchMode(true);
		mNotificationMessage.requestFocus();
	}

	private void initTitle() {
		// Defaults to 1 when the extra is absent. Only 1 and 2 assign mRootTitleView, and the two
		// lines after the switch use it, so callers must pass one of these values.
		mDataType = getIntent().getIntExtra("DataType", 1);
		switch (mDataType) {
		case 1:
			mTitleNormal.setVisibility(View.VISIBLE);
			mTitlePreview.setVisibility(View.GONE);
			mTitleNormal.findViewById(R.id.line).setVisibility(View.GONE);
			mSelectLocation.setTextColor(getResources().getColor(R.color.white));
			mRootTitleView = mTitleNormal;
			// Automatic location is tried only for the normal title type. Later attempts come from
			// the community selector in onClick.
			initAutoLocation();
			break;
		case 2:
			mTitleNormal.setVisibility(View.GONE);
			mTitlePreview.setVisibility(View.VISIBLE);
			mTitlePreview.findViewById(R.id.line).setVisibility(View.GONE);
			mRootTitleView = mTitlePreview;
			break;
		}
		// The title starts as main_green at alpha 0, fully transparent. The scroll handler raises
		// the alpha as the page scrolls down.
		mRootTitleView.setBackgroundColor(getResources().getColor(R.color.main_green));
		mRootTitleView.getBackground().setAlpha(0);
	}

	@SuppressLint("NewApi")
	private void initView() {
		mNotificationLayout.setVisibility(View.GONE);
		mNotificationMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set by parseData2Notification. Before a notification has been parsed
				// it is null and the tap does nothing.
				Notification vNotification = (Notification) v.getTag();

				if (vNotification != null) {
					overlay(NewListActivity.class, putTitle("新鲜事"));
				}
			}
		});

		mConvenienceAdapter = new ConvenienceAdapter();
		mConvenienceGrid.setFocusable(false);
		mConvenienceGrid.setVisibility(View.GONE);
		mConvenienceGrid.setAdapter(mConvenienceAdapter);
		mConvenienceGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type codes pick the screen: 1 neighbour shops, 4 property contact, 5 houses, 6
				// forum, 7 second-hand goods, 8 and 9 a web page at the item's link, 10 car wash,
				// 11 dry cleaning. Any other type, including 2 and 3, is ignored.
				Convenience item = (Convenience) parent.getAdapter().getItem(position);
				if (item != null) {
					switch (item.getType()) {
					case 1: // 邻居的便利店
						Bundle vb1 = putTitle("邻居的店");
						vb1.putInt("type", 1);
						overlay(NeighborShopListActivity.class, vb1);
						break;

					case 4: // 物业
						overlay(WuYeInfoActivity.class, putTitle("联系物业"));
						break;

					case 5: // 邻居的房子
						overlay(HouseListActivity.class);
						break;

					case 6: // 论坛
						overlay(ForumListActivity.class, putTitle("邻里论坛"));
						break;

					case 7: // 二手闲置
						overlay(UsedListActivity.class, putTitle("二手闲置"));
						break;

					case 8:
					case 9:
						Bundle bundle = putTitle(item.getName());
						bundle.putString("WebUrl", item.getLink());
						bundle.putString("id", item.getId() + "");
						overlay(WebActivity.class, bundle);
						break;
					case 10:
						Bundle b = putTitle(item.getName());
						b.putInt("Id", item.getId());
						b.putInt("Type", item.getType());
						overlay(WashCarActivity.class, b);
						break;
					case 11:
						Bundle dryclean = putTitle("干洗");
						dryclean.putString("id", item.getId() + "");
						// Dry cleaning reuses the shop id, name and freight saved from the last
						// home response. Before any response they are null, null and 0.
						dryclean.putString("shopId", mTmpShopId);
						dryclean.putString("shopName", mTmpShopName);
						dryclean.putDouble("freight",mTmpFreight);
						overlay(DryCleanActivity.class, dryclean);
						break;
					}
				}
			}
		});

		mPullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		mPullToRefreshScrollView.setOnPullEventListener(new OnPullEventListener<ObservableScrollView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ObservableScrollView> refreshView, State state, Mode direction) {
				// Hides the title while the header is being pulled and shows it again when the
				// view returns to its reset state. Other states leave visibility as it is.
				switch (state) {
				case RESET:
					mRootTitleView.setVisibility(View.VISIBLE);
					break;
				case PULL_TO_REFRESH:
					mRootTitleView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
			}

		});

		ObservableScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.setScrollViewListener(new ScrollViewListener() {

			private int lastY = 0;
			// Arbitrary what-code that marks this listener's messages; handleMessage applies the
			// alpha only for this code.
			private int touchEventId = -546543;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The scroll offset arrives in msg.obj. Alpha is two thirds of the offset
					// capped at 345, so it tops out at 230 of 255. For example, scrollY 150 gives
					// 100, and scrollY 600 is clamped to 345 and gives 230. Zero or negative
					// offsets make the title transparent.
					int scrollY = (Integer) msg.obj;
					lastY = scrollY;
					if (msg.what == touchEventId) {
						if (lastY > 0) {
							if (lastY > 345) {
								lastY = 345;
							}
							mRootTitleView.getBackground().setAlpha(0 + lastY * 2 / 3);
						} else {
							mRootTitleView.getBackground().setAlpha(0);
						}

					}

				};
			};

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Every scroll change is posted to the handler, which was created on the UI thread
				// in initView. The background therefore changes on that thread's looper, one
				// message per change.
				handler.sendMessage(handler.obtainMessage(touchEventId, t));
			}
		});

		mAdapter = new StoreHomeAdapter();
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				FirstClassify vFirstClassify = (FirstClassify) pParent.getAdapter().getItem(pPosition);
				if (vFirstClassify != null) {
					// A category tap opens the commodity list for that category and its own shop,
					// with no second-level category and no keyword.
					startCommodityList(vFirstClassify.id, vFirstClassify.name, vFirstClassify.shopId, 0, null, null);
				}
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setFocusable(false);

		mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mSearchEt);
					// A keyboard search opens the commodity list with only the typed keyword and
					// the current mShopId. The first-level id 0 and null name select no category.
					startCommodityList(0, null, mShopId, 0, null, getText(v));
					result = true;
				}
				return result;
			}
		});

		mCommodityAdapter = new CommodityAdapter();
		mGridCommodity.setAdapter(mCommodityAdapter);
		mGridCommodity.setFocusable(false);
		mGridCommodity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Commodity vCommodity = (Commodity) parent.getAdapter().getItem(position);
				if (vCommodity != null) {
					// A commodity opens as a flash-sale item (type 2) only when today is within
					// its sale date range and its slot, from saleTime to the next slot's start,
					// reports the 进行中 marker. getSaleTime requires mSaleTimeList to be non-null
					// here.
					if (SaleHelper.isSaleDay(vCommodity.saleStartTime, vCommodity.saleEndTime)
							&& DateUtil.getStrByTime(vCommodity.saleTime, getSaleTime(vCommodity.saleTime)).contains("进行中")) {
						gotoCommodityDetail(vCommodity, 2, getSaleTime(vCommodity.saleTime));
					} else {
						// Outside a running sale the detail screen gets no type, saletime or
						// shophours, only the commodity, source 1 and the remarks text.
						Bundle vB = putTitle("商品详情");
						vB.putSerializable("Commodity", vCommodity);
						vB.putInt("source", 1);
						vB.putString("remarks", BaseApp.remarks);
						overlay(CommodityDetailActivity_1.class, vB);
					}
				}
			}
		});
	}

	private void gotoCommodityDetail(Commodity c, int type, String time) {
		Bundle vB = putTitle("商品详情");
		vB.putSerializable("Commodity", c);
		vB.putInt("source", 1);
		vB.putInt("type", type);
		// The sale window's end is sent as saletime. If the commodity's slot is the last entry of
		// mSaleTimeList, the window runs to 24:00; otherwise it is the given time, which is the
		// next slot's start. With slots 10:00, 14:00 and 20:00, a 20:00 item gets 24:00 and a
		// 10:00 item gets 14:00.
		vB.putString("saletime", c.saleTime.equals(mSaleTimeList.get(mSaleTimeList.size() - 1).getSaleTime()) ? "24:00" : time);
		vB.putString("remarks", BaseApp.remarks);

		// shophours comes from the last home response through setTime and is passed only when
		// non-empty.
		if (!StringUtil.isEmpty(BaseApp.shophours)) {
			vB.putString("shophours", BaseApp.shophours);
		}
		overlay(CommodityDetailActivity_1.class, vB);
	}

	/**
	 * Builds the extras for CommodityListActivity. shopid is added only when positive, so 0 means
	 * no shop filter. Keyword and names may be null.
	 */
	private void startCommodityList(int pFirstClassifyId, String pFirstClassifyName, long shopid, int pSecnodClassifyId, String pSecondClassifyName, String pKeyword) {
		Bundle vBundle = new Bundle();
		vBundle.putInt("FirstClassifyId", pFirstClassifyId);
		vBundle.putString("FirstClassifyName", pFirstClassifyName);
		vBundle.putInt("SecnodClassifyId", pSecnodClassifyId);
		vBundle.putString("SecondClassifyName", pSecondClassifyName);
		vBundle.putString("Keyword", pKeyword);
		if (shopid > 0) {
			vBundle.putLong("shopid", shopid);
		}
		// Classifys is the list mAdapter got from the last home response. It is null before the
		// first response arrives.
		vBundle.putSerializable("Classifys", (Serializable) mAdapter.getList());
		overlay(CommodityListActivity.class, vBundle);
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Token is sent only when the user has one. VillageId and City_Id read BaseApp.community
		// and BaseApp.city, which must both be non-null.
		if (!CheckForm.getInstance().isEmpty(BaseApp.token)) {
			urlParams.put("Token", BaseApp.token);
		}
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("DataType", String.valueOf(mDataType));
		urlParams.put("DeviceID", BaseApp.deviceId);
		urlParams.put("City_Id", BaseApp.city.getId()+"");
		urlParams.put("Type", "1");

		// Task id 1135 routes the reply to the home-page branch of onTaskComplete.
		doTaskAsync(1135, "/shopfirst/AppApi/StoreHome_2", urlParams, false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
		getData();
	}

	/**
	 * Left empty: initView sets the mode to PULL_FROM_START, so only the pull-down callback loads
	 * data.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// Ends the refresh spinner for every task, including the commodity and village replies,
		// not only the home one.
		mPullToRefreshScrollView.onRefreshComplete();
		try {
			JSONObject json = message.getJsonObject();
			if (json != null) {
				switch (taskId) {
				case 1135:
					// Each section parser handles its own errors, so a bad section does not stop
					// the ones after it. setSpecialData catches only JSONException, though, so any
					// other exception from it jumps to the outer catch. That skips setTime and the
					// category update below.
					setAdData(json);
					parseData2Notification(json);
					parseData2Convenience(json);
					setNeighberData(json);
					setSnapupData(json);
					setSpecialData(json);	//精品汇
					setTime(json);
					// Reset before parsing, so a response without categories clears the previous
					// shop rather than keeping its id.
					mShopId = 0;
					List<FirstClassify> firstClassifylist;
					// getString throws when FirstClassifyList is absent, which skips the rest of
					// this branch through the outer catch. A present but empty list shows sq_img
					// instead of the store block.
					firstClassifylist = JsonUtils.readJson2List(json.getString("FirstClassifyList"), FirstClassify.class);
					if (firstClassifylist != null) {
						if (firstClassifylist.size() > 0) {
							mShopId = firstClassifylist.get(0).shopId;
							sq_img.setVisibility(View.GONE);
							store_lv.setVisibility(View.VISIBLE);
						} else {
							store_lv.setVisibility(View.GONE);
							sq_img.setVisibility(View.VISIBLE);
						}
					} else {
						store_lv.setVisibility(View.GONE);
						sq_img.setVisibility(View.VISIBLE);
						// Replaced with an empty list so the adapter always receives a list, even
						// when parsing returned null.
						firstClassifylist = new ArrayList<FirstClassify>();
					}
					
					mAdapter.changeList(firstClassifylist);
					AppUtil.setGridViewHeightBasedOnChildren(mGridView);
					// The hot-sale block and its request depend on the categories. With at least
					// one category, task 1028 loads the first commodity page for mShopId. With
					// none, the block is hidden and the old grid contents stay unchanged
					// underneath.
					if (firstClassifylist != null && firstClassifylist.size() > 0) {
						hotsale_lv.setVisibility(View.VISIBLE);
						getCommodityList();
					}else{
						hotsale_lv.setVisibility(View.GONE);
					}
					
					// Optional fields used by the dry-cleaning entry. An absent key keeps the
					// previous value rather than clearing it.
					if (json.has("shopId"))
						mTmpShopId = json.getString("shopId");
					if (json.has("shopName"))
						mTmpShopName = json.getString("shopName");
					if (json.has("freight"))
						mTmpFreight = json.getDouble("freight");
					break;

				case 1028:
					// Replaces the grid's contents with the first page of up to 20 commodities. An
					// absent CommodityList throws, the catch below swallows it, and the grid stays
					// unchanged.
					List<Commodity> commodityList = JsonUtils.readJson2List(json.getString("CommodityList"), Commodity.class);
					mCommodityAdapter.changeList(commodityList);
					break;
				case 1006:
					setVillageListData(json);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies optional store-wide settings into BaseApp statics, which gotoCommodityDetail and the
	 * commodity click later pass to the detail screen. Absent keys keep earlier values.
	 */
	private void setTime(JSONObject jsonObject) {
		try {
			if (jsonObject.has("startDate"))
				BaseApp.startDate = jsonObject.getString("startDate");
			if (jsonObject.has("shopHours"))
				BaseApp.shophours = jsonObject.getString("shopHours");
			if (jsonObject.has("endDate"))
				BaseApp.endDate = jsonObject.getString("endDate");
			if (jsonObject.has("remarks"))
				BaseApp.remarks = jsonObject.getString("remarks");
			if (jsonObject.has("payType"))
				BaseApp.payType = jsonObject.getString("payType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		// A failed village lookup still opens AutoLocationActivity, with a null list. Failures of
		// the home or commodity requests only stop the spinner.
		super.onTaskErr(taskId, message);
		mPullToRefreshScrollView.onRefreshComplete();
		switch (taskId) {
		case 1006:
			jump(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Dry-cleaning shop data from the last home response, read by the type 11 service entry. They
	 * stay null, null and 0 until a response provides them.
	 */
	private String mTmpShopId;
	private String mTmpShopName;
	private double mTmpFreight = 0;

	// 设置广告数据
	private void setAdData(JSONObject json) {
		try {
			// Sorts ads by type: 4 goes to the top carousel and 16 to the third-level carousel;
			// all other types are dropped. An absent or null AdList throws inside the try and
			// leaves both carousels as they were.
			List<AD> adlist = JsonUtils.readJson2List(json.getString("AdList"), AD.class);
			List<AD> advertLevel01 = new ArrayList<AD>();
			List<AD> advertLevel02 = new ArrayList<AD>();
			List<AD> advertLevel03 = new ArrayList<AD>();
			for (AD aditem : adlist) {
				if (aditem.getAdvertType() == 4) {
					advertLevel01.add(aditem);
				} else if (aditem.getAdvertType() == 16) {
					advertLevel03.add(aditem);
				}
			}
			// 设置
			processAdvertLevel01(advertLevel01);
			processAdvertLevel02(advertLevel02);
			processAdvertLevel03(advertLevel03);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 首页轮播广告设置 */
	private void processAdvertLevel01(List<AD> adlist) {
		// Carousel height is 8/15 of the screen width, dividing first in integers. On a 1080-pixel
		// screen, 1080 / 15 = 72, times 8 = 576 pixels. The same height is applied to the
		// container and to the ViewFlow.
		int height = AppUtil.getScreenWidth(this) / 15 * 8;
		try {
			View adlayout = findViewById(R.id.ad_guide);
			adlayout.getLayoutParams().height = height;
			if (adlist == null || adlist.size() == 0) {
				adlayout.setVisibility(View.GONE);
			} else {
				adlayout.setVisibility(View.VISIBLE);
				ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
				viewFlow.getLayoutParams().height = height;
				viewFlow.setAdapter(new HomeImageAdapter(this, adlist));
				// The side buffer is the ad count capped at six: 3 ads give 3, 10 ads give 6.
				viewFlow.setmSideBuffer(adlist.size() <= 6 ? adlist.size() : 6);

				CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
				viewFlow.setFlowIndicator(indic);
				viewFlow.setSelection(3000);
				// Auto-play starts only when there are at least two ads.
				if (adlist.size() > 1) {
					viewFlow.startAutoFlowTimer(); // 启动自动播放
				} else {
					// 如果只有一张广告图，则不显示指示器
					indic.setVisibility(View.GONE);
				}
				viewFlow.setParentView(MainActivity.mJazzyPager, mPullToRefreshScrollView.getRefreshableView());
			}
		} catch (Exception e) {
		}
	}

	private void processAdvertLevel02(List<AD> adlist) {
	}
	
		/*** 首页轮播广告设置 */
		private void processAdvertLevel03(List<AD> adlist) {
			// Height is 4/25 of the screen width with integer division. On a 1080-pixel screen,
			// 1080 / 25 = 43, times 4 = 172 pixels.
			int height = AppUtil.getScreenWidth(this) / 25 * 4;
			try {
				// The block is hidden first so that an empty or null list leaves it hidden. The
				// empty branch therefore needs no code of its own.
				findViewById(R.id.advert_level_3).setVisibility(View.GONE);
				if (adlist == null || adlist.size() == 0) {

				} else {
					findViewById(R.id.advert_level_3).setVisibility(View.VISIBLE);
					View adlayout = findViewById(R.id.ad_guide_3);
					adlayout.getLayoutParams().height = height;
					adlayout.setVisibility(View.VISIBLE);
					ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow_3);
					viewFlow.getLayoutParams().height = height;
					viewFlow.setAdapter(new HomeImageAdapter(this, adlist));
					viewFlow.setmSideBuffer(adlist.size() <= 6 ? adlist.size() : 6);

					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic_3);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setSelection(3000);
					if (adlist.size() > 1) {
						viewFlow.startAutoFlowTimer(); // 启动自动播放
					} else {
						// 如果只有一张广告图，则不显示指示器
						indic.setVisibility(View.GONE);
					}
					viewFlow.setParentView(MainActivity.mJazzyPager, mPullToRefreshScrollView.getRefreshableView());
				}
			} catch (Exception e) {
			}
		}

	/** (新鲜事)Notification */
	private void parseData2Notification(JSONObject json) {
		try {
			// Any failure, such as an absent Notification key or a null result, is swallowed and
			// leaves the previous text and tag in place.
			Notification notification = JsonUtils.readJson2Object(json.getString("Notification"), Notification.class);
			mNotificationMessage.setText(notification.getTitle());
			mNotificationMessage.setTag(notification);
			mNotificationMessage.setFocusable(true);
			mNotificationMessage.setFocusableInTouchMode(true);
			mNotificationMessage.requestFocus();
		} catch (Exception e) {

		}
	}

	/** 功能: 新鲜事 邻居的店 品牌微店 论坛 二手闲置 物业 房产，咨询电话 */
	private void parseData2Convenience(JSONObject json) {
		try {
			// The grid is shown only for a non-empty list. An empty, null or failing list leaves
			// its visibility as before, which on first load is hidden by initView.
			List<Convenience> conveniences = JsonUtils.readJson2List(json.getString("ConvenienceList"), Convenience.class);
			if (conveniences != null && conveniences.size() > 0) {
				mConvenienceGrid.setVisibility(View.VISIBLE);

				// 新鲜事固定在店铺正面
				for (Convenience item : conveniences) {
					// Removes the first entry named 新鲜事 from the grid list and keeps it for the
					// news row. The break right after remove stops the for-each loop before it
					// steps over the changed list. An entry with a null name makes equals throw
					// and abandons the whole update.
					if (item.getName().equals("新鲜事")) {
						mNewConvenience = item;
						conveniences.remove(item);
						break;
					}
				}

				// Because mNewConvenience is never reset, the news row stays visible once any
				// response has carried that entry, even if later ones do not.
				if (mNewConvenience != null) {
					mNotificationLayout.setVisibility(View.VISIBLE);
					mNotificationMessage.setFocusable(true);
					mNotificationMessage.setFocusableInTouchMode(true);
					mNotificationMessage.requestFocus();
					imageLoader.displayImage(mNewConvenience.getIconUrl(), mNewsImage);
				}

				mConvenienceAdapter.changeList(conveniences);
				AppUtil.setGridViewHeightBasedOnChildren(mConvenienceGrid);
			}
		} catch (Exception e) {
		}
	}

	private void setNeighberData(JSONObject json) {
		try {
			// Parses ConvenienceList a second time, separately from parseData2Convenience, so the
			// news entry removed there is still present here. Type 1 supplies the neighbour-shop
			// icon and type 2 the iv_neigherkithen icon. If several entries share a type, the last
			// one wins.
			List<Convenience> conveniencelist = JsonUtils.readJson2List(json.getString("ConvenienceList"), Convenience.class);
			if (conveniencelist != null) {
				for (Convenience convenience : conveniencelist) {
					if (convenience.getType() == 1)
						imageLoader.displayImage(convenience.getIconUrl(), iv_neighbershop);
					if (convenience.getType() == 2)
						imageLoader.displayImage(convenience.getIconUrl(), iv_neigherkithen);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flash-sale recommendations from the last home response. The buy_01 to buy_04 and sale_linear
	 * taps read their sale times; the field stays null until a list parses.
	 */
	List<SaleCommodity> mSaleCommoditylist = null;

	// 设置限购商品
	private void setSnapupData(JSONObject json) {
		// All four slots are hidden first, so a list with fewer than four items leaves the extra
		// slots hidden. Items past the fourth match no case and are never shown.
		mSnapupView01.setVisibility(View.GONE);
		mSnapupView02.setVisibility(View.GONE);
		mSnapupView03.setVisibility(View.GONE);
		mSnapupView04.setVisibility(View.GONE);
		try {
			mSaleCommoditylist = JsonUtils.readJson2List(json.getString("RecommendList"), SaleCommodity.class);
			if (mSaleCommoditylist != null && mSaleCommoditylist.size() > 0) {
				mSnapupLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < mSaleCommoditylist.size(); i++) {
					SaleCommodity s = mSaleCommoditylist.get(i);

					// Each slot image is a square of a quarter of the screen width minus 30
					// pixels. On a 1080-pixel screen that is 1080 / 4 - 30 = 240.
					int size = AppUtil.getScreenWidth(activity) / 4 - 30;
					mSnapupImg_01.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					mSnapupImg_02.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					mSnapupImg_03.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					mSnapupImg_04.setLayoutParams(new LinearLayout.LayoutParams(size, size));

					switch (i) {
					case 0:
						mSnapupView01.setVisibility(View.VISIBLE);
						mSnapupText_01_1.setText("￥" + s.getSalePrice());
						mSnapupText_01_2.setText("￥" + s.getOriginalPrice());
						mSnapupText_01_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						imageLoader.displayImage(s.getImgUrl(), mSnapupImg_01, options);
						break;
					case 1:
						mSnapupView02.setVisibility(View.VISIBLE);
						mSnapupText_02_1.setText("￥" + s.getSalePrice());
						mSnapupText_02_2.setText("￥" + s.getOriginalPrice());
						mSnapupText_02_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						imageLoader.displayImage(s.getImgUrl(), mSnapupImg_02, options);
						break;
					case 2:
						mSnapupView03.setVisibility(View.VISIBLE);
						mSnapupText_03_1.setText("￥" + s.getSalePrice());
						mSnapupText_03_2.setText("￥" + s.getOriginalPrice());
						mSnapupText_03_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						imageLoader.displayImage(s.getImgUrl(), mSnapupImg_03, options);
						break;
					case 3:
						mSnapupView04.setVisibility(View.VISIBLE);
						mSnapupText_04_1.setText("￥" + s.getSalePrice());
						mSnapupText_04_2.setText("￥" + s.getOriginalPrice());
						mSnapupText_04_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						imageLoader.displayImage(s.getImgUrl(), mSnapupImg_04, options);
						break;
					}
				}
			} else {
				// With an empty or null list, the whole flash-sale block is hidden.
				mSnapupLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parsed in its own try so the countdown still updates when RecommendList fails.
		// setCountDown reads three slots, so a list of fewer than three, or a null one, throws
		// there after the old countdown has been stopped.
		try {
			mSaleTimeList = JsonUtils.readJson2List(json.getString("SaleTimeList"), SaleTime.class);
			setCountDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts down to the first slot, in list order, whose time today is still ahead of now. If
	 * every slot has passed, or the list is null or empty, nothing starts.
	 */
	private void startCountDown() {
		if (mSaleTimeList == null || mSaleTimeList.size() == 0) {
			return;
		}
		String curTimeStr = DateUtil.getTimeFormat3(System.currentTimeMillis());
		long curTime = DateUtil.getStringToDate2(curTimeStr);

		for (int i = 0; i < mSaleTimeList.size(); i++) {
			SaleTime saleTime = mSaleTimeList.get(i);
			long tagTime = DateUtil.getStringToDate(saleTime.getSaleTime());
			if (tagTime > curTime) {
				long salTime = tagTime - curTime;
				// Splits the gap into hours, minutes and seconds. For 5,025,000 ms: h = 1; m =
				// (5,025,000 - 3,600,000) / 60,000 = 23; s = (1,425,000 - 1,380,000) / 1,000 = 45.
				int h = (int) (salTime / (1000 * 60 * 60));
				int m = (int) ((salTime - h * 60 * 60 * 1000) / (1000 * 60));
				int s = (int) ((salTime - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000);
				start(h, m, s);
				break;
			}
		}
	}

	/**
	 * Sale time slots from the last home response, in the server's order. getIsIng and getSaleTime
	 * treat the last entry as wrapping round to the first.
	 */
	private List<SaleTime> mSaleTimeList = null;

	/**
	 * Restarts the countdown from the slot getIsIng reports as current. Inside that slot, it
	 * counts to the slot's own start if that is still ahead, otherwise to the next slot's start.
	 * From the third slot, the next target is 24:00.
	 */
	private void setCountDown() {
		mCountDownView.stopCountDown();
		long todayStopSaleTime = DateUtil.getStringToDate("24:00");
		String curTimeStr = DateUtil.getTimeFormat3(System.currentTimeMillis());
		long curTime = DateUtil.getStringToDate2(curTimeStr);

		long salTime1 = DateUtil.getStringToDate(mSaleTimeList.get(0).getSaleTime());
		long salTime2 = DateUtil.getStringToDate(mSaleTimeList.get(1).getSaleTime());
		long salTime3 = DateUtil.getStringToDate(mSaleTimeList.get(2).getSaleTime());

		long minus = 0;

		int curIndex = getIsIng();
		switch (curIndex) {
		case 0:
			// Example with slots 10:00, 14:00 and 20:00, slot 0 current, at 11:30: now is past
			// 10:00, so minus is 14:00 - 11:30, which is 2.5 hours and is shown as 2:30:00.
			minus = curTime < salTime1 ? salTime1 - curTime : salTime2 - curTime;
			break;
		case 1:
			minus = curTime < salTime2 ? salTime2 - curTime : salTime3 - curTime;
			break;
		case 2:
			minus = curTime < salTime3 ? salTime3 - curTime : todayStopSaleTime - curTime;
			break;
		}

		// Same integer split as in startCountDown: 9,000,000 ms gives 2 hours, 30 minutes, 0
		// seconds.
		int h = (int) (minus / (1000 * 60 * 60));
		int m = (int) ((minus - h * 60 * 60 * 1000) / (1000 * 60));
		int s = (int) ((minus - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000);

		mCountDownView.setTimes(new int[] { h, m, s });
		// Completion does nothing here. The countdown is set again only when a later home response
		// calls setCountDown.
		mCountDownView.setCountDownOnCLickListener(new CountDownOnClickListener() {
			@Override
			public void onComplete() {
			}
		});
		mCountDownView.startCountDown();
	}

	/**
	 * Returns the index of the first slot whose window, from its own time to the next slot's time,
	 * DateUtil reports as in progress. The last slot's window ends at the first slot's time. When
	 * no window matches, it returns 0, and setCountDown treats slot 0 as current.
	 */
	private int getIsIng() {
		for (int i = 0; i < mSaleTimeList.size(); i++) {
			String state;
			if (i == mSaleTimeList.size() - 1) {
				state = DateUtil.getStrByTime(mSaleTimeList.get(i).getSaleTime(), mSaleTimeList.get(0).getSaleTime());
			} else {
				state = DateUtil.getStrByTime(mSaleTimeList.get(i).getSaleTime(), mSaleTimeList.get(i + 1).getSaleTime());
			}
			if (state.contains("进行中")) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Replaces any running countdown with h:m:s. On completion it calls startCountDown, so the two
	 * methods chain from one slot to the next.
	 */
	private void start(int h, int m, int s) {
		mCountDownView.stopCountDown();
		mCountDownView.setTimes(new int[] { h, m, s });
		mCountDownView.setCountDownOnCLickListener(new CountDownOnClickListener() {
			@Override
			public void onComplete() {
				startCountDown();
			}
		});
		mCountDownView.startCountDown();
	}

	/**
	 * sectionList is optional. When it is absent, SpecialHelper still receives a null list, so it
	 * can clear or hide its section.
	 */
	private void setSpecialData(JSONObject json) {
		List<Section> sectionList = null;
		try {
			if (json.has("sectionList")) {
				sectionList = JsonUtils.readJson2List(json.getString("sectionList"), Section.class);
			}
			SpecialHelper.getInstance(this, getLayout(), imageLoader, options).setSectionPrt(sectionList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One handler serves every view listed in the annotation; the view-injection library binds
	 * them.
	 */
	@OnClick({ R.id.home_select_community, R.id.loadMore, R.id.news, R.id.neighbershop, R.id.neigherkithen, R.id.sale_linear, R.id.buy_01,
			R.id.buy_02, R.id.buy_03, R.id.buy_04, R.id.sq_img })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_select_community:
			// Marks the next location result as requested by the user. It also clears
			// auto_location, the flag that otherwise stops initAutoLocation from locating.
			mIsSelectLocation = true;
			// 切换小区
			new PreferencesUtil(this).setBooleanValueAndCommit("auto_location", false);
			initAutoLocation();
			break;
		case R.id.loadMore: //新鲜事
			// The news more-link does not open a screen here; it switches MainActivity's tab host
			// to index 1.
			MainActivity.mTabHost.setCurrentTab(1);
			break;
		case R.id.news:
			overlay(NewListActivity.class, putTitle("新鲜事"));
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
		case R.id.sale_linear:
			// The whole flash-sale block behaves like the first slot: it passes the first
			// recommendation's sale time when one exists.
			Bundle bundle0 = putTitle("限时抢购");
			bundle0.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			// mSaleCommoditylist stays null if RecommendList never parsed.
			if (mSaleCommoditylist != null && mSaleCommoditylist.size() >= 1) {
				bundle0.putString("saletime", mSaleCommoditylist.get(0).getSaleTime());
			}
			if (mShopId > 0) {
				bundle0.putString("shopId", mShopId + "");
			}
			overlay(SnapUpLimitActivity.class, bundle0);
			break;
		case R.id.buy_01:
			Bundle bundle = putTitle("限时抢购");
			bundle.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			// Each slot passes the sale time of its own recommendation, guarded by the list size.
			// The slot list goes along in every case, even when null, and mShopId is added as a
			// string only when a shop is known.
			if (mSaleCommoditylist != null && mSaleCommoditylist.size() >= 1) {
				bundle.putString("saletime", mSaleCommoditylist.get(0).getSaleTime());
			}
			if (mShopId > 0) {
				bundle.putString("shopId", mShopId + "");
			}
			overlay(SnapUpLimitActivity.class, bundle);
			break;
		case R.id.buy_02:
			Bundle bundle1 = putTitle("限时抢购");
			bundle1.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if (mSaleCommoditylist != null && mSaleCommoditylist.size() >= 2) {
				bundle1.putString("saletime", mSaleCommoditylist.get(1).getSaleTime());
			}
			if (mShopId > 0) {
				bundle1.putString("shopId", mShopId + "");
			}
			overlay(SnapUpLimitActivity.class, bundle1);
			break;
		case R.id.buy_03:
			Bundle bundle2 = putTitle("限时抢购");
			bundle2.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if (mSaleCommoditylist != null && mSaleCommoditylist.size() >= 3) {
				bundle2.putString("saletime", mSaleCommoditylist.get(2).getSaleTime());
			}
			if (mShopId > 0) {
				bundle2.putString("shopId", mShopId + "");
			}
			overlay(SnapUpLimitActivity.class, bundle2);
			break;
		case R.id.buy_04:
			Bundle bundle3 = putTitle("限时抢购");
			bundle3.putSerializable("SaleTimeList", (Serializable) mSaleTimeList);
			if (mSaleCommoditylist != null && mSaleCommoditylist.size() >= 4) {
				bundle3.putString("saletime", mSaleCommoditylist.get(3).getSaleTime());
			}
			if (mShopId > 0) {
				bundle3.putString("shopId", mShopId + "");
			}
			overlay(SnapUpLimitActivity.class, bundle3);
			break;
		case R.id.sq_img:
			// sq_img is shown when the store has no categories. Tapping it opens the store
			// application screen with type 2.
			Bundle vbb = putTitle("开店详情");
			vbb.putInt("type", 2);
			overlay(ApplyStoreActivity.class, vbb);
			break;
		}
	}

	/**
	 * Created for each location attempt in initAutoLocation. It is stopped after one result and
	 * again in onDestroy.
	 */
	LocationClient mLocationClient = null;
	private double mLatidude = 0;
	private double mLongitude = 0;

	private void initAutoLocation() {
		// Runs only while auto_location is false. The switch dialog in createAutoLocation sets it
		// to true, and tapping the community selector sets it back to false.
		if (!new PreferencesUtil(this).getBooleanValue("auto_location", false)) {
			// Progress dialog 3333 is closed in the location callback, after either outcome.
			openProgressDialog("正在定位...", 3333);
			LocationClientOption option = new LocationClientOption();
			/** 设置定位模式 高精度5-8米 ; 低功耗 100-200米; 仅设备 ?0-50米; */
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			/** 设置返回经纬度坐标类型bd09ll */
			option.setCoorType("bd09ll");
			/** 设置发起定位请求的间隔,int类型,单位ms ; 如果设置为0，则代表单次定位，即仅定位一次，默认为0;*/
			option.setScanSpan(0);
			/**设置超时时间 */
			option.setTimeOut(5 * 1000);
			// Built on the application context. The listener is registered before the options are
			// applied and the client is started.
			mLocationClient = new LocationClient(getApplication());
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					mLatidude = location.getLatitude();
					mLongitude = location.getLongitude();

					// A result counts as a fix only when both coordinates are positive and neither
					// equals Double.MIN_VALUE. Otherwise createAutoLocation runs with no
					// communities. In both cases the dialog closes and the client stops after this
					// single result.
					if (mLatidude > 0 && mLongitude > 0 && mLatidude != Double.MIN_VALUE && mLongitude != Double.MIN_VALUE) {
						System.out.println("定位成功 : latitude=" + mLatidude + ", longitude=" + mLongitude);
						getVillageList(mLatidude, mLongitude);
					} else {
						createAutoLocation(null);
					}
					closeProgressDialog(3333);
					mLocationClient.stop();
				}
			});
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}

	/**
	 * Task 1006 asks for communities near the fix. Its reply goes to setVillageListData and its
	 * failure to jump(null).
	 */
	private void getVillageList(double latitude, double longitude) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Latitude", latitude + "");
		urlParams.put("Longitude", longitude + "");

		doTaskAsync(1006, "/system/AppApi/VillageList", urlParams, false);
	}

	private void setVillageListData(JSONObject json) {
		try {
			// An absent or unparsable VillageList is treated like no result:
			// createAutoLocation(null).
			List<Community> communityList = JsonUtils.readJson2List(json.getString("VillageList"), Community.class);
			createAutoLocation(communityList);
		} catch (Exception e) {
			createAutoLocation(null);
		}
	}

	/**
	 * A location the user asked for always opens AutoLocationActivity. Otherwise, nothing happens
	 * if the current community's name equals one of the first five nearby names; with 8 results,
	 * only indices 0 to 4 are compared. A null list or no match shows the switch dialog.
	 */
	@SuppressLint("NewApi")
	private void createAutoLocation(final List<Community> communityList) {
		try {
			if (mIsSelectLocation) {
				mIsSelectLocation = false;
				jump(communityList);
			} else {
				// 切换小区
				if (communityList != null) {
					// Compares at most five entries: a 3-item list checks 3, a 9-item list checks
					// 5.
					int length = 5;
					if (communityList.size() <= 5) {
						length = communityList.size();
					}

					for (int i = 0; i < length; i++) {
						if (communityList.get(i).getName().equals(BaseApp.community.getName())) {
							return;
						}
					}
				}
				LocationDialog dialog = new LocationDialog(this);
				dialog.setMessage("您当前已不在" + BaseApp.community.getName() + "小区，是否切换到附近小区？");
				dialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						jump(communityList);
					}
				});
				dialog.show();
				// Set as soon as the dialog shows, not when it is confirmed, so later calls to
				// initAutoLocation skip locating until the user taps the selector.
				new PreferencesUtil(this).setBooleanValueAndCommit("auto_location", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens AutoLocationActivity with the candidate communities. The list is null when location,
	 * the lookup or its parsing failed.
	 */
	private void jump(List<Community> list) {
		Bundle extras = putTitle("自动定位");
		extras.putSerializable("communityList", (Serializable) list);
		forward(AutoLocationActivity.class, extras);
	}

	/**
	 * Requests page 1 of up to 20 commodities for the current community with sort code 3, limited
	 * to mShopId when one is known. The reply is handled as task 1028.
	 */
	private void getCommodityList() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Village_Id", BaseApp.community.getId() + "");
		if (mShopId > 0) {
			urlParams.put("ShopId", mShopId + "");
		}
		urlParams.put("Sort", "3");
		urlParams.put("PageIndex", "1");
		urlParams.put("PageSize", "20");

		doTaskAsync(1028, "/goods/AppApi/CommodityList", urlParams, false);
	}

	/**
	 * Returns the start of the slot after the given one, wrapping from the last slot to the first.
	 * With 10:00, 14:00 and 20:00, 14:00 gives 20:00 and 20:00 gives 10:00. An unknown time
	 * returns the empty string. mSaleTimeList must be non-null, and a null time throws.
	 */
	private String getSaleTime(String time) {
		String nextTime = "";
		for (int i = 0; i < mSaleTimeList.size(); i++) {
			SaleTime saletime = mSaleTimeList.get(i);

			if (time.equals(saletime.getSaleTime())) {
				if (i + 1 == mSaleTimeList.size()) {
					nextTime = mSaleTimeList.get(0).getSaleTime();
				} else {
					nextTime = mSaleTimeList.get(i + 1).getSaleTime();
				}
				break;
			}
		}
		return nextTime;
	}

	/**
	 * Backs the hot-sale grid. Each cell shows prices, stock state and the cart quantity from
	 * AddCartHelper, and its plus and minus buttons change the cart and update the cell directly.
	 */
	private class CommodityAdapter extends BaseAdapter {
		private List<Commodity> mListData;

		class ViewHolder {
			ImageView commodityImage;
			TextView commodityName;
			TextView commodityPrice;
			TextView commodityCount;
			TextView commodityOriginalPrice;
			ImageView commodityTag;
			ImageView commodityJianhao;
			ImageView commodityJiahao;
			TextView commodity_zero;
		}

		@Override
		public int getCount() {
			// Reports zero cells until changeList has supplied a list.
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Square image size of two fifths of the screen width, centred horizontally and computed
		 * once per adapter. On a 1080-pixel screen, 1080 / 5 = 216, times 2 = 432 pixels.
		 */
		RelativeLayout.LayoutParams mParams;
		{
			mParams = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(activity) / 5 * 2, AppUtil.getScreenWidth(activity) / 5 * 2);
			mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.griditem_category_commodity, null);
				holder.commodityTag = (ImageView) convertView.findViewById(R.id.commodity_tag);
				holder.commodityImage = (ImageView) convertView.findViewById(R.id.commodity_image);
				holder.commodityImage.setLayoutParams(mParams);
				holder.commodityName = (TextView) convertView.findViewById(R.id.commodity_name);
				holder.commodityPrice = (TextView) convertView.findViewById(R.id.commodity_price);
				holder.commodityOriginalPrice = (TextView) convertView.findViewById(R.id.commodity_original_price);
				holder.commodityCount = (TextView) convertView.findViewById(R.id.commodity_count);
				holder.commodity_zero = (TextView) convertView.findViewById(R.id.commodity_zero);
				holder.commodityJianhao = (ImageView) convertView.findViewById(R.id.commodity_jianhao);
				holder.commodityJiahao = (ImageView) convertView.findViewById(R.id.commodity_jiahao);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind because cells are reused and may still show the previous
			// commodity's count and buttons.
			holder.commodityCount.setText("0");
			holder.commodityCount.setVisibility(View.GONE);
			holder.commodity_zero.setVisibility(View.GONE);
			holder.commodityJiahao.setVisibility(View.VISIBLE);
			final Commodity commodity = mListData.get(position);

			// The specification is split on colons and must have more than four parts; index 3
			// holds the stock. For "a:b:c:12:d" the count is 12, goodsCount becomes 12 and plus
			// stays visible. A zero or non-numeric stock shows commodity_zero and hides plus. With
			// four or fewer parts, the defaults set above remain.
			if (!StringUtil.isEmpty(commodity.specification)) {
				String[] split = commodity.specification.split(":");
				if (split.length > 4) {
					int count = 0;
					if (!StringUtil.isEmpty(split[3]) && Util.isNumeric(split[3])) {
						count = Integer.parseInt(split[3]);
					}
					if (count <= 0) {
						holder.commodity_zero.setVisibility(View.VISIBLE);
						holder.commodityJiahao.setVisibility(View.GONE);
					} else {
						commodity.goodsCount = Integer.parseInt(split[3]);
						holder.commodity_zero.setVisibility(View.GONE);
						holder.commodityJiahao.setVisibility(View.VISIBLE);
					}
				}
			}

			imageLoader.displayImage(commodity.imgurl, holder.commodityImage);
			holder.commodityName.setText(commodity.name);

			holder.commodityJianhao.setOnClickListener(new OnJianClickListener(holder, commodity));
			holder.commodityJiahao.setOnClickListener(new OnJiaClickListener(holder, commodity));

			holder.commodityPrice.setText("￥:" + commodity.price);
			holder.commodityOriginalPrice.setText("￥:" + commodity.originalPrice);
			holder.commodityOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.commodityTag.setVisibility(View.GONE);
			int orderType = 1;

			// A running flash sale shows the tag, swaps in the sale price and marks the commodity
			// orderType 2. The plus listener later reads the tag's visibility to choose its limit
			// and order type.
			if (SaleHelper.isSaleDay(commodity.saleStartTime, commodity.saleEndTime)) {
				if (DateUtil.getStrByTime(commodity.saleTime, getSaleTime(commodity.saleTime)).contains("进行中")) {
					holder.commodityTag.setVisibility(View.VISIBLE);
					holder.commodityPrice.setText("￥:" + commodity.salePrice);
					orderType = 2;
				}
			}
			commodity.orderType = orderType;

			// The cart quantity decides the layout: at 0 the minus button and count are hidden and
			// the original price shows; otherwise the reverse.
			int count = AddCartHelper.getInstance().getCommodityCount(commodity);
			holder.commodityCount.setText("" + count);

			if (count == 0) {
				holder.commodityJianhao.setVisibility(View.GONE);
				holder.commodityCount.setVisibility(View.GONE);
				holder.commodityOriginalPrice.setVisibility(View.VISIBLE);
			} else {
				holder.commodityJianhao.setVisibility(View.VISIBLE);
				holder.commodityCount.setVisibility(View.VISIBLE);
				holder.commodityOriginalPrice.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Minus button. A logged-out user is sent to login. Otherwise one unit is removed from the
		 * cart, and the cell is updated only when AddCartHelper reports success.
		 */
		private class OnJianClickListener implements OnClickListener {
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
				} else {
					boolean options = AddCartHelper.getInstance().delCount(mCommodity, 1);
					if (options) {
						// The count shown in the cell is the working value. getView always sets it
						// to a number, so parsing it is expected to succeed.
						int count = Integer.parseInt(mViewHolder.commodityCount.getText().toString().trim());
						count--;
						mViewHolder.commodityCount.setText("" + count);
						if (count == 0) {
							mViewHolder.commodityJianhao.setVisibility(View.GONE);
							mViewHolder.commodityCount.setVisibility(View.GONE);
							mViewHolder.commodityOriginalPrice.setVisibility(View.VISIBLE);
						}
						sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
					}
				}
			}
		}

		/**
		 * Plus button. A logged-out user is sent to login. Otherwise the count shown in the cell
		 * is checked against buyCount while the sale tag is visible, and against goodsCount when
		 * it is not. With count 3 and buyCount 3, the tap only shows a toast.
		 */
		private class OnJiaClickListener implements OnClickListener {
			private ViewHolder mViewHolder;
			private Commodity mCommodity;

			public OnJiaClickListener(ViewHolder holder, Commodity commodity) {
				mViewHolder = holder;
				mCommodity = commodity;
			}

			@Override
			public void onClick(View v) {
				if (!BaseAuth.isLogin()) {
					overlay(LoginActivity_1.class);
				} else {
					// The tag's visibility, set in getView, decides the order type: 2 for a
					// running sale, 1 otherwise.
					int visible = mViewHolder.commodityTag.getVisibility();
					int orderType = visible == View.VISIBLE ? 2 : 1;

					if (visible == View.VISIBLE) {
						if (Integer.parseInt(mViewHolder.commodityCount.getText().toString()) >= mCommodity.buyCount) {
							toast("限购库存不足");
							return;
						}
					} else {
						if (Integer.parseInt(mViewHolder.commodityCount.getText().toString()) >= mCommodity.goodsCount) {
							toast("库存不足");
							return;
						}
					}
					mViewHolder.commodityJianhao.setVisibility(View.VISIBLE);
					mViewHolder.commodityCount.setVisibility(View.VISIBLE);
					mViewHolder.commodityOriginalPrice.setVisibility(View.GONE);
					mViewHolder.commodityOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					// Adds one unit with the chosen order type, raises the shown count by one,
					// then flies a ball from the tapped button towards animStop.
					AddCartHelper.getInstance().addCommodity2Cart(mCommodity, 1, orderType);
					int count = Integer.parseInt(mViewHolder.commodityCount.getText().toString().trim());
					mViewHolder.commodityCount.setText(("" + ++count));

					int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
					v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
					buyImg = new ImageView(activity);// buyImg是动画的图片，我的是一个小球（R.drawable.sign）
					buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
					setAnim(buyImg, start_location);// 开始执行动画
				}
			}
		}

		/**
		 * Replaces the data and recomputes the grid height, so the grid keeps its full height
		 * inside the scroll view.
		 */
		public void changeList(List<Commodity> datalist) {
			mListData = datalist;
			notifyDataSetChanged();
			AppUtil.setGridViewHeightBasedOnChildren(mGridCommodity);
		}

		public void appentList(List<Commodity> datalist) {
			if (datalist != null && datalist.size() > 0) {
				mListData.addAll(datalist);
				notifyDataSetChanged();
				AppUtil.setGridViewHeightBasedOnChildren(mGridCommodity);
			}
		}
	}

	/**
	 * Service entries shown as an icon and a name. The item click in initView reads them back
	 * through getItem.
	 */
	class ConvenienceAdapter extends BaseAdapter {
		private List<Convenience> mListData;

		class ViewHolder {
			ImageView icon;
			TextView name;
		}

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.griditem_convenience, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Convenience itemEntity = mListData.get(position);
			imageLoader.displayImage(itemEntity.getIconUrl(), holder.icon);
			holder.name.setText(itemEntity.getName());
			return convertView;
		}

		public void changeList(List<Convenience> list) {
			mListData = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Category grid. Its list is also handed to CommodityListActivity through getList.
	 */
	private class StoreHomeAdapter extends BaseAdapter {
		private List<FirstClassify> mListData = null;
		private int mImageSize = 0;

		public StoreHomeAdapter() {
			// Icons are three sixteenths of the screen width, with integer division. On a
			// 1080-pixel screen, 1080 / 16 = 67, times 3 = 201 pixels.
			mImageSize = AppUtil.getScreenWidth(activity) / 16 * 3;
		}

		class ViewHolder {
			ImageView classifyImage;
			TextView classifyName;
		}

		public void changeList(List<FirstClassify> data) {
			mListData = data;
			notifyDataSetChanged();
		}

		public List<FirstClassify> getList() {
			return mListData;
		}

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.listitem_store, null);
				holder.classifyName = (TextView) convertView.findViewById(R.id.classify_name);
				holder.classifyImage = (ImageView) convertView.findViewById(R.id.classify_image);
				holder.classifyImage.getLayoutParams().width = mImageSize;
				holder.classifyImage.getLayoutParams().height = mImageSize;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FirstClassify firstClassifyBean = mListData.get(position);

			holder.classifyName.setText(firstClassifyBean.name);

			imageLoader.displayImage(firstClassifyBean.iconUrl, holder.classifyImage, options);

			return convertView;
		}
	}

	/**
	 * Layer that hosts the flying ball, and the ball itself. Both are replaced on each plus tap.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView buyImg;

	@ViewInject(R.id.animStop)
	private TextView animStop;

	/**
	 * Adds a transparent LinearLayout covering the whole window to the decor view, so the ball can
	 * be placed in window coordinates. Each call adds another layer.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at the given window coordinates by using them as the left and top margins
	 * inside the LinearLayout layer.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * The X move is linear while the Y move accelerates, so the ball follows a curve that drops
	 * faster near the end. Both run for the 500 ms set on the AnimationSet. endX aims 40 pixels
	 * right of animStop's left edge: a button at x 900 and animStop at x 100 give 100 - 900 + 40 =
	 * -760.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 存储购物车的坐标
		animStop.getLocationInWindow(end_location);// 获得购物车的坐标

		// 计算位移
		int endX = end_location[0] - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		// The set does not hold its final position. The end listener hides the ball in any case.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 设置动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Plus taps broadcast the cart change only here, once the ball lands. Minus taps
				// broadcast immediately.
				sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
			}
		});

	}

	/**
	 * On intent.StoreHome it reloads the home data and clears the search box. The action is
	 * compared explicitly before anything is done.
	 */
	private class StoreHomeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			if (pIntent.getAction().equals("intent.StoreHome")) {
				getData();
				mSearchEt.setText("");
			}
		}
	}

}
