/*
 * Loads the communities of the city passed in the "City" intent extra from the server and shows
 * them sorted by first word. A side letter bar jumps to the first row of a letter, and a search
 * box narrows the list by name. setupView wires the views, fires a one-time count request and the
 * first load. getData sends request 1071 using the shared fields mPageIndex and mVillageName, and
 * onTaskComplete sorts the result and hands it to SortAdapter. Picking a row saves that community
 * and the city to files and to BaseApp, then forwards to MainActivity.
 */
package com.zalvitra.app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.City;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.sidebar.SideBar;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * onCreate uses tvCityName right after super.onCreate, so it relies on the injected views already
 * being bound by then.
 */
@ContentView(R.layout.community_list_activity)
public class CommunityListActivity_1 extends BaseFinishActivity implements
		PullDownListView.OnRefreshListener {
	@ViewInject(R.id.list)
	private PullDownListView lvCommunity;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.sidebar)
	private SideBar sidebar;
	private SortAdapter adapter;
	@ViewInject(R.id.home_select_city)
	private TextView tvCityName;//当前选择的城市
	@ViewInject(R.id.search_et)
	private EditText etSearch;//查询输入框
	private City mCity;
	/**
	 * Every assignment in this class sets it to 1, and onTaskComplete only renders a response
	 * while it is 1.
	 */
	private int mPageIndex = 1;
	private String mVillageName = "";//搜索小区名称
	/**
	 * Set when a search is submitted from the keyboard. Leaving search by back, the back key or
	 * emptying the box clears it and reloads the unfiltered list.
	 */
	private boolean isSearch = false;//是否在搜索状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPageIndex = 1;
		// The City extra is required: without it, getName here and getId in both requests would
		// throw.
		mCity = (City) this.getIntent().getSerializableExtra("City");
		tvCityName.setText(mCity.getName());

		setupView();
	}

	/**
	 * Description:初始化控件
	 */
	private void setupView() {

		sidebar.setTextView(dialog);
		// 设置右侧触摸监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvCommunity.setSelection(position);
				}
			}
		});

		adapter = new SortAdapter(this, null);
		lvCommunity.setAdapter(adapter);
		lvCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice is written both to a file named after the class and to the BaseApp
				// field, so the stored and in-memory copies agree.
				Community vCommunity = (Community) parent.getAdapter().getItem(
						position);
				// 记录用户选择的小区和城市
				FileUtil.putObject(
						getFileStreamPath(Community.class.getName())
								.getAbsolutePath(), vCommunity);
				BaseApp.community = vCommunity;

				// The city is saved together with the community so the two selections stay paired.
				FileUtil.putObject(getFileStreamPath(City.class.getName())
						.getAbsolutePath(), mCity);
				BaseApp.city = mCity;

				// 跳转到应用主页
				forward(MainActivity.class);
			};
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed. Other actions return false so the default
				// editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, etSearch);
					
					isSearch = true;
					// A new search always restarts at page 1 with the typed name as the filter.
					mVillageName = getText(v);
					mPageIndex = 1;
					getData();
	                handled = true;
	            }
	            return handled;
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only a box emptied while in search mode resets and reloads. Typing without
				// submitting never fetches.
				if(s.toString().length()==0&&isSearch){
					isSearch = false;
					mVillageName = "";
					getData();
				}
			}
		});

		// The count request is independent of the list and is skipped once the stored flag is set.
		GetAppCount();
		getData();
	}

	@Override
	public void onRefresh() {
		// The pull-down refresh keeps mVillageName, so it repeats the current search rather than
		// clearing it.
		mPageIndex = 1;
		getData();
	}

	@Override
	public void onBack(View view) {
		// The first back press leaves search mode. Only a press outside search closes the screen.
		if (isSearch) {
			isSearch = false;
			mVillageName = "";
			getData();
		}else{
			super.onBack(view);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity stays open while search mode is
		// dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			isSearch = false;
			mVillageName = "";
			getData();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@OnClick({ R.id.home_select_city })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_select_city:
			forward(CityListActivity.class);
			break;
		}
	}

	private void getData() {
		// The list is hidden for a fresh load, but not during a pull refresh, so the refresh
		// header stays visible. Both task callbacks make it visible again.
		if (mPageIndex == 1 && !lvCommunity.isLoading()) {
			lvCommunity.setVisibility(View.GONE);
		}

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", mCity.getId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", "12");
		urlParams.put("Longitude", "");
		urlParams.put("Latitude", "");
		// A blank name is not sent: for example, "  " trims to length 0 and is omitted, giving the
		// unfiltered list.
		if(mVillageName!=null&&mVillageName.trim().length()>0){
			urlParams.put("VillageName", mVillageName);
		}
		doTaskAsync(1071, "/system/AppApi/VillageList_1", urlParams, false);
	}

	private void GetAppCount() {
		// "State" becomes true only when request 1065 completes, so the count request repeats on
		// every opening until one succeeds.
		SharedPreferences preferences = getSharedPreferences("IsApp",
				Activity.MODE_PRIVATE);
		boolean vState = preferences.getBoolean("State", false);
		if (!vState) {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("PhoneType", "1");
			urlParams.put("CityId", mCity.getId() + "");
			urlParams.put("Type", "1");
			doTaskAsync(1065, "/system/AppApi/GetAppCount", urlParams, false);
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1071:
			JSONObject vTmpJson = message.getJsonObject();
			try {

				List<Community> vCommunityTmps = new ArrayList<Community>();
				// A response without "VillageList" leaves the empty list, which ends in the
				// no-data toast.
				if (vTmpJson.optJSONArray("VillageList") != null) {
					vCommunityTmps = (List<Community>) message.getResultList("Community",
							vTmpJson.optJSONArray("VillageList"));
				}

				if (mPageIndex == 1) {
					if (lvCommunity.isLoading()) {
						lvCommunity.onRefreshComplete();
					}
					lvCommunity.setVisibility(View.VISIBLE);

					if (vCommunityTmps.size() > 0) {
						try {
							Collections.sort(vCommunityTmps,
									new Comparator<Community>() {
										@Override
										public int compare(Community obj1,
												Community obj2) {
											// "@" sorts first and "#" last; otherwise plain
											// string order of the first words.
											boolean same = obj1.getFirstword().equals(obj2.getFirstword());
											// The equality check is needed because two "#" rows
											// would otherwise each report 1 against the other.
											// Example: compare("#","B") gives 1 and
											// compare("@","B") gives -1, so "@" rows come before
											// "B" rows.
											if (!same && (obj1.getFirstword().equals("#")
													|| obj2.getFirstword().equals("@"))) {
												return 1;
											} else if (!same && (obj2.getFirstword().equals("#")
													|| obj1.getFirstword().equals("@"))) {
												return -1;
											} else {
												// 排序规则
												return obj1.getFirstword()
														.compareTo(
																obj2.getFirstword());
											}
										}
									});

							// The adapter takes this sorted list itself, which its section lookups
							// depend on.
							adapter.updateListView(vCommunityTmps);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						toast("没有数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1065:

			// Recording success here is what stops GetAppCount from sending again.
			SharedPreferences preferences = getSharedPreferences("IsApp",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("State", true);
			editor.commit();
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		
		// Errors only restore the list's state. The page and search fields are left as they were.
		if (lvCommunity.isLoading()) {
			lvCommunity.onRefreshComplete();
		}
		lvCommunity.setVisibility(View.VISIBLE);
	}

	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<Community> list = null;
		private Context mContext;

		public SortAdapter(Context mContext, List<Community> list) {
			this.mContext = mContext;
			// A null list becomes empty, so getCount and the letter lookup work before the first
			// response.
			if (list == null) {
				this.list = new ArrayList<Community>();
			} else {
				this.list = list;
			}
		}

		/**
		 * The reference is replaced, not copied, and the view is redrawn.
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

		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final Community mContent = list.get(position);
			// Row views are recycled, and the holder caches their two text views so findViewById
			// runs only when a row is inflated.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item,
						null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view
						.findViewById(R.id.catalog);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 根据position获取首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// Because the list is sorted, a heading appears only on the first row of each
				// first word. For example, rows A, A, B show headings at 0 and 2. The "#" group
				// gets a fixed label instead of the symbol.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter
						.setText(mContent.getFirstword().equals("#") ? "K米生活"
								: mContent.getFirstword());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			
			// The name is trimmed, so surrounding spaces from the data are not shown.
			viewHolder.tvTitle.setText(this.list.get(position).getName()
					.trim());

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
			// The section is the first character's code, for example 'A' gives 65. getFirstword
			// must therefore be non-empty.
			return list.get(position).getFirstword().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// A linear scan: the first match is the group start because the list is sorted. The
			// comparison is against the upper-cased character.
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
			// No section objects are provided. The side bar supplies its own letters and only uses
			// getPositionForSection.
			return null;
		}
	}

}
