/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and password, plus whether a
 * phone and WeChat, QQ or Weibo accounts are bound. Each edit comes back from a child screen
 * through onActivityResult and is staged in tempCache, and the save button is revealed. Pressing
 * save sends all staged values in one ModifyInfo request (task 1032), and its completion stores
 * the returned user and token. Binding ends in doTaskThreeBound, fed either by
 * WXEntryActivity.vUser on resume or by the QQ login listener through mHandler. Task 1036 then
 * writes the openId into the cached user and redraws.
 */
package com.zalvitra.app.ui.me;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ThirdUser;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.RoundedImageView;
import com.zalvitra.app.ui.custom.SelectImgDialog;
import com.zalvitra.app.ui.custom.crop.CropImageActivity;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.FileUtil;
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

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.my_data_activity)
public class MyDataActivity extends BaseFinishActivity {

	// 头像（image）
	@ViewInject(R.id.head_img)
	public RoundedImageView mHeadImg;

	// 昵称（nickname）
	@ViewInject(R.id.nickname)
	public TextView mNickname;

	// 性别（sex）1:男，2女，3保密
	@ViewInject(R.id.sex)
	public TextView mSex;

	// 手机（phone）
	@ViewInject(R.id.phone)
	public TextView mPhone;

	// 微信
	@ViewInject(R.id.weixin)
	public TextView mWeixin;

	// QQ
	@ViewInject(R.id.qq)
	public TextView mQQ;

	// 新浪微博
	@ViewInject(R.id.xinlang)
	public TextView mXinlang;

	/**
	 * Pending profile values under the keys "nickname", "image", "password" and "sex". They are
	 * seeded from the cached user in initView and overwritten by each returned edit, and the save
	 * click reads exactly these four keys.
	 */
	public HashMap<String, String> tempCache;

