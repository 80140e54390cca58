/*
 * Shows a paged list of house listings for the current city and community, with one tab for homes
 * for sale (mSource 1) and one for rentals (mSource 2). Filter popups are handed the shared
 * handler; its messages set the active filter fields and reload page 1 through getData, whose task
 * 1093 result either replaces or extends mHouseInfoList, which the inner adapter reads directly.
 * Switching tabs swaps the active page index, row list and filters with per-tab saved copies, so
 * each tab keeps its own state. The edit button needs a login, then runs task 1117 before opening
 * the matching publish screen.
 */
package com.zalvitra.app.ui.house;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.HouseInfo;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.AcreageChosenPop;
import com.zalvitra.app.ui.custom.AreaChosenPop;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.DrawableCenterButton;
import com.zalvitra.app.ui.custom.MoneyChosenPop;
import com.zalvitra.app.ui.custom.RentMoneyChosenPop;
import com.zalvitra.app.ui.custom.RommChosenPop;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 *  房源列表
 */
@ContentView(R.layout.activity_house_list)
public class HouseListActivity extends BaseActivity {
	/** 可租 */
	@ViewInject(R.id.rent)
	private Button mBtnRent;
	/** 可售 */
	@ViewInject(R.id.used)
	private Button mBtnUsed;

	/**
	 * onClick shows mBtnChosenPrice on the sale tab and mBtnChosenRent on the rent tab, hiding the
	 * other, since the two tabs use different price filters.
	 */
	@ViewInject(R.id.chosen_area)
	private DrawableCenterButton mBtnChosenArea;
	@ViewInject(R.id.chosen_rent)
	private DrawableCenterButton mBtnChosenRent;
	@ViewInject(R.id.chosen_price)
	private DrawableCenterButton mBtnChosenPrice;
	@ViewInject(R.id.chosen_room)
	private DrawableCenterButton mBtnChosenRoom;
	@ViewInject(R.id.chosen_acreage)
	private DrawableCenterButton mBtnChosenAcreage;

	/**
	 * Header that pocessAdResult searches for the ad carousel, its indicator and the ad_guide
	 * container.
	 */
	@ViewInject(R.id.head)
	private View mHeaderView;

	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;

	/**
	 * Every filter popup drops down below this view.
	 */
	@ViewInject(R.id.anchor)
	private View anchor;

	private HouseListAdapter adapter;

	/**
	 * Page of the active tab: set to 1 in init, raised by pull-up, reset to 1 by pull-down or a
	 * filter change, and lowered again when a later page fails. The Used and Rent fields hold the
	 * page of the tab not on screen.
	 */
	private int mPageIndex;
	private int mPageIndexUsed = 1;
	private int mPageIndexRent = 1;
	private int mPageSize;

	/**
	 * Tab switches in onClick go ahead only while this is true.
	 */
	private boolean mHasChosen = true;

	/** 1 可售二手房， 2 可租房源 */
	private int mSource;
	/**
	 * Each popup is built on its first button click, reused after that, and dismissed in
	 * onDestroy.
	 */
	private AreaChosenPop mAreaChosenPop = null;
	private RentMoneyChosenPop mRentMoneyChosenPop = null;
	private MoneyChosenPop mMoneyChosenPop = null;
	private RommChosenPop mRommChosenPop = null;
	private AcreageChosenPop mAcreageChosenPop = null;

	/** 城市id */
	private String mCityId = "";
	/**
	 * Each filter has an active field that getData sends and two saved copies, Used and Rent, that
	 * onClick swaps in and out when the tab changes.
	 */
	private String mVillageId = "";
	private String mUsedVillageId = "";
	private String mRentVillageId = "";
	/** 区域id */
	private String mAreaId = "";
	private String mUsedAreaId = "";
	private String mRentAreaId = "";
	private String mRoom = "";
	private String mUsedRoom = "";
	private String mRentRoom = "";
	/** 价格 */
	private String mRent = "";
	/** 出售价 */
	private String mUsedRent = "";
	/** 出租价 */
	private String mRentRent = "";
	/** 房屋面积 */
	private String mSize = "";
	private String mUsedSize = "";
	private String mRentSize = "";

	/**
	 * Rows the adapter shows; null means no rows. The Used and Rent lists hold the other tab's
	 * rows by reference, not as copies.
	 */
	private List<HouseInfo> mHouseInfoList;
	private List<HouseInfo> mUsedHouseInfoList;
	private List<HouseInfo> mRentHouseInfoList;

