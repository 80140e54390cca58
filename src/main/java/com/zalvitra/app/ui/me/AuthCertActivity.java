/*
 * Collects an ID-card holder's name and number plus three cropped photos (card front, card back,
 * holder with card) and submits a real-name authentication. Each photo button records its slot in
 * SELECT_PHOTO_TYPE and opens the picker dialog. The camera or gallery result goes through
 * MyCropper, and the crop result fills the slot that SELECT_PHOTO_TYPE names. On submit the three
 * images are uploaded one at a time: UPLOAD_PHOTO_TYPE tracks which slot the next 1017 path
 * belongs to, and each 1018 advances to the next. After the third upload, submit() either returns
 * the data to the caller or posts it to the server.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.DrawableCenterButton;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_auth_cert)
public class AuthCertActivity extends BaseActivity {

	// 头像、正面照、反面照、用户名、身份证号码
	@ViewInject(R.id.iv_user_photo)
	private ImageView iv_user_photo;// 用户头像
	@ViewInject(R.id.iv_idcard_front)
	private ImageView iv_idcard_front;// 身份证正面照
	@ViewInject(R.id.iv_idcard_reverse)
	private ImageView iv_idcard_reverse;// 身份证反面照
	@ViewInject(R.id.et_user_name)
	private EditText et_user_name;// 身份证用户名
	@ViewInject(R.id.et_user_id)
	private EditText et_user_id;// 身份证号码

	// 选择照片的按钮
	@ViewInject(R.id.btn_user_photo)
	private DrawableCenterButton btn_user_photo;// 选择用户头像
	@ViewInject(R.id.btn_idcard_front)
	private DrawableCenterButton btn_idcard_front;// 选择身份证正面照
	@ViewInject(R.id.btn_idcard_reverse)
	private DrawableCenterButton btn_idcard_reverse;// 选择身份证反面照

	/**
	 * Slot chosen by the last photo button: 1 is the front, 2 the back, 3 the holder photo. It is
	 * read again when the crop result returns, so it must not change between opening the dialog
	 * and cropping.
	 */
	private int SELECT_PHOTO_TYPE = 1;// 选择上传照片的类型
	/**
	 * Slot currently being uploaded, with the same numbering. It is reset to 1 on each submit tap
	 * and advanced by the 1018 callback.
	 */
	private int UPLOAD_PHOTO_TYPE = 1;// 上传照片的类型

	private ImgFile img_idcard_front = null;// 正面照
	private ImgFile img_idcard_recerse = null;// 反面照
	private ImgFile img_user_photo = null;// 用户头像

	/**
	 * A reused one-element list passed to uploadImage, so each upload carries exactly one image.
	 */
	private List<ImgFile> pImgs = new ArrayList<ImgFile>();
	private long authid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.top_bar_title)).setText("实名认证");
		// Non-zero only when launched with an authid extra. submit() sends AuthId only in that
		// case.
		authid = getIntent().getIntExtra("authid", 0);
	}

	@OnClick({ R.id.submit, R.id.btn_idcard_front, R.id.btn_idcard_reverse,
			R.id.btn_user_photo })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_idcard_front:// 拍摄或选择身份证正面照
			showSelectImgDialog(1);
			break;
		case R.id.btn_idcard_reverse:// 拍摄或选择身份证反面照
			showSelectImgDialog(2);
			break;
		case R.id.btn_user_photo:// 拍摄或选择用户头像
			showSelectImgDialog(3);
			break;
		case R.id.submit:// 提交认证
			if (CheckForm.getInstance().isEmptys(et_user_name, et_user_id))
				return;
			if (!isCriedtId()) {
				toast("请输入正确的身份证号码");
				return;
			}
			if (img_idcard_front == null) {
				toast("请上传身份证正面照");
				return;
			}
			if (img_idcard_recerse == null) {
				toast("请上传身份证反面照");
				return;
			}
			if (img_user_photo == null) {
				toast("请上传头像与身份照合照");
				return;
			}
			// Only the front photo is uploaded here. The back and holder photos follow from the
			// 1018 callback.
			UPLOAD_PHOTO_TYPE = 1;
			pImgs.clear();
			pImgs.add(img_idcard_front);
			uploadImage(pImgs);

			break;
		default:
			break;
		}
	}

	private boolean isCriedtId() {
		// Only the length is checked. Any 15- or 18-character entry passes whatever its
		// characters, while 16 characters fail.
		return getText(et_user_id).length() == 15
				|| getText(et_user_id).length() == 18;
	}

	// 弹出选择对话框:拍照或者是去图库中选取
	private void showSelectImgDialog(int type) {
		SELECT_PHOTO_TYPE = type;
		SelectImgDialog_1 dialog = new SelectImgDialog_1(activity);
		dialog.setHasImgList(null);
		dialog.create(1).show();
	}

	// 提交
	private void submit() {
		if (CheckForm.getInstance().isEmptys(et_user_id, et_user_name))
			return;
		if (CheckForm.isEmpty(img_idcard_front.url)) {
			toast("身份证正面照不能为空");
			return;
		}
		if (CheckForm.isEmpty(img_idcard_recerse.url)) {
			toast("身份证反面照不能为空");
			return;
		}
		if (CheckForm.isEmpty(img_user_photo.url)) {
			toast("证件与头像照片不能为空");
			return;
		}
		// With extra type 1, the form data goes back to the caller through setResult instead of
		// being posted.
		if(getIntent().getIntExtra("type", 0)==1){
			Intent data = new Intent();
			// 身份证号
			data.putExtra("number", getText(et_user_id));
			// 姓名
			data.putExtra("shiming", getText(et_user_name));
			// 图片第一个是身份证正面，第二个是反面，第三个是头像合照
			data.putExtra("shimingImages", img_idcard_front.url + ","
					+ img_idcard_recerse.url + "," + img_user_photo.url);
			setResult(RESULT_OK, data);
			doFinish();
			return;
		}

		UserInfo vUser =BaseAuth.getCustomer() ;

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The shop id comes from the stored customer, not from the intent.
		urlParams.put("ShopId", vUser.getShopId() + "");
		urlParams.put("Images", img_idcard_front.url + "," + img_idcard_recerse.url + ","
				+ img_user_photo.url);
		urlParams.put("Name", getText(et_user_name));
		urlParams.put("Number", getText(et_user_id));
		if(authid!=0)
		urlParams.put("AuthId", authid+"");
		urlParams.put("AuthType", "4");

		doTaskAsync(1086,
				"/shopextend/AppApi/Auth_1", urlParams,
				"正在提交...", false);
	}

	// 网络请求回调
	@Override
	public void onTaskComplete(int taskid, BaseMessage resMsg) {
		super.onTaskComplete(taskid, resMsg);
		switch (taskid) {
		case 1017:// 上传身份证正面、反面与头像

			// Routes the returned filepath into the slot being uploaded. By the time the chain
			// reaches case 3, all three url fields are filled.
			switch (this.UPLOAD_PHOTO_TYPE) {
			case 1:
				img_idcard_front.url = resMsg.getJsonObject().optString(
						"filepath");
				break;
			case 2:
				img_idcard_recerse.url = resMsg.getJsonObject().optString(
						"filepath");
				break;
			case 3:
				img_user_photo.url = resMsg.getJsonObject().optString(
						"filepath");
				break;
			}
			break;
		case 1086:// 提交认证
			doFinish();
			break;

		// The sequence runs 1, then 2, then 3, then submit(). For example, after the back photo
		// (2) finishes, UPLOAD_PHOTO_TYPE becomes 3 and the holder photo is uploaded.
		case 1018:// 图片上传完成，继续上传下一张或提交
			switch (this.UPLOAD_PHOTO_TYPE) {
			case 1:
				this.UPLOAD_PHOTO_TYPE = 2;
				pImgs.clear();
				pImgs.add(img_idcard_recerse);
				uploadImage(pImgs);
				break;
			case 2:
				this.UPLOAD_PHOTO_TYPE = 3;
				pImgs.clear();
				pImgs.add(img_user_photo);
				uploadImage(pImgs);
				break;
			case 3:
				submit();
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// 照相获取图片
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(this,
						SelectImgDialog_1.mCurrentPhotoPath);
				Bundle bundle = new Bundle();
				// Camera photos always go to the cropper with type 3, whichever slot is being
				// filled. Request code 3 brings the crop back.
				bundle.putInt("type", 3);
				bundle.putInt("position", 0);
				bundle.putString("path",
						SelectImgDialog_1.mCurrentPhotoPath);
				overlay(MyCropper.class, bundle, 3);
			}
			break;
		case 1:// 本地相册选取图片
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<ImgFile> vImgFileList = (List<ImgFile>) data
						.getSerializableExtra("imgList");

				if (vImgFileList != null && vImgFileList.size() > 0) {
					ImgFile vImgFile = vImgFileList.get(0);
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					bundle.putString("path", vImgFile.path);
					// Gallery picks use cropper type 4 for either card side and 5 for the holder
					// photo.
					switch (SELECT_PHOTO_TYPE) {
					case 1:
					case 2:
						bundle.putInt("type", 4);
						break;
					case 3:
						bundle.putInt("type", 5);
						break;
					}
					overlay(MyCropper.class, bundle, 3);
				}
			}
			break;
		case 3:// 裁剪图片
			if (resultCode == RESULT_OK) {
				String imgPath = data.getStringExtra("path");
				// A fresh ImgFile holding only a path replaces the slot. Any url from an earlier
				// upload is dropped, so the photo is uploaded again on the next submit.
				switch (SELECT_PHOTO_TYPE) {
				case 1:// 身份证正面
					img_idcard_front = new ImgFile();
					img_idcard_front.path = imgPath;
					iv_idcard_front.setImageBitmap(PictureUtil
							.getSmallBitmap(imgPath));
					break;
				case 2:// 身份证反面
					img_idcard_recerse = new ImgFile();
					img_idcard_recerse.path = imgPath;
					iv_idcard_reverse.setImageBitmap(PictureUtil
							.getSmallBitmap(imgPath));
					break;
				case 3:// 用户头像
					img_user_photo = new ImgFile();
					img_user_photo.path = imgPath;
					iv_user_photo.setImageBitmap(PictureUtil
							.getSmallBitmap(imgPath));
					break;
				}
			}
			break;
		}
	}
}
