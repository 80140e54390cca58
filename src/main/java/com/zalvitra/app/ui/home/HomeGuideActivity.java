/*
 * Shows the activity_home_guide layout, which HomeActivity_1 opens on first run, and closes itself
 * through doFinish when the anniu view is tapped.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_home_guide)
public class HomeGuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@OnClick({ R.id.anniu })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anniu:
			doFinish();
			break;
		}
	}

}
