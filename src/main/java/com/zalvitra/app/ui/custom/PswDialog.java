/*
 * A single-field input dialog with a title, ok and cancel, built fully in the constructor so every
 * setter works straight after construction. setPswMode and setIdNumberMode switch the field
 * between masked 6-character entry and an 18-character limit, and getMsg reads what was typed. Ok
 * does nothing until a listener is set, while cancel dismisses unless its listener is replaced.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;

public class PswDialog extends Dialog {
	private TextView psw_tittle;
	private Context context;
	private Button ok, cancel;
	private EditText edittxt;

	/**
	 * This is the default for cancel only. A listener passed to setCancelOnClickListener replaces
	 * it, so that listener must call dismiss itself if the dialog should close.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	public PswDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public PswDialog(Activity context) {
		this(context, R.style.my_dialog);
		this.context = context;
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.psw_dialog, null);
		setContentView(layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
		dialogWindow.setAttributes(lp);

		psw_tittle = (TextView) layout.findViewById(R.id.psw_tittle);
		ok = (Button) layout.findViewById(R.id.ok);
		cancel = (Button) layout.findViewById(R.id.cancle);
		edittxt = (EditText) layout.findViewById(R.id.edittxt);
		cancel.setOnClickListener(mOnClickListener);
	}

	/**
	 * 设置密码输入框格式
	 */
	public void setPswMode() {
		edittxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// setFilters replaces every earlier filter, so calling setIdNumberMode after this raises
		// the limit to 18 while the text stays masked.
		edittxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	}

	public void setIdNumberMode() {
		edittxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
	}

	public String getMsg() {
		return edittxt.getText().toString();
	}

	public void setTittle(String title) {
		psw_tittle.setText(title);
	}

	public void setCancelOnClickListener(View.OnClickListener pOnClickListener) {
		cancel.setOnClickListener(pOnClickListener);
	}

	public void setOKOnClickListener(View.OnClickListener pOnClickListener) {
		ok.setOnClickListener(pOnClickListener);
	}

}
