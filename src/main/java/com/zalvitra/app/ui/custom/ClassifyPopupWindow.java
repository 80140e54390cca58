/*
 * Shows a two-level category picker as a popup the height of the screen: a first list of
 * categories with icons and a second list of subcategories. The constructor adds an All entry at
 * the front of each category's subcategory list, connects two BaseListAdapters to the lists, and
 * installs a handler on the activity that sets icons once images load. Checking a first-level row
 * loads its subcategories into the second list. Checking a second-level row reports both
 * selections through IClassifyWindowSelect and closes the window. The selected ids live in
 * mFirstSelectId and mSecondSelectId and are compared with row ids, which also serve as view ids.
 */
package com.zalvitra.app.ui.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseHandler;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.util.AppCache;
import com.zalvitra.app.util.AppUtil;

import java.util.List;

public class ClassifyPopupWindow extends PopupWindow implements
        View.OnClickListener, BaseListAdapter.IBaseListAdapter<FirstClassify> {

    private ListView mFirstList;
    private ListView mSecondList;

    private IClassifyWindowSelect mIClassifyWindowSelect;
    List<FirstClassify> mClassifys;
    int mFirstSelectId;
    int mSecondSelectId;
    String mFirstSelectName;
    String mSecondSelectName;
    int mFirstListH;
    int mSecondListH;
    BaseListAdapter<FirstClassify> mFirstAdapter;
    SecondIBaseListAdapter mSecondIBaseListAdapter;
    BaseListAdapter<SecondClassify> mSecondAdapter;
    private BaseActivity context;
    /**
     * Base for the ids given to the added All entries; real subcategory ids must be at most this
     * value, because larger ids are reported as All.
     */
    private final int INIT_ID = 10000;

    public ClassifyPopupWindow(BaseActivity context,
                               List<FirstClassify> pClassifys, int pFirstSelectId,
                               int pSecondSelectId, IClassifyWindowSelect pIClassifyWindowSelect) {
        super(context);
        this.context = context;
        mIClassifyWindowSelect = pIClassifyWindowSelect;

        mClassifys = pClassifys;
        mFirstSelectId = pFirstSelectId;
        mSecondSelectId = pSecondSelectId;
        LayoutInflater inflater = LayoutInflater.from(context);
        View vContainer = inflater.inflate(R.layout.classify_window, null);

        // The All entries take ids 10001, 10002 and so on in list order, one per category that has
        // a subcategory list; the caller's lists are modified in place.
        int i = INIT_ID;
        // 添加全部
        for (FirstClassify firstClassify : mClassifys) {
            if (firstClassify.seconds != null) {

                SecondClassify vTmp = new SecondClassify();
                vTmp.id = ++i;
                vTmp.name = "全部";
                firstClassify.seconds.add(0, vTmp);
            }
        }

        // Replaces the activity's handler so that image-load messages from loadImage reach
        // MyHandler.
        context.setHandler(new MyHandler(context));
        mFirstList = (ListView) vContainer.findViewById(R.id.first_list);
        mSecondList = (ListView) vContainer.findViewById(R.id.second_list);
        mFirstAdapter = new BaseListAdapter<FirstClassify>(context, this,
                1000, R.layout.first_classify_item,
                R.layout.list_loading);
        mSecondIBaseListAdapter = new SecondIBaseListAdapter();
        mSecondAdapter = new BaseListAdapter<SecondClassify>(context,
                mSecondIBaseListAdapter, 1000,
                R.layout.second_classify_item, R.layout.list_loading);
        mFirstList.setAdapter(mFirstAdapter);
        mSecondList.setAdapter(mSecondAdapter);

        try {
            mFirstAdapter.setInitData(mClassifys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setContentView(vContainer);
        // The width comes from the intrinsic width of the layout's background drawable, so that
        // drawable sets the popup width.
        this.setWidth(vContainer.getBackground().getIntrinsicWidth());
        this.setHeight(AppUtil.getScreenHeight(context));
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    class MyHandler extends BaseHandler {

        public MyHandler(BaseActivity ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 图片加载完成
                case 5:
                    // The task value is the view id passed to loadImage, which is the category id,
                    // so the row is found by that id. Nothing happens if the row is no longer in
                    // the list or the image is not cached.
                    Bundle vB = msg.getData();
                    int id = vB.getInt("task");
                    String url = vB.getString("data");
                    RadioButton vFirstRb = (RadioButton) mFirstList
                            .findViewById(id);
                    Bitmap vBitmap = AppCache.getImage(url);
                    if (vBitmap != null && vFirstRb != null) {
                        vBitmap = AppUtil.setBitmapSize(vBitmap,
                                AppUtil.dip2px(context, 40),
                                AppUtil.dip2px(context, 40));
                        // The image is scaled to 40 dp square and stored on the category, so later
                        // getView calls skip reloading the icon.
                        Drawable vDrawable = new BitmapDrawable(vBitmap);
                        ((FirstClassify) vFirstRb.getTag()).iconDrawable = vDrawable;
                        vFirstRb.getCompoundDrawables();
                        vFirstRb.setCompoundDrawablesWithIntrinsicBounds(
                                vDrawable, null, null, null);

                    }
                    break;
            }
        }

    }

    @Override
    public List<FirstClassify> nextPage(int start, int size) {
        // No further pages are produced here; the first list is filled by setInitData in the
        // constructor.
        return null;
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup parent,
                        final FirstClassify value) {
        RadioButton vRadioButton = (RadioButton) recycledView;
        vRadioButton.setText(value.name);
        // The category id becomes the view id, which is how the checked-change listener and
        // MyHandler find this row again with findViewById.
        vRadioButton.setId(value.id);
        vRadioButton.setTag(value);

        vRadioButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {

                            // Only one first-level row stays checked: the previously selected row,
                            // if it is on screen, is unchecked before the new selection is
                            // recorded.
                            if (mFirstSelectId != value.id) {
                                RadioButton tempButton = (RadioButton) mFirstList
                                        .findViewById(mFirstSelectId);
                                if (tempButton != null) {
                                    tempButton.setChecked(false);

                                }
                            }
                            mFirstSelectId = value.id;
                            mFirstSelectName = value.name;
                            try {
                                // Loads this category's subcategories into the second list; a
                                // category without a list passes null to setInitData, and any
                                // exception is only printed.
                                mSecondAdapter.setInitData(value.seconds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // The icon is requested only when none has been stored on the category; the row id is
        // passed so the loaded image can be matched to this row.
        if (value.iconDrawable == null) {
            context.loadImage(value.iconUrl, vRadioButton.getId());
        }
        // The new listener is attached before this call, so checking the selected row runs it and
        // fills the second list with that category's subcategories when the first list is first
        // drawn.
        if (value.id == mFirstSelectId) {
            vRadioButton.setChecked(true);
        } else {
            vRadioButton.setChecked(false);
        }
        return vRadioButton;
    }

    class SecondIBaseListAdapter implements
            BaseListAdapter.IBaseListAdapter<SecondClassify> {

        @Override
        public List<SecondClassify> nextPage(int start, int size) {
            return null;
        }

        @Override
        public View getView(int i, View recycledView, ViewGroup parent,
                            final SecondClassify value) {
            RadioButton vRadioButton = (RadioButton) recycledView;
            vRadioButton.setText(value.name);
            vRadioButton.setId(value.id);
            // 需要处理、不然滚动时会显示异常
            vRadioButton.setOnCheckedChangeListener(null);
            if (value.id == mSecondSelectId) {
                vRadioButton.setChecked(true);
            } else {
                vRadioButton.setChecked(false);
            }

            vRadioButton
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {

                                RadioButton tempButton = (RadioButton) mSecondList
                                        .findViewById(mSecondSelectId);
                                if (tempButton != null) {
                                    tempButton.setChecked(false);
                                }

                                // For example, choosing the All entry with id 10001 under category
                                // 3 reports (3, its name, 0, null), while choosing subcategory 12
                                // reports 12 and its own name.
                                mSecondSelectId = value.id;
                                mSecondSelectName = value.name;
                                // ids above INIT_ID belong to the added "全部" entries
                                if (mSecondSelectId > INIT_ID) {
                                    mIClassifyWindowSelect.selectClassify(
                                            mFirstSelectId, mFirstSelectName, 0,
                                            null);
                                } else {
                                    mIClassifyWindowSelect.selectClassify(
                                            mFirstSelectId, mFirstSelectName,
                                            mSecondSelectId, mSecondSelectName);
                                }
                                // The window closes after every second-level selection, so one
                                // pick ends the interaction.
                                ClassifyPopupWindow.this.dismiss();
                            }
                        }
                    });
            return vRadioButton;
        }

    }

    public interface IClassifyWindowSelect {
        /**
         * sid is 0 and sName is null when the All entry was chosen.
         */
        void selectClassify(int fid, String fName, int sid, String sName);
    }
}
