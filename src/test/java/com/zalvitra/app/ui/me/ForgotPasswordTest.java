/*
 * Resets the password from the Me tab and then proves the change by logging in.
 * ModifyTextActivity_1 is used twice: first for phone and picture code, then, after the SMS step,
 * for the new password. On that second visit its phone_no field takes the password and
 * get_auth_code saves it.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.Code;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 忘记密码 → phone and picture code → SMS code → new password; the new one logs in, the old one no longer. */
public class ForgotPasswordTest extends AppTest {

	@Test
	public void resetsPasswordBySmsCode() {
		home();
		host.tap("我的");
		assertEquals(ModifyTextActivity_1.class, host.tap("忘记密码").getClass());
		host.type(R.id.phone_no, "13800000001");
		// A wrong picture code is tried first; the screen shows the error toast and does not move
		// on.
		host.type(R.id.edit_code, "0000");
		host.click(R.id.get_auth_code);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		host.type(R.id.edit_code, Code.getInstance().getCode());
		assertEquals(GetAuthCodeActivity_1.class, host.click(R.id.get_auth_code).getClass());
		// The phone is shown masked: 13800000001 keeps its first three and last four digits,
		// giving 138****0001.
		assertTrue(host.texts().toString(), host.texts().toString().contains("138****0001"));
		List<JsonObject> codes = server.list("authCodes");
		host.type(R.id.auth_code, codes.get(codes.size() - 1).get("authCode").getAsString());
		assertEquals(ModifyTextActivity_1.class, host.click(R.id.submit).getClass());
		// On this second visit the same phone_no field takes the new password.
		host.type(R.id.phone_no, "newpass1");
		assertEquals(MainActivity.class, host.click(R.id.get_auth_code).getClass());
		assertEquals("密码已找回，请重新登录...", ShadowToast.getTextOfLatestToast());
		// The account for 13800000001 is user 45; its stored hash must now be md5 of newpass1.
		assertEquals(AppUtil.md5("newpass1"), server.get("users", 45).get("_pwd").getAsString());

		host.type(R.id.phone_no, "13800000001");
		host.type(R.id.password, "123456");
		host.click(R.id.login);
		// The old password is refused, so the reset replaced it.
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		host.type(R.id.password, "newpass1");
		host.click(R.id.login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(BaseAuth.isLogin());
		// Once logged in, the Me tab no longer shows the 忘记密码 link.
		assertFalse(host.texts().contains("忘记密码"));
	}
}
