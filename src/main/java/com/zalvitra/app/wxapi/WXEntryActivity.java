/*
 * Handles the intent WeChat sends back after a share or login request. A successful share shows a
 * toast and finishes. A successful login exchanges the returned code for an access token and
 * openid (task 1002), then fetches the profile (task 1003). The profile is stored in the static
 * vUser, and a broadcast chosen by the static Type is sent; Type is read only when the profile
 * arrives. Any failure shows a toast and finishes.
 */
package com.zalvitra.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ThirdUser;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity {
	/**
	 * Set only when the profile response has no errcode; a failed login leaves the previous value
	 * in place.
	 */
	public static ThirdUser vUser = null;
	//登陆类型
	/**
	 * 1.登陆成功后发广播
	 * 2.登陆成功后发广播
	 * 3.登陆成功后发广播
	 */
	public static int Type = 1;

	public static interface IWeixinLogin {
		public void result(boolean pValue, ThirdUser pUser);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also called from onNewIntent, so a reused instance still processes a later response.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
    private void handleIntent(Intent intent){
    	// The response is rebuilt from the intent extras; errCode 0 means the user completed the
    	// request.
    	SendAuth.Resp resp=new SendAuth.Resp(intent.getExtras());
    	System.out.println("errCode>>>>>>>>>>>>>>>>>>>>"+resp.errCode);
    	System.out.println("state>>>>>>>>>>>>>>>>>>>>"+resp.state);
    	if(0==resp.errCode){
    		// BaseApp.isShare decides whether this response closes a share or a login; only the
    		// login path uses resp.code.
    		if(BaseApp.isShare){
    			toast("分享成功");
    			doFinish();
    		}
    		else
				getWXAccessToken(resp.code);
    	}else{
    		toast("授权失败");
    		doFinish();
    	}
    }

    /**
     * Sends the one-time code to the token endpoint; the reply comes back in onTaskComplete under
     * id 1002.
     */
    private void getWXAccessToken(String code){
    	HashMap<String, String> param=new HashMap<String, String>();
		param.put("appid","YOUR_WX_APP_ID");
		param.put("secret", "YOUR_WX_APP_SECRET");
		param.put("code", code);
		param.put("grant_type","authorization_code");
		try {
			doTaskAsync(1002, "https://api.weixin.qq.com/sns/oauth2/access_token", param, "正在获取信息请稍后...", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The profile reply is handled under id 1003.
     */
    private void getWXUserInfo(String pAccessToken, String pOpenId){
    	HashMap<String, String> param=new HashMap<String, String>();
		param.put("openid",pOpenId);
		param.put("access_token", pAccessToken);
		try {
			doTaskAsync(1003, "https://api.weixin.qq.com/sns/userinfo", param, "正在获取信息请稍后...", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch(taskId){
			case 1002:
				// WeChat reports errors through an errcode field, so its absence is taken as
				// success.
				if(!message.getJsonObject().has("errcode")){
					getWXUserInfo(message.getJsonObject().optString("access_token"), message.getJsonObject().optString("openid"));
				}else{
					toast("授权失败");
		    		doFinish();
				}
				
				break;
			case 1003:
				JSONObject vJson = message.getJsonObject();
				if (!vJson.has("errcode")){
					vUser = new ThirdUser();
					vUser.city = vJson.optString("city");
					vUser.headimgurl = vJson.optString("headimgurl");
					vUser.nickname = vJson.optString("nickname");
					vUser.openid = vJson.optString("openid");
					vUser.sex = vJson.optString("sex");
					vUser.type = 1;
				}else{
					toast("授权失败");
					doFinish();
					// Leaving here skips the broadcast, so listeners only hear about a stored
					// user.
					break;
				}
				// For example, Type 3 sends "intent.login_thread_weixin"; any value other than 1
				// to 3 sends nothing, but the activity still finishes.
				switch(Type){
					// setPackage limits delivery to receivers inside this app.
					case 1:sendBroadcast(new Intent("intent.weixin_login_1").setPackage(getPackageName()));break;
					case 2:sendBroadcast(new Intent("intent.weixin_login_2").setPackage(getPackageName()));break;
					case 3:sendBroadcast(new Intent("intent.login_thread_weixin").setPackage(getPackageName()));break;
				}
				doFinish();
				break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// A failure of either request ends the flow the same way.
		toast("授权失败");
		doFinish();
	}

    public void onGetMessageFromWXReq(WXMediaMessage msg){
    	Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
    	startActivity(iLaunchMyself);
    }
    
    public void onShowMessageFromWXReq(WXMediaMessage msg){
    	// Only app-extend messages show their extInfo; other messages are ignored.
    	if (msg != null && msg.mediaObject != null
    			&& (msg.mediaObject instanceof WXAppExtendObject)) {
    		WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
    		Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
    	}
    }
}
