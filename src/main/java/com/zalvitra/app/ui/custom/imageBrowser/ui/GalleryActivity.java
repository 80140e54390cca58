/*
 * Shows the bitmaps held in Bimp.tempSelectBitmap as swipeable full-screen pages and lets the user
 * delete the one on screen. onCreate reads the entrance mode and start page, setupView wraps each
 * bitmap in a PhotoView, and MyPageAdapter serves those views to the pager. The page listener
 * keeps location equal to the visible page, and the delete handler removes that index from both
 * Bimp.tempSelectBitmap and views, so the two lists must stay in the same order. Entrance 3 clears
 * the shared selection when the activity is destroyed.
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.PhotoView;
import com.zalvitra.app.ui.custom.imageBrowser.ViewPagerFixed;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 图片编辑主类
 */
@ContentView(R.layout.plugin_camera_gallery)
public class GalleryActivity extends BaseActivity {
    @ViewInject(R.id.gallery)
    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    @ViewInject(R.id.submit)
    private Button mDel;
    @ViewInject(R.id.top_bar_title)
    private TextView mTitle;
    /**
     * One PhotoView per entry of Bimp.tempSelectBitmap, in the same order; stays null until the
     * first bitmap is wrapped.
     */
    private ArrayList<View> views = null;
    /**
     * Index of the page on screen, set by pageChangeListener and read by the delete handler.
     */
    private int location = 0;
    private int mEntrance = 1;
    private int position = 0;

    /**
     * Entrance 1 starts for a result with request code 17 and passes the start page; any other
     * entrance starts without a result and without the position, so onCreate falls back to page 0.
     */
    public static void makeIntent(Activity activity, int entrance, int position) {
        if (entrance == 1) {
            activity.startActivityForResult(new Intent(activity, GalleryActivity.class).putExtra("entrance", entrance)
                    .putExtra("position", position), 17);
        } else {
            activity.startActivity(new Intent(activity, GalleryActivity.class).putExtra("entrance", entrance));
        }

    }

    /**
     * Same as the overload above, but no position is sent, so the gallery always opens on page 0.
     */
    public static void makeIntent(Activity activity, int entrance) {
        if (entrance == 1) {
            activity.startActivityForResult(new Intent(activity, GalleryActivity.class).putExtra("entrance", entrance), 17);
        } else {
            activity.startActivity(new Intent(activity, GalleryActivity.class).putExtra("entrance", entrance));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only entrance 3 empties the shared selection on close; other entrances leave it for the
        // screen that opened the gallery.
        if (mEntrance == 3)
            Bimp.tempSelectBitmap.clear();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("图片浏览");
        mDel.setText("删除");
        mEntrance = getIntent().getIntExtra("entrance", 1);
        position = getIntent().getIntExtra("position", 0);
        if (mEntrance == 1) {
            // Set up front so the caller of entrance 1 receives RESULT_OK however the user leaves.
            setResult(RESULT_OK);
        } else if (mEntrance == 3) {
            mDel.setVisibility(View.INVISIBLE);
        }
        // Hides the delete button for every entrance, overriding the INVISIBLE set just above.
        mDel.setVisibility(View.GONE);
        setupView();
    }

    private void setupView() {
        pager.setOnPageChangeListener(pageChangeListener);
        // Page i shows tempSelectBitmap entry i; with an empty selection views stays null and the
        // adapter reports zero pages.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            initviews(Bimp.tempSelectBitmap.get(i).getBitmap());
        }
        adapter = new MyPageAdapter(views);
        pager.setAdapter(adapter);
        pager.setPageMargin(10);
        pager.setCurrentItem(position);
    }

    /**
     * Creates the list on first use, then adds a PhotoView that fills the page; background color 0
     * is fully transparent.
     */
    private void initviews(Bitmap bm) {
        if (views == null) {
            views = new ArrayList<View>();
        }

        PhotoView img = new PhotoView(this);
        img.setBackgroundColor(0);
        img.setImageBitmap(bm);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        views.add(img);
    }

    /**
     * Caches the page count when built and in setviews, so any change to the list must go through
     * setviews before notifyDataSetChanged. Returning POSITION_NONE makes the pager discard and
     * rebuild every page on refresh, which deletion needs because indices shift.
     */
    class MyPageAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private int size;

        public MyPageAdapter(ArrayList<View> views) {
            this.views = views;
            size = views == null ? 0 : views.size();
        }

        public void setviews(ArrayList<View> views) {
            this.views = views;
            size = views == null ? 0 : views.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPagerFixed) container).removeView(views.get(position % size));
        }

        /**
         * Positions stay below size, so position % size leaves them unchanged. Any exception from
         * addView, such as Android's error for a view that still has a parent, is printed and the
         * same view is returned anyway.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPagerFixed) container).addView(views.get(position % size), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return views.get(position % size);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, so identity comparison is enough.
            return arg0 == arg1;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            location = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @OnClick({R.id.top_bar_back, R.id.submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                // Going back discards the whole shared selection, not only this gallery's view of
                // it.
                Bimp.tempSelectBitmap.clear();
                doFinish();
                break;
            case R.id.submit:
                // Deleting the last image clears the selection, resets Bimp.max to 0, broadcasts
                // "data.broadcast.action" and closes.
                if (views.size() == 1) {
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    Intent intent = new Intent("data.broadcast.action");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // Example: with 3 images and page 1 on screen, index 1 leaves both lists, the
                    // count becomes 2, and the former page 2 becomes page 1.
                    Bimp.tempSelectBitmap.remove(location);
                    Bimp.max--;
                    // Detaches every page first so the views can be added again when the adapter
                    // rebuilds them.
                    pager.removeAllViews();
                    views.remove(location);
                    adapter.setviews(views);
                    adapter.notifyDataSetChanged();
                }
            default:
                break;
        }
    }

}
