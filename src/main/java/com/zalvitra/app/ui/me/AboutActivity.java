/*
 * Shows the app's version name and reacts to three taps: a phone call to the number in string
 * resources, this app's store listing, and a product introduction screen.
 */
package com.zalvitra.app.ui.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

// 关于我们
@ContentView(R.layout.about_activity)
public class AboutActivity extends BaseFinishActivity {

	@ViewInject(R.id.version)
	public TextView mVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The version comes from AppUtil using the application context, so the label shows the
		// build that is actually installed.
		mVersion.setText(AppUtil.getVersionName(getApplicationContext()));
	}

	@OnClick({ R.id.call, R.id.grade, R.id.intro })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.call:
			AppUtil.call(activity, getString(R.string.phone));
			break;
		case R.id.grade:
			// The market URI is built from the runtime package name, so it points at this app's
			// own listing whatever the build's package is.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Android's NEW_TASK flag makes the store screen start in its own task rather than
			// stacking on this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app on the device handles the market scheme.
			}
			break;
		case R.id.intro:
			Bundle vBPrivacy = putTitle("产品简介");
			// The title bundle also carries "type" as 3, which is passed along to TextActivity
			// with the title.
			vBPrivacy.putInt("type", 3);
			overlay(TextActivity.class, vBPrivacy);
			break;
		}
	}

}
