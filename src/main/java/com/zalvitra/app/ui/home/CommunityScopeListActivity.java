/*
 * Lets the user choose a service range of communities in the current city, area by area. Task 1092
 * loads the areas and then auto-loads the first one. Tapping an area loads its communities as task
 * 1071. Check marks are kept in mSelect, which is pre-filled from the "community" extra and
 * re-applied to each new community list, so picks made in other areas are kept. Confirming returns
 * the selected map under "Communitys" with result code 100.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Area;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择服务范围：按区域列出当前城市的小区，可多选，以结果码100返回Communitys
 */
@ContentView(R.layout.community_scope_list)
public class CommunityScopeListActivity extends BaseFinishActivity {

	@ViewInject(R.id.scope_area_list)
	private ListView mAreaList;
	@ViewInject(R.id.scope_village_list)
	private ListView mVillageList;

	private List<Area> mAreas = new ArrayList<Area>();
	private List<Community> mCommunitys = new ArrayList<Community>();
	/**
	 * Picks keyed by community id. This map, not the ListView, holds the selection across area
	 * switches.
	 */
	private Map<Integer, Community> mSelect = new LinkedHashMap<Integer, Community>();
	/**
	 * Area whose communities are shown; the area adapter uses it to highlight that row.
	 */
	private String mAreaId = "";

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Community> chosen = (List<Community>) getIntent().getSerializableExtra("community");
		if (chosen != null) {
			for (Community community : chosen) {
				mSelect.put(community.getId(), community);
			}
		}
		mAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getCommunitys(mAreas.get(position).getId());
			}
		});
		mVillageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Community community = mCommunitys.get(position);
				// Reads the list's own checked state for the tapped row, which the click has just
				// toggled, and mirrors it into mSelect.
				if (mVillageList.isItemChecked(position)) {
					mSelect.put(community.getId(), community);
				} else {
					mSelect.remove(community.getId());
				}
			}
		});
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", String.valueOf(BaseApp.city.getId()));
		doTaskAsync(1092, "/sysextend/AppApi/GetArea", urlParams, "正在获取数据...", false);
	}

	private void getCommunitys(String areaId) {
		mAreaId = areaId;
		((ArrayAdapter<?>) mAreaList.getAdapter()).notifyDataSetChanged();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", String.valueOf(BaseApp.city.getId()));
		urlParams.put("AreaId", areaId);
		doTaskAsync(1071, "/system/AppApi/VillageList_1", urlParams, "正在加载...", false);
	}

	@OnClick({ R.id.scope_ok })
	public void onClick(View view) {
		SerializableMap<Community> map = new SerializableMap<Community>();
		// The whole map is returned, even when it is empty.
		map.setMap(mSelect);
		Intent data = new Intent();
		data.putExtra("Communitys", map);
		setResult(100, data);
		doFinish();
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			switch (taskId) {
			case 1092:
				mAreas = JsonUtils.readJson2List(message.getJsonObject().getString("AreaList"), Area.class);
				List<String> areaNames = new ArrayList<String>();
				for (Area area : mAreas) {
					areaNames.add(area.getName());
				}
				mAreaList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areaNames) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						// Area ids are compared with equals: the current area is white and the
						// others use main_bg.
						view.setBackgroundColor(getResources().getColor(
								mAreas.get(position).getId().equals(mAreaId) ? R.color.white : R.color.main_bg));
						return view;
					}
				});
				// An empty area list loads no communities.
				if (mAreas.size() > 0) {
					getCommunitys(mAreas.get(0).getId());
				}
				break;
			case 1071:
				mCommunitys = JsonUtils.readJson2List(message.getJsonObject().getString("VillageList"), Community.class);
				List<String> names = new ArrayList<String>();
				for (Community community : mCommunitys) {
					names.add(community.getName());
				}
				mVillageList.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_multiple_choice, names));
				// A new adapter starts with nothing checked, so checks are restored from mSelect;
				// a community picked earlier shows as checked when its area is opened again.
				for (int i = 0; i < mCommunitys.size(); i++) {
					mVillageList.setItemChecked(i, mSelect.containsKey(mCommunitys.get(i).getId()));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
