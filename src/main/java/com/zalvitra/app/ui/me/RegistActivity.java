/*
 * Registers an account by phone number in two server steps. The resend button sends the phone to
 * GetAuthCode as task 1031; the reply stores the returned code in authCode and starts a countdown
 * that MyHandler drives through the shared time field. Submit compares the typed code with
 * authCode and, if they match, sends the phone and a password hash to Regist as task 1034. That
 * reply is turned into a UserInfo, the session is marked logged in and the account is cached
 * before MyDataActivity opens.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseHandler;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.regist_activity)
public class RegistActivity extends BaseFinishActivity implements View.OnClickListener {
	@ViewInject(R.id.phone_no)
	public EditText mPhoneNo;
	@ViewInject(R.id.auth_code)
	public EditText mAuthCode;
	@ViewInject(R.id.password)
	public EditText mPassword;
	@ViewInject(R.id.resend)
	public Button mResend;

	String phone;
	/**
	 * Seconds left before resend is re-enabled; set back to 60 on each 1031 reply and decremented
	 * by MyHandler once per tick.
	 */
	int time = 60;
	/**
	 * Code from the latest 1031 reply; it is null until a code has arrived, so the submit match
	 * cannot pass before a request succeeds.
	 */
	String authCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");

		// The handler must be installed before any task reply posts message 123456, or the
		// countdown has nothing to run on.
		setHandler(new MyHandler(this));
		initViews();
	}

	private void initViews() {

	}

	/**
	 * 获取验证码
	 */
	private void getAuthCode() {
		if (CheckForm.getInstance().isEmptys(mPhoneNo))
			return;
		if (!CheckForm.getInstance().isMobileNo(mPhoneNo))
			return;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("PhoneNo", getText(mPhoneNo));
		urlParams.put("type", "2");
		try {
			doTaskAsync(1031,
					"/user/AppApi/GetAuthCode", urlParams, "正在获取请稍后...", false);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 注册
	 */
	private void regist() {
		if (CheckForm.getInstance().isEmptys(mPhoneNo, mPassword))
			return;
		if (!CheckForm.getInstance().isMobileNo(mPhoneNo))
			return;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("PhoneNo", getText(mPhoneNo));
		// Only the MD5 hash of the typed password goes into the request.
		urlParams.put("Password", AppUtil.md5(getText(mPassword)));
		try {
			doTaskAsync(1034,
					"/user/AppApi/Regist", urlParams, "正在提交请稍后...", false);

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

				// A new code restarts the countdown from 60 even if one is already running.
				authCode = message.getJsonObject().optString("authCode");
				time = 60;
				sendMessage(123456);

			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;

		case 1034: {
			JSONObject vJSONObject = message.getJsonObject();

			try {
				UserInfo vUserInfo = new UserInfo();

				vUserInfo.phoneNo = vJSONObject.optString("phoneNo");
				vUserInfo.token = vJSONObject.optString("token");
				vUserInfo.userId = vJSONObject.optInt("userId");
				vUserInfo.nickname = vJSONObject.optString("nickname");

				BaseAuth.setUserInfo(vUserInfo);
				// The token is kept in BaseApp.token as well as in the UserInfo stored by
				// BaseAuth.
				BaseApp.token = vUserInfo.token;
				BaseAuth.setLogin(true);
				// 缓存用户账号
				BaseApp.pre.setStringValueAndCommit(
						"account", vUserInfo.phoneNo);

				toast("注册成功");
				forward(MyDataActivity.class);

			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());

			}

		}
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.submit, R.id.resend })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:

			// The match is exact and case-sensitive against the code from the latest reply.
			if (getText(mAuthCode).equals(authCode)) {

				regist();
			} else {
				toast("验证码错误");
			}
			break;
		case R.id.resend:
			getAuthCode();
			break;
		default:
			break;
		}

	}

	/**
	 * 通过类Handler的子类声明一个子类
	 * 
	 */
	class MyHandler extends BaseHandler {
		/**
		 * 子类的构造方法
		 * 
		 */
		public MyHandler(BaseActivity ui) {
			super(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 123456) {

				// Trace: with time 60 the button reads (60) and time drops to 59; after 60 ticks
				// it shows (1) and time reaches 0, so the next tick re-enables the button about 60
				// s after the code arrived.
				if (time > 0) {
					mResend.setEnabled(false);
					mResend.setText("重新发送(" + time + ")");
					RegistActivity.this.sendMessageDelayed(123456, 1000);
					time--;
				} else {
					mResend.setEnabled(true);
					mResend.setText("重新发送");
				}

			}
		}
	}

}
