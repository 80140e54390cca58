/*
 * Shows a pending-review notice. A Type extra of 1 sets the certification-review title and a wait
 * message; any other value, including a missing extra (default 0), sets the store-review title and
 * pops every activity held by ActivityManager.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

@ContentView(R.layout.activity_verify_store)
public class VerifyStore extends BaseFinishActivity {
	@ViewInject(R.id.top_bar_title)
	private TextView mTopbarTitle;
	@ViewInject(R.id.textTips)
	private TextView mTextTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int Type = getIntent().getIntExtra("Type", 0);
		if (Type == 1) {
			mTopbarTitle.setText("认证审核");
			mTextTips.setText("您申请的认证正在审核过程中，请耐心等待～");
		} else {
			mTopbarTitle.setText("店铺审核");
			ActivityManager.getInstance().popAllActivity();
		}
	}

}
