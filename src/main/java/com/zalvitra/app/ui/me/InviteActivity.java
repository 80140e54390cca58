/*
 * A single button starts the share flow, using the app name as the title and a fixed invitation
 * sentence built around the app name; the last three share arguments are null.
 */
package com.zalvitra.app.ui.me;

import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 邀请好友：通过分享面板发给好友
 */
@ContentView(R.layout.invite)
public class InviteActivity extends BaseFinishActivity {

	@OnClick({ R.id.invite_share })
	public void onClick(View view) {
		share(getString(R.string.app_name), "我在用" + getString(R.string.app_name) + "，逛小区的店、抢限时特价，快来一起用吧！",
				null, null, null);
	}
}
