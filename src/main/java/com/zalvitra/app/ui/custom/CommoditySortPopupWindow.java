/*
 * A sort popup in which each direct Button child reports its tag, parsed as an int, and its text
 * to a ShopSortPopupWindow.ISortWindowSelect, then closes the window.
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
 * 商品排序Popup
 *
 */
public class CommoditySortPopupWindow extends PopupWindow implements View.OnClickListener {

	private ShopSortPopupWindow.ISortWindowSelect mISortWindowSelect;
	private Activity context;

	public CommoditySortPopupWindow(Activity context, ShopSortPopupWindow.ISortWindowSelect pISortWindowSelect) {
		super(context);
		this.context = context;
		mISortWindowSelect = pISortWindowSelect;

		ViewGroup vView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.commodity_sort_window, null);

		int childCount = vView.getChildCount();
		// Only the root's direct Button children are wired; buttons nested deeper are not.
		for(int i = 0;i < childCount;i++) {
			View vChild = vView.getChildAt(i);
			if(vChild instanceof Button) {
				vChild.setOnClickListener(this);
			}
		}

		setContentView(vView);
		setWidth(vView.getBackground().getIntrinsicWidth());
		// The height is fixed at 200 dp; the width follows the root background's intrinsic width.
		setHeight(AppUtil.dip2px(context, 200));

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View view) {
		// The tag must be an integer string, or parseInt throws before the callback runs.
		mISortWindowSelect.select(Integer.parseInt(view.getTag().toString()), ((TextView)view).getText().toString());
		this.dismiss();
	}
}
