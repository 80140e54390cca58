/*
 * Collects one cropped certificate photo for a shop-authentication request and submits it. The
 * picker button opens a one-photo dialog. A camera result (request 0) or gallery result (request
 * 1) is sent to the cropper, and the cropper's result (request 3) becomes the single stored image.
 * Submit hands that image to uploadImage. Task result 1017 records the server path and 1018 calls
 * submit, which returns the path to the caller or posts it as task 1086.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AuthInfo;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 申请店铺认证
 * @Title: AuthShopActivity.java
 */
@ContentView(R.layout.activity_auth_shop)
public class AuthShopActivity extends BaseActivity {

	@ViewInject(R.id.top_bar_title)
	private TextView tv_topbar_text;
	@ViewInject(R.id.iv_shop_cert)
	private ImageView iv_auth_icon;
	/** 证件照 */
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();
	/**
	 * Server path of the uploaded photo, set by task 1017. It stays empty until then and is the
	 * value submit sends.
	 */
	private String mImgPhotoUrl = "";
	/**
	 * Existing authentication id from the launching intent; 0 means a new request, so submit
	 * leaves out AuthId.
	 */
	private int authid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_topbar_text.setText("申请店铺认证");
		authid = getIntent().getIntExtra("authid", 0);
	}

	@OnClick({ R.id.submit, R.id.btn_update_icon })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// mImgs holds at most one entry because setImg clears it first, so size 0 means no
			// photo has been cropped yet.
			if (mImgs.size() == 0) {
				toast("请选择证件照");
			} else {
				uploadImage(mImgs);
			}
			break;
		case R.id.btn_update_icon:
			// Limits the picker dialog to a single photo, matching the one-entry list.
			int MAX_PHOTO_NUM = 1;
			new SelectImgDialog_1(this).create(MAX_PHOTO_NUM).show();
			break;
		}
	}

	@Override
	public void onTaskComplete(int id, BaseMessage message) {
		super.onTaskComplete(id, message);
		switch (id) {
		case 1017:// 上传图片
			// optString gives an empty string when filepath is absent, so the later Images value
			// would be empty.
			mImgPhotoUrl = message.getJsonObject().optString("filepath");
			break;
		case 1018:// 上传图片
			// submit reads mImgPhotoUrl, so the 1017 result must be handled before this one for
			// the path to be sent.
			submit();
			break;
		case 1086:
			JSONObject json = message.getJsonObject();
			try {
				// Parse errors are only printed. The toast, success screen and finish below run
				// whether or not authId was stored.
				if (json.optJSONObject("AuthInfo") != null) {
					AuthInfo info = (AuthInfo) message.getResult("AuthInfo", json.optJSONObject("AuthInfo"));
					BaseApp.authid = info.authId;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			toast("认证成功请等待审核通过");
			overlay(AuthSuccess.class);
			doFinish();
			break;
		}

	}

	// 提交信息
	private void submit() {
		// Type 1 means the caller only wants the uploaded path back: it is returned as the images
		// extra and no request is sent.
		if (getIntent().getIntExtra("type", 0) == 1) {
			Intent data = new Intent();
			data.putExtra("images", mImgPhotoUrl);
			setResult(RESULT_OK, data);
			doFinish();
		} else {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("Token", BaseApp.token);
			urlParams.put("ShopId", BaseAuth.getCustomer().shopId + "");
			urlParams.put("Images", mImgPhotoUrl);
			if (authid != 0) {
				urlParams.put("AuthId", authid + "");
			}
			urlParams.put("AuthType", "2");
			doTaskAsync(1086, "/shopextend/AppApi/Auth_1", urlParams, "正在提交...", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 0 returns from the camera; the photo path is read from the dialog's static
		// field, and only a successful capture is cropped.
		case 0:
			if (resultCode == RESULT_OK) {
				cropImage(SelectImgDialog_1.mCurrentPhotoPath);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {// 图库
					// Only the first selected image is cropped; a missing or empty list does
					// nothing.
					List<ImgFile> imgFileList = (List<ImgFile>) data.getSerializableExtra("imgList");
					if (null != imgFileList && imgFileList.size() > 0) {
						cropImage(imgFileList.get(0).path);
					}
				}
			}
			break;
		case 3:// 图片剪辑
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				ImgFile imgFile = new ImgFile();
				imgFile.path = path;
				setImg(imgFile);
			}
			break;
		}

	}

	/**
	 * Replaces any earlier photo so the list never holds more than one, then shows a downsampled
	 * preview.
	 */
	private void setImg(ImgFile imgFile) {
		mImgs.clear();
		mImgs.add(imgFile);
		iv_auth_icon.setImageBitmap(PictureUtil.getSmallBitmap(imgFile.path));
	}

	private void cropImage(String path) {
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		// Request code 3 routes the cropper's result to the case 3 branch of onActivityResult;
		// type 7 is passed to the cropper as is.
		bundle.putInt("type", 7);
		overlay(MyCropper.class, bundle, 3);
	}
}
