/*
 * Binds a phone number to the signed-in account in two steps. A resend click requests a
 * verification code for the entered number, and the reply stores that code and starts a 60-second
 * countdown on the resend button through MyHandler. A submit click checks the typed code and
 * matching passwords, then sends the token, number and MD5-hashed password. On success it saves
 * the number into the stored user info and finishes with RESULT_OK.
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

/**
 * 绑定手机
 * 
 */
@ContentView(R.layout.bind_phone)
public class BindPhone extends BaseFinishActivity {
	@ViewInject(R.id.phone_no)
	private EditText mPhoneNo;
	@ViewInject(R.id.auth_code)
	private EditText mAuthCode;
	@ViewInject(R.id.password)
	private EditText mPassword;
	@ViewInject(R.id.password_2)
	private EditText mPassword2;
	@ViewInject(R.id.resend)
	public Button mResend;
	/**
	 * Code returned by request 1031; it stays null until one arrives, so submit reports a code
	 * error before then.
	 */
	String authCode;
	/**
	 * Seconds left on the resend countdown, reset to 60 on each code reply.
	 */
	int time = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHandler(new MyHandler(this));
	}

	@OnClick({ R.id.submit, R.id.resend })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend:
			if (!CheckForm.getInstance().isEmptys(mPhoneNo)) {
				// 手机号码验证
				if (CheckForm.getInstance().isMobileNo(mPhoneNo)) {
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("PhoneNo", getText(mPhoneNo));
					urlParams.put("type", 2 + "");
					try {
						doTaskAsync(1031, "/user/AppApi/GetAuthCode",
								urlParams, "正在获取请稍后...", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			break;
		case R.id.submit:
			if (!CheckForm.getInstance().isEmptys(mPhoneNo, mAuthCode,
					mPassword, mPassword2)) {
				// The typed code is compared here with the one the server returned, not sent with
				// the bind request.
				if (authCode != null && authCode.equals(getText(mAuthCode))) {
					if (!getText(mPassword).equals(getText(mPassword2))) {
						toast("密码不一致");
						break;
					}
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("Token", BaseApp.token);
					urlParams.put("PhoneNo", getText(mPhoneNo));
					// Only the MD5 hash of the password is put in the request.
					urlParams.put("Password", AppUtil.md5(getText(mPassword)));

					doTaskAsync(1035, "/user/AppApi/BoundPhone", urlParams,
							"正在绑定...", false);
				} else {
					toast("验证码错误");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1031:

			try {
				authCode = message.getJsonObject().optString("authCode");
				// Restart from 60 and send the first tick at once; MyHandler reschedules the rest.
				time = 60;
				sendMessage(123456);
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}

			break;
		case 1035:

			// Keeps the saved user info in step with the newly bound number.
			UserInfo info = BaseAuth.getCustomer();
			info.phoneNo = getText(mPhoneNo);
			BaseAuth.saveUserInfo(info);

			toast("绑定成功");
			setResult(RESULT_OK);
			doFinish();
			break;
		default:
			break;
		}
	}

	class MyHandler extends BaseHandler {
		public MyHandler(BaseActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123456:
				// Each tick shows time, then decrements it: from 60 the label counts 60 down to 1,
				// and the tick after re-enables the button.
				if (time > 0) {
					mResend.setEnabled(false);
					mResend.setText("重新发送(" + time + ")");
					BindPhone.this.sendMessageDelayed(123456, 1000);
					time--;
				} else {
					mResend.setEnabled(true);
					mResend.setText("重新发送");
				}
				break;
			default:
				break;
			}
		}
	}
}
