/*
 * Verifies a phone number with a one-time code. On start it reads the phone and a type from the
 * intent and requests a code for that phone. It stores the code returned by the server and starts
 * a 60-second resend countdown driven by MyHandler. On submit, the typed text is compared with the
 * stored code. A match with type 7 binds the phone to the logged-in account. Any other type
 * forwards to a password-reset screen. The shared field time links the task callback, which resets
 * it, to the handler, which counts it down.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseHandler;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.get_auth_code_activity)
public class GetAuthCodeActivity extends BaseFinishActivity implements View.OnClickListener {

	@ViewInject(R.id.auth_code)
	public EditText mAuthCode;
	@ViewInject(R.id.hint)
	public TextView mHint;
	@ViewInject(R.id.resend)
	public Button mResend;

	String phone, authCode;
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone extra must be present and at least 7 characters long, because initViews masks
		// it with fixed substring offsets.
		phone = getIntent().getStringExtra("phone");
		type = getIntent().getIntExtra("type",0);
		setHandler(new MyHandler(this));
		initViews();
		getAuthCode(phone);
	}

	private void initViews() {
		// Keeps the first three characters and everything from index 7 on, so "12345678901" is
		// shown as "123****8901".
		mHint.setText(getResources().getString(R.string.auth_code_hint, phone.substring(0, 3) + "****" + phone.substring(7, phone.length())));
	}

	private void getAuthCode(String phone) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("type", type + "");
		urlParams.put("PhoneNo", phone);
		try {
			doTaskAsync(1031, "/user/AppApi/GetAuthCode", urlParams, "正在获取请稍后...",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getBoundPhone() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("PhoneNo", phone);
		try {
			doTaskAsync(1035, "/user/AppApi/BoundPhone", urlParams, "正在提交请稍后...",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1031:
			try {
				// The expected code is kept here and checked on the device in onClick. Before this
				// task completes, authCode stays null and any submit is rejected.
				authCode = message.getJsonObject().optString("authCode");
				// Resetting time to 60 before posting message 123456 makes each successful
				// request, including a resend, show a full countdown.
				time = 60;
				sendMessage(123456);

			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		case 1035:
			// Updates the cached user record with the newly bound phone and saves it, so later
			// reads of BaseAuth see the new number.
			UserInfo vUserInfo = BaseAuth.getCustomer();
			vUserInfo.phoneNo = phone;
			BaseAuth.saveUserInfo(vUserInfo);
			toast("绑定成功");
			doFinish();
			break;
		}
	}

	@Override
	@OnClick({ R.id.submit, R.id.resend })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// String.equals with a null authCode returns false, so submitting before a code
			// arrives falls through to the error toast.
			if (getText(mAuthCode).equals(authCode)) {
				Bundle vB;
				// Type 7 binds the verified phone through task 1035. Every other type passes the
				// phone to ModifyTextActivity with type 10 to set a new password.
				switch (type) {
				case 7:
					getBoundPhone();
					break;
				default:
					vB = putTitle("忘记密码");
					vB.putInt("type", 10);
					vB.putString("PhoneNo", phone);
					forward(ModifyTextActivity.class, vB);
					break;
				}
			} else {
				toast("验证码错误");
			}
			break;
		case R.id.resend:
			getAuthCode(phone);
			break;
		}
	}

	int time = 60;

	class MyHandler extends BaseHandler {

		public MyHandler(BaseActivity ui) {
			super(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123456:
				// Each tick shows the current value, reposts itself one second later and then
				// decrements. Starting from 60, the button shows 60 down to 1. On the tick where
				// time is 0, the button is enabled again.
				if (time > 0) {
					mResend.setEnabled(false);
					mResend.setText("重新发送(" + time + ")");
					sendEmptyMessageDelayed(123456, 1000);
					time--;
				} else {
					mResend.setEnabled(true);
					mResend.setText("重新发送");
				}
				break;
			}
		}
	}
}
