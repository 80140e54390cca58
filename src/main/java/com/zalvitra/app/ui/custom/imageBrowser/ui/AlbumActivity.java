/*
 * Grid screen showing every image from all album buckets, where the user toggles images into the
 * shared static selection Bimp.tempSelectBitmap, up to PublicWay.num. setupView flattens the
 * buckets from AlbumHelper into dataList and hands that list, with the selection, to
 * AlbumGridViewAdapter. The item listener then adds or removes entries and refreshes the label and
 * button state. The folder button opens ImageFileActivity, and any result from that screen closes
 * this one too, so a non-empty selection made there reaches this screen's caller as RESULT_OK.
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.imageBrowser.AlbumGridViewAdapter;
import com.zalvitra.app.ui.custom.imageBrowser.AlbumHelper;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.ImageBucket;
import com.zalvitra.app.ui.custom.imageBrowser.ImageItem;
import com.zalvitra.app.ui.custom.imageBrowser.PublicWay;
import com.lidroid.xutils.ViewUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.plugin_camera_album)
public class AlbumActivity extends Activity {
    @ViewInject(R.id.top_back)
    private Button mTopBack;
    @ViewInject(R.id.top_cancle)
    private Button mTopCancle;
    @ViewInject(R.id.imageGrida)
    private GridView imageGrida;
    @ViewInject(R.id.btnOk)
    private TextView mBottomOk;
    @ViewInject(R.id.btnPreview)
    private TextView mBottomPreview;
    private AlbumGridViewAdapter gridImageAdapter;
    private AlbumHelper helper;
    /**
     * Static, so it outlives the activity; onDestroy clears it and sets it to null.
     */
    public static List<ImageBucket> contentList;
    private ArrayList<ImageItem> dataList;

    public static void makeIntent (Activity context, int request) {
        Intent intent = new Intent(context, AlbumActivity.class);
        context.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView reads the annotated view fields, so injection must run first.
        ViewUtils.inject(this);
        setupView();
    }

    private void setupView () {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        contentList = null;
        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<ImageItem>();
        // Buckets are joined in the helper's list order, so grid positions index dataList
        // directly.
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        gridImageAdapter = new AlbumGridViewAdapter(AlbumActivity.this, dataList, Bimp.tempSelectBitmap);
        imageGrida.setAdapter(gridImageAdapter);
        imageGrida.setEmptyView(findViewById(R.id.myText));
        initOnGridaItemClickListener();
        mBottomOk.setText(updateText());
    }

    @OnClick({R.id.top_back, R.id.top_cancle, R.id.btnOk, R.id.btnPreview})
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.top_back:
                ImageFileActivity.makeIntent(this, 17);
                break;
            case R.id.top_cancle:
                // Cancel discards the shared selection and finishes without setting a result,
                // which leaves RESULT_CANCELED.
                Bimp.tempSelectBitmap.clear();
                finish();
                break;
            case R.id.btnOk:
                // Finishing with an empty selection leaves the default canceled result.
                if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }

    private void initOnGridaItemClickListener () {
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {
                // At the limit, no item is ever added: the toggle is forced off, and if the tapped
                // item was already selected it is removed instead. With 9 of 9 chosen, tapping a
                // chosen image drops the label to 完成(8/9); tapping an unchosen one only shows the
                // toast.
                if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
                    toggleButton.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!removeOneData(dataList.get(position))) {
                        Toast.makeText(AlbumActivity.this, "超出可选图片张数", 200).show();
                    }
                }
                else {
                    if (isChecked) {
                        chooseBt.setVisibility(View.VISIBLE);
                        Bimp.tempSelectBitmap.add(dataList.get(position));
                        mBottomOk.setText(updateText());
                    }
                    else {
                        Bimp.tempSelectBitmap.remove(dataList.get(position));
                        chooseBt.setVisibility(View.GONE);
                        mBottomOk.setText(updateText());
                    }
                    // Runs only on the below-limit branch, so the button styling follows each add
                    // or remove made there.
                    updateOkButton();
                }
            }
        });
    }

    /**
     * Returns true only when the item was in the selection and was removed; the label is refreshed
     * before returning.
     */
    private boolean removeOneData (ImageItem imageItem) {
        boolean flag = false;
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            Bimp.tempSelectBitmap.remove(imageItem);
            mBottomOk.setText(updateText());
            flag = true;
        }
        return flag;
    }

    private String updateText () {
        // Builds the label as count over limit, for example 完成(3/9) with three images selected and
        // the default limit.
        return "完成(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")";
    }

    /**
     * An empty selection makes both bottom buttons unpressed and not clickable, with one text
     * colour; any selection enables them with another colour.
     */
    public void updateOkButton () {
        if (Bimp.tempSelectBitmap.size() > 0) {
            mBottomOk.setText(updateText());
            mBottomPreview.setPressed(true);
            mBottomOk.setPressed(true);
            mBottomPreview.setClickable(true);
            mBottomOk.setClickable(true);
            mBottomOk.setTextColor(Color.parseColor("#afd96b"));
            mBottomPreview.setTextColor(Color.parseColor("#afd96b"));
        }
        else {
            mBottomOk.setText(updateText());
            mBottomPreview.setPressed(false);
            mBottomPreview.setClickable(false);
            mBottomOk.setPressed(false);
            mBottomOk.setClickable(false);
            mBottomOk.setTextColor(Color.parseColor("#E1E0DE"));
            mBottomPreview.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    @Override
    protected void onRestart () {
        // The shared selection can change while another screen is in front, so the buttons are
        // restyled on return.
        updateOkButton();
        super.onRestart();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        if (contentList != null) {
            contentList.clear();
        }
        contentList = null;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child finishes this screen as well, passing RESULT_OK up only when
        // something is selected.
        if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
            setResult(RESULT_OK);
        }
        finish();
    }

}
