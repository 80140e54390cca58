/*
 * Popup that lists sort options as Buttons and passes the chosen one to an ISortWindowSelect
 * callback. Clicking a button sends its tag, parsed as an int sort type, together with its text,
 * then dismisses the window.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.util.AppUtil;

/**
 * 描述：排序弹出框
 */

public class ShopSortPopupWindow extends PopupWindow implements View.OnClickListener{


    public interface ISortWindowSelect{
        /**
         * pType is the clicked button's tag parsed as an int; pText is that button's visible text.
         */
        public void select(int pType,String pText);
    }

    private Activity context;

    /**
     * 返回选中排序
     */
    private ISortWindowSelect mISortWindowSelect;


    public ShopSortPopupWindow(Activity context,ISortWindowSelect pISortWindowSelect) {
        super(context);
        this.context = context;
        this.mISortWindowSelect = pISortWindowSelect;
        ViewGroup vView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.shop_sort_window, null);
        // Only direct Button children of the root get the click listener; buttons nested deeper
        // are not wired.
        for (int i=0;i<vView.getChildCount();i++){
            View vChild = vView.getChildAt(i);
            if (vChild instanceof Button){
                vChild.setOnClickListener(this);
            }
        }
        setContentView(vView);
        setWidth(vView.getBackground().getIntrinsicWidth());
        // A fixed height of 150 dp, converted to pixels for this screen.
        setHeight( AppUtil.dip2px(context,150f));
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);


    }

    @Override
    public void onClick(View v) {
        // Each button needs a tag whose text parses as an int. A missing tag or a non-numeric tag
        // throws before the callback runs.
        mISortWindowSelect.select(Integer.parseInt(v.getTag().toString()),((TextView)v).getText().toString());
        this.dismiss();
    }
}
