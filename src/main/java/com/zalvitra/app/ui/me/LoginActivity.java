/*
 * Signs a user in with phone number and password, or through QQ or WeChat authorization, then
 * stores the session globally and closes the screen. A password login posts the account and an MD5
 * of the password as task 1001. A third-party login builds a ThirdUser and posts it as task 1033.
 * Both replies go through the same branch of onTaskComplete. QQ answers arrive in SDK callbacks:
 * the login listener saves the openid, and a profile request hands its JSON to mHandler. A WeChat
 * user comes back through the static WXEntryActivity.vUser, which onResume picks up.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ThirdUser;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.wxapi.WXEntryActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ui_login)
public class LoginActivity extends BaseFinishActivity implements View.OnClickListener
{
	private EditText mAccountEt;//帐号

	private EditText mPassWordEt;//密码

	private UserInfo mInfo;

	@ViewInject(R.id.submit)
	public Button mRegistBtn;
	public static Handler handler;
	/**
	 * Written by BaseUiListener.onComplete before the profile request starts, and read by mHandler
	 * when the profile arrives, so it pairs the openid with that profile.
	 */
	String qqOpenid;
	private Tencent mTencent;

	@SuppressWarnings("rawtypes")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				JSONObject response = (JSONObject) msg.obj;
				LogUtil.log(response.toString());
				ThirdUser vThirdUser = new ThirdUser();
				vThirdUser.city = response.optString("city");
				vThirdUser.headimgurl = response.optString("figureurl_qq_2");
				vThirdUser.nickname = response.optString("nickname");
				vThirdUser.openid = qqOpenid;
				// "男" maps to "1". Any other value maps to "2", including a missing field, because
				// optString returns "".
				vThirdUser.sex = response.optString("gender").equals("男") ? "1" : "2";
				vThirdUser.type = 2;
				doTaskThirdUserLogin(vThirdUser);
			}
			// Runs for every message, whether or not it carried a profile, and logs out the SDK
			// session from the last QQ login.
			if (mTencent != null)
				mTencent.logout(activity);
		}
	};

	private IWXAPI mWeixinAPI;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		
		// The push key is the value stored under com.baidu.lbsapi.API_KEY, read through
		// AppUtil.getMetaValue.
		PushManager.startWork(getApplicationContext(), 0, AppUtil.getMetaValue(this, "com.baidu.lbsapi.API_KEY"));
		// Prefills the account that onTaskComplete saved after the last successful login. The
		// empty default leaves the field blank.
		String vAccount = BaseApp.pre.getStringValue("account", "");
		if (vAccount.length() > 0)
		{
			mAccountEt.setText(vAccount);
		}
		//设置标题
		((TextView) findViewById(R.id.top_bar_title)).setText("登录");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// vUser is set outside this class after WeChat authorization, so the check runs when the
		// user returns here. doTaskThirdUserLogin clears it, which stops later resumes from
		// posting the same user again.
		if (WXEntryActivity.vUser != null)
		{
			doTaskThirdUserLogin(WXEntryActivity.vUser);
		}
	}

	private void loginWithWeixin()
	{
		// Created once and reused on later taps.
		if (mWeixinAPI == null)
		{
			mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		}
		// If WeChat is not installed, only a toast is shown and no request is sent.
		if (!mWeixinAPI.isWXAppInstalled())
		{
			toast("请先安装微信");
		}
		else
		{
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "zalvitra_weixin_state";
			mWeixinAPI.sendReq(req);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private void initViews()
	{
		mAccountEt = (EditText) findViewById(R.id.phone_no);
		mPassWordEt = (EditText) findViewById(R.id.password);
		// Needs mRegistBtn to be already bound from R.id.submit; onCreate calls super.onCreate
		// before initViews.
		mRegistBtn.setText("注册");
	}

	//处理登录动作
	public void onLogin()
	{
		doTaskLogin();
	}

	/**
	 * 任务：登录
	 */
	private void doTaskLogin()
	{
		// 表单检查
		if (!CheckForm.getInstance().isEmptys(mAccountEt, mPassWordEt))
		{
			// Sent only when isEmptys returns false for both fields.
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("PhoneNo", getText(mAccountEt));
			urlParams.put("Password", AppUtil.md5(getText(mPassWordEt)));
			try
			{
				// Task id 1001 sends the reply into the success branch it shares with task 1033.
				doTaskAsync(1001, "/user/AppApi/Login_1", urlParams, "正登录请稍后...", false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void doTaskThirdUserLogin(ThirdUser pThirdUser)
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The numeric type goes out as a string, for example 2 becomes "2".
		urlParams.put("Type", pThirdUser.type + "");
		urlParams.put("Id", pThirdUser.openid);
		urlParams.put("Nickname", pThirdUser.nickname);
		urlParams.put("HeadImgUrl", pThirdUser.headimgurl);
		urlParams.put("Sex", pThirdUser.sex);
		urlParams.put("City", pThirdUser.city);
		try
		{
			doTaskAsync(1033, "/user/AppApi/ThreeLogin", urlParams, "正登录请稍后...", false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Cleared after every call, including QQ logins and calls where doTaskAsync threw.
		WXEntryActivity.vUser = null;
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message)
	{
		super.onTaskComplete(taskId, message);
		switch (taskId)
		{
		case 1001:
		case 1033:
			try
			{
				// Reads the "userInfo" object from the reply JSON. A missing object or a failed
				// cast is caught below and shown as a toast.
				com.zalvitra.app.model.UserInfo vUserInfo = (com.zalvitra.app.model.UserInfo) message.getResult("UserInfo", message.getJsonObject().optJSONObject("userInfo"));
				BaseAuth.setUserInfo(vUserInfo);
				BaseAuth.setLogin(true);
				//设置全局token
				BaseApp.token = vUserInfo.token;
				// Saves whatever is in the account field, which after a third-party login may be
				// empty.
				BaseApp.pre.setStringValueAndCommit("account", getText(mAccountEt));
				//收藏文件
				BaseApp.scFile = getFileStreamPath("sc" + vUserInfo.userId);
				toast("登录成功");
				doFinish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message)
	{
		// Closes the dialog that belongs to the failed task and marks the user as logged out.
		closeProgressDialog(taskId);
		BaseAuth.setLogin(false);
		toast(message.getMessage());
	}

	@OnClick({ R.id.forget_password, R.id.submit, R.id.login, R.id.login_qq_btn, R.id.login_weixin_btn })
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.forget_password:
			forward(ModifyTextActivity.class, putTitle("忘记密码"));
			break;
		case R.id.submit://注册
			forward(RegistActivity.class, putTitle("注册"));
			break;
		case R.id.login://登录
			onLogin();
			break;
		case R.id.login_qq_btn:
			LoginQQ();
			break;
		case R.id.login_weixin_btn:
			//分享行为为false
			BaseApp.isShare = false;
			loginWithWeixin();
			break;
		}
	}

	/*
	 * 打开qq登录界面
	 */
	public void LoginQQ()
	{
		// A new SDK instance is made on each tap, and the login asks for the "all" scope.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.login(this, "all", new BaseUiListener());
	}

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法
	 * onComplete完成 onError错误 onCancel取消
	 */
	@SuppressWarnings("rawtypes")
	private class BaseUiListener implements IUiListener
	{
		public void onComplete(Object response)
		{
			try
			{
				// If the reply has no openid, the exception is only logged and qqOpenid keeps its
				// previous value.
				qqOpenid = ((JSONObject) response).getString("openid");
				LogUtil.log(response.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// Uses the token from this login to fetch the profile. The result reaches mHandler as
			// a message rather than being handled in the callback.
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(Object response)
				{
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel()
				{
				}

				@Override
				public void onError(UiError arg0)
				{

				}
			});
		}

		public void onError(UiError e)
		{
		}

		public void onCancel()
		{
		}
	}
}
