/*
 * Shows one delivery person's order counts and amounts for the day, the month and in total.
 * onCreate fills the three amount fields with a styled zero, then requests GetSendUserData with
 * the "id" extra under task 1112. onTaskComplete parses sendOrderInfo, and setSendInfo overwrites
 * all six fields.
 */
package com.zalvitra.app.ui.send;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.SendOrderInfo;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送员详情
 * 
 */
@ContentView(R.layout.activity_senduser_detail)
public class SendUserDetailActivity extends BaseActivity {

	@ViewInject(R.id.date_sends)
	private TextView tv_date_sends;

	@ViewInject(R.id.date_sends_money)
	private TextView tv_date_sends_money;

	@ViewInject(R.id.month_sends)
	private TextView tv_month_sends;

	@ViewInject(R.id.month_sends_money)
	private TextView tv_month_sends_money;

	@ViewInject(R.id.all_sends)
	private TextView tv_all_sends;

	@ViewInject(R.id.all_sends_money)
	private TextView tv_all_sends_money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		getData();
	}

	private void init() {
		// Placeholder amounts stay visible until the response arrives, or for good if it fails or
		// has no data.
		tv_date_sends_money.setText(setStyle("0元"));
		tv_month_sends_money.setText(setStyle("0元"));
		tv_all_sends_money.setText(setStyle("0元"));
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The "id" extra is the string SendUserActivity puts in the bundle when it opens this
		// screen.
		urlParams.put("sendUserId", getIntent().getStringExtra("id"));
		doTaskAsync(1112, "/orderextend/AppApi/GetSendUserData", urlParams,
				"正在获取数据...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject json = message.getJsonObject();
		switch (taskId) {
		case 1112:
			try {
				SendOrderInfo sendOrderInfo = JsonUtils
						.readJson2Object(json.getString("sendOrderInfo"),
								SendOrderInfo.class);
				// A null result leaves the zero placeholders in place.
				if (sendOrderInfo != null) {
					setSendInfo(sendOrderInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	private void setSendInfo(SendOrderInfo sendOrderInfo) {
		tv_date_sends.setText(String.valueOf(sendOrderInfo
				.getDateSendOrderCount()));
		tv_date_sends_money.setText(setStyle(sendOrderInfo
				.getDateSendOrderMoney() + "元"));
		tv_month_sends.setText(String.valueOf(sendOrderInfo
				.getMonthSendOrderCount()));
		tv_month_sends_money.setText(setStyle(sendOrderInfo
				.getMonthSendOrderMoney() + "元"));
		tv_all_sends
				.setText(String.valueOf(sendOrderInfo.getTotalSendOrder()));
		tv_all_sends_money.setText(setStyle(sendOrderInfo
				.getTotalSendOrderMoney() + "元"));
	}

	/**
	 * Every caller appends 元, so str always has at least two characters and both span bounds stay
	 * non-negative. The last character, the unit, is colored with text_3.
	 */
	private SpannableStringBuilder setStyle(String str) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_5)), 0, str.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_3)), str.length() - 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		// Only delegates to the base class; the placeholders remain on error.
		super.onTaskErr(taskId, message);
	}
}
