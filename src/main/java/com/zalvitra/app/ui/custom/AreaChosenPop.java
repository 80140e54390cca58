/*
 * A two-column popup for choosing an area and then a road in that area, which reports the choice
 * through the Handler given to the constructor. Construction binds both lists and starts an async
 * request for the current city's areas. When that request returns, the first list is replaced, an
 * id-"0" row is put first, and the popup height is fitted to the rows. Checking an area stores it
 * in mFirstChosenId and mFirstChosenName, empties the second list and fetches that area's roads;
 * for the id-0 row it instead sends message 1 and closes. Checking a road sends message 2 with
 * area and road joined by commas and closes, and every dismissal also sends an empty message 11.
 */
package com.zalvitra.app.ui.custom;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.model.Area;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.LifeArea;
import com.zalvitra.app.util.AppClient;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.EncryptUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AreaChosenPop extends PopupWindow {

	private ListView mFirstList, mSecondList;
	private BaseActivity context;
	private Handler handler;

	private FirstAdapter mFirstAdapter;
	private SecondAdapter mSecondAdapter;

	/**
	 * Starts with only the id-"0" row so the first list has a row before the area request returns.
	 */
	private List<Area> mAreaList = new ArrayList<Area>();
	private List<Community> mCommunityList = new ArrayList<Community>();

	/**
	 * -1 means no area is chosen. It is set back to -1 after each completed pick, so the next
	 * rebuild checks no row.
	 */
	private int mFirstChosenId = -1;
	private String mFirstChosenName = "";

	public AreaChosenPop(BaseActivity context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		mAreaList.add(0, new Area("0", "全部"));

		View contentView = LayoutInflater.from(context).inflate(R.layout.classify_window, null);
		init(contentView);
		setContentView(contentView);
		// The width comes from the intrinsic width of the layout's background drawable, not from
		// the content.
		setWidth(contentView.getBackground().getIntrinsicWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	private void init(View contentView) {

		mFirstAdapter = new FirstAdapter();
		mFirstList = (ListView) contentView.findViewById(R.id.first_list);
		mFirstList.setAdapter(mFirstAdapter);

		mSecondAdapter = new SecondAdapter();
		mSecondList = (ListView) contentView.findViewById(R.id.second_list);
		mSecondList.setAdapter(mSecondAdapter);

		getAreaData();
	}

	@Override
	public void dismiss() {

		// Sends what=11 before closing, on every path that closes the popup, including both pick
		// handlers below.
		handler.sendEmptyMessage(11);
		super.dismiss();
	}


	private void getAreaData() {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String vResult = null;

				try {
					HashMap<String, String> vUrlParams = new HashMap<String, String>();
					// AppKey is computed by EncryptUtil from the parameters already in the map and
					// is added last.
					vUrlParams.put("CityId", String.valueOf(BaseApp.city.getId()));
					String vAppKey = EncryptUtil.getAppKey(vUrlParams);
					vUrlParams.put("AppKey", vAppKey);

					AppClient vClient = new AppClient("/sysextend/AppApi/GetArea");
					// Any exception leaves vResult null, so parsing in onPostExecute throws and
					// its catch keeps the current list.
					vResult = vClient.post(vUrlParams);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return vResult;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					List<Area> vAreaList;
					vAreaList = JsonUtils.readJson2List(json.getString("AreaList"), Area.class);
					// If readJson2List gives null, only the id-"0" row remains.
					if (vAreaList == null) {
						vAreaList = new ArrayList<Area>();
					}
					vAreaList.add(0, new Area("0", "全部"));
					mAreaList = vAreaList;
					mFirstAdapter.notifyDataSetChanged();
					// The height is recomputed from the rows of the first list, and update()
					// applies it to the popup while it is showing.
					setHeight(AppUtil.setListViewHeightBasedOnChildren(mFirstList));

					update();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	private void getCommunityData(final String areaId) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String vResult = null;

				try {
					HashMap<String, String> vUrlParams = new HashMap<String, String>();
					vUrlParams.put("CityId", String.valueOf(BaseApp.city.getId()));
					// The road request adds AreaId, and the key is computed over both parameters.
					vUrlParams.put("AreaId", areaId);
					String vAppKey = EncryptUtil.getAppKey(vUrlParams);
					vUrlParams.put("AppKey", vAppKey);

					AppClient vClient = new AppClient("/sysextend/AppApi/GetRoad");
					vResult = vClient.post(vUrlParams);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return vResult;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					List<Community> vCommunityList = new ArrayList<Community>();
					Community vCommunity;
					List<LifeArea> vList = JsonUtils.readJson2List(json.getString("RoadList"), LifeArea.class);
					if (vList != null) {
						for (LifeArea f : vList) {
							vCommunity = new Community();
							// Each LifeArea's road id and name are copied into a Community, so the
							// second list holds a single type.
							vCommunity.setId(f.getRoadId());
							vCommunity.setName(f.getRoadName());
							vCommunityList.add(vCommunity);
						}
					}
					// An id-0 row goes first whenever the response parses, even when there are no
					// roads.
					vCommunity = new Community();
					vCommunity.setId(0);
					vCommunity.setName("全部区域");
					vCommunityList.add(0, vCommunity);

					mCommunityList = vCommunityList;
					mSecondAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}


	private class FirstAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mAreaList.size();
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
			final Area item = mAreaList.get(position);

			RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.first_area_list, null);
			// Row view ids are the area ids, which lets the listener find the previously checked
			// row with findViewById. Ids must be numeric strings, or Integer.valueOf throws.
			radioButton.setId(Integer.valueOf(item.getId()));
			radioButton.setTag(item);
			radioButton.setText(item.getName());
			// The chosen row is checked before its listener is set, so rebuilding it reloads no roads.
			if (Integer.valueOf(item.getId()) == mFirstChosenId) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						RadioButton lastSelectButton;
						// The rows sit in a ListView, so the previously chosen row has to be
						// unchecked by hand. While mFirstChosenId is -1, findViewById returns null
						// and nothing is unchecked.
						if (mFirstChosenId != Integer.valueOf(item.getId())) {
							lastSelectButton = (RadioButton) mFirstList.findViewById(mFirstChosenId);
							if (lastSelectButton != null) {
								lastSelectButton.setChecked(false);
							}
						}

						mFirstChosenId = Integer.valueOf(item.getId());
						mFirstChosenName = item.getName();
						// Removes the previous area's roads at once, so they are not shown while
						// the new request runs.
						mCommunityList.clear();
						mSecondAdapter.notifyDataSetChanged();
						// Tapping the id-0 row sends what=1 with that row's label and closes,
						// without requesting any roads.
						if (mFirstChosenId == 0) {
							mFirstChosenId = -1;
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = "全部";

							handler.sendMessage(msg);

							dismiss();
						} else {
							getCommunityData(item.getId());
						}

					}
				}
			});

			return radioButton;
		}

	}

	private class SecondAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null list counts as empty.
			return mCommunityList == null ? 0 : mCommunityList.size();
		}

		@Override
		public Object getItem(int position) {

			return mCommunityList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Community item = mCommunityList.get(position);

			RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.second_classify_item, null);
			radioButton.setText(item.getName());
			// Road rows carry no id and no tracked check state, so any check reports the pick
			// right away.
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						// For example, area 12 "X" with road 0 gives "12,X,0," followed by the
						// road label. A receiver that splits on commas gets exactly four fields
						// only when no name contains a comma.
						msg.obj = mFirstChosenId + "," + mFirstChosenName + "," + item.getId() + "," + item.getName();
						handler.sendMessage(msg);
						mFirstChosenId = -1;
						dismiss();
					}
				}
			});

			return radioButton;
		}
	}
}
