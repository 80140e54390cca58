/*
 * Shows a paged catalogue of commodities for the current community in either a list (mShowType 0)
 * or a grid (mShowType 1), filtered by keyword, first and second classify, shop and sort order.
 * Requests go out through doTaskAsync. Task 1028 returns a page of commodities plus the sale time
 * slots, and task 1051 returns the classify tree. onTaskComplete feeds whichever adapter matches
 * mShowType, and both adapters call back here through nextPage and getView. Every filter change
 * resets mPageIndex to 1 before requesting again. mSaleTimeList decides whether an item sits in a
 * running sale slot and so gets the sale price and order type 2.
 */
package com.zalvitra.app.ui.store;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.AddCartSuccessDialog;
import com.zalvitra.app.ui.custom.ClassifyPopupWindow.IClassifyWindowSelect;
import com.zalvitra.app.ui.custom.ClassifyPopupWindow_1;
import com.zalvitra.app.ui.custom.CommodityShowTypePopupWindow;
import com.zalvitra.app.ui.custom.CommoditySortPopupWindow;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.util.SystemBarTintManager;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate reads the injected views right after super.onCreate, so the layout and the ViewInject
 * fields must already be bound by then.
 */
@ContentView(R.layout.commodity_list_activity)
public class CommodityListActivity extends BaseFinishActivity implements
		IBaseListAdapter<Commodity>, OnRefreshListener, IClassifyWindowSelect {

	/**
	 * Used when mShowType is 0; it is the only view with pull-to-refresh.
	 */
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.commodity_gv)
	private GridView mGridView;

	/**
	 * Shown only when page 1 comes back with no commodities.
	 */
	@ViewInject(R.id.nodata)
	private View nodata;

	@ViewInject(R.id.list_loading)
	private View list_loading;
	@ViewInject(R.id.classify_control)
	private Button classifyBtn;
	@ViewInject(R.id.new_control)
	private Button newBtn;
	@ViewInject(R.id.sale_control)
	private Button saleBtn;
	@ViewInject(R.id.price_control)
	private Button priceBtn;
	@ViewInject(R.id.imageControl)
	private ImageView imageControl;
	@ViewInject(R.id.menu_divider_left)
	private TextView mDividerLeft;
	@ViewInject(R.id.menu_divider_right)
	private TextView mDividerRight;

	@ViewInject(R.id.search_et)
	private EditText mSearchEt;

	/**
	 * Only the adapter matching mShowType receives server pages; showImageOptions copies the rows
	 * across when the mode changes.
	 */
	BaseListAdapter<Commodity> mAdapter;
	BaseListAdapter<Commodity> mAdapterGridView;

	/**
	 * Page number starting at 1. Each filter change resets it to 1, and nextPage sets it from the
	 * adapter's start value.
	 */
	private int mPageIndex = 1;
	private LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);

	/**
	 * A value of 0 means no classify filter; getData sends only ids above 0.
	 */
	private int mFirstClassifyId = 0;
	private String mFirstClassifyName;
	private int mSecondClassifyId = 0;
	private String mSecondClassifyName;
	private String mKeyword;
	/**
	 * A value of 0 means no shop filter, so ShopId is then left out of the request.
	 */
	private long ShopId;

	/**
	 * Sort codes sent as "Sort": 0 is newest, 4 is sales and 2 is price. mShowType starts at 1, so
	 * the screen opens in grid mode.
	 */
	private int mSort = 0;
	private int mShowType = 1;
	ClassifyPopupWindow_1 mClassifyPopupWindow;
	CommoditySortPopupWindow mCommoditySortPopupWindow;
	CommodityShowTypePopupWindow mCommodityShowTypePopupWindow;

	/**
	 * Empty until a 1051 response replaces it as a whole, so the classify popup can open with no
	 * entries.
	 */
	List<FirstClassify> Classify = new ArrayList<FirstClassify>();

	LinearLayout mListHeadViewLayout;

	/**
	 * sale time list
	 */
	private List<SaleTime> mSaleTimeList = null;

	/**
	 * Copied from BaseApp.remarks in onCreate when that is non-empty, then forwarded to the detail
	 * screen.
	 */
	private String remarks = "";

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags untouched.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_green);// 通知栏所需颜色

		Intent vIntent = this.getIntent();
		mFirstClassifyId = vIntent.getIntExtra("FirstClassifyId", 0);
		// The extra key is spelled "SecnodClassifyId", and senders must use that exact spelling.
		mSecondClassifyId = vIntent.getIntExtra("SecnodClassifyId", 0);
		mKeyword = vIntent.getStringExtra("Keyword");
		mFirstClassifyName = vIntent.getStringExtra("FirstClassifyName");
		mSecondClassifyName = vIntent.getStringExtra("SecondClassifyName");

		if(!StringUtil.isEmpty(mSecondClassifyName)){
			classifyBtn.setText(mSecondClassifyName);
		}

		this.ShopId = vIntent.getLongExtra("shopid", 0);
		if (mKeyword != null && mKeyword.length() > 0) {
			mSearchEt.setText(mKeyword);
			mSearchEt.setSelection(mKeyword.length());
		}
		// 显示模式
		imageControl.setImageResource(R.drawable.ic_image_control_big);
		newBtn.setSelected(true);
		// Matches the default mSort of 0: the newest button is selected and the left divider is
		// hidden, the same state that clicking new_control produces.
		mDividerLeft.setVisibility(View.INVISIBLE);

		initView();

		// Starts two independent requests: the first commodity page (1028) and the classify tree
		// (1051).
		mPageIndex = 1;
		getData(true);
		getData1(true);

		if (!StringUtil.isEmpty(BaseApp.remarks)) {
			remarks = BaseApp.remarks;
		}

		// Registered here and unregistered in onDestroy.
		mCloseBroadcast = new CloseBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_show_main");
		registerReceiver(mCloseBroadcast, filter);

	}

	private void initView() {
		// The page size of 12 matches the PageSize sent in getData. nextPage treats the adapter's
		// start value as a page number.
		mAdapter = new BaseListAdapter<>(activity, this, 12,
				R.layout.commodity_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);

		mAdapterGridView = new BaseListAdapter<>(activity, this, 12,
				R.layout.shop_commodity_item, R.layout.list_loading);
		mGridView.setAdapter(mAdapterGridView);
		// One listener serves both views because it reads the item through the clicked view's own
		// adapter.
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemClickListener(mOnItemClickListener);

		mListView.setonRefreshListener(this);
		View emptyView = findViewById(R.id.empty_commodity);
		// Both views share one empty view.
		mListView.setEmptyView(emptyView);
		mGridView.setEmptyView(emptyView);
		lp.setMargins(AppUtil.dip2px(this, 5), 0, 0, 0);

		mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; any other action returns false so default
				// handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mSearchEt);
					// An empty keyword makes getData leave out the Keyword parameter, which clears
					// the search.
					mKeyword = getText(v);
					onRefresh();
					handled = true;
				}
				return handled;
			}
		});
	}

	// ===========================[事件响应]===========================//
	@OnClick({ R.id.classify_control, R.id.new_control, R.id.sale_control,
			R.id.price_control, R.id.imageControl })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.classify_control:
			// The popup is rebuilt on every click, so this branch runs only before the first open.
			// It defaults the first classify to the first entry once the classify list has loaded.
			if (mClassifyPopupWindow == null) {
				if (mFirstClassifyId == 0 && Classify.size() > 0) {
					mFirstClassifyId = Classify.get(0).id;
				}
			}
			// Rebuilding the popup from the current Classify lets a 1051 response that arrives
			// late still show up.
			mClassifyPopupWindow = new ClassifyPopupWindow_1(this, Classify,
					mFirstClassifyId, mSecondClassifyId, this);
			mClassifyPopupWindow.showAsDropDown(view);
			break;
		case R.id.new_control:
			mDividerLeft.setVisibility(View.INVISIBLE);
			mDividerRight.setVisibility(View.VISIBLE);
			// Each sort button sets its code and divider state, then sort() updates the button
			// selection and reloads from page 1.
			mSort = 0;
			sort();
			break;
		case R.id.sale_control:
			mDividerLeft.setVisibility(View.INVISIBLE);
			mDividerRight.setVisibility(View.INVISIBLE);
			mSort = 4;
			sort();
			break;
		case R.id.price_control:
			mDividerLeft.setVisibility(View.VISIBLE);
			mDividerRight.setVisibility(View.INVISIBLE);
			mSort = 2;
			sort();
			break;
		case R.id.imageControl:
			showImageOptions();
			break;

		}
	}

	/**
	 * Chooses which detail screen to open. When SaleHelper.isSaleDay accepts the sale start and
	 * end and the slot string from DateUtil.getStrByTime contains 进行中, the item opens as a sale
	 * (type 2) with its slot end time. Otherwise it opens plainly with source 1.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Commodity vCommodity = (Commodity) ((Adapter) parent.getAdapter())
					.getItem(position);
			if (vCommodity != null) {
				boolean isotherday =  SaleHelper.isSaleDay(
						vCommodity.saleStartTime, vCommodity.saleEndTime);
				String saletimeStr = DateUtil.getStrByTime(vCommodity.saleTime,
						getSaleTime(vCommodity.saleTime));
				//显示新的商品详情
				if (isotherday && saletimeStr.contains("进行中")) {
					gotoCommodityDetail(vCommodity, 2,
							getSaleTime(vCommodity.saleTime));
				} else {
					Bundle vB = putTitle("商品详情");
					vB.putSerializable("Commodity", vCommodity);
					vB.putInt("source", 1);
					vB.putString("remarks", remarks);
					overlay(CommodityDetailActivity_1.class, vB);
				}
			}
		}
	};

	/**
	 * Sale path into the detail screen. It carries the order type, the slot end time, the remarks,
	 * and shophours only when BaseApp has them.
	 */
	private void gotoCommodityDetail(Commodity commodity, int type,
			String time) {
		Bundle vB = putTitle("商品详情");
		vB.putSerializable("Commodity", commodity);
		vB.putInt("source", 1);
		vB.putInt("type", type);
		// A commodity in the last slot is sent as ending at "24:00" rather than at the wrapped
		// first slot time. This needs mSaleTimeList to be non-empty, so it must be set by a 1028
		// response before the detail screen is opened this way.
		vB.putString("saletime",
				commodity.saleTime.equals(mSaleTimeList.get(mSaleTimeList.size() - 1).getSaleTime()) ? "24:00"
						: time);
		vB.putString("remarks", remarks);
		if (!StringUtil.isEmpty(BaseApp.shophours)) {
			vB.putString("shophours", BaseApp.shophours);
		}

		overlay(CommodityDetailActivity_1.class, vB);
	}

	// ===========================[数据请求]===========================//
	private void getData(boolean isGetCache) {
		// Page 1 hides the content until the response arrives. In list mode the hide is skipped
		// while a pull-to-refresh is running, so the refresh header stays visible.
		if (mPageIndex == 1) {
			if (mShowType == 0) {
				if (!mListView.isLoading()) {
					mListView.smoothScrollToPosition(0);
					mListView.setVisibility(View.GONE);
				}
			} else if (mShowType == 1) {
				mListView.setVisibility(View.GONE);
			}
			mGridView.setVisibility(View.GONE);
		}

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Needs BaseApp.community to be set; each request is scoped to that community id.
		urlParams.put("Village_Id", BaseApp.community.getId() + "");
		urlParams.put("Sort", mSort + "");
		if (mKeyword != null && mKeyword.length() > 0) {
			urlParams.put("Keyword", mKeyword);
		}
		if (mFirstClassifyId > 0) {
			urlParams.put("FirstClassifyId", mFirstClassifyId + "");
		}
		if (mSecondClassifyId > 0) {
			// The server parameter uses the same "SecnodClassifyId" spelling as the intent extra.
			urlParams.put("SecnodClassifyId", mSecondClassifyId + "");
		}
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", "12");
		if (this.ShopId > 0) {
			urlParams.put("ShopId", this.ShopId + "");
		}
		// The reply arrives in onTaskComplete or onTaskErr under task id 1028; the boolean is
		// passed through as isGetCache.
		doTaskAsync(1028, "/goods/AppApi/CommodityList", urlParams,
				isGetCache);
	}

	/**
	 * Requests the classify tree with Type 1 for the current community under task id 1051.
	 */
	private void getData1(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("Type", "1");
		doTaskAsync(1051, "/shop/AppApi/GetCommodityClassify",
				urlParams, isGetCache);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson;
		List<Commodity> vCommodityTmps;
		switch (taskId) {
		case 1028:
			vTmpJson = message.getJsonObject();
			try {
				// sale time
				List<SaleTime> saleTimeList = JsonUtils.readJson2List(
						vTmpJson.getString("saleTimeList"), SaleTime.class);

				// A null parse keeps the earlier slot list rather than clearing it.
				if (saleTimeList != null) {
					mSaleTimeList = saleTimeList;
				}

				// commodity
				vCommodityTmps = new ArrayList<Commodity>();
				// A missing "CommodityList" leaves an empty list, so page 1 then shows the no-data
				// state.
				if (vTmpJson.optJSONArray("CommodityList") != null) {
					vCommodityTmps = (List<Commodity>) message.getResultList(
							"Commodity", vTmpJson.optJSONArray("CommodityList"));
				}
				// Page 1 replaces the adapter contents, and later pages append to them.
				if (mPageIndex == 1) {
					if (mShowType == 0) {
						if (mListView.isLoading()) {
							mListView.onRefreshComplete();
						}
						mListView.setVisibility(View.VISIBLE);
					} else {
						mGridView.setVisibility(View.VISIBLE);
					}
					nodata.setVisibility(View.GONE);
					if (vCommodityTmps.size() > 0) {
						try {
							if (mShowType == 0) {
								mAdapter.setInitData(vCommodityTmps);
							} else {
								mAdapterGridView.setInitData(vCommodityTmps);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// An empty first page hides both views, resets the active adapter to empty
						// so rows from an earlier filter do not linger, and shows a toast.
						nodata.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						list_loading.setVisibility(View.GONE);
						vCommodityTmps.clear();
						if (mShowType == 0) {
							if (mAdapter != null) {
								mAdapter.setInitData(vCommodityTmps);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							if (mAdapterGridView != null) {
								mAdapterGridView.setInitData(vCommodityTmps);
								mAdapterGridView.notifyDataSetChanged();
							}
						}
						toast("没有数据");
					}
				} else {
					// An empty later page appends nothing.
					if (vCommodityTmps.size() > 0) {
						if (mShowType == 0) {
							mAdapter.addData(vCommodityTmps);
						} else {
							mAdapterGridView.addData(vCommodityTmps);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Undoes the hiding done in getData so a bad response does not leave a blank
				// screen.
				if (mShowType == 0) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
				} else {
					mGridView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1051:
			vTmpJson = message.getJsonObject();
			try {
				List<FirstClassify> vFirstClassifyTmps = new ArrayList<FirstClassify>();
				JSONArray vTemJSONArray = vTmpJson
						.optJSONArray("FirstClassifyList");
				if (vTemJSONArray != null) {
					vFirstClassifyTmps = (List<FirstClassify>) message
							.getResultList("FirstClassify", vTemJSONArray);
				}
				if (vFirstClassifyTmps.size() >= 0) {
					// Pairs the i-th JSON entry with the i-th parsed FirstClassify, so the two
					// lists must line up one to one.
					for (int i = 0; i < vTemJSONArray.length(); i++) {
						JSONArray vSecondJSONArray = vTemJSONArray
								.optJSONObject(i).optJSONArray("secondList");
						if (vSecondJSONArray != null && vSecondJSONArray.length() > 0) {
							List<SecondClassify> vSeconds = (List<SecondClassify>) message
									.getResultList("SecondClassify",
											vSecondJSONArray);
							// Appends a "全部" entry to the end of each non-empty second list. A
							// first classify without a secondList keeps whatever seconds its parse
							// produced.
							vSeconds.add(new SecondClassify("全部"));
							vFirstClassifyTmps.get(i).seconds = vSeconds;
						}
					}
					// Assigned only after every entry is processed; an exception keeps the earlier
					// Classify.
					Classify = vFirstClassifyTmps;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Only a commodity failure restores visibility; a classify failure keeps the earlier
		// Classify.
		if (taskId == 1028) {
			if (mShowType == 0) {
				if (mListView.isLoading()) {
					mListView.onRefreshComplete();
				}
				mListView.setVisibility(View.VISIBLE);
			} else {
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	private CloseBroadcast mCloseBroadcast;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver is unregistered once and then dropped, so a second pass does nothing.
		if (mCloseBroadcast != null) {
			unregisterReceiver(mCloseBroadcast);
		}
		mCloseBroadcast = null;
	}

	private class CloseBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// This is the only action in the registered filter; receiving it finishes the screen.
			if (intent.getAction().equals("action_show_main")) {
				doFinish();
			}

		}

	}

	/**
	 * get the sale time that follows the given one, wrapping to the first
	 * 
	 * @param saleTime
	 *            current sale time
	 * @return the next sale time, or "" if the given one is not in the list
	 */
	private String getSaleTime(String saleTime) {
		String s = "";
		for (int i = 0; i < mSaleTimeList.size(); i++) {
			SaleTime saletime = mSaleTimeList.get(i);
			if (saleTime.equals(saletime.getSaleTime())) {
				if (i + 1 == mSaleTimeList.size()) {
					s = mSaleTimeList.get(0).getSaleTime();
				} else {
					s = mSaleTimeList.get(i + 1).getSaleTime();
				}
				break;
			}
		}
		return s;
	}

	// ===========================[列表适配器实现]===========================//
	@Override
	public List<Commodity> nextPage(int start, int size) {
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final Commodity value) {
		// A fresh row has no tag, so its child views are looked up once and cached on it.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			int screenWidth = AppUtil.getScreenWidth(activity);
			// List rows get a square image a quarter of the screen wide; for example, 1080 px
			// gives 270 × 270.
			if (mShowType == 0) {
				holder.img.setLayoutParams(new RelativeLayout.LayoutParams(
						screenWidth / 4, screenWidth / 4));
			}
			holder.sc = (Button) convertView.findViewById(R.id.sc);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.originalPrice = (TextView) convertView
					.findViewById(R.id.originalPrice);
			holder.saleNumber = (TextView) convertView
					.findViewById(R.id.saleNumber);
			holder.commodityTag = ((ImageView) convertView
					.findViewById(R.id.commodity_tag));
			convertView.setTag(holder);
		}
		// Rows are recycled, so the cart button is reset on every bind; otherwise a sold-out state
		// from another item would carry over.
		holder.sc.setBackgroundResource(R.drawable.gouwuche);
		holder.sc.setClickable(true);
		holder.sc.setText("");
		if(!StringUtil.isEmpty(value.specification)){
			// The specification is split on ':' and field 3 is read as the stock count, which
			// needs at least 5 fields. For example, "a:b:c:0:e" gives a count of 0 and shows sold
			// out. An empty or non-numeric field also counts as 0. Fewer than 5 fields leaves the
			// button active and goodsCount unchanged.
			String[] split = value.specification.split(":");
			if(split.length>4){
				int count = 0;
				if(!StringUtil.isEmpty(split[3])&&Util.isNumeric(split[3])){
					count = Integer.parseInt(split[3]);
				}
				if(count<=0){
					holder.sc.setText("已售罄");
					holder.sc.setBackgroundResource(R.drawable.yishouqin);
					holder.sc.setClickable(false);
				}else{
					// Writes the parsed stock back onto the Commodity.
					value.goodsCount = Integer.parseInt(split[3]);
				}
			}
		}
		// A focusable button inside a row would stop the row's item click from firing.
		holder.sc.setFocusable(false);
		holder.name.setText(value.name);
		holder.price.setText("￥" + value.price);
		holder.originalPrice.setText("￥" + value.originalPrice);
		holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.saleNumber.setText(value.saleNumber + "人");
		holder.saleNumber.setVisibility(View.GONE);
		imageLoader.displayImage(value.imgurl, holder.img, options);
		// The order type is 1 normally and 2 when the item is in a running sale slot; it is passed
		// through to the cart.
		int ordertype = 1;
		holder.commodityTag.setVisibility(View.GONE);
		if (SaleHelper.isSaleDay(value.saleStartTime, value.saleEndTime)
				&& DateUtil.getStrByTime(value.saleTime,
						getSaleTime(value.saleTime)).contains("进行中")) {
			holder.commodityTag.setVisibility(View.VISIBLE);
			holder.price.setText("￥:" + value.salePrice);
			ordertype = 2;
		}
		final int order = ordertype;
		holder.sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Adding to the cart needs a login; without one the login screen opens. The
					// broadcast goes out only after the success dialog is dismissed.
					if (BaseAuth.isLogin()) {
						boolean isAdd = AddCartHelper.getInstance().addCommodity2Cart(value, 1, order);
						if (isAdd) {
							new AddCartSuccessDialog(CommodityListActivity.this, "提示",
								"商品成功加入购物车", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
									}
								}).show();
						}
					} else {
						overlay(LoginActivity_1.class);
					}
			}
		});
		return convertView;
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		if (mShowType == 0) {
			mAdapter.setStartPosition(mPageIndex);
		} else {
			mAdapterGridView.setStartPosition(mPageIndex);
		}
		getData(false);
	}

	@Override
	public void onLoading(int taskId) {
		if (mShowType == 0) {
			super.onLoading(taskId);
			mListView.onLoding();
		}
	}

	/**
	 * Selects only the button matching mSort, then reloads from page 1.
	 */
	private void sort() {
		newBtn.setSelected(false);
		saleBtn.setSelected(false);
		priceBtn.setSelected(false);
		switch (mSort) {
		case 0:
			newBtn.setSelected(true);
			break;
		case 4:
			saleBtn.setSelected(true);
			break;
		case 2:
			priceBtn.setSelected(true);
			break;
		default:
			break;
		}
		mPageIndex = 1;
		if (mShowType == 0) {
			mAdapter.setStartPosition(mPageIndex);
		} else {
			mAdapterGridView.setStartPosition(mPageIndex);
		}
		getData(true);
	}

	/**
	 * Toggles the mode and copies the current rows into the other adapter, so the new view shows
	 * the same items without a request; mPageIndex stays unchanged.
	 */
	private void showImageOptions() {
		if (mShowType == 0) {
			mShowType = 1;
		} else {
			mShowType = 0;
		}
		switch (mShowType) {
		case 0:
			imageControl.setImageResource(R.drawable.ic_image_control_small);
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			try {
				mAdapter.setInitData(mAdapterGridView.getList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			imageControl.setImageResource(R.drawable.ic_image_control_big);
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			try {
				mAdapterGridView.setInitData(mAdapter.getList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Popup callback that stores the new filter and reloads from page 1. The button label changes
	 * only when the second name is non-empty.
	 */
	@Override
	public void selectClassify(int pFirstClassifyId, String pFirstClassifyName,
			int pSecnodClassifyId, String pSecondClassifyName) {
		this.mFirstClassifyId = pFirstClassifyId;
		this.mFirstClassifyName = pFirstClassifyName;
		this.mSecondClassifyId = pSecnodClassifyId;
		this.mSecondClassifyName = pSecondClassifyName;
		mPageIndex = 1;
		if (mShowType == 0) {
			mAdapter.setStartPosition(mPageIndex);
		} else {
			mAdapterGridView.setStartPosition(mPageIndex);
		}

		if(!StringUtil.isEmpty(mSecondClassifyName)){
			classifyBtn.setText(mSecondClassifyName);
		}

		getData(true);
	}

	/**
	 * Alternate binder. Unlike getView above, it has no sold-out check and no login check, and it
	 * sends the broadcast right after every add.
	 */
	class ShowTypeIBaseListAdapter implements IBaseListAdapter<Commodity> {

		@Override
		public List<Commodity> nextPage(int start, int size) {
			mPageIndex = start;
			getData(false);
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				final Commodity value) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.sc = (Button) convertView.findViewById(R.id.sc);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.originalPrice = (TextView) convertView
						.findViewById(R.id.originalPrice);
				holder.saleNumber = (TextView) convertView
						.findViewById(R.id.saleNumber);
				holder.commodityTag = ((ImageView) convertView
						.findViewById(R.id.commodity_tag));
				convertView.setTag(holder);
			}
			holder.sc.setFocusable(false);
			holder.sc.setBackgroundResource(R.drawable.gouwuche);
			holder.name.setText(value.name);
			holder.price.setText("￥" + value.price);
			holder.originalPrice.setText("￥" + value.originalPrice);
			holder.originalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.saleNumber.setText(value.saleNumber + "人");
			imageLoader.displayImage(value.imgurl, holder.img, options);
			int ordertype = 1;
			holder.commodityTag.setVisibility(View.GONE);
			if (SaleHelper.isSaleDay(value.saleStartTime, value.saleEndTime)
					&& DateUtil.getStrByTime(value.saleTime,
							getSaleTime(value.saleTime)).contains("进行中")) {
				holder.commodityTag.setVisibility(View.VISIBLE);
				holder.price.setText("￥:" + value.salePrice);
				ordertype = 2;
			}
			final int order = ordertype;
			holder.sc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AddCartHelper.getInstance().addCommodity2Cart(value, 1,
							order);
					sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached on each row through its tag; both row layouts must contain all of these ids.
	 */
	class ViewHolder {
		ImageView img;
		Button sc;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView saleNumber;
		ImageView commodityTag;
	}
}
