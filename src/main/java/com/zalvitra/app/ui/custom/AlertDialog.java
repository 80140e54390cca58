/*
 * Builds a message dialog with a cancel button, a primary ok button and an ok2 button inside a
 * container that showOk2 makes visible. create_2 inflates the layout, sizes the window and binds
 * the views, so it has to run before any setter, because each setter dereferences a field that
 * stays null until then. Cancel dismisses the dialog until setCancelOnClickListener replaces its
 * listener, while ok and ok2 do nothing until a listener is set.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;

public class AlertDialog extends Dialog {

	private Activity mContext;
	private Button cancel, ok, ok2;
	private LinearLayout other;
	private TextView msg;

	public AlertDialog(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public AlertDialog(Activity context) {
		// Delegates to the themed constructor with R.style.my_dialog, so dialogs built this way
		// get that style.
		this(context, R.style.my_dialog);
		this.mContext = context;
	}

	public AlertDialog create_2() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog, null);
		this.setContentView(layout);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// The window width is 70% of the screen width, truncated: a 1080 px wide screen gives 756
		// px.
		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);

		other = (LinearLayout) layout.findViewById(R.id.other);

		msg = (TextView) layout.findViewById(R.id.msg);
		cancel = (Button) layout.findViewById(R.id.cancel);
		ok = (Button) layout.findViewById(R.id.ok);
		ok2 = (Button) layout.findViewById(R.id.ok2);
		cancel.setOnClickListener(mOnClickListener);

		return this;
	}

	public void setMsg(CharSequence pMsg) {
		msg.setText(pMsg);
	}

	public void setMsgSize(int size) {
		msg.setTextSize(size);
		// The buttons get one unit more than the message, so a size of 14 gives 15 for ok and
		// cancel; ok2 keeps its own size.
		ok.setTextSize(size + 1);
		cancel.setTextSize(size + 1);
	}

	public void showOk2(boolean slient) {
		other.setVisibility(View.VISIBLE);
	}

	public void setOkText(CharSequence text) {
		ok.setText(text);
	}

	public void setOk2Text(CharSequence text) {
		ok2.setText(text);
	}

	public void setCancelOnClickListener(View.OnClickListener pOnClickListener) {
		cancel.setOnClickListener(pOnClickListener);
	}

	public void setOkOnClickListener(View.OnClickListener pOnClickListener) {
		ok.setOnClickListener(pOnClickListener);
	}

	public void setOk2ClickListener(View.OnClickListener pOnClickListener) {
		ok2.setOnClickListener(pOnClickListener);
	}

	/**
	 * The switch has only a default branch, so this dismisses whichever view it is attached to;
	 * create_2 attaches it to cancel.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					AlertDialog.this.dismiss();
					break;
			}

		}
	};

}
