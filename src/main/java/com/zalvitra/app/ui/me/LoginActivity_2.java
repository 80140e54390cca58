/*
 * Shows the ui_login_2 layout, and all its behavior comes from BaseFinishActivity.
 */
package com.zalvitra.app.ui.me;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;

@ContentView(R.layout.ui_login_2)
public class LoginActivity_2 extends BaseFinishActivity
{
}
