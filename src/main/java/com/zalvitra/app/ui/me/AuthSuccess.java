/*
 * Confirmation screen shown after an authentication request is submitted. It registers itself on
 * the shared ActivityManager stack when created. Its confirm button pops all activities on that
 * stack, which closes the whole flow in one step rather than returning to the form.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.auth_success)
public class AuthSuccess extends BaseActivity {

	@ViewInject(R.id.top_bar_title)
	private TextView textTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
		setupView();
	}

	private void setupView() {
		textTitle.setText("认证成功");
	}

	@OnClick(R.id.btn_success)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_success:
		    ActivityManager.getInstance().popAllActivity();
			break;
		}
	}

}
