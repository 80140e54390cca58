/*
 * Shows a two-pane category browser: first-level categories in a list on the left, and the
 * selected one's second-level categories in a grid. The integer "type" extra picks the behavior.
 * Types 0 to 2 load the whole tree in one request (task 1051), while types 3 and 4 load a shop's
 * first level (1077) and then fetch each first level's children on demand (1080); every response
 * ends in onTaskComplete, which fills the adapters. The first adapter tracks the highlighted row
 * and writes the selected id, name and shop id into activity fields that search and grid clicks
 * read. Grid clicks open other screens per type, or in type 4 toggle a multi-selection that the
 * submit button returns as the result, and a broadcast with action "intent.fscommodity" finishes
 * the screen.
 */
package com.zalvitra.app.ui.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.ui.flashsale.ChooseCommodityActivity;
import com.zalvitra.app.ui.me.ClassifySelectActivity_2;
import com.zalvitra.app.ui.me.StoreManageActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_category)
public class CategoryActivity extends BaseActivity {
	/**
	 * Id of the highlighted first-level category, set by the first adapter on first draw or click
	 * and by GetSecondCategory; sent with every commodity-list launch and used to group type 4
	 * selections.
	 */
	private int mFirstClassifyId = 0;
	private String mFirstClassifyName = "";
	/**
	 * Shop id taken from the selected first category, or from the first item of a 1051 response,
	 * and passed as "shopid" to the commodity list.
	 */
	private long mShopId = 0;
	@ViewInject(R.id.firstCategory)
	private ListView mFirstCategory;
	private FirstCategoryAdapter mFirstCategoryAdapter;
	@ViewInject(R.id.secondCategory)
	private GridView mSecondCategory;
	private SecondCategoryAdapter mSecondCategoryAdapter;
	@ViewInject(R.id.search_et)
	private EditText mSearchEt;
	/**
	 * Mode from the "type" extra: 0 browses and searches, 1 and 2 pick a category for other
	 * screens, 3 opens stock management, 4 multi-selects second categories.
	 */
	private int type = 0;
	@ViewInject(R.id.top1)
	private View top1;
	@ViewInject(R.id.top2)
	private View top2;
	@ViewInject(R.id.top_bar_back)
	private View top_bar_back;
	@ViewInject(R.id.submit)
	private Button submit;
	FscommodityBroadcastReceiver mReceiver;
	/**
	 * Type 4 selection grouped by first-level id, each entry holding its chosen second categories
	 * in secondList; this is what submit returns.
	 */
	List<FirstClassify> classfiy_list = new ArrayList<FirstClassify>();
	/**
	 * Second-level ids currently checked in type 4; only key presence matters, since the value put
	 * is always true, and it drives the check mark in the grid.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		top_bar_back.setVisibility(View.GONE);
		// Any non-zero type swaps the top bar to the selection header; only type 4 shows the
		// submit button.
		if (type > 0) {// 选择分类
			top1.setVisibility(View.GONE);
			top2.setVisibility(View.VISIBLE);
			if (type == 4)
				submit.setVisibility(View.VISIBLE);
			else
				submit.setVisibility(View.GONE);

		}
		// Adapters must exist before any request is sent, because responses write straight into
		// them.
		init();
		// Type 0 loads in onResume instead, so it refreshes on every return; types 3 and 4 use the
		// shop-specific endpoints.
		if (type != 3 && type != 4) {
			if (type != 0)
				getData();
		} else {
			getData1();
		}
		// Registered here and unregistered in onDestroy, so it lives for the whole activity.
		mReceiver = new FscommodityBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.fscommodity");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches the full tree each time the screen comes to the front in browse mode.
		if (type == 0) {
			getData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void init() {
		mFirstCategoryAdapter = new FirstCategoryAdapter();
		mFirstCategory.setAdapter(mFirstCategoryAdapter);
		mFirstCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In types 3 and 4 children are not part of the first response, so they are
				// requested for the tapped row; List is the 1077 list also given to the adapter,
				// so position indexes the same item.
				if (type == 3 || type == 4) {
					mFirstClassifyId = List.get(position).id;
					GetSecondCategory(mFirstClassifyId);
				}

				// Moves the highlight and shows the row's cached seconds at once; for types 3 and
				// 4 the 1080 response then replaces the grid contents.
				mFirstCategoryAdapter.updateClickList(view, position);
			}
		});

		mSecondCategoryAdapter = new SecondCategoryAdapter();
		mSecondCategory.setAdapter(mSecondCategoryAdapter);

		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the keyboard search action is consumed; returning false lets other actions
				// keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mSearchEt);
					// Searches by keyword alone: second id 0 and no second name, while the first
					// id, name and shop come from the current selection.
					startCommodityList(0, null, getText(v));
					result = true;
				}
				return result;
			}
		});
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Type 2 asks without a village filter; other types scope the tree to the current
		// community.
		if (type != 2)
			urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("Type", "1");
		doTaskAsync(1051,
				"/shop/AppApi/GetCommodityClassify", urlParams, "正在加载...", false);
	}

	private void getData1() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Reads shopId from the logged-in customer and sends the token, so this path needs an
		// authenticated shop owner.
		urlParams.put("ShopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", "3");
		doTaskAsync(1077,
				"/category/AppApi/GetShopFirstCategory", urlParams, false);
	}

	/**
	 * First-level list from the 1077 response; item clicks and 1080 responses look categories up
	 * in it.
	 */
	List<FirstClassify> List;

