/*
 * A dialog with a title, a message and two buttons; the back key and outside taps cannot close it.
 * Cancel calls the cancel listener with which = 1, and Submit calls the submit listener with which
 * = 2. Neither button dismisses the dialog, so that is left to the listeners.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;

/**
 * 警告（提醒）框 
 * 
 */
public class CustomPayDialog extends Dialog {

	/**
	 * 标题
	 */
	private TextView mtvTitle;

	/**
	 * 消息
	 */
	private TextView mtvMessage;

	/**
	 * 取消按钮
	 */
	private Button mbtnCancle;

	/**
	 * 提交按钮
	 */
	private Button mbtnSubmit;

	/**
	 * 标题
	 */
	private String mTitle;

	/**
	 * 消息
	 */
	private String mMessage;

	/**
	 * 取消按钮监听
	 */
	private DialogInterface.OnClickListener mCancleListener;

	/**
	 * 提交按钮监听
	 */
	private DialogInterface.OnClickListener mSubmitListener;


	public CustomPayDialog(Context context, String title, String message,
			OnClickListener cancleListener, OnClickListener submitListener
			) {
		// The delegated constructor builds the views before the title and message are stored, so
		// the text is applied later in onWindowFocusChanged.
		this(context, R.style.custom_dialog_2);
		this.mTitle = title;
		this.mMessage = message;
		this.mCancleListener = cancleListener;
		this.mSubmitListener = submitListener;
		
	}

	public CustomPayDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initDialog(context);
	}

	private void initDialog(Context context) {
		setContentView(R.layout.custom_dialog_pay);

		mtvTitle = (TextView) findViewById(R.id.title);

		mtvMessage = (TextView) findViewById(R.id.message);

		mbtnCancle = (Button) findViewById(R.id.cancle);
		mbtnCancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time and passed this dialog, so it can dismiss it.
				mCancleListener.onClick(CustomPayDialog.this, 1);
			}
		});

		mbtnSubmit = (Button) findViewById(R.id.submit);
		mbtnSubmit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSubmitListener.onClick(CustomPayDialog.this, 2);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus change, so the stored strings appear once the window gains
		// focus.
		mtvTitle.setText(mTitle);
		mtvMessage.setText(mMessage);
	}

}