	@ViewInject(R.id.nodata)
	private View nodata;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	/**
	 * Starts on the rent tab, 10 rows a page, page 1, and fetches right away; BaseApp.city must
	 * already be set or getId() throws.
	 */
	private void init() {
		mCityId = BaseApp.city.getId() + "";
		mSource = 2;
		mBtnRent.setSelected(true);

		mPageIndex = 1;
		mPageSize = 10;

		adapter = new HouseListAdapter();

		// BOTH turns on pull-down, which reloads page 1, and pull-up, which asks for the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageIndex = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageIndex++;
						getData();
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the row id and the current mSource as "type", so
				// the detail screen knows which kind of listing it shows.
				HouseInfo house = (HouseInfo) parent.getAdapter().getItem(
						position);
				if (house != null) {
					Bundle vB = putTitle("房源详情");
					vB.putInt("id", house.getId());
					vB.putInt("type", mSource);
					overlay(HouseDetailActivity.class, vB);
				}
			}
		});

		mListView.setAdapter(adapter);

		getData();
	}

	@OnClick({ R.id.edit, R.id.used, R.id.rent, R.id.chosen_area,
		R.id.chosen_rent, R.id.chosen_price, R.id.chosen_room,
			R.id.chosen_acreage })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			if (BaseAuth.isLogin()) {
				submit();
			} else {
				overlay(LoginActivity_1.class);
			}
			break;
		case R.id.rent:
			// Saves the sale tab's page, rows and filters into the Used copies, then restores the
			// Rent copies. For example, on the sale tab at page 3 with area "5", this stores
			// mPageIndexUsed = 3 and mUsedAreaId = "5", and switching back brings both back.
			// Cached rows are shown again with no request; a fetch happens only when the restored
			// list is null or empty.
			if (mHasChosen && mSource != 2) {
				mBtnUsed.setSelected(false);
				mBtnRent.setSelected(true);

				mPageIndexUsed = mPageIndex;
				mUsedHouseInfoList = mHouseInfoList;
				mUsedAreaId = mAreaId;
				mUsedVillageId = mVillageId;
				mUsedRent = mRent;
				mUsedRoom = mRoom;
				mUsedSize = mSize;

				mBtnChosenPrice.setVisibility(View.GONE);
				mBtnChosenRent.setVisibility(View.VISIBLE);
				mSource = 2;
				mPageIndex = mPageIndexRent;
				mHouseInfoList = mRentHouseInfoList;
				mAreaId = mRentAreaId;
				mVillageId = mRentVillageId;
				mRent = mRentRent;
				mRoom = mRentRoom;
				mSize = mRentSize;
				if (mRentHouseInfoList != null && mRentHouseInfoList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				if (mRentHouseInfoList == null
						|| mRentHouseInfoList.size() == 0) {
					getData();
				}
			}
			break;
		case R.id.used:
			// Mirror of the rent case: the rent tab's state goes into the Rent copies and the Used
			// copies become active.
			if (mHasChosen && mSource != 1) {
				mBtnUsed.setSelected(true);
				mBtnRent.setSelected(false);

				mPageIndexRent = mPageIndex;
				mRentHouseInfoList = mHouseInfoList;
				mRentAreaId = mAreaId;
				mRentVillageId = mVillageId;
				mRentRent = mRent;
				mRentRoom = mRoom;
				mRentSize = mSize;

				mBtnChosenPrice.setVisibility(View.VISIBLE);
				mBtnChosenRent.setVisibility(View.GONE);
				mSource = 1;
				mPageIndex = mPageIndexUsed;
				mHouseInfoList = mUsedHouseInfoList;
				mAreaId = mUsedAreaId;
				mVillageId = mUsedVillageId;
				mRent = mUsedRent;
				mRoom = mUsedRoom;
				mSize = mUsedSize;
				if (mUsedHouseInfoList != null
						&& mUsedHouseInfoList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				if (mUsedHouseInfoList == null
						|| mUsedHouseInfoList.size() == 0) {
					getData();
				}
			}
			break;
		case R.id.chosen_area:
			// The button stays selected while its popup is open; the handler clears it when a
			// message with code 11 to 16 arrives.
			mBtnChosenArea.setSelected(true);
			if (mAreaChosenPop == null) {
				mAreaChosenPop = new AreaChosenPop(this, handler);
			}
			mAreaChosenPop.showAsDropDown(anchor);
			break;
		case R.id.chosen_rent:
			mBtnChosenRent.setSelected(true);
			if (mRentMoneyChosenPop == null) {
			    mRentMoneyChosenPop = new RentMoneyChosenPop(this, handler);
			}
			mRentMoneyChosenPop.showAsDropDown(anchor);
			break;
		case R.id.chosen_price:
			mBtnChosenPrice.setSelected(true);
			if (mMoneyChosenPop == null) {
				mMoneyChosenPop = new MoneyChosenPop(this, handler);
			}
			mMoneyChosenPop.showAsDropDown(anchor);
			break;
		case R.id.chosen_room:
			mBtnChosenRoom.setSelected(true);
			if (mRommChosenPop == null) {
				mRommChosenPop = new RommChosenPop(this, handler);
			}
			mRommChosenPop.showAsDropDown(anchor);
			break;
		case R.id.chosen_acreage:
			mBtnChosenAcreage.setSelected(true);
			if (mAcreageChosenPop == null) {
				mAcreageChosenPop = new AcreageChosenPop(this, handler);
			}
			mAcreageChosenPop.showAsDropDown(anchor);
			break;
		}
	}

	/**
	 * Task 1117 sends only the token, and its response body is never read: onTaskComplete opens
	 * the publish screen for the current tab as soon as it succeeds.
	 */
	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);

		doTaskAsync(1117, "/house/AppApi/GetUserHomeCount",
				urlParams, false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1093:
			try {
				// Called before any parsing, so the refresh spinner stops even when parsing throws
				// and the catch below swallows the error.
				mListView.onRefreshComplete();
				JSONObject json = message.getJsonObject();
				List<AD> vADTmps = new ArrayList<AD>();
				if (json.optJSONArray("AdList") != null) {
					vADTmps = (List<AD>) message.getResultList("AD",
							json.optJSONArray("AdList"));
					pocessAdResult(vADTmps);
				} else {
					// With no AdList in the response, the ad area is hidden completely.
					findViewById(R.id.ad_guide).setVisibility(View.GONE);
				}
				
				// The rows come from the "HourseList" key. Page 1 replaces the list, or shows the
				// nodata view when it is empty; later pages are appended to the rows already
				// loaded.
				List<HouseInfo> houseInfoList = JsonUtils.readJson2List(
						json.getString("HourseList"), HouseInfo.class);
				if (mPageIndex == 1) {
					if (houseInfoList.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mHouseInfoList = houseInfoList;
						adapter.notifyDataSetChanged();
					} else {
						mHouseInfoList = null;
						mListView.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					}
				} else {
					mHouseInfoList.addAll(houseInfoList);
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1117:
			// Chooses the publish screen from the tab shown at the time of the response, not at
			// the time of the click.
			switch (mSource) {
			case 1:
				overlay(AddUsedHouseActivity.class, putTitle("发布出售房"));
				break;
			case 2:
				overlay(AddRentHouseActivity.class, putTitle("发布出租房"));
				break;
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1093:
			mListView.onRefreshComplete();
			// On failure of page 1 the list is dropped. A failed later page keeps the loaded rows
			// and rolls mPageIndex back so the next pull-up asks for the same page again.
			if (mPageIndex > 1) {
				mPageIndex--;
			} else {
				mHouseInfoList = null;
			}
			adapter.notifyDataSetChanged();
			break;
		}
	};

	/**
	 * Keeps button labels short: up to 2 characters are shown whole, longer text is cut to 2 plus
	 * "...", so "全部区域" shows as "全部...". Null text leaves the label as it is.
	 */
	private void setText(DrawableCenterButton v, String text) {
		int maxlength = 2;
		if (text != null) {
			if (text.length() <= maxlength) {
				v.setText(text);
			} else {
				v.setText(text.substring(0, maxlength) + "...");
			}
		}
	}

	/**
	 * Codes 1 to 6 carry filter choices in msg.obj, and codes 11 to 16 clear a filter button's
	 * selected state. After the switch, any message whose obj is non-null resets to page 1 and
	 * reloads, whatever its code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Clears both the area and road filters, and labels the button with the text sent.
			case 1:
				mAreaId = "";
				mVillageId = "";
				setText(mBtnChosenArea, msg.obj.toString());
				break;
			case 2:
			    // Expects at least four comma fields: [0] area id, [1] a fallback label, [2] the
			    // road id that getData sends as RoadId, [3] a label. For "12,East,0,全部区域", the
			    // area becomes "12", the road becomes "0" (getData leaves it out), and the label
			    // is "East".
			    String[] array = msg.obj.toString().split(",");
                mAreaId = array[0].toString();
                mVillageId = array[2].toString();
                if ("全部区域".equals(array[3])) {
                    setText(mBtnChosenArea, array[1]);
                } else {
                    setText(mBtnChosenArea, array[3]);
                }
                break;
			case 3:
				// Codes 3 to 6 share one format, "value,label": the value goes to a filter field
				// and the label to its button.
				String[] room = msg.obj.toString().split(",");
				mRoom = room[0].toString();
				setText(mBtnChosenRoom, room[1]);
				break;
            // Codes 4 and 5 both set mRent: code 4 labels the sale price button and code 5 the
            // rent button, so one field serves whichever tab is shown.
            case 4:
                String[] rentprice = msg.obj.toString().split(",");
                mRent = rentprice[0].toString();
                setText(mBtnChosenPrice, rentprice[1]);
                break;
			case 5:
				String[] rentprice2 = msg.obj.toString().split(",");
				mRent = rentprice2[0].toString();
				setText(mBtnChosenRent, rentprice2[1]);
				break;
			case 6:
				String[] size = msg.obj.toString().split(",");
				mSize = size[0].toString();
				setText(mBtnChosenAcreage, size[1]);
				break;
			case 11:
				mBtnChosenArea.setSelected(false);
				break;
			case 13:
				mBtnChosenRoom.setSelected(false);
				break;
			case 14:
				mBtnChosenPrice.setSelected(false);
				break;
			case 15:
				mBtnChosenRent.setSelected(false);
				break;
			case 16:
				mBtnChosenAcreage.setSelected(false);
				break;
			}
			if (msg.obj != null) {
				mPageIndex = 1;
				getData();
			}
		};
	};

	/**
	 * Dismisses any popup still open so none outlives the activity window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAreaChosenPop != null) {
			mAreaChosenPop.dismiss();
			mAreaChosenPop = null;
		}
		if (mRentMoneyChosenPop != null) {
		    mRentMoneyChosenPop.dismiss();
		    mRentMoneyChosenPop = null;
		}
		if (mMoneyChosenPop != null) {
			mMoneyChosenPop.dismiss();
			mMoneyChosenPop = null;
		}
		if (mRommChosenPop != null) {
			mRommChosenPop.dismiss();
			mRommChosenPop = null;
		}
		if (mAcreageChosenPop != null) {
			mAcreageChosenPop.dismiss();
			mAcreageChosenPop = null;
		}
	}

	/**
	 * Builds the request from the active tab's fields. The road filter is left out when it is
	 * empty or "0", and other filters when they are empty. VillageId always comes from
	 * BaseApp.community, and the token is sent only when one exists.
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", mCityId);
		// 片区
		if (!CheckForm.getInstance().isEmpty(mVillageId) && !mVillageId.equals("0")) {
			urlParams.put("RoadId", mVillageId);
		}
		// 小区
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		if (!CheckForm.getInstance().isEmpty(mAreaId)) {
			urlParams.put("AreaId", mAreaId);
		}
		urlParams.put("Source", mSource + "");
		if (!CheckForm.getInstance().isEmpty(mRent)) {
			urlParams.put("Rent", mRent);
		}
		if (!CheckForm.getInstance().isEmpty(mRoom)) {
			urlParams.put("Room", mRoom);
		}
		if (!CheckForm.getInstance().isEmpty(mSize)) {
			urlParams.put("Size", mSize);
		}
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");

		if (!CheckForm.getInstance().isEmpty(BaseApp.token)) {
			urlParams.put("Token", BaseApp.token);
		}
		
		urlParams.put("DateType", "1");

		doTaskAsync(1093, "/house/AppApi/GetHouseList", urlParams,
				"正在获取数据...", false);
	}

	/**
	 * Reads the outer mHouseInfoList on every call, so each reassignment of that field must be
	 * followed by notifyDataSetChanged.
	 */
	private class HouseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHouseInfoList == null ? 0 : mHouseInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Relies on the list being non-null; the list view only asks for positions below
			// getCount, which returns 0 when the list is null.
			return mHouseInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder stored in each view's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.house_collect_list_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.villageName = (TextView) convertView
						.findViewById(R.id.village_name);
				holder.room = (TextView) convertView.findViewById(R.id.room);
				holder.tag = (TextView) convertView.findViewById(R.id.tag);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.viewCount = (TextView) convertView
						.findViewById(R.id.viewCount);
				holder.title_txt = (TextView) convertView
						.findViewById(R.id.title_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HouseInfo item = mHouseInfoList.get(position);
			imageLoader.displayImage(item.getImageUrls(), holder.image,
					options);
			holder.villageName.setText(item.getRoadName());
			if (!StringUtil.isEmpty(item.getTag())) {
				holder.tag.setText(this.tagLabels(item.getTag()));
			}
			holder.title_txt.setText(item.getTitle());
			// The price suffix comes from the current tab: 万元 on the sale tab, 元/月 on the rent
			// tab.
			if (mSource == 1) {
				holder.price.setText("￥" + item.getRent() + "万元");
			} else if (mSource == 2) {
				holder.price.setText("￥" + item.getRent() + "元/月");
			}
			holder.viewCount.setText("已浏览" + item.getViewCount() + "次");
			// Room holds comma-separated counts in the order bedroom, living room, kitchen,
			// bathroom, and zero counts are skipped, so "3,2,0,1" becomes "3室2厅1卫". Fields past
			// the fourth are added with no unit.
			String[] room = item.getRoom().split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < room.length; i++) {
				if (!"0".equals(room[i])) {
					sb.append(room[i]);
					switch (i) {
					case 0:
						sb.append("室");
						break;
					case 1:
						sb.append("厅");
						break;
					case 2:
						sb.append("厨");
						break;
					case 3:
						sb.append("卫");
						break;
					}
				}
			}
			holder.room.setText(sb.toString());
			return convertView;
		}

		/**
		 * Turns comma-separated tag codes 1 to 14 into labels joined by " · ", so "1,5" becomes
		 * "学区房 · 地铁房". An unknown code adds no label but still adds its separator, and a part that
		 * is not a number throws NumberFormatException.
		 */
		private String tagLabels(String tag) {
			String[] tags = tag.split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tags.length; i++) {
				int t = Integer.parseInt(tags[i]);
				switch (t) {
				case 1:
					sb.append("学区房");
					break;
				case 2:
					sb.append("单位房");
					break;
				case 3:
					sb.append("公园旁");
					break;
				case 4:
					sb.append("商业中心");
					break;
				case 5:
					sb.append("地铁房");
					break;
				case 6:
					sb.append("湖景房");
					break;
				case 7:
					sb.append("江景房");
					break;
				case 8:
					sb.append("海景房");
					break;
				case 9:
					sb.append("交通便捷");
					break;
				case 10:
					sb.append("南北通透");
					break;
				case 11:
					sb.append("独立电梯");
					break;
				case 12:
					sb.append("配套成熟");
					break;
				case 13:
					sb.append("品牌物业");
					break;
				case 14:
					sb.append("低价急推");
					break;
				}
				if (i != tags.length - 1) {
					sb.append(" · ");
				}
			}

			return sb.toString();
		}

		/**
		 * Caches one row's child views so that recycled rows skip the lookups.
		 */
		class ViewHolder {
			private ImageView image;
			private TextView villageName;
			private TextView room;
			private TextView tag;
			private TextView price;
			private TextView viewCount;
			private TextView title_txt;
		}
	}
	
	/**
	 * Caps the carousel side buffer at 6 ads and starts the timer only when there is more than one
	 * ad; with a single ad the indicator is hidden. setParentView hands the carousel the list it
	 * scrolls inside.
	 */
	public void pocessAdResult(List<AD> pAdList) {
		final int TOTAL_COUNT = 6;
		View view = mHeaderView.findViewById(R.id.ad_guide);
		if (pAdList == null || pAdList.size() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			ViewFlow viewFlow = (ViewFlow) mHeaderView.findViewById(R.id.viewflow);
			viewFlow.setAdapter((new HomeImageAdapter(this, pAdList)));
			viewFlow.setmSideBuffer(pAdList.size() <= TOTAL_COUNT ? pAdList.size() : TOTAL_COUNT);
			CircleFlowIndicator indic = (CircleFlowIndicator) mHeaderView.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setSelection(3000);
			if (pAdList.size() > 1) {
				viewFlow.startAutoFlowTimer();
			} else {
				indic.setVisibility(View.GONE);
			}
			viewFlow.setParentView(mListView);
		}
	}
	
}
