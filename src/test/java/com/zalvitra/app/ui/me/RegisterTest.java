/*
 * Registers from the Me tab and checks the refusals on the way. With every field filled,
 * mismatched passwords are refused first, then a phone number already held by the existing
 * account. A new number finally succeeds, and it reuses the SMS code that was requested for the
 * taken number.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.Code;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's 注册 → RegistActivity_1 → logged in, on to MyDataActivity_1. */
public class RegisterTest extends AppTest {

	@Test
	public void registersNewPhoneRefusesMismatchAndTakenNumber() {
		home();
		host.tap("我的");
		assertEquals(RegistActivity_1.class, host.click(R.id.submit).getClass());
		host.type(R.id.phone_no, "13800000001");
		host.click(R.id.resend);
		List<JsonObject> codes = server.list("authCodes");
		String sms = codes.get(codes.size() - 1).get("authCode").getAsString();
		host.type(R.id.auth_code, sms);
		host.type(R.id.password, "abc123");
		host.type(R.id.password_2, "abc124");
		host.type(R.id.edit_code, Code.getInstance().getCode());
		// The first submit has both a taken number and mismatched passwords, and it toasts the
		// mismatch, so the password check comes before the number check.
		host.click(R.id.submit);
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

		host.type(R.id.password_2, "abc123");
		host.click(R.id.submit);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		host.type(R.id.phone_no, "13900000002");
		assertEquals(MyDataActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(BaseAuth.isLogin());
		// The new user's nickname is built from the last four digits: 13900000002 shows as 用户0002.
		assertTrue(host.texts().toString(), host.texts().contains("13900000002") && host.texts().contains("用户0002"));
		JsonObject user = null;
		// The user is found by phone number; the last match wins, and no match would leave user
		// null.
		for (JsonObject u : server.list("users"))
			if (u.get("phoneNo").getAsString().equals("13900000002"))
				user = u;
		assertEquals(AppUtil.md5("abc123"), user.get("_pwd").getAsString());
	}
}
