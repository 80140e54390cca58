/*
 * Shows the city list from task 1150, and a tap then acts in one of three ways. In community mode
 * (mCommunitys non-null) the tapped community is broadcast and the screen finishes. When the
 * "type" extra is 1, the city's communities are loaded as task 1071 into the same list. Otherwise
 * the city and the ChangeXQ flag are forwarded to CommunityListActivity_2. showCitys is the only
 * place that returns to city mode, and both back paths use it while communities are shown.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.City;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市，再到CommunityListActivity_2选择小区；type为1时(发布房源)在这里选小区并广播出去，不切换当前小区
 */
@ContentView(R.layout.simple_list_screen)
public class CityListActivity extends BaseFinishActivity {

	@ViewInject(R.id.top_bar_title)
	private TextView mTitle;
	@ViewInject(R.id.screen_list)
	private ListView mListView;

	private List<City> mCitys = new ArrayList<City>();
	/**
	 * null means the list shows cities; non-null means it shows communities. Click handling and
	 * back handling both branch on this.
	 */
	private List<Community> mCommunitys;
	/**
	 * City whose communities were requested; task 1071 uses it for the title.
	 */
	private City mCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("选择城市");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This check must come first, because in type 1 mode the type test would also
				// match once communities are shown.
				if (mCommunitys != null) {
					Intent intent = new Intent("Action.Receiver_chosen_community");
					intent.putExtra("Community", mCommunitys.get(position));
					sendBroadcast(intent);
					doFinish();
				} else if (getIntent().getIntExtra("type", 0) == 1) {
					mCity = mCitys.get(position);
					getCommunitys();
				} else {
					Bundle vB = new Bundle();
					vB.putSerializable("City", mCitys.get(position));
					// ChangeXQ is passed through unchanged; it defaults to 0 when absent.
					vB.putInt("ChangeXQ", getIntent().getIntExtra("ChangeXQ", 0));
					forward(CommunityListActivity_2.class, vB);
				}
			}
		});
		doTaskAsync(1150, "/system/AppApi/CityList", new HashMap<String, String>(), "正在加载...", false);
	}

	private void getCommunitys() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CityId", String.valueOf(mCity.getId()));
		urlParams.put("PageIndex", "1");
		// Asks for a single page of up to 1000 communities.
		urlParams.put("PageSize", "1000");
		doTaskAsync(1071, "/system/AppApi/VillageList_1", urlParams, "正在加载...", false);
	}

	private void showCitys() {
		// Clearing the field puts clicks and back handling back into city mode.
		mCommunitys = null;
		mTitle.setText("选择城市");
		List<String> names = new ArrayList<String>();
		for (City city : mCitys) {
			names.add(city.getName());
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			switch (taskId) {
			case 1150:
				mCitys = JsonUtils.readJson2List(message.getJsonObject().getString("CityList"), City.class);
				showCitys();
				break;
			case 1071:
				// If parsing throws, mCommunitys stays null and the screen stays in city mode.
				mCommunitys = JsonUtils.readJson2List(message.getJsonObject().getString("VillageList"), Community.class);
				mTitle.setText(mCity.getName() + " - 选择小区");
				List<String> names = new ArrayList<String>();
				for (Community community : mCommunitys) {
					names.add(community.getName());
				}
				mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBack(View view) {
		// 选小区时返回城市列表
		if (mCommunitys != null) {
			showCitys();
		} else {
			// In city mode, back behaves as usual.
			super.onBack(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only intercepts back while communities are shown; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCommunitys != null) {
			showCitys();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
