/*
 * Covers two sign-in flows. From the Me tab's panel, a wrong password is refused, WeChat reports
 * it is not installed and QQ leaves no dialog showing. The right password then logs in and stores
 * user 45's server token in BaseApp, and logging out in settings brings the panel back. The second
 * test changes the token on the server, so the app's next request leads to LoginActivity_2, whose
 * login adopts the new token.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in from the Me tab's panel and from LoginActivity_1, log out, an expired token, QQ and WeChat. */
public class LoginTest extends AppTest {

	@Test
	public void meTabPanelLogsInSettingsLogsOut() {
		home();
		host.tap("我的");
		host.type(R.id.phone_no, "13800000001");
		host.type(R.id.password, "654321");
		host.click(R.id.login);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(BaseAuth.isLogin());

		host.click(R.id.login_weixin_btn);
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		host.click(R.id.login_qq_btn);
		Dialog qq = ShadowDialog.getLatestDialog();
		// The latest dialog may be null or an earlier one; either way, none may be showing after
		// the QQ tap.
		assertFalse(qq != null && qq.isShowing());

		host.type(R.id.password, "123456");
		host.click(R.id.login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A logged-in Me tab has no login_panel view, so host.view returns null.
		assertNull(host.view(R.id.login_panel));
		assertTrue(host.texts().toString(), host.texts().contains("翠苑便利店") && host.texts().contains("店铺管理"));
		// BaseApp.token must equal the _token the server holds for user 45.
		assertEquals(server.get("users", 45).get("_token").getAsString(), BaseApp.token);

		assertEquals(SettingActivity_1.class, host.click(R.id.btn_setting).getClass());
		assertEquals(MainActivity.class, host.click(R.id.login_out).getClass());
		assertFalse(BaseAuth.isLogin());
		assertNotNull(host.view(R.id.login_panel));
		assertTrue(host.texts().contains("申请开店"));
	}

	@Test
	public void expiredTokenOpensLoginActivity_2() {
		home();
		assertEquals(MainActivity.class, login("13800000001", "123456").getClass());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Replacing the server-side token means the token the app holds no longer matches.
		server.set("users", 45, "_token", "fresh");
		// The next request, made when 首页 is tapped, leads to LoginActivity_2 with the expiry
		// toast.
		assertEquals(LoginActivity_2.class, host.tap("首页").getClass());
		assertEquals("Token已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		host.type(R.id.phone_no, "13800000001");
		host.type(R.id.password, "123456");
		assertEquals(MainActivity.class, host.click(R.id.login).getClass());
		// Logging in again adopts "fresh", the token the server now holds.
		assertEquals("fresh", BaseApp.token);
		host.tap("我的");
		assertTrue(host.texts().contains("翠苑便利店"));
	}
}
