/*
 * Lets the user rotate and square-crop the picture named by the "path" extra. Submitting saves the
 * crop as a timestamped JPEG in the album directory and passes it to uploadImage. The reply to
 * task 1017 stores its "filepath" as mUrl, and task 1018 sends back url and path before finishing.
 */
package com.zalvitra.app.ui.custom.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.cropper.CropImageView;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Square crop of the picture at the "path" extra. The crop is saved, uploaded, and returned with
 * RESULT_OK as "url" (the uploaded address) and "path" (the cropped file).
 */
@ContentView(R.layout.crop_image)
public class CropImageActivity extends BaseActivity {
	@ViewInject(R.id.crop_image_view)
	private CropImageView mCropImageView;
	private String mPath;
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fixed 1:1 ratio makes the frame square, and guideline mode 2 always shows the thirds
		// lines.
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(1, 1);
		mCropImageView.setGuidelines(2);
		try {
			// The picture goes through Bimp.revisionImageSize before display; on IOException only
			// a toast is shown and the view stays empty.
			mCropImageView.setImageBitmap(Bimp.revisionImageSize(getIntent().getStringExtra("path")));
		} catch (IOException e) {
			toast("图片读取失败");
		}
	}

	@OnClick({ R.id.crop_rotate, R.id.crop_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_rotate:
			mCropImageView.rotateImage(90);
			break;
		case R.id.crop_submit:
			Bitmap bitmap = mCropImageView.getCroppedImage();
			// With no picture loaded there is no crop, so nothing is saved or uploaded.
			if (bitmap == null) {
				return;
			}
			String name = "kmi_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
			mPath = new File(PictureUtil.getAlbumDir(), name).getAbsolutePath();
			FileUtil.saveBitmap(mPath, bitmap);
			ArrayList<ImgFile> imgs = new ArrayList<ImgFile>();
			imgs.add(new ImgFile(mPath, bitmap));
			uploadImage(imgs);
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1017:
			mUrl = message.getJsonObject().optString("filepath");
			break;
		case 1018:
			// mUrl holds whatever the last 1017 reply set, and it is null if no such reply came.
			setResult(RESULT_OK, new Intent().putExtra("url", mUrl).putExtra("path", mPath));
			doFinish();
			break;
		}
	}
}
