/*
 * Shows the image folders in a grid backed by FolderAdapter. When a screen it opened returns for
 * request code 17, it passes result 17 back to its own caller and closes.
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.imageBrowser.FolderAdapter;
import com.lidroid.xutils.ViewUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 取得文件夹图片
 */
@ContentView(R.layout.plugin_camera_image_file)
public class ImageFileActivity extends Activity {

    @ViewInject(R.id.imageGrida)
    private GridView imageGrida;
    private FolderAdapter folderAdapter;

    public static void makeIntent(Activity activity, int requestCode) {

        activity.startActivityForResult(new Intent(activity, ImageFileActivity.class), requestCode);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView reads imageGrida, which relies on the annotation injection done here, so this
        // must come first.
        ViewUtils.inject(this);
        setupView();
    }

    private void setupView() {
        folderAdapter = new FolderAdapter(this);
        imageGrida.setAdapter(folderAdapter);
    }

    @OnClick({R.id.top_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; resultCode and data are ignored. Forwarding 17 and
        // finishing carries that result one screen further back.
        if (requestCode == 17) {
            setResult(17);
            finish();
        }
    }

}
