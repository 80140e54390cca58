/*
 * Introduction screen registered with ActivityManager. Its enter button opens AuthShopActivity
 * with this screen's extras and then calls doFinish.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.auth_introduce_activity)
public class AuthIntroduceActivity extends BaseFinishActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
	}

	@OnClick({ R.id.enter_btn })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.enter_btn:
			// Forwarding getExtras() passes on whatever extras launched this screen.
			overlay(AuthShopActivity.class, getIntent().getExtras());
			doFinish();
			break;
		}
	}

}