	@ViewInject(R.id.save)
	public Button mSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
	}

	private void initView() {
		// Hidden until an edit result arrives; onActivityResult shows it and a successful save
		// sets it to GONE.
		mSave.setVisibility(View.INVISIBLE);

		UserInfo vUser = BaseAuth.getCustomer();
		// initView also runs after a successful bind, so this fresh map replaces any staged edits
		// with the cached user's values.
		tempCache = new HashMap<String, String>();
		tempCache.put("nickname", vUser.getNickname());
		tempCache.put("image", vUser.headImgUrl);
		// Starts empty, so a save without a password change sends "" as Password.
		tempCache.put("password", "");
		// sex is an int, so an int of 2 is staged as "2".
		tempCache.put("sex", vUser.sex + "");

		if (vUser.nickname != null
				&& vUser.nickname.toString().trim().length() != 0) {
			mNickname.setText(vUser.nickname);
		} else {
			mNickname.setText("修改昵称");
		}

		// 1 is male, 2 female and 3 undisclosed; any other value leaves the layout's own text in
		// place.
		if (vUser.sex == 1) {
			mSex.setText("男");
		} else if (vUser.sex == 2) {
			mSex.setText("女");
		} else if (vUser.sex == 3) {
			mSex.setText("保密");
		}

		// A bound phone shows its number in main_green, otherwise "unbound" in text_1; the three
		// social ids below only show bound or unbound.
		if (vUser.phoneNo != null && vUser.phoneNo.length() > 0) {
			mPhone.setText(vUser.phoneNo);
			mPhone.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mPhone.setText("未绑定");
			mPhone.setTextColor(getResources().getColor(R.color.text_1));
		}

		if (vUser.weixinId != null && vUser.weixinId.length() > 0) {
			mWeixin.setText("已绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mWeixin.setText("未绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.text_1));
		}

		if (vUser.qqId != null && vUser.qqId.length() > 0) {
			mQQ.setText("已绑定");
			mQQ.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mQQ.setText("未绑定");
			mQQ.setTextColor(getResources().getColor(R.color.text_1));
		}

		if (vUser.xinlangId != null && vUser.xinlangId.length() > 0) {
			mXinlang.setText("已绑定");
			mXinlang.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mXinlang.setText("未绑定");
			mXinlang.setTextColor(getResources().getColor(R.color.text_1));
		}

		// The literal string "null" counts as no image, just like null or "".
		if (vUser.headImgUrl == null || vUser.headImgUrl.equals("")
				|| vUser.headImgUrl.equals("null")) {
			mHeadImg.setImageResource(R.drawable.default_user_photo);
		} else {
			imageLoader.displayImage(vUser.headImgUrl, mHeadImg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A WeChat login leaves its user in this static field; doTaskThreeBound clears it, so each
		// user is bound only once.
		if (WXEntryActivity.vUser != null) {
			this.doTaskThreeBound(WXEntryActivity.vUser);
		}

		// Binding labels are redrawn on every resume because BindPhone or a completed bind may
		// have changed the cached user; nickname, sex and avatar are left alone so staged edits
		// stay visible.
		UserInfo vUser = BaseAuth.getCustomer();
		if (vUser.phoneNo != null && vUser.phoneNo.length() > 0) {
			mPhone.setText(vUser.phoneNo);
			mPhone.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mPhone.setText("未绑定");
			mPhone.setTextColor(getResources().getColor(R.color.text_1));
		}

		if (vUser.weixinId != null && vUser.weixinId.length() > 0) {
			mWeixin.setText("已绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mWeixin.setText("未绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.text_1));
		}

		if (vUser.qqId != null && vUser.qqId.length() > 0) {
			mQQ.setText("已绑定");
			mQQ.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mQQ.setText("未绑定");
			mQQ.setTextColor(getResources().getColor(R.color.text_1));
		}

		if (vUser.xinlangId != null && vUser.xinlangId.length() > 0) {
			mXinlang.setText("已绑定");
			mXinlang.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mXinlang.setText("未绑定");
			mXinlang.setTextColor(getResources().getColor(R.color.text_1));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 0, 1 and 17 turn a picked picture into a crop request through setImg; the MODIFY_*
		// codes carry edits back from screens opened in onClick or setImg.
		switch (requestCode) {
		// 拍照
		case 0:
			if (resultCode == RESULT_OK) {
				// The camera wrote to SelectImgDialog.mCurrentPhotoPath, so that path is staged
				// for cropping and also added to the gallery.
				tempCache.put("image", SelectImgDialog.mCurrentPhotoPath);
				setImg();
				PictureUtil.galleryAddPic(MyDataActivity.this,
						SelectImgDialog.mCurrentPhotoPath);
			}
			break;

		// 从相册中选取
		case 1:
			if (data != null) {
				Uri mImageCaptureUri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// Copies the chosen content stream into the file at mCurrentPhotoPath; if the
					// URI can't be opened, only a stack trace is printed and no crop screen opens.
					FileUtil.saveFile(SelectImgDialog.mCurrentPhotoPath,
							cr.openInputStream(mImageCaptureUri));
					setImg();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;

		// 修改昵称
		case MODIFY_NICKNAME:
			if (resultCode == RESULT_OK && data != null) {
				// Child screens return their values inside an extra Bundle named "Bundle".
				Bundle bundle = data.getBundleExtra("Bundle");
				if (bundle != null) {
					mSave.setVisibility(View.VISIBLE);

					String nickName = bundle.getString("NickName");
					tempCache.put("nickname", nickName);
					mNickname.setText(nickName);
				}
			}
			break;

		// 修改性别
		case MODIFY_SEX:
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getBundleExtra("Bundle");
				if (bundle != null) {
					mSave.setVisibility(View.VISIBLE);

					String sex = bundle.getString("Sex");
					tempCache.put("sex", sex);
					// The returned string must parse as an integer; 1, 2 and 3 map to the same
					// labels as in initView.
					if (Integer.valueOf(sex).intValue() == 1) {
						mSex.setText("男");
					} else if (Integer.valueOf(sex).intValue() == 2) {
						mSex.setText("女");
					} else if (Integer.valueOf(sex).intValue() == 3) {
						mSex.setText("保密");
					}
				}
			}
			break;

		// 修改头像
		case MODIFY_HEADIMG:
			if (resultCode == RESULT_OK && data != null) {
				String url = data.getExtras().getString("url");

				// Only a non-null url is staged and reveals save, but the image view is given the
				// url in either case.
				if (url != null) {
					mSave.setVisibility(View.VISIBLE);
					tempCache.put("image", url);
				}

				imageLoader.displayImage(url, mHeadImg);
			}
			break;

		// 修改密码
		case MODIFY_PASSWORD:
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getBundleExtra("Bundle");
				if (bundle != null) {
					mSave.setVisibility(View.VISIBLE);

					String password = bundle.getString("Password");
					// Staged only; the password leaves the device on the next save.
					tempCache.put("password", password);
				}
			}
			break;

		// 从图片浏览器中选取
		case 17:
			if (resultCode == RESULT_OK) {
				// Only the first selected image is used, and the shared static list is then
				// cleared so the next browser visit starts empty.
				if (Bimp.tempSelectBitmap.size() > 0) {
					tempCache.put("image",
							Bimp.tempSelectBitmap.get(0).getImagePath());
				}
				Bimp.tempSelectBitmap.clear();

				setImg();
			}
			break;
		}
	}

	/**
	 * Request codes for child screens; 0, 1 and 17 are used as literal codes in onActivityResult,
	 * so new codes must avoid those values.
	 */
	public static final int MODIFY_NICKNAME = 2;
	public static final int MODIFY_SEX = 3;
	public static final int MODIFY_HEADIMG = 4;
	public static final int MODIFY_PASSWORD = 5;

	private void setImg() {
		// putTitle returns a Bundle carrying the title; the cropper gets the staged image path,
		// and its result comes back under MODIFY_HEADIMG.
		Bundle bundle = this.putTitle("编辑头像");
		bundle.putString("path", tempCache.get("image"));
		overlay(CropImageActivity.class, bundle, MODIFY_HEADIMG);
	}

	@OnClick({ R.id.modify_password_ll, R.id.head_img, R.id.nickname_ll,
			R.id.sex_ll, R.id.phone_ll, R.id.weixin_ll, R.id.qq_ll, R.id.save })
	public void onClick(View view) {
		UserInfo vUser = BaseAuth.getCustomer();
		switch (view.getId()) {
		case R.id.save:
			// Every staged value is sent, changed or not; a null entry is sent as "".
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("Token", BaseApp.token);
			urlParams.put("HeadImage",
					tempCache.get("image") == null ? "" : tempCache.get("image"));
			urlParams.put("NikeName",
					tempCache.get("nickname") == null ? "" : tempCache
							.get("nickname"));
			urlParams.put("Sex",
					tempCache.get("sex") == null ? "" : tempCache.get("sex"));
			urlParams.put(
					"Password",
					tempCache.get("password") == null ? "" : tempCache
							.get("password"));
			// Task id 1032 selects the branch in onTaskComplete that stores the returned user.
			doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams,
					"正在保存修改信息...", false);
			break;

		case R.id.head_img:
			dialog();
			break;

		case R.id.nickname_ll:
			Bundle vB = this.putTitle("昵称");
			vB.putInt("type", 2);
			// The nickname is read from the TextView, so it reflects the staged value rather than
			// the cached user.
			vB.putString("NickName", mNickname.getText().toString().trim());
			overlay(ModifyTextActivity.class, vB,
					MODIFY_NICKNAME);
			break;

		case R.id.sex_ll:
			Bundle vBSex = this.putTitle("性别");
			vBSex.putInt("type", 3);
			// Sex is taken from the cached user, not from the value staged in tempCache.
			vBSex.putInt("sex", vUser.sex);
			overlay(ModifySexActivity.class, vBSex,
					MODIFY_SEX);
			break;

		case R.id.phone_ll:
			// Only an unbound phone opens BindPhone; onResume refreshes the label on return.
			if (vUser.phoneNo != null && vUser.phoneNo.length() != 0) {
			} else {
				Bundle vB_Phone = this.putTitle("绑定手机");
				overlay(BindPhone.class, vB_Phone);
			}
			break;

		case R.id.weixin_ll:
			// Cleared on every tap of the WeChat row, whether or not an auth request follows.
			BaseApp.isShare = false;

			if (vUser.weixinId != null && vUser.weixinId.length() != 0) {
				Bundle vB_remove = this.putTitle("微信");
				vB_remove.putInt("type", 1);
			} else {
				loginWithWeixin();
			}
			break;

		case R.id.qq_ll:
			if (vUser.qqId != null && vUser.qqId.length() != 0) {
				Bundle vB_remove = this.putTitle("QQ");
				vB_remove.putInt("type", 2);
			} else {
				loginQQ();
			}
			break;

		case R.id.modify_password_ll:
			Bundle vBPwd = this.putTitle("修改密码");
			vBPwd.putInt("type", 4);
			overlay(ModifyPwdActivity.class, vBPwd);
			break;
		}
	}

	private SelectImgDialog mDialog;

	private void dialog() {
		// Each tap builds a new dialog and replaces the previous mDialog reference.
		mDialog = new SelectImgDialog(this).create(1);
		mDialog.show();
	}

	/**
	 * Built while the activity is constructed, so messages run on the main thread; what 0 carries
	 * the QQ user-info JSON.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject response = (JSONObject) msg.obj;
				LogUtil.log(response.toString());
				ThirdUser vThirdUser = new ThirdUser();
				vThirdUser.city = response.optString("city");
				vThirdUser.headimgurl = response.optString("figureurl_qq_2");
				vThirdUser.nickname = response.optString("nickname");
				// The openid comes from the login response, saved in BaseUiListener before user
				// info was requested.
				vThirdUser.openid = qqOpenid;
				// Any gender other than exactly "男" (male), including a missing field (optString
				// gives ""), becomes "2".
				vThirdUser.sex = response.optString("gender").equals("男") ? "1"
						: "2";// 性别，1：男、2：女
				vThirdUser.type = 2;// 来源（1.微信，2.QQ，3.微博）

				doTaskThreeBound(vThirdUser);
				break;
			}
		};
	};

	String qqOpenid;

	private void doTaskThreeBound(ThirdUser pThirdUser) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pThirdUser.type + "");
		urlParams.put("Id", pThirdUser.openid);
		urlParams.put("Nickname", pThirdUser.nickname);
		urlParams.put("HeadImgUrl", pThirdUser.headimgurl);
		urlParams.put("Sex", pThirdUser.sex);
		urlParams.put("City", pThirdUser.city);

		// Stored because the 1036 completion gets no ThirdUser; a second bind before the first
		// completes overwrites both fields.
		openId = pThirdUser.openid;
		source = pThirdUser.type;

		try {
			doTaskAsync(1036, "/user/AppApi/ThreeBound", urlParams,
					"正绑定请稍后...", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared after every bind attempt so onResume does not send the same WeChat user again.
		WXEntryActivity.vUser = null;
	}

	String openId;
	int source;

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1032:
			try {
				JSONObject jsonObject = message.getJsonObject();
				// Builds a UserInfo from the "userInfo" object; if anything here throws, the trace
				// is printed and the save button stays visible.
				UserInfo userInfo = (UserInfo) message.getResult("UserInfo",
						jsonObject.optJSONObject("userInfo"));
				BaseAuth.setUserInfo(userInfo);

				// The returned token replaces the global token used by later requests.
				BaseApp.token = userInfo.token;

				BaseAuth.setLogin(true);
				mSave.setVisibility(View.GONE);

				toast("修改成功");

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1036:
			UserInfo vUserInfo = BaseAuth.getCustomer();
			try {
				// Sources follow ThirdUser.type: 1 WeChat, 2 QQ, 3 Weibo; any other value saves
				// the user unchanged.
				switch (source) {
				case 1:
					vUserInfo.weixinId = openId;
					break;

				case 2:
					vUserInfo.qqId = openId;
					break;

				case 3:
					vUserInfo.xinlangId = openId;
					break;
				}
				BaseAuth.saveUserInfo(vUserInfo);

				toast("绑定成功");

				// Redraws every field and re-seeds tempCache from the saved user.
				initView();
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		}
	}

	private IWXAPI mWeixinAPI;

	private void loginWithWeixin() {
		// Created once and reused on later taps.
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		}

		if (mWeixinAPI.isWXAppInstalled() == false) {
			toast("请先安装微信");
		} else {
			// Registration comes before sendReq; the result of the snsapi_userinfo request is
			// picked up in onResume through WXEntryActivity.vUser.
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "zalvitra_weixin_state";
			mWeixinAPI.sendReq(req);
		}
	}

	private Tencent mTencent;

	public void loginQQ() {
		// A new Tencent instance is created on every tap; "all" is the scope requested at login.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.login(this, "all", new BaseUiListener());
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				// If openid can't be read, qqOpenid keeps its earlier value, and the user-info
				// request still goes ahead.
				qqOpenid = ((JSONObject) response).getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQToken qqToken = mTencent.getQQToken();
			com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(
					getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {

				@Override
				public void onComplete(final Object response) {

					// Handed to mHandler so parsing and the bind request run on the main thread.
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

		/**
		 * Login errors and cancels are ignored, so the QQ label simply stays unbound.
		 */
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	public void onDestroy() {
		// The staged edits are dropped before the base class tears down.
		tempCache.clear();
		tempCache = null;
		super.onDestroy();
	}
}
