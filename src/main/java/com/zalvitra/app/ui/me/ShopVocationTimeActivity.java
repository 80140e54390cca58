/*
 * Lets the user pick a vacation start and end time and enter a reason, with the fields prefilled
 * from the begintime, endtime and reason extras. It returns the three values under the same keys
 * with result code 101, which is the request code ShopManageActivity_2 uses to open it and then
 * read them back.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ui.custom.DateDialog;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

// 店铺休假
@ContentView(R.layout.shop_vocation_time)
public class ShopVocationTimeActivity extends BaseActivity {
	@ViewInject(R.id.begintime_txt)
	private TextView begintime_txt;
	@ViewInject(R.id.endtime_txt)
	private TextView endtime_txt;
	@ViewInject(R.id.reason)
	private EditText reason;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!StringUtil.isEmpty(getIntent().getStringExtra("begintime"))) {
			begintime_txt.setText(getIntent().getStringExtra("begintime"));
		}
		if (!StringUtil.isEmpty(getIntent().getStringExtra("endtime"))) {
			endtime_txt.setText(getIntent().getStringExtra("endtime"));
		}
		if (!StringUtil.isEmpty(getIntent().getStringExtra("reason"))) {
			reason.setText(getIntent().getStringExtra("reason"));
		}
	}

	@OnClick({ R.id.begintime, R.id.endtime, R.id.submit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begintime:
			setTimeText(begintime_txt);
			break;
		case R.id.endtime:
			setTimeText(endtime_txt);
			break;
		case R.id.submit:
			// All three fields must be filled; otherwise it returns and the screen stays open.
			if (CheckForm.getInstance().isEmptys(begintime_txt,endtime_txt,reason)) {
				return;
			} else {
				Intent intent = new Intent();
				intent.putExtra("begintime", getText(begintime_txt));
				intent.putExtra("endtime", getText(endtime_txt));
				intent.putExtra("reason", getText(reason));
				// Result code 101 is what the caller checks before it takes the extras.
				setResult(101, intent);
				doFinish();
			}

			break;
		}
	}
	private void setTimeText(final TextView tv) {
		DateDialog d = new DateDialog(activity, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The date dialog reports a choice as message 1 with the text in msg.obj; any
				// other message code changes nothing.
				switch (msg.what) {
				case 1:
					tv.setText(msg.obj.toString());
					break;

				}
			}
		});
		d.setTittle("选择时间");
		d.show();
	}
}
