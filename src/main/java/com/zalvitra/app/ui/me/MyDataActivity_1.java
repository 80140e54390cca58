/*
 * Shows the signed-in user's profile from BaseAuth.getCustomer() (avatar, nickname, sex, phone,
 * and WeChat, QQ and xinlang binding states) and lets the user change fields in child screens
 * started for a result. Values returned in onActivityResult are held in tempCache until the save
 * button posts them with the token to ModifyInfo as task 1032. A cropped avatar is passed to
 * uploadImage, and a 1017 reply's filepath is saved at once through the same request. Binding a
 * third-party account runs the QQ login listener or a WeChat auth request whose result arrives by
 * broadcast, then posts the account as task 1036. openId and source carry that account from the
 * request to its reply.
 */
package com.zalvitra.app.ui.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.ThirdUser;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.RoundedImageView;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.crop.CropImageActivity;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.LogUtil;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are injected into the annotated fields, so initView, called right after
 * super.onCreate, relies on them already being set.
 */
@ContentView(R.layout.my_data_activity)
public class MyDataActivity_1 extends BaseFinishActivity {

	@ViewInject(R.id.head_img)
	public RoundedImageView mHeadImg;
	@ViewInject(R.id.nickname)
	public TextView mNickname;
	@ViewInject(R.id.sex)
	public TextView mSex;
	@ViewInject(R.id.phone)
	public TextView mPhone;
	@ViewInject(R.id.weixin)
	public TextView mWeixin;
	@ViewInject(R.id.qq)
	public TextView mQQ;
	@ViewInject(R.id.xinlang)
	public TextView mXinlang;
	@ViewInject(R.id.save)
	public Button mSave;

