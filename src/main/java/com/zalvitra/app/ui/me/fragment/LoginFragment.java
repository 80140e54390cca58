/*
 * Handles sign-in by phone number and password, by QQ, and by Weixin, and all three paths end in
 * one server task whose result stores the session. The password path runs onLogin, then
 * doTaskLogin, then task 1001. The QQ path runs LoginQQ, then BaseUiListener, which saves qqOpenid
 * and asks for the profile; mHandler then builds a ThirdUser and sends task 1033. The Weixin path
 * sends an auth request, and LoginReceiver later reads the static WXEntryActivity.vUser and sends
 * the same task 1033. onTaskComplete treats 1001 and 1033 alike, so both kinds of login leave the
 * same global state behind.
 */
package com.zalvitra.app.ui.me.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ThirdUser;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.me.BindPhone_1;
import com.zalvitra.app.ui.me.MeActivity_1;
import com.zalvitra.app.ui.me.ModifyTextActivity_1;
import com.zalvitra.app.ui.me.RegistActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.wxapi.WXEntryActivity;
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

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_user_name;
	private EditText et_user_password;
	private Button btn_login;
	private Button btn_signup;
	private Button btn_forget;
	private ImageButton ibtn_login_qq;
	private ImageButton ibtn_login_wx;
	
	private Tencent mTencent;
	private IWXAPI mWeixinAPI;
	public static Handler handler;
	private LoginReceiver mLoginReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return initView(inflater, R.layout.fragment_login, container);
	}
	@Override
	protected void setupView(View v) {
		super.setupView(v);

		et_user_name = (EditText) v.findViewById(R.id.phone_no);
		et_user_password = (EditText) v.findViewById(R.id.password);
		btn_login = (Button) v.findViewById(R.id.login);
		btn_signup = (Button) v.findViewById(R.id.submit);
		btn_forget= (Button) v.findViewById(R.id.forget_password);
		 ibtn_login_qq=(ImageButton) v.findViewById(R.id.login_qq_btn);
		 ibtn_login_wx=(ImageButton) v.findViewById(R.id.login_weixin_btn);
		    
		btn_login.setOnClickListener(this);
		btn_signup.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		ibtn_login_qq.setOnClickListener(this);
		ibtn_login_wx.setOnClickListener(this);

		// Pre-fills the account that onTaskComplete saved after the last successful login.
		String account = BaseApp.pre.getStringValue("account", "");
		if (account.length() > 0) {
			et_user_name.setText(account);
		}
		
		// This receiver stays registered for the fragment's lifetime and is unregistered in
		// onDestroy; it is how a Weixin login result reaches this fragment.
		mLoginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.weixin_login_1");
        getActivity().registerReceiver(mLoginReceiver, filter);		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes any QQ or Weixin progress dialog still showing when the fragment comes back to
		// the foreground.
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit://注册
			Bundle registBundle = putTitle("注册");
			// Compares class names to choose overlay when the host is MeActivity_1 and forward for
			// any other host; the forgot-password case and onTaskComplete repeat the same check.
			if (getActivity().getClass().getName().equals(MeActivity_1.class.getName())) {
				overlay(RegistActivity_1.class, registBundle);
			} else {
				forward(RegistActivity_1.class, registBundle);
			}
			break;
		case R.id.login:
			onLogin();
			break;
		case R.id.forget_password://忘记密码
			Bundle forgetBundle = putTitle("忘记密码");
			if (getActivity().getClass().getName().equals(MeActivity_1.class.getName())) {
				overlay(ModifyTextActivity_1.class, forgetBundle);
			} else {
				forward(ModifyTextActivity_1.class, forgetBundle);
			}
			break;
		case R.id.login_qq_btn://QQ登录
			LoginQQ();
			break;
		case R.id.login_weixin_btn://微信登录
			WXEntryActivity.Type = 1;
			BaseApp.isShare = false;
			loginWithWeixin();
			break;
		}
	}

	private void loginWithWeixin() {
		showProgressDialog("正在登录微信");
		
		// A new receiver is registered on each Weixin click, and mReceiver keeps only the latest
		// one; its only job is to close the progress dialog.
		mReceiver = new LoginThreadBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.login_thread_weixin");
        getActivity().registerReceiver(mReceiver, intentFilter);
        
        if (mWeixinAPI == null) {
        	mWeixinAPI = WXAPIFactory.createWXAPI(getActivity(),
    				"YOUR_WEIXIN_APP_ID", false);
        }
		// When Weixin is not installed, the dialog is closed and no request is sent, but the
		// receiver registered above stays until onDestroy.
		if (!mWeixinAPI.isWXAppInstalled()) {
			toast("请先安装微信");
			dismissProgressDialog();
			return;
		}
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		// The auth answer does not come back through this method; the profile arrives later
		// through LoginReceiver.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "zalvitra_weixin_state";
		mWeixinAPI.sendReq(req);
	}

	/**
	 * 用户登陆
	 */
	public void onLogin() {
		doTaskLogin();
	}

	/**
	 * 执行登录task
	 **/
	private void doTaskLogin() {
		// Returns early when the check reports an empty name or password field, so no task starts.
		if (CheckForm.getInstance().isEmptys(et_user_name, et_user_password )) return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PhoneNo", getText(et_user_name));
		// Only the MD5 digest of the typed password is put in params.
		params.put("Password", AppUtil.md5(getText(et_user_password)));
		
		try {
			// The id 1001 selects the result handling in onTaskComplete; a failure to start the
			// task is only printed.
			doTaskAsync(1001,
					"/user/AppApi/Login_1", params, "正登录请稍后...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 执行第三方登录task
	 **/
	private void doTaskThirdUserLogin(ThirdUser vUser) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The type is 2 for QQ, as set in mHandler; for Weixin it is whatever the user object
		// already holds.
		params.put("Type", vUser.type+"");
		params.put("Id", vUser.openid);
		params.put("Nickname", vUser.nickname);
		params.put("HeadImgUrl", vUser.headimgurl);
		params.put("Sex", vUser.sex);
		params.put("City", vUser.city);
		
		try {
			doTaskAsync(1033,
					"/user/AppApi/ThreeLogin", params, "正登录请稍后...");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Clearing the static after sending stops a later broadcast from sending the same Weixin
		// user a second time.
		WXEntryActivity.vUser = null;
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage msg) {
		super.onTaskComplete(taskId, msg);
		switch (taskId) {
		case 1001:
		case 1033:
			try {
				// 处理返回结果
				// 缓存用户数据 设置登录状态
				UserInfo userInfo = (UserInfo) msg.getResult("UserInfo",
						msg.getJsonObject().optJSONObject("userInfo"));
				BaseAuth.setUserInfo(userInfo);
				BaseAuth.setLogin(true);
				// Other screens send this global token, as PayReceiverFragment does in getData.
				BaseApp.token = userInfo.token;
				// Saves whatever the name field holds, which for a QQ or Weixin login may be empty
				// text.
				BaseApp.pre.setStringValueAndCommit("account", getText(et_user_name));
				// The file name joins the parts as strings; for example, userId 15 and community
				// id 3 give "sc153".
				BaseApp.scFile=getActivity().getFileStreamPath("sc"+userInfo.userId+ BaseApp.community.getId());
				
				toast("登录成功");
				getActivity().sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
				// Inside MeActivity_1 the host's onResume is called directly to refresh it; any
				// other host is finished.
				if (getActivity().getClass().getName().equals(MeActivity_1.class.getName())) {
					((MeActivity_1) getActivity()).onResume();
				} else {
					doFinish();
				}
				
				// The bind-phone screen opens whenever the user has no phone number, even after
				// doFinish has run.
				if (StringUtil.isEmpty(userInfo.phoneNo)) {
					Class<BindPhone_1> cls = BindPhone_1.class;
					Bundle addressMailBundle = putTitle("绑定手机");
					overlay(cls, addressMailBundle);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage msg) {
		closeProgressDialog(taskId);
		// Any failed task also clears the login flag, and the server message is shown only when
		// msg is present.
		BaseAuth.setLogin(false);
		if (msg != null) {
			toast(msg.getMessage());
		}
	}
	public  void LoginQQ() {
	    // A new Tencent instance is created on every click with scope "all"; mHandler later logs
	    // out through this field.
	    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        mTencent.login(getActivity(), "all", new BaseUiListener());
        showProgressDialog("正在登录QQ");
		
    }
	
	String qqOpenid;
	/**
	 * Handles the QQ login result: it records the openid, then asks for the user profile with the
	 * token.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			dismissProgressDialog();
			// If the openid cannot be read, qqOpenid keeps its earlier value, which may be null,
			// and the profile is still requested.
			try {
				JSONObject obj = (JSONObject) response;
				qqOpenid = obj.getString("openid");
				LogUtil.log(response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQToken qqToken = mTencent.getQQToken();
			com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getContext().getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {
				@Override
				public void onComplete(Object response) {
					// Passes the profile to mHandler with what 0, and the ThirdUser is built in
					// handleMessage.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel() {
					dismissProgressDialog();
				}
				
				@Override
				public void onError(UiError e) {
					dismissProgressDialog();
				}
			});
		}

		@Override
		public void onCancel() {
			dismissProgressDialog();
		}

		@Override
		public void onError(UiError e) {
			dismissProgressDialog();
		}
	}

	/**
	 * Turns a QQ profile into a ThirdUser of type 2 and starts the third-party login task with the
	 * openid saved earlier.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				JSONObject response = (JSONObject) msg.obj;
				LogUtil.log(response.toString());
				ThirdUser vUser = new ThirdUser();
				vUser.city = response.optString("city");
				vUser.headimgurl = response.optString("figureurl_qq_2");
				vUser.nickname = response.optString("nickname");
				vUser.openid = qqOpenid;
				// A gender equal to the literal becomes "1"; any other value, including an empty
				// one, becomes "2".
				vUser.sex = response.optString("gender").equals("男") ? "1" : "2";
				vUser.type = 2;
				
				doTaskThirdUserLogin(vUser);
			}
			// Logs out of the Tencent session after every message, whatever its what value.
			if (mTencent != null) {
				mTencent.logout(activity);
			}
		}
		
	};
	
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// mReceiver is null unless a Weixin login was started, so both receivers are checked
		// before unregistering.
		if (mReceiver != null)
			getActivity().unregisterReceiver(mReceiver);
		if (mLoginReceiver != null)
			getActivity().unregisterReceiver(mLoginReceiver);
	}

	LoginThreadBroadcastReceiver mReceiver;
	class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent.weixin_login_1")) {
				dismissProgressDialog();
				// Does nothing until WXEntryActivity.vUser is set, and doTaskThirdUserLogin clears
				// that field after sending.
				if (WXEntryActivity.vUser != null) {
					doTaskThirdUserLogin(WXEntryActivity.vUser);
				}
			}
		}
		
	}
	
	private class LoginThreadBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("intent.login_thread_weixin")){
				dismissProgressDialog();
			}
		}
	}
    
	/**
	 * Each show replaces this reference, so dismissProgressDialog closes only the most recent
	 * dialog.
	 */
	private ProgressDialog mProgressDialog;
	private void showProgressDialog(String Msg) {
		mProgressDialog = ProgressDialog.show(activity, "", Msg, false);
	}
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
