/*
 * A confirm/cancel dialog on the my_dialog style. The constructor inflates dialog_location, sets
 * the window to 70% of the screen width, and sends both button clicks to onClick. Callers set the
 * title and message text and may register confirm and cancel listeners. onClick passes the click
 * to the listener that matches the button and then dismisses the dialog, so those listeners need
 * not close it themselves.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;

/**
 * @Description:自定义对话框
 * 
 */
public class LocationDialog extends Dialog implements View.OnClickListener {

	private View mContentView;
	private View.OnClickListener mOnConfirmListener;
	private View.OnClickListener mOnCancleListener;
	private TextView mTxtTitle;
	private TextView mTxtMessage;
	private Button mBtnConfirm;
	private Button mBtnCancle;

	public LocationDialog(Context context) {
		super(context, R.style.my_dialog);
		mContentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_location, null);
		setContentView(mContentView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// The width is cut to whole pixels, so a 1080-pixel-wide screen gives (int)(756.0) = 756;
		// only the width is changed here.
		lp.width = (int) (d.widthPixels * 0.70); // 宽度为屏幕的0.7
		dialogWindow.setAttributes(lp);
		mTxtTitle = (TextView) mContentView.findViewById(R.id.dialog_title);
		mTxtMessage = (TextView) mContentView.findViewById(R.id.dialog_message);
		mBtnConfirm = (Button) mContentView.findViewById(R.id.dialog_confirm);
		// Both buttons use this dialog as their listener, so the id switch in onClick decides
		// which caller callback runs.
		mBtnConfirm.setOnClickListener(this);
		mBtnCancle = (Button) mContentView.findViewById(R.id.dialog_cancle);
		mBtnCancle.setOnClickListener(this);
	}

	/**
	 * @Description:设置对话框标题
	 * @param title
	 *            标题名称 空指针时使用默认配置
	 */
	public void setTitle(String title) {
		if (title != null) {
			mTxtTitle.setText(title);
		}
	}

	/**
	 * @Description:设置对话框展示内容
	 * @param message
	 *            内容 空指针时使用默认配置
	 */
	public void setMessage(String message) {
		if (message != null) {
			mTxtMessage.setText(message);
		}
	}

	/**
	 * @Description:按钮监听
	 */
	public void setOnConfirmListener(View.OnClickListener listener) {
		mOnConfirmListener = listener;
	}

	public void setOnCancleListener(View.OnClickListener listener) {
		mOnCancleListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_confirm:
			if (mOnConfirmListener != null) {
				mOnConfirmListener.onClick(v);
			}
			break;
		case R.id.dialog_cancle:
			if (mOnCancleListener != null) {
				mOnCancleListener.onClick(v);
			}
			break;
		}
		// This runs after the switch, so the dialog closes on either button even when no listener
		// was set, and only after that listener has run.
		dismiss();
	}

}
