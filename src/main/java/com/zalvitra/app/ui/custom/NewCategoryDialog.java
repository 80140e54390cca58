/*
 * A text-input dialog with a title, an editable message, ok and cancel buttons, a second ok
 * button, and a row named other that showOk2 makes visible. The constructor only stores the
 * activity. create_2 must run before any other method, since it inflates new_category_dialog,
 * sizes the window and looks up every view the setters use. Cancel dismisses by default, while ok
 * and ok2 do nothing until listeners are set, so those listeners must dismiss the dialog
 * themselves if it should close.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;

public class NewCategoryDialog extends Dialog {
	private LinearLayout other;
	private EditText msg;
	private TextView title;
	private Activity mContext;
	private Button cancel, ok, ok2;

	/**
	 * The switch has only a default branch, so any view using this listener dismisses the dialog;
	 * only cancel is given it.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					dismiss();
					break;
			}
		}
	};

	public NewCategoryDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public NewCategoryDialog(Activity context) {
		this(context, R.style.my_dialog);
		this.mContext = context;
	}

	public NewCategoryDialog create_2() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.new_category_dialog, null);
		setContentView(layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// On a 1080-pixel-wide screen the window is (int)(864.0) = 864 pixels wide.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
		dialogWindow.setAttributes(lp);

		other = (LinearLayout) layout.findViewById(R.id.other);
		msg = (EditText) layout.findViewById(R.id.msg);
		title = (TextView) layout.findViewById(R.id.title);
		cancel = (Button) layout.findViewById(R.id.cancel);
		ok = (Button) layout.findViewById(R.id.ok);
		ok2 = (Button) layout.findViewById(R.id.ok2);
		cancel.setOnClickListener(mOnClickListener);
		return this;
	}

	public void setMsg(CharSequence pMsg) {
		msg.setText(pMsg);
	}

	public void settitle(CharSequence pMsg) {
		title.setText(pMsg);
	}

	public String getMsg() {
		return msg.getText().toString();
	}

	public void setMsgtype() {
		// Replaces the whole input type with the text class plus the cap-words flag.
		msg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

	}

	public void setMsgSize(int size) {
		msg.setTextSize(size);
		// The buttons get one unit more than the message, so size 16 gives 17 on ok and cancel;
		// ok2 is not resized.
		ok.setTextSize(size + 1);
		cancel.setTextSize(size + 1);
	}

	/**
	 * Makes the other row visible; no method here hides it again.
	 */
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

}