	/**
	 * Rebuilt each time the avatar is tapped.
	 */
	private SelectImgDialog_1 mDialog;
	/** 暂存对象 **/
	public HashMap<String, String> tempCache;
	/**
	 * Request codes passed to overlay for child screens. They must differ from 0 and 1, which
	 * onActivityResult treats as camera and gallery results.
	 */
	public static final int MODIFY_NICKNAME = 2;
	public static final int MODIFY_SEX = 3;
	public static final int MODIFY_HEADIMG = 4;
	public static final int MODIFY_PASSWORD = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mSave.setVisibility(View.INVISIBLE);
		UserInfo user = BaseAuth.getCustomer();
		// A new map is made on every call, including after a successful binding, so any unsaved
		// nickname, sex or password edit is replaced by the stored values.
		tempCache = new HashMap<String, String>();
		tempCache.put("nickname", user.getNickname());
		tempCache.put("image", user.headImgUrl);
		tempCache.put("password", "");
		// Sex is kept as a decimal string, so 2 becomes "2", the same form that a sex child result
		// stores.
		tempCache.put("sex", user.sex + "");
		if (user.nickname == null
				|| user.nickname.toString().trim().length() == 0) {
			mNickname.setText("修改昵称");
		} else {
			mNickname.setText(user.nickname);
		}
		// Codes 1, 2 and 3 map to male, female and undisclosed. Any other value leaves the
		// layout's default text.
		if (user.sex == 1) {
			mSex.setText("男");
		} else if (user.sex == 2) {
			mSex.setText("女");
		} else if (user.sex == 3) {
			mSex.setText("保密");
		}
		// Each binding row turns green when its id is non-empty. Otherwise it shows the unbound
		// label in text_1 colour.
		if (user.phoneNo != null && user.phoneNo.length() > 0) {
			mPhone.setText(user.phoneNo);
			mPhone.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mPhone.setText("未绑定");
			mPhone.setTextColor(getResources().getColor(R.color.text_1));
		}
		if (user.weixinId != null && user.weixinId.length() > 0) {
			mWeixin.setText("已绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mWeixin.setText("未绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.text_1));
		}
		if (user.qqId != null && user.qqId.length() > 0) {
			mQQ.setText("已绑定");
			mQQ.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mQQ.setText("未绑定");
			mQQ.setTextColor(getResources().getColor(R.color.text_1));
		}
		if (user.xinlangId != null && user.xinlangId.length() > 0) {
			mXinlang.setText("已绑定");
			mXinlang.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mXinlang.setText("未绑定");
			mXinlang.setTextColor(getResources().getColor(R.color.text_1));
		}
		// The literal string "null" is treated like a missing URL and shows the default photo.
		if (user.headImgUrl == null || user.headImgUrl.equals("")
				|| user.headImgUrl.equals("null")) {
			mHeadImg.setImageResource(R.drawable.default_user_photo);
		} else {
			imageLoader.displayImage(user.headImgUrl, mHeadImg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes a progress dialog left open by a QQ or WeChat login. The binding rows are then
		// re-read because BindPhone_1 and UnThreeBoundActivity, which run as separate screens, may
		// have changed the stored user.
		dismissProgressDialog();
		UserInfo user = BaseAuth.getCustomer();
		if (user.phoneNo != null && user.phoneNo.length() > 0) {
			mPhone.setText(user.phoneNo);
			mPhone.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mPhone.setText("未绑定");
			mPhone.setTextColor(getResources().getColor(R.color.text_1));
		}
		if (user.weixinId != null && user.weixinId.length() > 0) {
			mWeixin.setText("已绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mWeixin.setText("未绑定");
			mWeixin.setTextColor(getResources().getColor(R.color.text_1));
		}
		if (user.qqId != null && user.qqId.length() > 0) {
			mQQ.setText("已绑定");
			mQQ.setTextColor(getResources().getColor(R.color.main_green));
		} else {
			mQQ.setText("未绑定");
			mQQ.setTextColor(getResources().getColor(R.color.text_1));
		}
		if (user.xinlangId != null && user.xinlangId.length() > 0) {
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
		switch (requestCode) {
		case 0:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = new Bundle();
				// The photo path is read from the static field
				// SelectImgDialog_1.mCurrentPhotoPath, so it must still hold the picture just
				// taken. Position 0 is echoed back by the cropper and marks the result for upload.
				bundle.putString("path", SelectImgDialog_1.mCurrentPhotoPath);
				bundle.putInt("position", 0);
				overlay(MyCropper.class, bundle, MODIFY_HEADIMG);
			}
			break;
		case 1:// 图库
			if (resultCode == Activity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) data
						.getSerializableExtra("imgList");
				Bundle bundle = new Bundle();
				// Only the first selected image is used. The list is assumed non-empty.
				bundle.putString("path", imgList.get(0).path);
				bundle.putInt("position", 0);
				overlay(MyCropper.class, bundle, MODIFY_HEADIMG);
			}
			break;
		case MODIFY_NICKNAME:// 昵称
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getBundleExtra("Bundle");
				if (bundle != null) {
					String nickName = bundle.getString("NickName");
					// A missing "NickName" key stores null, which the save step later sends as an
					// empty string.
					tempCache.put("nickname", nickName);
					mNickname.setText(nickName);
				}
			}
			break;
		case MODIFY_SEX:// 性别
			if (resultCode == Activity.RESULT_OK && data != null) {
				{
					Bundle bundle = data.getBundleExtra("Bundle");
					if (bundle != null) {
						String sex = bundle.getString("Sex");
						tempCache.put("sex", sex);
						// Integer.valueOf throws NumberFormatException if the returned sex is null
						// or not numeric. This catch-free path would crash the callback.
						if (Integer.valueOf(sex) == 1) {
							mSex.setText("男");
						} else if (Integer.valueOf(sex) == 2) {
							mSex.setText("女");
						} else if (Integer.valueOf(sex) == 3) {
							mSex.setText("保密");
						}
					}
				}
			}
			break;
		case MODIFY_HEADIMG:// 头像
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (data != null) {
					try {
						String path = data.getStringExtra("path");
						ImgFile imgFile = new ImgFile(path,
								Bimp.revisionImageSize(path));
						// A missing "position" extra yields -1. In that case the image is still
						// shown below but is not uploaded.
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							ArrayList<ImgFile> imgs = new ArrayList<ImgFile>();
							imgs.add(imgFile);
							uploadImage(imgs);
						}
						mHeadImg.setImageBitmap(Bimp
								.revisionImageSize(imgFile.path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case MODIFY_PASSWORD:// 密码
			if (resultCode == Activity.RESULT_OK && data != null) {
				{
					Bundle bundle = data.getBundleExtra("Bundle");
					if (bundle != null) {
						String password = bundle.getString("Password");
						// Kept only in memory and sent with the next save.
						tempCache.put("password", password);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens CropImageActivity on the current avatar URL with MODIFY_HEADIMG, so its result takes
	 * the same upload path as a camera or gallery crop.
	 */
	private void setImg() {
		Bundle bundle = putTitle("编辑头像");
		bundle.putString("path", tempCache.get("image"));
		overlay(CropImageActivity.class, bundle, MODIFY_HEADIMG);
	}

	@OnClick({ R.id.head_img, R.id.sex_ll, R.id.nickname_ll, R.id.phone_ll,
			R.id.weixin_ll, R.id.qq_ll, R.id.modify_password_ll, R.id.save })
	public void onClick(View view) {
		UserInfo user = BaseAuth.getCustomer();
		switch (view.getId()) {
		case R.id.head_img:// 头像
			dialog();
			break;
		case R.id.nickname_ll:// 昵称
			Bundle bundle = putTitle("昵称");
			// Types 2, 3 and 4 tell the child screen which field it edits and match the
			// request-code numbers.
			bundle.putInt("type", 2);
			bundle.putString("NickName", mNickname.getText().toString()
					.trim());
			overlay(ModifyTextActivity_1.class, bundle, MODIFY_NICKNAME);
			break;
		case R.id.sex_ll:// 性别
			Bundle bundle1 = putTitle("性别");
			bundle1.putInt("type", 3);
			bundle1.putInt("sex", user.sex);
			overlay(ModifySexActivity_1.class, bundle1, MODIFY_SEX);
			break;
		case R.id.phone_ll:// 手机
			// The phone row does nothing once a phone number is bound.
			if (user.phoneNo == null || user.phoneNo.length() == 0) {
				Bundle bundle2 = putTitle("绑定手机");
				overlay(BindPhone_1.class, bundle2);
			}
			break;
		case R.id.weixin_ll:// 微信
			// Cleared before starting a WeChat flow, and cleared again in loginWithWeixin.
			BaseApp.isShare = false;
			if (user.weixinId == null || user.weixinId.length() == 0) {
				loginWithWeixin();
			} else {
				Bundle bundle2 = putTitle("微信");
				bundle2.putInt("type", 1);
				overlay(UnThreeBoundActivity.class, bundle2);
			}
			break;
		case R.id.qq_ll:// qq
			if (user.qqId == null || user.qqId.length() == 0) {
				loginQQ();
			} else {
				Bundle bundle3 = putTitle("QQ");
				bundle3.putInt("type", 2);
				overlay(UnThreeBoundActivity.class, bundle3);
			}
			break;
		case R.id.modify_password_ll:// 修改密码
			Bundle bundle4 = putTitle("修改密码");
			bundle4.putInt("type", 4);
			overlay(ModifyPwdActivity.class, bundle4);
			break;
		case R.id.save:// 保存修改
			// Every field is sent on each save. A null pending value becomes "", so for example an
			// unset password is posted as an empty Password.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Token", BaseApp.token);
			map.put("HeadImage", tempCache.get("image") == null ? "" : tempCache
					.get("image"));
			map.put("NikeName", tempCache.get("nickname") == null ? ""
					: tempCache.get("nickname"));
			map.put("Sex", tempCache.get("sex") == null ? "" : tempCache
					.get("sex"));
			map.put("Password", tempCache.get("password") == null ? ""
					: tempCache.get("password"));
			doTaskAsync(1032, "/user/AppApi/ModifyInfo", map, "正在保存修改信息...",
					false);
			break;
		default:
			break;
		}
	}

	private void dialog() {
		mDialog = new SelectImgDialog_1(this).create(1);
		mDialog.show();
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1032:
			try {
				// On success the returned userInfo replaces the stored user and the global token.
				// If parsing fails, the exception is only printed and no toast is shown.
				UserInfo userInfo = (UserInfo) message.getResult("UserInfo",
						message.getJsonObject().optJSONObject("userInfo"));
				BaseAuth.setUserInfo(userInfo);
				BaseApp.token = userInfo.token;
				BaseAuth.setLogin(true);
				mSave.setVisibility(View.GONE);
				toast("修改成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1017:
			// The uploaded file's path becomes the pending image. It is saved immediately with
			// only Token and HeadImage, so pending nickname, sex or password edits are not
			// included in this request.
			String url = message.getJsonObject().optString("filepath");
			if (url != null) {
				tempCache.put("image", url);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Token", BaseApp.token);
				map.put("HeadImage", tempCache.get("image") == null ? ""
						: tempCache.get("image"));
				doTaskAsync(1032, "/user/AppApi/ModifyInfo", map,
						"正在保存修改信息...", false);
			}
			break;
		case 1036:
			UserInfo user = BaseAuth.getCustomer();
			try {
				// source was set by doTaskThreeBound: 1 for WeChat, 2 for QQ (see mHandler) and 3
				// for xinlang. The openid is written to the matching field and saved locally, and
				// initView then redraws the rows.
				switch (source) {
				case 1:
					user.weixinId = openId;
					break;
				case 2:
					user.qqId = openId;
					break;
				case 3:
					user.xinlangId = openId;
					break;
				default:
					break;
				}
				BaseAuth.saveUserInfo(user);
				toast("绑定成功");
				initView();
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1036:
			try {
				// Falls back to a generic failure text when the server message is null or blank.
				String msg = "绑定失败";
				if ((message.getMessage() != null)
						&& (!message.getMessage().trim().equals("")))
					msg = message.getMessage();
				Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	private void doTaskThreeBound(ThirdUser v) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Token", BaseApp.token);
		// The numeric type is sent as its decimal string, for example 2 becomes "2".
		map.put("Source", new StringBuilder(String.valueOf(v.type)).toString());
		map.put("Id", v.openid);
		map.put("Nickname", v.nickname);
		map.put("HeadImgUrl", v.headimgurl);
		map.put("Sex", v.sex);
		map.put("City", v.city);
		// Stored in fields so the 1036 reply knows which account to record. Starting a second
		// binding before the reply overwrites them.
		openId = v.openid;
		source = v.type;
		try {
			doTaskAsync(1036, "/user/AppApi/ThreeBound", map, "正绑定请稍后...",
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the static WeChat user so a later broadcast cannot bind it a second time.
		WXEntryActivity.vUser = null;
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered only if a WeChat login registered one.
		tempCache.clear();
		tempCache = null;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/** 微信登陆 */
	private IWXAPI mWeixinAPI;
	private Tencent mTencent;
	LoginThreadBroadcastReceiver mReceiver;
	private ProgressDialog mProgressDialog;
	String qqOpenid;

	/** qq回调 **/
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			dismissProgressDialog();
			try {
				qqOpenid = ((JSONObject) response).getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQToken qqToken = mTencent.getQQToken();
			com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(
					getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {

				@Override
				public void onComplete(Object response) {
					// The profile response is posted through mHandler rather than handled here, so
					// the binding request starts on the thread that owns the Handler.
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
		public void onCancel() {
			dismissProgressDialog();
		}

		@Override
		public void onError(UiError e) {

		}
	};

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity. It turns a QQ profile into a ThirdUser of type 2 and starts the binding.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				LogUtil.log(response.toString());
				ThirdUser v = new ThirdUser();
				v.city = response.optString("city");
				v.headimgurl = response.optString("figureurl_qq_2");
				v.nickname = response.optString("nickname");
				v.openid = qqOpenid;
				// Any gender other than "男" is sent as "2", including an empty or missing value.
				v.sex = response.optString("gender").equals("男") ? "1" : "2";
				v.type = 2;
				doTaskThreeBound(v);
			}
		}
	};

	String openId;
	int source;

	/** 微信回调 **/
	private class LoginThreadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the WeChat login action is handled. If WXEntryActivity.vUser is still null when
			// the broadcast arrives, the dialog closes and no binding is sent.
			if (intent.getAction().equals("intent.login_thread_weixin")) {
				dismissProgressDialog();
				if (WXEntryActivity.vUser != null) {
					doTaskThreeBound(WXEntryActivity.vUser);// 第三方绑定
				}
			}
		}
	}

	private void loginWithWeixin() {
		// The receiver is registered before the request is sent, so the broadcast carrying the
		// result cannot be missed.
		mReceiver = new LoginThreadBroadcastReceiver();
		showProgressDialog("正在登录微信");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.login_thread_weixin");
		registerReceiver(mReceiver, intentFilter);
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(this,
					"YOUR_WEIXIN_APP_ID", false);
		}
		boolean isInstallWX = mWeixinAPI.isWXAppInstalled();
		if (!isInstallWX) {
			toast("请先安装微信");
			dismissProgressDialog();
		} else {
			WXEntryActivity.Type = 3;
			BaseApp.isShare = false;
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks WeChat for profile access. The state string is returned with
			// the authorization response.
			req.scope = "snsapi_userinfo";
			req.state = "zalvitra_weixin_state";
			mWeixinAPI.sendReq(req);
		}
	}

	public void loginQQ() {
		// A new Tencent instance is created on every tap, and BaseUiListener reads its token
		// through this field.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.login(this, "all", new BaseUiListener());
		showProgressDialog("正在登录QQ");
	}

	private void showProgressDialog(String text) {
		// Not cancelable, so it stays until dismissProgressDialog runs from a login callback, the
		// WeChat receiver or onResume.
		this.mProgressDialog = ProgressDialog.show(this.activity, "", text,
				false);
	}

	private void dismissProgressDialog() {
		// Safe to call when no dialog was ever shown. It dismisses only the most recent dialog.
		if (this.mProgressDialog != null)
			this.mProgressDialog.dismiss();
	}
}