	/**
	 * Records the id so the 1080 response can find which first-level entry the returned children
	 * belong to.
	 */
	private void GetSecondCategory(int id) {
		mFirstClassifyId = id;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("FirstClassId", id + "");
		doTaskAsync(1080,
				"/category/AppApi/GetSecondCategory", urlParams, "正在获取数据...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			// Any exception thrown while parsing is printed below and the adapters keep their
			// previous data.
			JSONObject json = message.getJsonObject();
			switch (taskId) {

			case 1051:
				if (json.has("FirstClassifyList")) {
					List<FirstClassify> list = (List<FirstClassify>) message
							.getResultList(FirstClassify.class.getSimpleName(),
									json.getJSONArray("FirstClassifyList"));
					if (list != null && list.size() > 0) {
						// Shop id comes from the first category; for example, a tree whose first
						// category belongs to shop 12 gives mShopId 12.
						mShopId = list.get(0).shopId;
						// Children are read from the raw array by the same index i, so this relies
						// on getResultList keeping the array's order; entries with an empty or
						// absent secondList get no children here.
						JSONArray array = json
								.getJSONArray("FirstClassifyList");
						for (int i = 0; i < array.length(); i++) { // 二级
							JSONObject jsonObject = array.optJSONObject(i);
							JSONArray vSecondJSONArray = jsonObject
									.optJSONArray("secondList");
							if (vSecondJSONArray != null
									&& vSecondJSONArray.length() > 0) {
								List<SecondClassify> vSeconds = (List<SecondClassify>) message
										.getResultList(
												SecondClassify.class
														.getSimpleName(),
												vSecondJSONArray);
								// In browse mode a trailing 全部 entry is appended, and the grid
								// adapter draws the last cell with a bundled image when type is 0.
								if (type == 0)
									vSeconds.add(new SecondClassify("全部"));
								list.get(i).seconds = vSeconds;
							}
						}
						mFirstCategoryAdapter.updateList(list);
					}
				}
				break;

			case 1077:
				try {
					if (json.optJSONArray("ClassifyList") != null) {
						List<FirstClassify> list = (List<FirstClassify>) message
								.getResultList(
										FirstClassify.class.getSimpleName(),
										json.getJSONArray("ClassifyList"));
						// The first category's children are requested at once so the grid fills
						// without a tap; an empty list still reaches the adapter and clears the
						// rows.
						if (list.size() > 0) {
							GetSecondCategory(list.get(0).id);
							List = list;
						}
						mFirstCategoryAdapter.updateList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1080:
				try {
					if (json.optJSONArray("SecondList") != null) {
						List<SecondClassify> vSeconds = (List<SecondClassify>) message
								.getResultList(
										SecondClassify.class.getSimpleName(),
										json.getJSONArray("SecondList"));
						// Attaches the children to the entry whose id matches the one recorded by
						// GetSecondCategory, so tapping back to it later shows them from cache via
						// updateClickList.
						for (int i = 0; i < List.size(); i++) {
							if (List.get(i).id == mFirstClassifyId) {
								if (type == 0 && vSeconds != null)
									vSeconds.add(new SecondClassify());
								List.get(i).seconds = vSeconds;
							}
						}
						mSecondCategoryAdapter.updateList(vSeconds);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit: {
			// Returns the selection to the caller: the name of the last highlighted first category
			// and the grouped list built by type 4 grid clicks.
			Bundle bundle = new Bundle();
			bundle.putString("ClassifyName", mFirstClassifyName);
			bundle.putSerializable("classify_list",
					(Serializable) classfiy_list);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			doFinish();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Linear search by id; returns -1 when absent, which the type 4 toggle treats as a new group.
	 */
	private int indexOfFirstClassify(int id, List<FirstClassify> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id)
				return i;
		}
		return -1;
	}

	/**
	 * Same search over second categories; -1 means the item is not yet selected in that group.
	 */
	private int indexOfSecondClassify(int id, List<SecondClassify> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id)
				return i;
		}
		return -1;
	}

	/**
	 * Launches the commodity list for one second category or a keyword, always carrying the
	 * current first-level selection and shop.
	 */
	private void startCommodityList(int pSecnodClassifyId,
			String pSecondClassifyName, String pKeyword) {
		Bundle vBundle = new Bundle();
		vBundle.putInt("FirstClassifyId", mFirstClassifyId);
		vBundle.putInt("SecnodClassifyId", pSecnodClassifyId);
		vBundle.putString("FirstClassifyName", mFirstClassifyName);
		vBundle.putString("SecondClassifyName", pSecondClassifyName);
		vBundle.putString("Keyword", pKeyword);
		vBundle.putLong("shopid", mShopId);
		overlay(CommodityListActivity.class, vBundle);
	}

	/**
	 * Variant without the second id or name, so those keys are absent from the bundle and only the
	 * first category and shop are sent.
	 */
	private void startCommodityList() {
		Bundle vBundle = new Bundle();
		vBundle.putInt("FirstClassifyId", mFirstClassifyId);
		vBundle.putString("FirstClassifyName", mFirstClassifyName);
		vBundle.putString("Keyword", null);
		vBundle.putLong("shopid", mShopId);
		overlay(CommodityListActivity.class, vBundle);
	}

	private class FirstCategoryAdapter extends BaseAdapter {

		private List<FirstClassify> mList = null;
		/**
		 * Highlighted row's view and index; lastPosition starts at 0, so row 0 is highlighted
		 * before any tap.
		 */
		private View lastView = null;
		private int lastPosition = 0;

		public FirstCategoryAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return (mList == null ? 0 : mList.size());
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.list_category_first_item, null);
				holder.btnFirst = (TextView) convertView
						.findViewById(R.id.first);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FirstClassify item = (FirstClassify) mList.get(position);
			// Runs once, because lastView is set here and never cleared: only the first draw of
			// row 0 publishes its id, name, shop and children as the initial selection.
			if (lastView == null && position == 0) {
				lastView = convertView;
				lastView.setBackgroundColor(getResources().getColor(
						R.color.white));
				// 按分类名查询使用
				mFirstClassifyId = item.id;
				mFirstClassifyName = item.name;
				mShopId = item.shopId;
				mSecondCategoryAdapter.updateList(item.seconds);
			}
			// Recycled views can move to other positions, so the row at lastPosition is painted
			// white and held as lastView. Other rows are reset to main_bg.
			if (position == lastPosition) {
				lastView = convertView;
				lastView.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.main_bg));
			}

			holder.btnFirst.setText(item.name);

			return convertView;
		}

		class ViewHolder {
			TextView btnFirst;
		}

		public void updateList(List<FirstClassify> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * Needs at least one row drawn, since lastView is repainted; tapping the highlighted row
		 * again changes nothing. E.g. with row 0 highlighted, tapping row 2 repaints row 0
		 * main_bg, paints row 2 white and loads row 2's seconds into the grid.
		 */
		public void updateClickList(View view, int position) {
			if (lastPosition != position) {
				lastView.setBackgroundColor(getResources().getColor(
						R.color.main_bg));
				lastView = view;
				lastPosition = position;
				lastView.setBackgroundColor(getResources().getColor(
						R.color.white));
				mSecondCategoryAdapter.updateList(mList.get(position).seconds);
				// 按分类名查询使用
				mFirstClassifyId = mList.get(position).id;
				mFirstClassifyName = mList.get(position).name;
				mShopId = mList.get(position).shopId;
			}
		}
	}

	private class SecondCategoryAdapter extends BaseAdapter {

		private List<SecondClassify> mList = null;

		public SecondCategoryAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return (mList == null ? 0 : mList.size());
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.list_category_second_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.iv_commodity_chosen = (ImageView) convertView
						.findViewById(R.id.iv_commodity_chosen);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SecondClassify item = (SecondClassify) mList.get(position);
			// Fixes each icon at 85dp tall, converted to pixels for the device density, with the
			// width following the image.
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			para.height = AppUtil.dip2px(activity, 85);
			para.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.image.setLayoutParams(para);
			// In browse mode the last cell is the appended 全部 entry, which gets a bundled image
			// instead of a loaded icon.
			if (type == 0 && position == this.getCount() - 1) {
				holder.image.setImageResource(R.drawable.quanbufenlei);
			} else {
				imageLoader.displayImage(item.iconUrl, holder.image, options);
			}

			holder.name.setText(item.name);
			// The check mark is set on every bind because rows are recycled; it keys on the second
			// id alone.
			if (state.containsKey(item.id)) {
				holder.iv_commodity_chosen.setVisibility(View.VISIBLE);
			} else
				holder.iv_commodity_chosen.setVisibility(View.GONE);
			// Final copy so the click listener can flip this row's check mark directly.
			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 0)
						startCommodityList(item.id, item.name, null);
					else if (type == 1) {
						Bundle vBundle = putTitle(item.name);
						// seminarType is forwarded only when positive; request code 1 lets this
						// screen receive the chooser's result.
						if (getIntent().getIntExtra("seminarType", 0) > 0)
							vBundle.putInt("seminarType",
									getIntent().getIntExtra("seminarType", 0));
						vBundle.putInt("classifyId", item.id);
						overlay(ChooseCommodityActivity.class, vBundle, 1);
					} else if (type == 2) {
						Bundle vBundle = putTitle(item.name);
						vBundle.putString("title", item.name);
						vBundle.putInt("classifyId", item.id);
						vBundle.putInt("FirstClassifyId", mFirstClassifyId);
						vBundle.putString("shopName",
								getIntent().getStringExtra("shopName"));
						overlay(ClassifySelectActivity_2.class, vBundle);
					} else if (type == 3) {// 库存管理
						Bundle bundle = putTitle("库存管理");
						bundle.putInt("classid", item.id);// 二级分类id
						bundle.putInt("ShopId", BaseAuth.getCustomer().shopId);
						bundle.putInt("ShopType", BaseAuth.getCustomer().shopType);
						overlay(StoreManageActivity.class, bundle);
					} else if (type == 4) {

						// The state map and classfiy_list are toggled together so the check mark
						// and the returned selection agree.
						if (state.containsKey(item.id)) {
							state.remove(item.id);
							holder1.iv_commodity_chosen.setVisibility(View.GONE);
						} else {
							state.put(item.id, true);
							holder1.iv_commodity_chosen
									.setVisibility(View.VISIBLE);
						}

						// Trace with first id 3: tapping second 7 gives [3:[7]], tapping 9 gives
						// [3:[7,9]], tapping 7 again gives [3:[9]], and tapping 9 again empties
						// the group and removes it, leaving [].
						if (classfiy_list.size() == 0) {
							FirstClassify FirstClassify = new FirstClassify();
							FirstClassify.id = mFirstClassifyId;
							List<SecondClassify> classifies = new ArrayList<SecondClassify>();
							classifies.add(item);
							FirstClassify.secondList = classifies;
							classfiy_list.add(FirstClassify);
						} else {
							int i = indexOfFirstClassify(mFirstClassifyId, classfiy_list);
							if (i >= 0) {
								int j = indexOfSecondClassify(item.id,
										classfiy_list.get(i).secondList);
								if (j >= 0) {
									classfiy_list.get(i).secondList.remove(j);
									if (classfiy_list.get(i).secondList.size() == 0)
										classfiy_list.remove(i);
								} else
									classfiy_list.get(i).secondList.add(item);
							} else {
								FirstClassify FirstClassify = new FirstClassify();
								FirstClassify.id = mFirstClassifyId;
								List<SecondClassify> classifies = new ArrayList<SecondClassify>();
								classifies.add(item);
								FirstClassify.secondList = classifies;
								classfiy_list.add(FirstClassify);
							}
						}

					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
			ImageView iv_commodity_chosen;
		}

		public void updateList(List<SecondClassify> list) {
			mList = list;
			notifyDataSetChanged();
		}

	}

	/**
	 * Finishes the activity when the matching broadcast arrives; the filter built in onCreate
	 * registers only this action.
	 */
	private class FscommodityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent.fscommodity")) {
				doFinish();
			}
		}
	}
}
