/*
 * A small popup in which each direct Button child reports its tag, parsed as an int, and its text
 * to an IShowTypeWindowSelect, after which the window closes.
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
 * 商品显示方式选择Popup
 *
 */
public class CommodityShowTypePopupWindow extends PopupWindow implements View.OnClickListener {

	private IShowTypeWindowSelect mIShowTypeWindowSelect;
	private Activity context;

	public CommodityShowTypePopupWindow(Activity context, IShowTypeWindowSelect pIShowTypeWindowSelect) {
		super(context);
		this.context = context;
		mIShowTypeWindowSelect = pIShowTypeWindowSelect;

		ViewGroup vView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.commodity_show_type_window, null);

		int childCount = vView.getChildCount();
		// Only direct children of the root are checked, so buttons nested deeper get no listener.
		for(int i = 0;i < childCount;i++) {
			View vChild = vView.getChildAt(i);
			if(vChild instanceof Button) {
				vChild.setOnClickListener(this);
			}
		}

		setContentView(vView);
		// The width comes from the root background's intrinsic width; the height is fixed at 100
		// dp.
		setWidth(vView.getBackground().getIntrinsicWidth());
		setHeight(AppUtil.dip2px(context, 100));

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
	}

	public interface IShowTypeWindowSelect {

		void selectType(int typeId, String typeName);

	}

	@Override
	public void onClick(View view) {
		// Each button's tag must hold an integer string, otherwise parseInt throws
		// NumberFormatException.
		mIShowTypeWindowSelect.selectType(Integer.parseInt(view.getTag().toString()), ((TextView)view).getText().toString());
		this.dismiss();
	}
}
