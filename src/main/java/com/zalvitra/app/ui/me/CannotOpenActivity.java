/*
 * Help screen for when the app cannot be opened. The layout and both buttons are injected through
 * annotations, and onCreate adds nothing. Feedback opens FeedbackActivity with a title and closes
 * this screen; contact dials a fixed number.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ui.custom.DrawableCenterButton;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_cannot_open)
public class CannotOpenActivity extends BaseFinishActivity {

	@ViewInject(R.id.feedback)
	private DrawableCenterButton feedback;
	@ViewInject(R.id.contact)
	private DrawableCenterButton contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@OnClick({ R.id.feedback, R.id.contact })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			overlay(FeedbackActivity.class, putTitle("意见反馈"));
			// Finishing here means going back from feedback skips this help screen.
			doFinish();
			break;
		case R.id.contact:
			// This screen stays open after dialing.
			AppUtil.call(activity, "01234567890");
			break;
		default:
			break;
		}
	}

}
