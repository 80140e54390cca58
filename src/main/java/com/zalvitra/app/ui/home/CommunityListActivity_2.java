/*
 * Lets the user choose a community in the city passed as the "City" extra, either by browsing one
 * area at a time or by searching by name. It then stores the choice and either sends a broadcast
 * and finishes, or opens the main screen. On creation it sends a one-time app-count report and
 * requests the city's areas. The area response (task 1092) loads villages for the first area. The
 * village response (task 1071) is sorted by first word and shown with letter headers, which the
 * side bar can jump to. The search box, the back handling and the area list all share isSearch,
 * mVillageName and areaId, so leaving a search reloads the currently selected area.
 */
package com.zalvitra.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Area;
import com.zalvitra.app.model.City;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.custom.sidebar.SideBar;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.community_list_activity_1)
public class CommunityListActivity_2 extends BaseFinishActivity {

	@ViewInject(R.id.village_list)
	private ListView village_list;
	@ViewInject(R.id.area_list)
	private ListView area_list;
	@ViewInject(R.id.search_et)
	private EditText etSearch;
	@ViewInject(R.id.sidebar)
	private SideBar sidebar;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.home_select_city)
	private TextView tvCityName;
	private SortAdapter adapter;
	private AreaListAdapter Adapter;
	/**
	 * Read from the intent in onCreate and dereferenced at once, so the starting intent must carry
	 * a City under "City".
	 */
	private City mCity;
	/**
	 * Every assignment sets 1, and village results are applied only while it equals 1.
	 */
	private int mPageIndex = 1;
	private String mVillageName = "";
	private boolean isSearch = false;
	/**
	 * Id of the selected area. AreaListAdapter compares against it to highlight a row, and it is
	 * reused when a search is cleared.
	 */
	private String areaId = "";
	/**
	 * Stays null until the 1092 response arrives. Until then AreaListAdapter reports zero rows.
	 */
	private List<Area> mAreaList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageIndex = 1;
		mCity = (City) getIntent().getSerializableExtra("City");
		tvCityName.setText(mCity.getName());
		setupView();
	}

	private void setupView() {

		sidebar.setTextView(dialog);

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {

				// Finds the first row whose first word starts with the touched letter. A result of
				// -1 means no such row, so the list is left where it is.
				int position = adapter.getPositionForSection(s.charAt(0));

				if (position != -1) {
					village_list.setSelection(position);
				}
			}
		});
		// A null list is replaced by an empty one, so the village list is blank until the first
		// 1071 response.
		adapter = new SortAdapter(this, null);
		village_list.setAdapter(adapter);
		village_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Community community = (Community) ((Adapter) parent.getAdapter()).getItem(position);
				// Persists the chosen community and city to app-private files named after their
				// class names and mirrors them in BaseApp. It also derives scFile from the current
				// user id plus the community id, so a logged-in customer is required here.
				FileUtil.putObject(getFileStreamPath(Community.class.getName()).getAbsolutePath(), community);
				BaseApp.community = community;

				FileUtil.putObject(getFileStreamPath(City.class.getName()).getAbsolutePath(), mCity);
				BaseApp.city = mCity;
				BaseApp.scFile = getFileStreamPath("sc" + BaseAuth.getCustomer().userId + BaseApp.community.getId());

				// ChangeXQ 101 broadcasts the community name as the new address, 1 broadcasts
				// StoreHome, and any other positive value finishes with no broadcast. A missing or
				// 0 value goes on to MainActivity instead.
				if (getIntent().getIntExtra("ChangeXQ", 0) > 0) {
					if (getIntent().getIntExtra("ChangeXQ", 0) == 101) {
						Intent intent = new Intent();
						intent.setAction("intent.ChangeAddress");
						intent.putExtra("address", community.getName());
						sendBroadcast(intent);
					} else if (getIntent().getIntExtra("ChangeXQ", 0) == 1) {
						Intent intent = new Intent();
						intent.setAction("intent.StoreHome");
						sendBroadcast(intent);
					}
					doFinish();
				} else {
					forward(MainActivity.class);
				}

			}
		});
		Adapter = new AreaListAdapter();
		area_list.setAdapter(Adapter);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action runs a search. getData then sends VillageName
				// instead of AreaId because mVillageName is now non-empty.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, etSearch);
					isSearch = true;
					mVillageName = getText(v);
					mPageIndex = 1;
					getData(areaId);
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reloads only when the box is emptied after a search was submitted, so typing or
				// deleting without submitting sends no request.
				if (s.toString().length() == 0 && isSearch) {
					isSearch = false;
					mVillageName = "";
					getData(areaId);
				}
			}
		});

		GetAppCount();
		getAreaData();
	}

	private void getAreaData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", String.valueOf(mCity.getId()));
		doTaskAsync(1092, "/sysextend/AppApi/GetArea", urlParams, "正在获取数据...", false);
	}

	/**
	 * The area id is recorded even during a name search, so clearing the search later returns to
	 * this area. When mVillageName is set it takes precedence and AreaId is left out of the
	 * request.
	 */
	private void getData(String areaid) {
		areaId = areaid;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", new StringBuilder(String.valueOf(mCity.getId())).toString());
		if (!StringUtil.isEmpty(mVillageName)) {
			urlParams.put("VillageName", mVillageName);
		} else {
			urlParams.put("AreaId", areaid);
		}
		doTaskAsync(1071, "/system/AppApi/VillageList_1", urlParams, "正在加载...", false);
	}

	/**
	 * During a search, back leaves the search and reloads the area, rather than closing the
	 * screen.
	 */
	@Override
	public void onBack(View view) {
		if (isSearch) {
			isSearch = false;
			mVillageName = "";
			getData(areaId);
		} else {
			super.onBack(view);
		}
	}

	/**
	 * Hardware back is treated the same way as onBack: it ends a search first and only then falls
	 * through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			isSearch = false;
			mVillageName = "";
			getData(areaId);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@OnClick({ R.id.home_select_city })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_select_city:
			forward(CityListActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 未上报过时上报一次APP统计，IsApp中的State标记是否已上报
	 */
	private void GetAppCount() {
		// The "State" flag is written only when task 1065 succeeds, so a failed report is retried
		// on the next visit.
		SharedPreferences sp = getSharedPreferences("IsApp", MODE_PRIVATE);
		boolean s = sp.getBoolean("State", false);
		if (!s) {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("PhoneType", "1");
			urlParams.put("CityId", new StringBuilder(String.valueOf(mCity.getId())).toString());
			urlParams.put("Type", "1");
			doTaskAsync(1065, "/system/AppApi/GetAppCount", urlParams,
					false);
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1071:
			JSONObject tmpJson = message.getJsonObject();
			try {
				List<Community> communityTmps = new ArrayList<Community>();
				// A response without VillageList leaves the list empty, which leads to the "no
				// data" toast below.
				if (tmpJson.optJSONArray("VillageList") != null) {
					communityTmps = JsonUtils.readJson2List(tmpJson.getString("VillageList"),
							Community.class);
				}
				if (mPageIndex == 1) {
					village_list.setVisibility(View.VISIBLE);
					if (communityTmps.size() > 0) {
						try {
							// "#" sorts after every other first word, "@" sorts before every
							// other, and the rest compare as strings. For example, B, #, A, @
							// become @, A, B, #.
							Collections.sort(communityTmps, new Comparator<Community>() {
								@Override
								public int compare(Community obj1, Community obj2) {
									boolean same = obj1.getFirstword().equals(obj2.getFirstword());
									if (!same && (obj1.getFirstword().equals("#")
											|| obj2.getFirstword().equals("@"))) {
										return 1;
									} else if (!same && (obj2.getFirstword().equals("#")
											|| obj1.getFirstword().equals("@"))) {
										return -1;
									} else {
										return obj1.getFirstword().compareTo(obj2.getFirstword());
									}
								}
							});

							adapter.updateListView(communityTmps);
							// The area column is shown only when browsing by area and is hidden
							// for name-search results. notifyDataSetChanged also moves the area
							// highlight to the newly loaded areaId.
							if (StringUtil.isEmpty(mVillageName)) {
								area_list.setVisibility(View.VISIBLE);
								Adapter.notifyDataSetChanged();
							} else {
								area_list.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With no results the previous rows stay on screen, because updateListView
						// is not called.
						toast("没有数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1065:
			SharedPreferences sp = getSharedPreferences("IsApp", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("State", true);
			editor.commit();
			break;
		case 1092:
			try {
				mAreaList = JsonUtils.readJson2List(message.getJsonObject().getString("AreaList"),
						Area.class);
				if (mAreaList != null) {
					// Selects the first area automatically. An empty AreaList makes get(0) throw,
					// and the catch then leaves the villages unloaded.
					getData(mAreaList.get(0).getId());
					Adapter.notifyDataSetChanged();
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
		// Any failed task makes the village list visible again.
		village_list.setVisibility(View.VISIBLE);
	}

	private class AreaListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAreaList == null ? 0 : mAreaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated for every position without recycling. The selected area is
			// drawn on white and the others on main_bg.
			final Area area = mAreaList.get(position);
			TextView button = (TextView) getLayout(R.layout.list_category_first_item);
			button.setText(area.getName());
			if (area.getId().equals(areaId)) {
				button.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				button.setBackgroundColor(getResources().getColor(R.color.main_bg));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getData updates areaId, but the highlight only moves once the village
					// response calls notifyDataSetChanged.
					getData(area.getId());
				}
			});
			return button;
		}
	}

	/**
	 * 按照拼音列表的适配器
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<Community> list = null;
		private Context mContext;

		public SortAdapter(Context mContext, List<Community> list) {
			this.mContext = mContext;
			if (list == null)
				this.list = new ArrayList<Community>();
			else
				this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<Community> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored in the view's tag.
		 */
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final Community mContent = list.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// A row shows a letter header only if it is the first row of its section. The "#"
				// section gets a fixed label instead of the character.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getFirstword().equals("#") ? "K米生活"
						: mContent.getFirstword());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(this.list.get(position).getName().trim());

			return view;

		}

		final class ViewHolder {
			TextView tvLetter;
			TextView tvTitle;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			// The section is the char code of the first word's first character. For example, "B"
			// gives 66.
			return list.get(position).getFirstword().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Linear scan over the sorted list. With first words @, A, A, B, section 'A' (65)
			// returns 1.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getFirstword();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public Object[] getSections() {
			// No section array is provided. Lookups go through the two methods above.
			return null;
		}

	}
}
