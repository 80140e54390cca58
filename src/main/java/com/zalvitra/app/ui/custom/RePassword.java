/*
 * A confirm dialog. create_2 inflates the repassword layout at 80% of the screen width and wires
 * ok and cancel to one listener. create_2 must run before setCancelOnClickListener, which needs
 * both buttons.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvitra.app.R;
import com.zalvitra.app.util.AppUtil;

public class RePassword extends Dialog {
	private Activity mContext;
	private View ok, cancel;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String content = null;
			switch (v.getId()) {
				// Only ok passes mContext, the fixed number string and the fixed body to
				// AppUtil.sendShortMessage; every click then reaches dismiss.
				case R.id.ok:
					content = "czmm";
					AppUtil.sendShortMessage(mContext, "105264", content == null ? "" : content);
					break;
			}
			dismiss();
		}
	};

	public RePassword(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public RePassword(Activity context) {
		this(context, R.style.my_dialog);
		mContext = context;
	}

	public RePassword create_2() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.repassword, null);
		setContentView(layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
		dialogWindow.setAttributes(lp);

		cancel = layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(mOnClickListener);
		ok = layout.findViewById(R.id.ok);
		ok.setOnClickListener(mOnClickListener);
		return this;
	}

	/**
	 * This replaces the default on both buttons, so afterwards neither button sends or dismisses
	 * unless the new listener does so.
	 */
	public void setCancelOnClickListener(View.OnClickListener pOnClickListener) {
		cancel.setOnClickListener(pOnClickListener);
		ok.setOnClickListener(pOnClickListener);
	}

}
