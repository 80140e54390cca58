/*
 * Starts a WeChat authorization to bind the account. On a submit tap it creates the IWXAPI once,
 * checks that WeChat is installed, registers the app id and sends a SendAuth request with the
 * snsapi_userinfo scope. This class handles no response to that request.
 */
package com.zalvitra.app.ui.me;

import android.view.View;
import android.widget.Button;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 绑定微信
 * 
 */
@ContentView(R.layout.bindweixin)
public class BindWeixin extends BaseFinishActivity {
	@ViewInject(R.id.submit)
	public Button submit;

	/**
	 * Created on the first tap and reused on later taps.
	 */
	private IWXAPI mWeixinAPI;

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			loginWithWeixin();
			break;
		default:
			break;
		}
	}

	private void loginWithWeixin() {
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(BindWeixin.this, "YOUR_WEIXIN_APP_ID", false);
		}
		if (mWeixinAPI.isWXAppInstalled()) {
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat returns this state value with its response, so the receiver can match the
			// reply to this request.
			req.state = "zalvitra_weixin_state";
			mWeixinAPI.sendReq(req);
		} else {
			// Nothing is sent when WeChat is missing.
			toast("请先安装微信");
		}

	}
}
