/*
 * Lets the user pick a single bank card photo by camera or gallery through SelectImgDialog_1,
 * preview it, delete it and submit it. bank_photo is the empty placeholder and bank_photo_1 the
 * preview, and isSelect blocks the picker while a photo is shown. Starting with an "imgurl" extra
 * shows that existing image. Submit finishes at once when a server path is already known;
 * otherwise it uploads the picked file, storing the path from task 1017 and returning it with
 * RESULT_OK on task 1018.
 */
package com.zalvitra.app.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.bank_photo)
public class BankPhotoActivity extends BaseActivity {
    @ViewInject(R.id.submit)
    public Button submit;
    @ViewInject(R.id.bank_photo)
    public ImageView bank_photo;
    @ViewInject(R.id.bank_photo_1)
    public ImageView bank_photo_1;
    @ViewInject(R.id.choose_photo)
    public Button choose_photo;
    @ViewInject(R.id.bank_delete)
    public Button bank_delete;

    /**
     * Holds at most one picked file, because setImg clears the list before adding.
     */
    private List<ImgFile> mImgs = new ArrayList<ImgFile>();
    /**
     * Server path of the photo. It comes from the start extra or from task 1017, and delete clears
     * it.
     */
    private String imgUrl = "";
    /**
     * True while no photo is shown. The picker dialog opens only then.
     */
    private boolean isSelect = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgUrl = getIntent().getStringExtra("imgurl");
        if (!StringUtil.isEmpty(imgUrl)) {
            bank_photo_1.setVisibility(View.VISIBLE);
            bank_photo.setVisibility(View.GONE);
            imageLoader.displayImage(imgUrl, bank_photo_1, options);
            choose_photo.setBackground(getResources().getDrawable(R.drawable.dianjixuanzetupian02));
            bank_delete.setVisibility(View.VISIBLE);
            isSelect = false;
        }
    }


    @OnClick({R.id.bank_delete, R.id.submit, R.id.choose_photo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // With a known path the screen finishes without setting a result, so the caller
                // gets no data and keeps what it had.
                if (!StringUtil.isEmpty(imgUrl)) {
                    doFinish();
                } else if (mImgs.size() == 0) {
                    toast("请选择银行卡照片");
                } else {
                    uploadImage(mImgs);
                }
                break;
            case R.id.bank_delete:
                bank_photo_1.setVisibility(View.GONE);
                bank_photo.setVisibility(View.VISIBLE);
                choose_photo.setBackground(getResources().getDrawable(R.drawable.dianjixuanzetupian01));
                bank_delete.setVisibility(View.GONE);
                // Clears both the local file and the server path, so the next submit requires a
                // new pick.
                mImgs.clear();
                imgUrl = "";
                isSelect = true;
                break;
            case R.id.choose_photo:
                if (isSelect) {
                    // Camera results come back as request code 0 using the dialog's static
                    // mCurrentPhotoPath, and gallery results as code 1 with an imgList extra.
                    new SelectImgDialog_1(activity).create(1).show();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1017:
                // Stores the uploaded file's path so that task 1018 can hand it back to the
                // caller.
                imgUrl = message.getJsonObject().optString("filepath");
                break;
            case 1018:
                Intent intent = new Intent();
                intent.putExtra("imgurl", imgUrl);
                setResult(Activity.RESULT_OK, intent);
                doFinish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored and the current photo stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The captured file is passed to galleryAddPic before being previewed.
                    PictureUtil.galleryAddPic(BankPhotoActivity.this, SelectImgDialog_1.mCurrentPhotoPath);
                    ImgFile imgFile = new ImgFile();
                    imgFile.path = SelectImgDialog_1.mCurrentPhotoPath;
                    setImg(imgFile);
                    break;
                case 1:
                    ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) intent.getSerializableExtra("imgList");
                    // Only the first picked image is used, and an empty or missing list leaves the
                    // selection unchanged.
                    if (imgList != null && imgList.size() > 0) {
                        ImgFile vImgFile = new ImgFile();
                        vImgFile.path = imgList.get(0).path;
                        setImg(vImgFile);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Replaces the single selected file and switches to the preview state. mImgs is updated before
     * the try block, so a file that fails to decode is still kept for upload.
     */
    private void setImg(ImgFile vImgFile) {
        mImgs.clear();
        mImgs.add(vImgFile);
        try {
            bank_photo_1.setVisibility(View.VISIBLE);
            bank_photo.setVisibility(View.GONE);
            bank_photo_1.setImageBitmap(Bimp.revisionImageSize(vImgFile.path));
            choose_photo.setBackground(getResources().getDrawable(R.drawable.dianjixuanzetupian02));
            bank_delete.setVisibility(View.VISIBLE);
            isSelect = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
