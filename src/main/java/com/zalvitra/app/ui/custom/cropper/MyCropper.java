/*
 * Activity that loads one image from a file path or URL, lets the user rotate and crop it inside a
 * CropImageView whose fixed aspect ratio comes from a type code, and returns the saved file's
 * path. onCreate reads the intent extras before setupView loads the bitmap. mBitmap is the one
 * image passed between loading, each crop and the final save. Submit writes mBitmap to the album
 * directory and returns its path with the caller's position; cancel returns RESULT_CANCELED.
 */
package com.zalvitra.app.ui.custom.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@ContentView(R.layout.activity_cropper)
public class MyCropper extends BaseActivity {
    @ViewInject(R.id.CropImageView)
    private CropImageView cropImageView;

    private String mImgurl;
    private int mType;
    private String mPath;
    /**
     * Slot index supplied by the caller and sent back unchanged in the result, so the caller can
     * tell which item was replaced; it is -1 when the extra is absent.
     */
    private int mPosition = -1;
    private Bitmap mBitmap = null;
    public static final int CROPPER_IMAGE_OK = 3;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to 1, the square crop.
        mType = getIntent().getIntExtra("type", 1);
        mPath = getIntent().getStringExtra("path");
        mPosition = getIntent().getIntExtra("position", -1);
        mImgurl = getIntent().getStringExtra("imgurl");
        setupView();
    }

    /**
     * init the view
     */
    private void setupView () {
        try {
            // The literal string "null" is treated the same as a missing or empty path.
            if (mPath != null && !mPath.equals("null") && mPath.length() > 0) {
                mBitmap = Bimp.revisionImageSize(mPath);
            }
            // The URL check runs second, so when both a path and a URL are given, the URL's bitmap
            // wins.
            if (mImgurl != null && !mImgurl.equals("null") && mImgurl.length() > 0) {
                mBitmap = imageLoader.loadImageSync(mImgurl);
            }

            cropImageView.setFixedAspectRatio(true);
            cropImageView.setGuidelines(2);
            cropImageView.setImageBitmap(mBitmap);

            // The type picks the crop box's width:height; for example, type 3 gives 12:5, a box
            // 2.4 times as wide as it is tall. Unknown types set no ratio here.
            switch (mType) {
                case 1:
                    cropImageView.setAspectRatio(1, 1);
                    break;
                case 2:
                    cropImageView.setAspectRatio(72, 70);
                    break;
                case 3:
                    cropImageView.setAspectRatio(12, 5);
                    break;
                case 4:
                    cropImageView.setAspectRatio(120, 73);
                    break;
                case 5:
                    cropImageView.setAspectRatio(71, 63);
                    break;
                case 6:
                    cropImageView.setAspectRatio(9, 4);
                    break;
                case 7:
                    cropImageView.setAspectRatio(179, 122);
                    break;
                default:
                    break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    @OnClick({R.id.rotate, R.id.btn_submit, R.id.crop, R.id.btn_cancle})
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.rotate:// rotate 90
                // This rotates only the view's image; mBitmap stays unchanged until crop reads the
                // image back from the view.
                cropImageView.rotateImage(90);
                break;
            case R.id.btn_submit:// save the file
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timeStamp = sdf.format(new Date());
                String imageFileName = "kmi_" + timeStamp + ".jpg";
                File image = new File(PictureUtil.getAlbumDir(), imageFileName);
                // Saves mBitmap, so if crop was never pressed, the uncropped loaded image is
                // written.
                FileUtil.saveBitmap(image.getAbsolutePath(), mBitmap);
                Intent intent = new Intent();
                intent.putExtra("path", image.getAbsolutePath());
                intent.putExtra("position", mPosition);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.crop:
                // Replacing mBitmap with the crop and showing it lets the user crop again from
                // that result.
                mBitmap = cropImageView.getCroppedImage();
                cropImageView.setImageBitmap(mBitmap);
                break;
            case R.id.btn_cancle:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
