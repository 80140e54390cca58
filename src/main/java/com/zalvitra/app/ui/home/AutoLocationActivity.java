/*
 * Shows the communities found near the user's location, passed in as "communityList", and switches
 * to the one the user taps. A tap saves the community, and the matching city from the server city
 * list, to files and to BaseApp, then sets the per-user scFile and opens MainActivity. When the
 * list is missing or empty, only the tip and the manual city button are active. Both back paths
 * reopen MainActivity instead of simply closing.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.City;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定位后列出附近的小区，选中后切换小区回到主界面；定位失败时只能手动选择
 */
@ContentView(R.layout.auto_location)
public class AutoLocationActivity extends BaseFinishActivity {

	@ViewInject(R.id.auto_location_tip)
	private TextView mTip;
	@ViewInject(R.id.auto_location_list)
	private ListView mListView;
	private List<Community> mCommunitys;
	/**
	 * Filled by the task 1150 reply. Until that reply arrives the loop finds no match, so tapping
	 * a community leaves BaseApp.city unchanged.
	 */
	private List<City> mCitys = new ArrayList<City>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommunitys = (List<Community>) getIntent().getSerializableExtra("communityList");
		// Returning here skips both the list adapter and the city-list request.
		if (mCommunitys == null || mCommunitys.size() == 0) {
			mTip.setText("定位失败或附近没有小区，请手动选择");
			return;
		}
		mTip.setText("附近的小区");
		List<String> names = new ArrayList<String>();
		for (Community community : mCommunitys) {
			names.add(community.getName());
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Community community = mCommunitys.get(position);
				// The community is saved to a file named after the Community class name and also
				// set as the global current community.
				FileUtil.putObject(getFileStreamPath(Community.class.getName()).getAbsolutePath(), community);
				BaseApp.community = community;
				// 附近的小区可能在别的城市
				for (City city : mCitys) {
					// Cities are matched by id so that a nearby community in another city also
					// switches BaseApp.city.
					if (city.getId() == community.getCityid()) {
						FileUtil.putObject(getFileStreamPath(City.class.getName()).getAbsolutePath(), city);
						BaseApp.city = city;
					}
				}
				// The ids are concatenated without a separator: user 12 and community 345 give the
				// file name "sc12345".
				BaseApp.scFile = getFileStreamPath("sc" + BaseAuth.getCustomer().userId + community.getId());
				forward(MainActivity.class);
			}
		});
		doTaskAsync(1150, "/system/AppApi/CityList", new HashMap<String, String>(), false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			// On any failure mCitys keeps its previous value.
			mCitys = JsonUtils.readJson2List(message.getJsonObject().getString("CityList"), City.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.auto_location_city })
	public void onClick(View view) {
		forward(CityListActivity.class);
	}

	// 打开本页面时主界面已关闭，返回时重新打开
	@Override
	public void onBack(View view) {
		forward(MainActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key here stops the default handling and reopens the main screen.
			forward(MainActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
