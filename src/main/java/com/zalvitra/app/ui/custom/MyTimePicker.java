/*
 * An activity that picks an hour and a minute. makeIntent starts it for a result with the starting
 * time as extras, and onCreate loads that time and shows it. The plus and minus buttons step the
 * values with wraparound, and submit returns the chosen Hour and Minute extras with RESULT_OK
 * before finishing.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 自定义时间选择控件。(时:分)
 * 
 * @ClassName: MyTimePicker
 */
@ContentView(R.layout.my_time_picker)
public class MyTimePicker extends BaseActivity {

	public int mHours = 0;// 小时
	@ViewInject(R.id.hours)
	private TextView mTvHours;
	@ViewInject(R.id.minute)
	private TextView mTvMinute;

	public int mMinute = 0;// 分钟

	public static void makeIntent(Activity context, int hour, int minute, int requestCode) {
		Intent intent = new Intent(context, MyTimePicker.class);
		intent.putExtra("Hour", hour);
		intent.putExtra("Minute", minute);
		intent.putExtra("RequestCode", requestCode);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is requested before super.onCreate, since Android accepts window features only
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Missing extras default to 0. Values are expected in 0–23 and 0–59, because the buttons
		// wrap only when a value equals one of those bounds exactly.
		mHours = getIntent().getIntExtra("Hour", 0);
		mMinute = getIntent().getIntExtra("Minute", 0);
		buildHourText();
		buildMinuteText();
	}

	@OnClick({ R.id.btn_plus_hours, R.id.btn_plus_minute, R.id.btn_minus_hours, R.id.btn_minus_minute, R.id.btn_submit })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_plus_hours:
				if (mHours == 23) {
					mHours = 0;
					buildHourText();
				} else {
					mHours++;
					buildHourText();
				}
				break;
			case R.id.btn_minus_hours:
				if (mHours == 0) {
					mHours = 23;
					buildHourText();
				} else {
					mHours--;
					buildHourText();
				}
				break;
			case R.id.btn_plus_minute:
				// Minute steps carry into the hour: 23:59 plus one minute becomes 00:00, and 00:00
				// minus one becomes 23:59. The hour buttons never change the minute.
				if (mMinute == 59) {
					mMinute = 0;
					buildMinuteText();
					if (mHours == 23) {
						mHours = 0;
						buildHourText();
					} else {
						mHours++;
						buildHourText();
					}
				} else {
					mMinute++;
					buildMinuteText();
				}
				break;
			case R.id.btn_minus_minute:
				if (mMinute == 0) {
					mMinute = 59;
					buildMinuteText();
					if (mHours == 0) {
						mHours = 23;
						buildHourText();
					} else {
						mHours--;
						buildHourText();
					}
				} else {
					mMinute--;
					buildMinuteText();
				}
				break;
			case R.id.btn_submit:
				Intent intent = new Intent();
				intent.putExtra("Hour", mHours);
				intent.putExtra("Minute", mMinute);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
		}
	}

	public void buildHourText() {
		// Pads to two digits, so 7 shows as "07" and 12 as "12".
		if (mHours < 10) {
			mTvHours.setText("0" + mHours);
		} else {
			mTvHours.setText(mHours + "");
		}
	}

	public void buildMinuteText() {
		if (mMinute < 10) {
			mTvMinute.setText("0" + mMinute);
		} else {
			mTvMinute.setText(mMinute + "");
		}
	}
}
