/*
 * Collects free-text feedback and posts it to the feedback endpoint along with the device model. A
 * submit tap sends only when the text box is not empty. When task 1049 completes, the user is
 * thanked and the screen closes.
 */
package com.zalvitra.app.ui.me;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.feedback_activity)
public class FeedbackActivity extends BaseFinishActivity implements View.OnClickListener {

	@ViewInject(R.id.content)
	public EditText mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@OnClick(R.id.submit)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// CheckForm decides what counts as empty. When it reports empty, nothing is sent and
			// the screen stays open.
			if (!CheckForm.getInstance().isEmpty(mContent)) {
				feedback();
			}
			break;
		}
	}

	private void feedback() {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("DeviceModel", Build.MODEL);
		urlParams.put("Type", "1");// 意见反馈固定传1
		urlParams.put("Content", getText(mContent));
		// The id 1049 must match the case in onTaskComplete, because that case is where the
		// success toast is shown and the screen is finished.
		doTaskAsync(1049, "/system/AppApi/feedback", urlParams, "正在提交请稍后...",false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1049:
			toast("感谢您的反馈，我们会尽快处理您的反馈意见");
			doFinish();
			break;
		}
	}

}
