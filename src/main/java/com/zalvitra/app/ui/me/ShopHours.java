/*
 * Lets the user pick opening and closing times and returns them to the caller as one "HH:MM-HH:MM"
 * string. Tapping either radio button launches MyTimePicker with a default of 08:00 or 21:00. Its
 * result is formatted by updateTimeDisplay and stored for whichever of the two buttons is checked
 * in the group. Submit sends the pair back with result code 1012 once both are set. A
 * TimePickerDialog path, opened by a SHOW_TIMEPICK message to the handler, feeds the same
 * updateTimeDisplay through mTimeSetListener.
 */
package com.zalvitra.app.ui.me;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ui.custom.MyTimePicker;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The Class ShopHours.
 */
@ContentView(R.layout.shop_hours_activity)
public class ShopHours extends BaseFinishActivity {

    @ViewInject(R.id.start_hours_rb)
    private RadioButton mStartHoursRG;
    @ViewInject(R.id.end_hours_rb)
    private RadioButton mEndHoursRG;
    @ViewInject(R.id.submit)
    private Button mOk;
    @ViewInject(R.id.hours_rg)
    private RadioGroup mHoursRG;

    private static final int SHOW_TIMEPICK = 2;
    private static final int TIME_DIALOG_ID = 3;

    /**
     * Last picked time: 8:00 before any pick, and the starting value of the dialog.
     */
    private int mHour = 8;
    private int mMinute = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty until a time is picked; submit treats an empty string as not chosen.
     */
    String mStartTimeStr = "";
    String mEndTimeStr = "";

    @OnClick({R.id.submit, R.id.start_hours_rb, R.id.end_hours_rb})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit:
                if (mStartTimeStr.length() == 0) {
                    toast("请选择开店时间");
                } else if (mEndTimeStr.length() == 0) {
                    toast("请选择关店时间");
                } else {
                    Intent vIntent = new Intent();
                    // For example, 08:00 and 21:30 are returned as "08:00-21:30" under "time".
                    vIntent.putExtra("time", mStartTimeStr + "-" + mEndTimeStr);
                    // ShopManageActivity checks for the custom result code 1012 rather than
                    // RESULT_OK.
                    setResult(1012, vIntent);
                    doFinish();
                }

                break;
            case R.id.start_hours_rb:
                // Request codes 1 and 2 are not checked on return; onActivityResult relies on the
                // checked radio button instead.
                MyTimePicker.makeIntent(this, 8, 0, 1);
                break;
            case R.id.end_hours_rb:
                MyTimePicker.makeIntent(this, 21, 0, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A missing extra falls back to 0, so the time would read 00:00.
            mHour = data.getIntExtra("Hour", 0);
            mMinute = data.getIntExtra("Minute", 0);

            updateTimeDisplay();
        }
    }

    /**
     * Update time display.
     */
    private void updateTimeDisplay() {
        String vTime = "";
        // Pads both parts to two digits; for example, hour 9 and minute 5 become "09:05".
        if (mHour < 10) {
            vTime = "0" + mHour;
        } else {
            vTime = "" + mHour;
        }

        if (mMinute < 10) {
            vTime = vTime + ":0" + mMinute;
        } else {
            vTime = vTime + ":" + mMinute;
        }

        // The time goes to whichever button the group has checked; with none checked, it is
        // dropped.
        switch (mHoursRG.getCheckedRadioButtonId()) {
            case R.id.start_hours_rb:
                mStartTimeStr = vTime;
                mStartHoursRG.setText(String.format("开店时间 %s", vTime));
                break;
            case R.id.end_hours_rb:
                mEndTimeStr = vTime;
                mEndHoursRG.setText(String.format("关店时间 %s", vTime));
                break;
            default:
                break;
        }
    }

    /**
     * The mTime set listener.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;

            updateTimeDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog vDialog = null;
        switch (id) {

            case TIME_DIALOG_ID:
                // The last argument selects the 24-hour display.
                vDialog = new TimePickerDialog(this, mTimeSetListener, mHour,
                        mMinute, true);
                break;
            default:
                break;
        }
        return vDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        switch (id) {

            case TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
                break;
            default:
                break;
        }
    }

    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TIMEPICK:
                    showDialog(TIME_DIALOG_ID);
                    break;

                default:
                    break;
            }
        }
    };
}
