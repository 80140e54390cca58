/*
 * Shows a dialog that lists phone numbers; tapping a number places a call through AppUtil.call and
 * closes the dialog. create_2 inflates the layout, sets the width to 70% of the screen and binds
 * the phone container and the cancel view. It must run before setPhoneNos, which appends one row
 * per entry to that container. Calling setPhoneNos again adds more rows rather than replacing the
 * existing ones.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.PhoneNo;
import com.zalvitra.app.util.AppUtil;

import java.util.List;

public class CallDialog extends Dialog {

	private Activity mContext;
	private View cancel;
	private LinearLayout phones;
	private PhoneNo phone;

	public PhoneNo getPhone() {
		return phone;
	}

	public void setPhone(PhoneNo phone) {
		this.phone = phone;
	}

	public CallDialog(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public CallDialog(Activity context) {
		this(context, R.style.my_dialog);
		this.mContext = context;
	}

	public CallDialog create_2() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.call_dialog, null);
		this.setContentView(layout);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// For example, a screen 720 px wide gives a window 504 px wide.
		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);

		phones = (LinearLayout) layout.findViewById(R.id.phones);
		cancel = layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(mOnClickListener);

		return this;
	}
	/**
	 * Overwritten for each row added, so after setPhoneNos it holds the last row's text view; it
	 * is null before any row exists.
	 */
	TextView vText;
	public void setPhoneNos(List<PhoneNo> mPhones) {
		// A single LayoutParams is shared by all rows, making each row fill the container width
		// and wrap its height.
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (final PhoneNo phoneNo : mPhones) {
			View phone = getLayoutInflater().inflate(R.layout.phone_item_1, null);
			vText = (TextView) phone.findViewById(R.id.phone_no);
			vText.setText(phoneNo.phone);
			vText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// phoneNo is final, so each listener captures its own entry; the dialog closes
					// right after the call request.
					AppUtil.call(mContext, phoneNo);
					dismiss();
				}
			});

			phones.addView(phone, vlp);
		}
	}

	public void setPhoneNos(String[] mPhones) {
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Works like the list version but passes the plain number string to AppUtil.call.
		for (final String phoneNumber : mPhones) {
			View phone = getLayoutInflater().inflate(R.layout.phone_item_1, null);
			vText = (TextView) phone.findViewById(R.id.phone_no);
			vText.setText(phoneNumber);
			vText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.call(mContext, phoneNumber);
					dismiss();
				}
			});

			phones.addView(phone, vlp);
		}
	}


	public void setCancelOnClickListener(View.OnClickListener pOnClickListener) {
		cancel.setOnClickListener(pOnClickListener);
	}

	public void setOKOnClickListener(View.OnClickListener pOnClickListener) {
		// Replaces the call-and-dismiss listener on the last row only, while earlier rows keep
		// theirs. It needs setPhoneNos to have added at least one row first.
		vText.setOnClickListener(pOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The switch has only a default branch, so this dismisses whichever view it is
			// attached to.
			switch (v.getId()) {
			default:
				CallDialog.this.dismiss();
				break;
			}

		}
	};

}
