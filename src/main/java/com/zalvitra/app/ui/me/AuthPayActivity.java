/*
 * Shows the authentication fee from BaseApp.authPrice in yuan once the review has passed. The pay
 * button opens PayActivity as the cashier screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.ui.sc.PayActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.auth_pay_activity)
public class AuthPayActivity extends BaseActivity {

	@ViewInject(R.id.authprice)
	private TextView authprice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authprice.setText("资料审核通过,缴纳认证费用" + BaseApp.authPrice + "元");
	}

	@OnClick({ R.id.pay })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			Bundle vb = putTitle("收银台");
			// The bundle carries only the title and type 1. The fee amount is not passed.
			vb.putInt("type", 1);
			overlay(PayActivity.class, vb);
			break;
		}
	}
}
