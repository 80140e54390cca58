/*
 * Multi-select gallery screen that returns a list of ImgFile picks. makeIntent passes a maximum
 * count and any earlier picks. onCreate copies those picks into the static tempSelectBitmap, then
 * setupView builds the grid from AlbumHelper_1's buckets and update styles the complete button.
 * Taps in the grid add or remove entries within the limit, and the complete button returns
 * tempSelectBitmap under "imgList".
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.imageBrowser.ImageBucket_1;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.plugin_camera_album_1)
public class AlbumActivity_1 extends BaseActivity {
    @ViewInject(R.id.complete)
    private Button btnComplete;
    private int CHOISE_MAX_COUNT = 9;
    @ViewInject(R.id.grid_images)
    private GridView mGridView;
    /**
     * Static; it is replaced in each onCreate and emptied in onDestroy.
     */
    public static ArrayList<ImgFile> tempSelectBitmap = null;// selected files
    private AlbumAdapter adapter;
    List<ImgFile> dataList;

    /**
     * imgs is cast to Serializable, so it must be a serializable list such as ArrayList; count
     * becomes the selection limit.
     */
    public static void makeIntent (Activity context, int count, List<ImgFile> imgs, int requestCode) {
        Intent intent = new Intent(context, AlbumActivity_1.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CHOISE_MAX_COUNT", count);
        bundle.putSerializable("IMAGES", (Serializable) imgs);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.top_bar_title)).setText("选择图片");
        tempSelectBitmap = new ArrayList<ImgFile>();
        // Without the extra, the limit stays at 9.
        CHOISE_MAX_COUNT = getIntent().getIntExtra("CHOISE_MAX_COUNT", 9);
        List<ImgFile> array = (List<ImgFile>) getIntent().getSerializableExtra("IMAGES");
        // Earlier picks start out selected and count against the limit.
        if (array != null) {
            tempSelectBitmap.addAll(array);
        }

        setupView();
        update();
    }

    /**
     * Loads all images from the gallery into the grid and handles selection.
     */
    private void setupView () {
        setTitle("我的相册");
        AlbumHelper_1 helper = AlbumHelper_1.getHelper();
        helper.init(this);
        List<ImageBucket_1> contentList = helper.getImagesBucketList();
        dataList = new ArrayList<ImgFile>();
        // Grid positions map straight onto dataList, which joins the buckets in the helper's
        // order.
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        adapter = new AlbumAdapter(this, dataList);
        mGridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                // At the limit, a tap never adds: the toggle is forced off, and an
                // already-selected item is removed; otherwise a toast is shown. With a limit of 3
                // and three picks, tapping a fourth image shows the toast, while tapping a picked
                // one drops the selection to two.
                if (tempSelectBitmap.size() >= CHOISE_MAX_COUNT) {
                    view.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!removeOneData(dataList.get(position))) {
                        Toast.makeText(activity, "超出可选图片张数", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (isChecked) {
                        tempSelectBitmap.add(dataList.get(position));
                        chooseBt.setVisibility(View.VISIBLE);
                    }
                    else {
                        tempSelectBitmap.remove(dataList.get(position));
                        chooseBt.setVisibility(View.GONE);
                    }
                    update();
                }
            }
        });
    }

    public void update () {
        // A non-empty selection switches the button to the btn_bg_11 background and white text;
        // the empty branch only resets the label, for example to 完成(0/9).
        if (tempSelectBitmap.size() > 0) {
            btnComplete.setText("完成(" + tempSelectBitmap.size() + "/" + CHOISE_MAX_COUNT + ")");
            btnComplete.setBackground(getResources().getDrawable(R.drawable.btn_bg_11));
            btnComplete.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            btnComplete.setText("完成(0/" + CHOISE_MAX_COUNT + ")");
        }
    }

    /**
     * Removes the item from the selection if it is selected.
     * @return true if the item was removed
     */
    private boolean removeOneData (ImgFile imageItem) {
        // Membership and removal rely on ImgFile equality.
        if (tempSelectBitmap.contains(imageItem)) {
            tempSelectBitmap.remove(imageItem);
            return true;
        }
        return false;
    }

    @OnClick(R.id.complete)
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.complete:
                // return the selected images to the caller
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The static list itself is placed in the bundle under "imgList".
                bundle.putSerializable("imgList", tempSelectBitmap);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (tempSelectBitmap != null) {
            tempSelectBitmap.clear();
        }
    }
}
