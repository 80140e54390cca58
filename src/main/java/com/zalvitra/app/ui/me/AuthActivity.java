/*
 * Lets the user pick one certificate photo, upload it, and then submit a shop authentication
 * request. Tapping the chooser opens SelectImgDialog_1, the camera or gallery result arrives in
 * onActivityResult, and setImg keeps and previews that single image. Submit hands the list to the
 * inherited uploadImage, whose callbacks return to onTaskComplete: task 1017 stores the returned
 * file path, 1018 calls submit(), and 1044 opens AuthSuccess and finishes. submit() sends whatever
 * mImgPhotoUrl holds, so the 1017 response has to arrive before 1018.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.DrawableTopCenterTextView;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 证件照认证界面
 */
@ContentView(R.layout.auth_activity)
public class AuthActivity extends BaseFinishActivity {

	/**
	 * A new dialog replaces this one each time the chooser is tapped.
	 */
	private SelectImgDialog_1 mDialog;

	@ViewInject(R.id.photo_iv)
	private ImageView mPhotoIv;
	@ViewInject(R.id.photo_btn)
	private DrawableTopCenterTextView mPhotoBtn;

	/**
	 * Holds at most one image, because setImg clears it before adding. While it is empty,
	 * submission stops with a toast.
	 */
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();
	/**
	 * Server path of the uploaded photo. It stays empty until task 1017 returns and is sent as the
	 * Images parameter.
	 */
	private String mImgPhotoUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().pushActivity(this);
	}

	@OnClick({ R.id.phone_choice, R.id.submit })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.phone_choice:
			dialog();
			break;
		case R.id.submit:
			if (mImgs.size() == 0) {
				toast("请选择证件照");
				return;
			}
			uploadImage(mImgs);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskid, BaseMessage resMsg) {
		super.onTaskComplete(taskid, resMsg);

		switch (taskid) {
		// 上传图片
		case 1017:
			mImgPhotoUrl = resMsg.getJsonObject().optString("filepath");
			LogUtil.log(resMsg.getJsonObject().toString());
			break;

		// 图片上传完成
		case 1018:
			submit();
			break;

		// 提交认证完成
		case 1044:
			toast("认证成功请等待审核通过");
			overlay(AuthSuccess.class);
			doFinish();
			break;

		default:
			break;
		}
	}

	private void submit() {
		// 提交认证
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The shop id comes from the launching intent. With no shopId extra the default 0 is sent
		// as "0".
		urlParams.put("ShopId", getIntent().getIntExtra("shopId", 0) + "");
		urlParams.put("Images", mImgPhotoUrl);

		doTaskAsync(1044, "/shop/AppApi/Auth",
				urlParams, "正在提交...", false);
	}

	private void dialog() {
		mDialog = new SelectImgDialog_1(this);

		mDialog = mDialog
				.create(1);
		mDialog.show();
	}

	private void setImg(ImgFile vImgFile) {
		// Clearing first means a second pick replaces the first photo instead of adding to it.
		mImgs.clear();
		mImgs.add(vImgFile);

		mPhotoIv.setImageBitmap(vImgFile.bitmap);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		mPhotoBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:// 照相获取图片
			if (resultCode == RESULT_OK) {
				// Request code 0 is the camera. The path is read from the static
				// SelectImgDialog_1.mCurrentPhotoPath, because this branch takes nothing from
				// data.
				ImgFile vTmp = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil
								.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
				setImg(vTmp);

				PictureUtil.galleryAddPic(this,
						SelectImgDialog_1.mCurrentPhotoPath);
			}
			break;
		case 1:// 本地相册选取图片
			if (resultCode == RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
				List<ImgFile> imgFileList = (List<ImgFile>) data
						.getSerializableExtra("imgList");

				if (imgFileList != null && imgFileList.size() > 0) {
					// Only the first image of the gallery list is used.
					ImgFile imgFile = imgFileList.get(0);
					setImg(imgFile);
				}
			}
			break;
		default:
			break;
		}
	}
}
