/*
 * Offers three location choices for a post: no location, the current city name, and the city name
 * followed by the community name. Every choice returns RESULT_OK to the caller. The first choice
 * sends no data intent, and the others send the chosen text under "data".
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

/**
 * 选择帖子的所在位置，选中的文字放在data里返回；"不显示位置"返回空
 */
@ContentView(R.layout.simple_list_screen)
public class SelectLocationActivity extends BaseFinishActivity {

	@ViewInject(R.id.screen_list)
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// List positions map one to one onto this array, so position 0 is the "no location" entry
		// and positions 1 and 2 return places[1] and places[2].
		final String[] places = { "不显示位置", BaseApp.city.getName(),
				BaseApp.city.getName() + " " + BaseApp.community.getName() };
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, places));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					setResult(RESULT_OK);
				} else {
					Intent data = new Intent();
					data.putExtra("data", places[position]);
					setResult(RESULT_OK, data);
				}
				// The activity finishes right after the result is set, whichever row was tapped.
				doFinish();
			}
		});
	}
}
