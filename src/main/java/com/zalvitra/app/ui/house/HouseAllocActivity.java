/*
 * Shows the house_config string array as a grid of toggle buttons and returns the chosen entries
 * to the calling activity. The adapter and the submit handler share mConfig. Each tap adds or
 * removes a key for that cell, and submit sends the whole map back under "config" with RESULT_OK
 * before finishing.
 */
package com.zalvitra.app.ui.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_house_alloc)
public class HouseAllocActivity extends BaseFinishActivity {

	@ViewInject(R.id.gv_config)
	private GridView gv_config;
	private String[] configList;
	private ConfigAdapter adapter;
	/**
	 * Keys are the 1-based grid position as a string, and values are the item label. The map is
	 * created in onCreate before the adapter is set.
	 */
	private Map<String, String> mConfig = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mConfig = new HashMap<String, String>();
		configList = getResources().getStringArray(R.array.house_config);
		adapter = new ConfigAdapter();
		gv_config.setAdapter(adapter);
	}
	
	@OnClick({R.id.submit})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.submit:
			Bundle bundle = new Bundle();
			// The map is a HashMap, so the Serializable cast holds. If nothing was picked, an
			// empty map is returned.
			bundle.putSerializable("config", (Serializable)mConfig);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			doFinish();
			break;

		default:
			break;
		}
	}
	
	private class ConfigAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return configList.length;
		}

		@Override
		public Object getItem(int position) {
			return configList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh button comes from getLayout on each call and convertView is ignored. The
			// selected state is therefore rebuilt from mConfig every time, with position 0 checked
			// as key "1".
			final Button button = (Button) getLayout(R.layout.list_item_house_config);
			button.setSelected(false);
			button.setText(configList[position]);
			if(mConfig.containsKey(String.valueOf(position + 1))){
				button.setSelected(true);
			}
			
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the same cell twice removes the key again, so the map never holds
					// duplicates.
					String key = String.valueOf(position + 1);
					if(mConfig.containsKey(key)){
						mConfig.remove(key);
						button.setSelected(false);
					}else {
						mConfig.put(key, button.getText().toString());
						button.setSelected(true);
					}
				}
			});
			return button;
		}
		
	}
	
}
