/*
 * Counts hours, minutes and seconds down to zero. A Timer thread posts a message each second to a
 * Handler on the thread that built the view, which decrements the time and redraws. Callers set
 * the time with setTimes and then call startCountDown. When all three values reach zero, the timer
 * stops and onComplete fires. Detaching cancels the timer but keeps the remaining time, and
 * reattaching resumes from it.
 */
package com.zalvitra.app.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends LinearLayout {

	private Context mContext;
	private int mHour;
	private int mMin;
	private int mSecond;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private boolean isCountDown = false;
	private CountDownOnClickListener countDownOnCLickListener;
	private String countDownIngFormat;

	public CountDownView(Context context) {
		super(context);
		init(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private TextView tvHour;
	private TextView tvMinute;
	private TextView tvSecond;

	

	/**
	 * 执行倒计时的Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				computeTime();
				// Checked after each decrement, so completion fires on the tick that reaches
				// 00:00:00.
				if (mHour <= 0 && mMin <= 0 && mSecond <= 0) {
					stopCountDown();
					if (countDownOnCLickListener != null) {
						countDownOnCLickListener.onComplete();
					}
				}
				break;
			}
		}
	};

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.custom_countdown, this,true);
		
		tvHour = (TextView) findViewById(R.id.hour);
		tvMinute = (TextView) findViewById(R.id.minute);
		tvSecond = (TextView) findViewById(R.id.second);
	}
	
	public void setBackground(){
		tvHour.setBackground(getResources().getDrawable(R.drawable.jishiqi02));
		tvMinute.setBackground(getResources().getDrawable(R.drawable.jishiqi02));
		tvSecond.setBackground(getResources().getDrawable(R.drawable.jishiqi02));
	}
	
	/**
	 * Expects at least three entries: hours, minutes and seconds. Nothing is redrawn until the
	 * first tick.
	 */
	public void setTimes(int[] times) {
		mHour = times[0];
		mMin = times[1];
		mSecond = times[2];
	}

	/**
	 * 开始倒计时
	 */
	public void startCountDown() {
		isCountDown = true;
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Cancels the old timer and any queued ticks, so a restart does not run two tickers at
		// once.
		handler.removeMessages(0);
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		// With all values zero no task is scheduled, yet isCountDown stays true.
		if (mHour > 0 || mMin > 0 || mSecond > 0) {
			// The first tick fires immediately, so the display starts one second below the set
			// time. For example, {0,1,0} first shows 00:00:59.
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * 倒计时计算
	 */
	private void computeTime() {

		// Borrow on underflow: 1:00:00 becomes 0:59:59. Each field is zero-padded to two digits,
		// so 5 shows as "05".
		mSecond--;
		if (mSecond < 0) {
			if (mMin > 0) {
				mMin--;
				mSecond = 59;
			} else if (mHour > 0) {
				mHour--;
				mMin = 59;
				mSecond = 59;
			}
		}
		if (mSecond > 9) {
			tvSecond.setText(String.valueOf(mSecond));
		} else if (mSecond > 0) {
			tvSecond.setText("0"+mSecond);
		} else {
			tvSecond.setText("00");
		}

		if (mMin > 9) {
			tvMinute.setText(String.valueOf(mMin));
		} else if (mMin > 0) {
			tvMinute.setText("0"+mMin);
		} else {
			tvMinute.setText("00");
		}

		if (mHour > 9) {
			tvHour.setText(String.valueOf(mHour));
		} else if (mHour > 0) {
			tvHour.setText("0"+mHour);
		} else {
			tvHour.setText("00");
		}
	}

	/**
	 * 停止倒计时
	 */
	public void stopCountDown() {
		// Only acts while counting, and zeroes the time so a later start schedules nothing until
		// setTimes is called again.
		if (isCountDown) {
			mHour = 0;
			mMin = 0;
			mSecond = 0;
			mTimer.cancel();
			mTimerTask.cancel();
			mTimer=null;
			mTimerTask=null;
			isCountDown = false;
		}
	}

	public boolean isCountDown() {
		return isCountDown;
	}

	private boolean mDetached = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only when the view was detached mid-countdown, using the time left in the
		// fields.
		if (mDetached && isCountDown) {
			startCountDown();
		}
		mDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels without zeroing the time or clearing isCountDown, so onAttachedToWindow can
		// resume.
		if (mTimer != null) {
			mTimer.cancel();
		}
		handler.removeMessages(0);
		mDetached = true;
	}

	public void setCountDownOnCLickListener(
			CountDownOnClickListener countDownOnCLickListener) {
		this.countDownOnCLickListener = countDownOnCLickListener;
	}

	/**
	 * 计时完成事件处理
	 * 
	 */
	public interface CountDownOnClickListener {
		void onComplete();
	}

}
