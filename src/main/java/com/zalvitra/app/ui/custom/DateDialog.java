/*
 * The title defaults to 选择时间 and is applied only in onCreate, so setTittle must be called before
 * the dialog is first shown to take effect.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvitra.app.R;

/**
 * Date and time picker; the choice is sent to the handler as message what 1 with obj
 * "yyyy-MM-dd HH:mm".
 */
public class DateDialog extends Dialog {
	private Handler mHandler;
	private String mTitle = "选择时间";

	public DateDialog(Activity context, Handler handler) {
		super(context, R.style.my_dialog);
		mHandler = handler;
	}

	public void setTittle(String title) {
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dialog);
		((TextView) findViewById(R.id.date_title)).setText(mTitle);
		final DatePicker date = (DatePicker) findViewById(R.id.date_picker);
		final TimePicker time = (TimePicker) findViewById(R.id.time_picker);
		// In 24-hour view the hour runs from 0 to 23 and matches the HH part of the result.
		time.setIs24HourView(true);
		findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, hence the +1, so month 0 prints as 01; the
				// other parts are zero-padded to two digits.
				String text = String.format("%d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
				// The string travels as the message object to the handler's own thread, and the
				// dialog is dismissed right after sending.
				mHandler.obtainMessage(1, text).sendToTarget();
				dismiss();
			}
		});
	}
}
