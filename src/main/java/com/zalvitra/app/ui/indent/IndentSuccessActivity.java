/*
 * Shows the goods and online amounts of a placed order and, on submit, hands the order number,
 * subject and online amount to PayActivity under a cashier title, then closes itself.
 */
package com.zalvitra.app.ui.indent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ui.sc.PayActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.indent_success_activity)
public class IndentSuccessActivity extends BaseActivity {

	@ViewInject(R.id.goods_txt)
	private TextView goods_txt;

	@ViewInject(R.id.online_txt)
	private TextView online_txt;

	double online_money = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String goods_money = getIntent().getStringExtra("goods_money");
		// Defaults to 0 when the extra is absent and is shown in Double's string form, so 10
		// becomes "10.0元". goods_money is printed as given, and a missing string prints "null元".
		online_money = getIntent().getDoubleExtra("online_money", 0);
		goods_txt.setText(goods_money + "元");
		online_txt.setText(online_money + "元");
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
		case R.id.submit:
			Bundle b = putTitle("收银台");
			b.putInt("type", 1);
			b.putString("orderNumber",getIntent().getStringExtra("orderNumber"));
			b.putString("kmiSubject", getIntent().getStringExtra("kmiSubject"));
			// Only the online amount is passed to the pay page as the sum to charge.
			b.putDouble("money", online_money);
			overlay(PayActivity.class, b);
			doFinish();
		}
	}

	@ViewInject(R.id.submit)
	private Button submit;

}
