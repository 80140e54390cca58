package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.PublicWay;
import com.zalvitra.app.ui.custom.imageBrowser.ui.AlbumActivity;
import com.zalvitra.app.util.PictureUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 拍照、相册选择: camera answers request 0 with the photo at mCurrentPhotoPath, the album answers
 * request 17 with the selection in Bimp.tempSelectBitmap.
 */
public class SelectImgDialog extends Dialog {
	/**
	 * This is static so the activity's onActivityResult for request 0 can read it. Each camera
	 * choice overwrites it.
	 */
	public static String mCurrentPhotoPath;
	private Activity mContext;

	public SelectImgDialog(Activity context) {
		super(context, R.style.my_dialog);
		mContext = context;
	}

	public SelectImgDialog create_2() {
		// Lets the album pick up to 9 pictures.
		return create(9);
	}

	/** count is the most pictures the album lets the user pick. */
	public SelectImgDialog create(final int count) {
		setContentView(R.layout.select_img_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.7);
		getWindow().setAttributes(lp);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.select_2) {
					// The album reads its pick limit from here.
					PublicWay.num = count;
					AlbumActivity.makeIntent(mContext, 17);
				} else {
					// Pictures the caller put in for the album are not used by the other choices.
					Bimp.tempSelectBitmap.clear();
				}
				if (v.getId() == R.id.select_1) {
					String name = "kmi_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
					File image = new File(PictureUtil.getAlbumDir(), name);
					mCurrentPhotoPath = image.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT set, the camera writes the full-size photo to this file
					// instead of returning a thumbnail.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
					mContext.startActivityForResult(intent, 0);
				}
				// Every button closes the dialog, after any activity it started.
				dismiss();
			}
		};
		findViewById(R.id.select_1).setOnClickListener(l);
		findViewById(R.id.select_2).setOnClickListener(l);
		findViewById(R.id.cancel).setOnClickListener(l);
		// The dialog is not shown here; the caller must call show().
		return this;
	}
}
