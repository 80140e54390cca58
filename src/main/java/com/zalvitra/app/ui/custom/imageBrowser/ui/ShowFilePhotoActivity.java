/*
 * Shows the images of one folder in a grid and lets the user toggle them into the shared
 * Bimp.tempSelectBitmap, up to PublicWay.num images. The grid reads the static dataList, which
 * must be filled before launch, and the folderName extra supplies the title. Each toggle updates
 * the shared list, then updateOkButton refreshes the counter and enables or disables the bottom
 * buttons. Confirming returns RESULT_OK and keeps the selection; cancelling clears it and returns
 * 1.
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.imageBrowser.AlbumGridViewAdapter;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.ImageItem;
import com.zalvitra.app.ui.custom.imageBrowser.PublicWay;
import com.lidroid.xutils.ViewUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 所有图片
 */
@ContentView(R.layout.plugin_camera_show_all_photo)
public class ShowFilePhotoActivity extends Activity {

    @ViewInject(R.id.imageGrida)
    private GridView imageGrida;
    @ViewInject(R.id.top_title)
    private TextView mTopTitle;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Static and shared with whoever launches this screen; grid positions index straight into it.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    private AlbumGridViewAdapter gridImageAdapter;
    @ViewInject(R.id.btnOk)
    private TextView mBottomOk;
    @ViewInject(R.id.btnPreview)
    private TextView mBottomPreview;
    private int mRequestCode = -1;

    /**
     * Uses startActivity, so no result reaches the caller.
     */
    public static void makeIntent(Context context) {

        context.startActivity(new Intent(context, ShowFilePhotoActivity.class));

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setupView();
        initListener();
    }

    private void setupView() {
        String str = getIntent().getStringExtra("folderName");
        // Names longer than 8 characters keep their first 9 and gain "...": a 12-character name
        // shows 9 plus "...", a 9-character name shows in full plus "...", and 8 or fewer are
        // unchanged.
        if (str.length() > 8)
            str = str.substring(0, 9) + "...";
        mTopTitle.setText(str);
        progressBar.setVisibility(View.GONE);
        // The adapter gets both the folder's images and the shared selection list.
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);
        imageGrida.setAdapter(gridImageAdapter);

    }

    @OnClick({R.id.top_back, R.id.top_cancle})
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes without a result and keeps the selection; cancel clears it and returns
            // result code 1.
            case R.id.top_back:
                this.finish();
                break;
            case R.id.top_cancle:
                Bimp.tempSelectBitmap.clear();
                setResult(1);
                finish();
                break;
            default:
                break;
        }
    }

    private void initListener() {
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

            public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {
                // Only checking is limited, so unchecking always works. With a limit of 9 and 9
                // already chosen, tapping a tenth reverts the toggle, hides its marker and leaves
                // the selection unchanged.
                if (Bimp.tempSelectBitmap.size() >= PublicWay.num && isChecked) {
                    chooseBt.setVisibility(View.GONE);
                    toggleButton.setChecked(false);
                    Toast.makeText(ShowFilePhotoActivity.this, "超出可选图片张数", 200).show();
                    return;
                }
                if (isChecked) {
                    chooseBt.setVisibility(View.VISIBLE);
                    // Adds the dataList object itself, so the remove below matches the same item.
                    Bimp.tempSelectBitmap.add(dataList.get(position));
                    // The label written here hard-codes 9 as the limit, but updateOkButton rewrites it
                    // with PublicWay.num right after.
                    mBottomOk.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/9)");
                } else {
                    chooseBt.setVisibility(View.GONE);
                    Bimp.tempSelectBitmap.remove(dataList.get(position));
                    mBottomOk.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/9)");
                }
                // Rewrites the counter with the real limit and updates the buttons' enabled state.
                updateOkButton();
            }
        });
        mBottomOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The chosen items stay in Bimp.tempSelectBitmap for the caller to read.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The label reads "完成(n/limit)" in both branches, e.g. "完成(3/9)" for 3 of 9. At least one
     * selection makes both buttons pressed, clickable and the first color; none makes them
     * unclickable and the second color.
     */
    public void updateOkButton() {

        if (Bimp.tempSelectBitmap.size() > 0) {
            mBottomOk.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
            mBottomPreview.setPressed(true);
            mBottomOk.setPressed(true);
            mBottomPreview.setClickable(true);
            mBottomOk.setClickable(true);
            mBottomOk.setTextColor(Color.parseColor("#afd96b"));
            mBottomPreview.setTextColor(Color.parseColor("#afd96b"));
        } else {
            mBottomOk.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
            mBottomPreview.setPressed(false);
            mBottomPreview.setClickable(false);
            mBottomOk.setPressed(false);
            mBottomOk.setClickable(false);
            mBottomOk.setTextColor(Color.parseColor("#E1E0DE"));
            mBottomPreview.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

}
