/*
 * Lets the user crop the photo stored at SelectImgDialog_1.mCurrentPhotoPath, then either keep it
 * locally or make it the user's head image. When the "type" extra is 1, the cropped and compressed
 * bitmap is written back to that same path and result code 1010 is returned. Otherwise the image
 * list goes to uploadImage. The "filepath" from reply 1017 is kept in url and posted by submit as
 * task 1032. Reply 1032 stores url in the saved user info and closes the screen.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.clippic.ClipImageLayout;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.head_img_clip_activity)
public class HeadImgClipActivity extends BaseActivity {

	/**
	 * Looked up with findViewById in onCreate rather than injected.
	 */
	private ClipImageLayout mClipImageLayout;
	@ViewInject(R.id.submit)
	public Button mSubmit;
	/**
	 * Each new crop is inserted at index 0, so the latest one always comes first.
	 */
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();
	/**
	 * Read from the "type" extra, default 0. Only 1 selects the local-save path.
	 */
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// Loads from the static path shared with the photo dialog, so that path must be set before
		// this screen opens.
		mClipImageLayout.intView(FileUtil.getImageDrawable(SelectImgDialog_1.mCurrentPhotoPath));
		mSubmit.setText("使用");
		type = getIntent().getIntExtra("type", 0);
	}

	@OnClick({ R.id.submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// The clipped bitmap is compressed by PictureUtil.comp and paired with the original
			// file path.
			Bitmap bitmap = mClipImageLayout.clip();
			ImgFile vTmp = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath, PictureUtil.comp(bitmap));
			mImgs.add(0, vTmp);
			if (type == 1) {
				FileUtil.saveBitmap(vTmp.path, vTmp.bitmap);
				// The caller sees result code 1010 when the crop was saved locally.
				setResult(1010);
				doFinish();
			} else {
				uploadImage(mImgs);
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "1");
		// url must already hold the uploaded path. submit is called only from the 1017 reply
		// handler.
		urlParams.put("Content", url);
		doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams, "正在提交...",
				false);
	}

	/**
	 * Holds the uploaded image path. Reply 1017 sets it, and submit and the 1018 and 1032 handlers
	 * read it.
	 */
	String url;

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1017:
			url = message.getJsonObject().optString("filepath");
			LogUtil.log(message.getJsonObject().toString());
			submit();
			break;
		case 1018:
			Bundle bundle = new Bundle();
			bundle.putString("Url", url);
			// Returns the URL inside a Bundle under the "Bundle" key, without closing the screen.
			setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
			break;
		case 1032:
			// Writes the new URL into the stored user info through saveUserInfo before closing.
			UserInfo vUserInfo = BaseAuth.getCustomer();
			vUserInfo.headImgUrl = url;
			BaseAuth.saveUserInfo(vUserInfo);
			toast("设置成功");
			doFinish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
