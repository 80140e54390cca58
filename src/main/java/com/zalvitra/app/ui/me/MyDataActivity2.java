/*
 * Profile screen that shows the signed-in customer's stored details, sends taps to the matching
 * edit screens, changes the avatar and binds WeChat or QQ accounts. For the avatar, the picker
 * dialog's result comes back under request 0 (gallery list) or 1 (camera photo) and goes to
 * MyCropper; the cropped path returns under request 3 and is uploaded. Task 1017 stores the
 * uploaded file path, task 1018 sends it to ModifyInfo, and task 1032 saves it locally, so 1017
 * must finish before 1018. WeChat login leaves a ThirdUser in WXEntryActivity.vUser, which
 * onResume picks up, while QQ login passes its user info through mHandler. Both paths end in
 * doTaskThreeBound, whose openId and source fields are read back when task 1036 completes.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.ThirdUser;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.wxapi.WXEntryActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
@ContentView(R.layout.my_data_activity)
public class MyDataActivity2 extends BaseFinishActivity {

	/**
	 * Replaced with a new dialog on each head-image tap by a logged-in user.
	 */
	private SelectImgDialog_1 mDialog;
	@ViewInject(R.id.head_img) public ImageView mHeadImg;
	@ViewInject(R.id.nickname) public TextView mNickname;
	@ViewInject(R.id.sex) public TextView mSex;
	@ViewInject(R.id.phone) public TextView mPhone;
	@ViewInject(R.id.weixin) public TextView mWeixin;
	@ViewInject(R.id.qq) public TextView mQQ;
	@ViewInject(R.id.xinlang) public TextView mXinlang;
	
	/**
	 * File path from task 1017; it is sent as Content on task 1018 and becomes headImgUrl on task
	 * 1032.
	 */
	private String url = "";
	/**
	 * Id of the account being bound, kept from the request until task 1036 completes; a later bind
	 * overwrites it.
	 */
	String openId;

	/**
	 * ThirdUser.type of the pending bind (1 WeChat, 2 QQ, 3 xinlang), used to pick which ID field
	 * task 1036 fills.
	 */
	int source;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Runs on every return to this screen, so changes saved by the child edit screens show up
		// here.
		super.onResume();
		initView();
		// A pending WeChat login result; doTaskThreeBound clears it, so each result is bound only
		// once.
		if(WXEntryActivity.vUser != null){
			doTaskThreeBound(WXEntryActivity.vUser);
		}
	}
	
	private void initView() {
		UserInfo vUser  = BaseAuth.getCustomer();
		mNickname.setText(vUser.nickname);
		// Sex codes 1, 2 and 3 map to labels; any other value leaves the view's existing text.
		if(vUser.sex == 1) mSex.setText("男");
		else if(vUser.sex == 2) mSex.setText("女");
		else if(vUser.sex == 3) mSex.setText("保密");
		// A null or empty value counts as not bound; the same test is used for each account below.
		if(vUser.phoneNo != null && vUser.phoneNo.length() > 0)
			mPhone.setText(vUser.phoneNo);
		else
			mPhone.setText("未绑定");
		if(vUser.weixinId != null && vUser.weixinId.length() > 0)
			mWeixin.setText("已绑定");
		else
			mWeixin.setText("未绑定");
		if(vUser.qqId != null && vUser.qqId.length() > 0)
			mQQ.setText("已绑定");
		else
			mQQ.setText("未绑定");
		if(vUser.xinlangId != null && vUser.xinlangId.length() > 0)
			mXinlang.setText("已绑定");
		else
			mXinlang.setText("未绑定");
		// imageLoader and optionsRounded come from the base class.
		imageLoader.displayImage(vUser.headImgUrl, mHeadImg, optionsRounded);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 is a picked image list, 1 is a camera photo saved at
		// SelectImgDialog_1.mCurrentPhotoPath, and 3 is the crop result.
		switch (requestCode) {
		case 0:
			if(resultCode == RESULT_OK && data != null){
				@SuppressWarnings("unchecked")
				List<ImgFile> imgFileList = (List<ImgFile>) data.getSerializableExtra("imgList");
				// Only the first picked image is cropped.
				if (imgFileList != null && imgFileList.size() > 0) {
					String path = imgFileList.get(0).path;
					cropImage(path);
				}
			}
			break;
		case 1:
			// Adds the camera photo to the gallery before cropping it.
			PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
			cropImage(SelectImgDialog_1.mCurrentPhotoPath);
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// Wraps the cropped path in a one-item list for uploadImage.
				String path = data.getStringExtra("path");
				ImgFile imgFile = new ImgFile();
				imgFile.path = path;
				List<ImgFile> pImgs = new ArrayList<ImgFile>();
				pImgs.add(imgFile);
				uploadImage(pImgs);
			}
			break;
		}
	}
	
	/**
	 * 裁剪图片
	 * @param path
	 */
	private void cropImage(String path) {
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		// type 1 is passed to MyCropper along with the image path.
		bundle.putInt("type", 1);
		overlay(MyCropper.class, bundle);
	}
	
	private void setImg() {
		overlay(HeadImgClipActivity.class, putTitle("编辑头像"));
	}

	@OnClick({R.id.nickname_ll,R.id.sex_ll,R.id.head_img,
		R.id.weixin_ll,R.id.qq_ll,R.id.phone_ll,
		R.id.modify_password_ll})
	public void onClick(View view) {
		// Profile is read once per tap and used by the branches below.
		UserInfo vUser = BaseAuth.getCustomer();
		switch (view.getId()) {
		case R.id.head_img:
			// Changing the avatar needs a login; otherwise the login screen opens.
			if(BaseAuth.isLogin()) {
				dialog();
			} else {
				overlay(LoginActivity_1.class);
			}
			break;
		case R.id.nickname_ll:
			Bundle vB = putTitle("昵称");vB.putInt("type", 2);
			overlay(ModifyTextActivity.class, vB);
			break;
		case R.id.sex_ll:
			Bundle vBSex = putTitle("性别");vBSex.putInt("type", 3);
			// A sex of 0 is sent as 1 (for example, 0 becomes 1 and 2 stays 2).
			vBSex.putInt("sex", vUser.sex != 0 ? vUser.sex : 1);
			overlay(ModifySexActivity.class, vBSex);
			break;
		case R.id.phone_ll://绑定手机
			// A phone that is already bound does nothing on tap.
			if(vUser.phoneNo != null && vUser.phoneNo.length() != 0){
			}else{
				Bundle vB1 = putTitle("绑定手机");vB1.putInt("type", 7);
				overlay(ModifyTextActivity.class, vB1);
			}
			break;
		case R.id.weixin_ll:
			// A bound WeChat account opens the unbind screen with type 1; otherwise WeChat
			// authorization starts.
			if(vUser.weixinId != null && vUser.weixinId.length() != 0){
				Bundle vBW = putTitle("微信");vBW.putInt("type", 1);
				overlay(UnThreeBoundActivity.class, vBW);
			}else{
				loginWithWeixin();
			}
			break;
		case R.id.qq_ll:
			// Same pattern for QQ, using unbind type 2.
			if(vUser.qqId != null && vUser.qqId.length() != 0){
				Bundle vBQ = putTitle("QQ");vBQ.putInt("type", 2);
				overlay(UnThreeBoundActivity.class, vBQ);
			}else{
				loginQQ();
			}
			break;
		case R.id.modify_password_ll:
			Bundle vBPwd = putTitle("修改密码");vBPwd.putInt("type", 4);
			overlay(ModifyPwdActivity.class, vBPwd);
			break;
		}
	}
	
	private void dialog() {
		mDialog = new SelectImgDialog_1(this).create_2();
		mDialog.show();
	}
	//---------------------------获取网络数据-------------------------
	private void doTaskThreeBound(ThirdUser pThirdUser){
		HashMap<String, String> urlParams = new HashMap<String,String>();
		urlParams.put("Token",BaseApp.token);
		urlParams.put("Source", pThirdUser.type + "");
		urlParams.put("Id", pThirdUser.openid);
		urlParams.put("Nickname", pThirdUser.nickname);
		urlParams.put("HeadImgUrl", pThirdUser.headimgurl);
		urlParams.put("Sex", pThirdUser.sex);
		urlParams.put("City", pThirdUser.city);
		// Kept before the request so the task 1036 handler knows which field to fill.
		this.openId = pThirdUser.openid;
		this.source = pThirdUser.type;
		try {
			doTaskAsync(1036, "/user/AppApi/ThreeBound", urlParams,"正绑定请稍后...",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even if doTaskAsync throws, so onResume does not resend the same bind.
		WXEntryActivity.vUser = null;
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1017:
			url = message.getJsonObject().optString("filepath");
			break;
		case 1018:
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("Token", BaseApp.token);
			urlParams.put("Source", 1 + "");
			urlParams.put("Content", url);
			// Sends the path stored by task 1017 with Source "1".
			doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams,"正在提交...",false);
			break;
		case 1032:
			UserInfo vUserInfo = BaseAuth.getCustomer();
			// Saves the uploaded path locally as the new avatar URL.
			vUserInfo.headImgUrl = url;
			BaseAuth.saveUserInfo(vUserInfo);
			toast("设置成功");
			
			break;
		case 1036:
			UserInfo vUserInfo1 = BaseAuth.getCustomer();
			try{
				// A source outside 1 to 3 saves the profile unchanged.
				switch(source){
				case 1:
					vUserInfo1.weixinId = this.openId;
					break;
				case 2:
					vUserInfo1.qqId = this.openId;
					break;
				case 3:
					vUserInfo1.xinlangId = this.openId;
					break;
				}
				BaseAuth.saveUserInfo(vUserInfo1);
				toast("绑定成功");
				// Called again to refresh the bound labels; vUser is already null, so no new bind
				// starts.
				onResume();
			}catch(Exception e){
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		}
	}
	
	//---------------------------微信登录-----------------------------
	private IWXAPI mWeixinAPI;
	
	/**
	 * 调用微信登录
	 */
	private void loginWithWeixin(){
		// Created on first use and reused afterwards.
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		}
		if (!mWeixinAPI.isWXAppInstalled()) {
			toast("请先安装微信");
		} else {
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// State string sent with the WeChat auth request.
			req.state = "zalvitra_weixin_state";
			mWeixinAPI.sendReq(req);
		}
	}
	
	//--------------------------QQ登录---------------------------------
	private Tencent mTencent;
	String qqOpenid;
	
	public void loginQQ() {
		// Creates a new Tencent instance on each call.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// 登录
		mTencent.login(this, "all", new BaseUiListener());
	}
	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject obj= (JSONObject) response;
				// Kept in a field because mHandler reads it later; if parsing fails, the previous
				// value stays.
				qqOpenid = obj.getString("openid");
				LogUtil.log(response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQToken qqToken = mTencent.getQQToken();
			//获取用户信息  
			com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getApplicationContext(), qqToken);  
			// The info response goes to mHandler with what 0, where the bind request is built.
			info.getUserInfo(new IUiListener() {  
			    @Override  
			    public void onComplete(Object response) {  
			    	Message msg = new Message();  
			        msg.obj = response;  
			        msg.what = 0;  
			        mHandler.sendMessage(msg);  
			    }  
			    @Override  
			    public void onCancel() {  
			  	}
			    @Override  
			    public void onError(UiError arg0) {  
			    }  
			});  
		}

		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onCancel() {
			
		}
	}
	
	/**
	 * Turns the QQ user-info JSON into a ThirdUser and starts the bind.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				JSONObject response = (JSONObject) msg.obj;  
				LogUtil.log(response.toString());
				ThirdUser vThirdUser = new ThirdUser();
				vThirdUser.city = response.optString("city");
				vThirdUser.headimgurl = response.optString("figureurl_qq_2");
				vThirdUser.nickname = response.optString("nickname");
				vThirdUser.openid = qqOpenid;
				// Gender "男" maps to "1" and anything else to "2"; for example, "女" gives "2".
				vThirdUser.sex = response.optString("gender").equals("男")?"1":"2";
				// Type 2 makes the task 1036 handler fill qqId.
				vThirdUser.type = 2;
				doTaskThreeBound(vThirdUser);
			}
		}
	};
}
