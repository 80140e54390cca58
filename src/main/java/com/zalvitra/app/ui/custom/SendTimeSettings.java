/*
 * Lets the user pick a delivery day (today or tomorrow) and a time slot with plus/minus buttons,
 * then hands the result string to an ISendTimeSettings listener. The constructor runs init to
 * inflate the layout and wire the buttons, then initData to build both date labels. initData calls
 * getList, which fills mDateList1 with the selectable days and mTimeList1 with the first day's
 * slots. mTimeList2 always holds every slot except immediate delivery. mDatePosition and
 * mTimePostition index these lists: date position 0 reads mTimeList1, any other reads mTimeList2,
 * and getDate formats the current pair when OK is pressed.
 */
package com.zalvitra.app.ui.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SendTimeSettings extends Dialog implements View.OnClickListener {
    private DrawableCenterButton mDatePlus, mDateMinus, mTimePlus, mTimeMinus;
    private TextView mDate, mTime;
    private Button mCancle, mOk;
    /**
     * Index 0 holds the today label and index 1 the tomorrow label, each filled by initData.
     */
    private String[] mDateList = new String[2];
    private int mDatePosition = 0;

    /**
     * Index 0 is immediate delivery; indexes 1 to 14 are hourly slots from 8:30 to 22:30. The slot
     * arithmetic in getList depends on this order.
     */
    private String[] mTimeList = { "立即配送", "8:30-9:30", "9:30-10:30",
            "10:30-11:30", "11:30-12:30", "12:30-13:30", "13:30-14:30",
            "14:30-15:30", "15:30-16:30", "16:30-17:30", "17:30-18:30",
            "18:30-19:30", "19:30-20:30", "20:30-21:30", "21:30-22:30" };
    /**
     * Slots for date position 0. When only tomorrow is offered, date position 0 is tomorrow and
     * this list holds all timed slots.
     */
    private List<String> mTimeList1 = new ArrayList<String>();
    /**
     * Used whenever the second day is selected. Index 0 is skipped when filling it, so that day
     * never offers immediate delivery.
     */
    private List<String> mTimeList2 = new ArrayList<String>();
    /**
     * Days the user may step through. It holds either tomorrow alone, or today then tomorrow.
     */
    private List<String> mDateList1 = new ArrayList<String>();

    private int mTimePostition = 0;

    private ISendTimeSettings mListener;

    private Context mContext;

    public SendTimeSettings(Context context, ISendTimeSettings listener) {
        super(context, R.style.custom_dialog_2);
        mContext = context;
        mListener = listener;
        init();
        initData();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_sendtime_settings, null);
        setContentView(view);

        mDatePlus = (DrawableCenterButton) view.findViewById(R.id.date_plus);
        mDateMinus = (DrawableCenterButton) view.findViewById(R.id.date_minus);
        mTimePlus = (DrawableCenterButton) view.findViewById(R.id.time_plus);
        mTimeMinus = (DrawableCenterButton) view.findViewById(R.id.time_minus);
        mDate = (TextView) view.findViewById(R.id.date);
        mTime = (TextView) view.findViewById(R.id.time);
        mCancle = (Button) view.findViewById(R.id.cancle);
        mOk = (Button) view.findViewById(R.id.ok);

        mDatePlus.setOnClickListener(this);
        mDateMinus.setOnClickListener(this);
        mTimePlus.setOnClickListener(this);
        mTimeMinus.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    private void initData() {
        long today = System.currentTimeMillis();
        // One day in milliseconds; 86,400,000 still fits in an int before the addition to the
        // long.
        long tomorrow = today + 1000 * 60 * 60 * 24;
        mDateList[0] = "今天 " + dateFormat(today);
        mDateList[1] = "明天 " + dateFormat(tomorrow);

        getList();
        mDate.setText(mDateList1.get(mDatePosition));
        mTime.setText(mTimeList1.get(mTimePostition));
    }

    private void getList() {

        for (int i = 0; i < mTimeList.length; i++) {
            if (i == 0) {
                continue;
            }
            mTimeList2.add(mTimeList[i]);
        }

        // The branches treat this value as follows. Above 13, only tomorrow is offered. At 13,
        // today offers only immediate delivery. From 1 to 12, immediate delivery comes first,
        // followed by slots starting at index now + 2. At 0 or below, every timed slot of today is
        // offered. For example, now = 3 gives immediate delivery, then "12:30-13:30" through
        // "21:30-22:30".
        int now = DateUtil.getTimediffer();
        if (now > 0) {
            if (now > 13) {
                // 只能选择明天
                mDateList1.add(mDateList[1]);
                for (int i = 1; i < mTimeList.length; i++) {
                    mTimeList1.add(mTimeList[i]);
                }
            } else {
                mTimeList1.add(mTimeList[0]);
                mDateList1.add(mDateList[0]);
                mDateList1.add(mDateList[1]);
                if (now <= 12) {
                    // 跳过立即配送及已过去的时段
                    for (int i = 0; i < mTimeList.length; i++) {
                        // Keeps the index inside the array. For example, now = 12 adds only index
                        // 14, "21:30-22:30".
                        if (now + 2 + i < mTimeList.length) {
                            mTimeList1.add(mTimeList[now + 2 + i]);
                        }
                    }
                }
            }
        } else {
            // 可选今天和明天的全部时段
            mDateList1.add(mDateList[0]);
            mDateList1.add(mDateList[1]);
            for (int i = 1; i < mTimeList.length; i++) {
                mTimeList1.add(mTimeList[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok:
            // Sends the formatted choice before closing.
            mListener.sendTime(getDate());
            dismiss();
            break;
        case R.id.cancle:
            dismiss();
            break;
        case R.id.date_plus:
            // Changing the day resets the slot to 0, since the two slot lists differ in length and
            // content.
            if (mDatePosition < mDateList1.size() - 1) {
                mDatePosition++;
                mDate.setText(mDateList1.get(mDatePosition));
                mTimePostition = 0;
                if (mDatePosition == 0) {
                    mTime.setText(mTimeList1.get(mTimePostition));
                } else {
                    mTime.setText(mTimeList2.get(mTimePostition));
                }
            }
            break;
        case R.id.time_plus:
            // Stops at the last slot. The text is refreshed even when the position did not move.
            if (mDatePosition == 0) {
                if (mTimePostition < mTimeList1.size() - 1) {
                    mTimePostition++;
                }
                mTime.setText(mTimeList1.get(mTimePostition));
            } else {
                if (mTimePostition < mTimeList2.size() - 1) {
                    mTimePostition++;
                }
                mTime.setText(mTimeList2.get(mTimePostition));
            }
            break;
        case R.id.date_minus:
            if (mDatePosition > 0) {
                mDatePosition--;
                mDate.setText(mDateList1.get(mDatePosition));
                mTimePostition = 0;
                if (mDatePosition == 0) {
                    mTime.setText(mTimeList1.get(mTimePostition));
                } else {
                    mTime.setText(mTimeList2.get(mTimePostition));
                }
            }
            break;
        case R.id.time_minus:
            // Stops at 0. The text is redrawn from whichever list matches the current day.
            if (mTimePostition > 0) {
                mTimePostition--;
            }
            if (mDatePosition == 0) {
                mTime.setText(mTimeList1.get(mTimePostition));
            } else {
                mTime.setText(mTimeList2.get(mTimePostition));
            }
            break;

        default:
            break;
        }

    }

    @SuppressLint("SimpleDateFormat")
    private String dateFormat(long time) {
        // Month and day only, used to build the two day labels.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
        return sdf.format(time);
    }

    public String getDate() {
        String time;
        if (mDatePosition == 0) {
            time = mTimeList1.get(mTimePostition);
        } else {
            time = mTimeList2.get(mTimePostition);
        }

        // Immediate delivery is returned as its label alone. Otherwise substring(2) drops the
        // two-character day word but keeps the following space, giving " MM月dd号", then two spaces
        // and the slot.
        if (mDatePosition == 0 && mTimeList[0].equals(time)) {
            return mTimeList1.get(mTimePostition);
        } else {
            return mDateList1.get(mDatePosition).substring(2,
                    mDateList1.get(mDatePosition).length())
                    + "  " + time;
        }
    }
}
