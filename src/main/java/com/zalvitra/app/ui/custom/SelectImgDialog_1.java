/*
 * Offers a choice between taking a camera photo and picking from an album, limited by how many
 * images are already chosen. A caller builds one instance with the Activity, optionally passes the
 * current list through setHasImgList, then calls create or create_2. That call returns a second,
 * styled dialog that holds the buttons, while the outer instance only carries state. Each button
 * listener first checks the list size against the limit. It then starts the camera with an output
 * file whose path is kept in the static mCurrentPhotoPath, opens the album screen, or calls the
 * cancel listener, and always dismisses the inner dialog.
 */
package com.zalvitra.app.ui.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalvitra.app.R;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.imageBrowser.ui.AlbumActivity_1;
import com.zalvitra.app.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 拍照、相册选择
 * 
 */
public class SelectImgDialog_1 extends Dialog {
    /**
     * Request code passed to startActivityForResult by the camera path. The album call passes the
     * literal 1, which equals SELECT_PHOTO_BY_ALBUM.
     */
    public final static int SELECT_PHOTO_BY_TAKE = 0;
    public final static int SELECT_PHOTO_BY_ALBUM = 1;

    /**
     * The dialog actually shown, built in create. The listeners dismiss this one, not the outer
     * instance.
     */
    SelectImgDialog_1 mDialog;
    private Activity mContext;

    // 保存列表
    private List<ImgFile> mImgList = null;
    /**
     * Static, so it stays readable through the class after the dialog is gone. Each camera launch
     * overwrites it with the newest file path.
     */
    public static String mCurrentPhotoPath;
    private DialogInterface.OnClickListener mOnClickListener;

    public SelectImgDialog_1(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The only constructor that stores a cancel listener. Cancel clicks reach it because the
     * button listeners belong to this outer instance.
     */
    public SelectImgDialog_1(Activity context,
            DialogInterface.OnClickListener listener) {
        super(context);
        mContext = context;
        mOnClickListener = listener;
    }

    public SelectImgDialog_1(Activity context) {
        super(context);
        mContext = context;
    }

    /***
     * 设置最多可以选择的图片
     */
    public SelectImgDialog_1 create_2() {
        // Same as create with a limit of 9 images.
        return create(9);
    }
    public SelectImgDialog_1 create(int count) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built with the theme constructor, so this inner dialog carries no list or listener of
        // its own. The MyOnClickListener objects below are inner-class instances of the outer
        // dialog and read its fields.
        mDialog = new SelectImgDialog_1(mContext, R.style.my_dialog);
        View layout = inflater.inflate(R.layout.select_img_dialog, null);
        mDialog.setContentView(layout);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕分辨率对象
        // 70% of the screen width; for example, a 1080 px wide screen gives a 756 px dialog.
        lp.width = (int) (d.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);

        layout.findViewById(R.id.select_1).setOnClickListener(
                new MyOnClickListener(count));
        layout.findViewById(R.id.select_2).setOnClickListener(
                new MyOnClickListener(count));
        layout.findViewById(R.id.cancel).setOnClickListener(
                new MyOnClickListener(count));
        return mDialog;
    }

    /***
     * 已经有的图片列表
     * 
     * @param list
     */
    public void setHasImgList(List<ImgFile> list) {
        // The caller's list is kept as given and each item's bitmap is cleared on it. A null list
        // becomes an empty list, so the limit check then counts zero images.
        if (list != null) {
            // 清除
            for (int i = 0; i < list.size(); i++) {
                list.get(i).bitmap = null;
            }
            this.mImgList = list;
        } else {
            mImgList = new ArrayList<ImgFile>();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Names are unique only to the second, so two captures within the same second map to the
        // same file.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = df.format(new Date());
        String name = "kmi_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), name);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private class MyOnClickListener implements View.OnClickListener {
        // 最多可以点的图片数量
        int mCount = 0;

        public MyOnClickListener(int count) {
            mCount = count;
        }

        @Override
        public void onClick(View v) {
            // Blocks when the current count equals the limit. If setHasImgList was never called,
            // the list is null and no limit check applies.
            if (mImgList != null && mImgList.size() == mCount) {
                Toast.makeText(mContext, "最多只能选" + mCount + "张图片",
                        Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
                return;
            }

            switch (v.getId()) {
                case R.id.select_1:
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // EXTRA_OUTPUT makes the camera write the full image to this file. If
                        // creating the file throws, the trace is printed, the camera is not
                        // started, and the dialog is still dismissed below.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(createImageFile()));
                        mContext.startActivityForResult(takePictureIntent,
                                SELECT_PHOTO_BY_TAKE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.select_2:
                    // Passes the limit and the already-chosen list on to the album screen.
                    AlbumActivity_1.makeIntent(mContext, mCount, mImgList, 1);
                    break;
                case R.id.cancel:
                    if (mOnClickListener != null) {
                        // The cancel listener receives the inner dialog and the index 0.
                        mOnClickListener.onClick(mDialog, 0);
                    }
                    break;
            }
            mDialog.dismiss();

        }
    };
}
