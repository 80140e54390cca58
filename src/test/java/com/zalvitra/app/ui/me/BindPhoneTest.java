/*
 * Signs in through the QQ button with a Tencent setting held in a system property. For
 * "qq-openid-7,QQ用户,男" the server then holds a user with qqId qq-openid-7, an empty phoneNo and
 * sex 1, and the bind-phone screen opens. The test completes phone, picture code, SMS code and
 * password, then checks the server record and the profile screen.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.Code;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A QQ user without a phone (the QQ stand-in signs in the user zalvitra.qq names) → BindPhone_1 (GetAuthCode → BoundPhone) → the phone shows in MyDataActivity_1. */
public class BindPhoneTest extends AppTest {

	/**
	 * System properties are process-wide, so the setting is cleared after each test to keep later
	 * tests from signing in through QQ.
	 */
	@After
	public void signOutOfQQ() {
		System.clearProperty(Tencent.SETTING);
	}

	@Test
	public void qqUserBindsPhone() {
		System.setProperty(Tencent.SETTING, "qq-openid-7,QQ用户,男");
		home();
		host.tap("我的");
		host.click(R.id.login_qq_btn);
		assertEquals(BindPhone_1.class, host.settle().getClass());
		JsonObject user = null;
		// The loop keeps the last matching user; if none matches, user stays null and the next
		// line throws a NullPointerException.
		for (JsonObject u : server.list("users"))
			if (u.get("qqId").getAsString().equals("qq-openid-7"))
				user = u;
		int id = user.get("userId").getAsInt();
		assertEquals("", user.get("phoneNo").getAsString());
		assertEquals(1, user.get("sex").getAsInt());

		host.type(R.id.phone_no, "13900000003");
		// The picture code is read from Code's singleton, so the typed value matches the one being
		// shown.
		host.type(R.id.edit_code, Code.getInstance().getCode());
		host.click(R.id.resend);
		List<JsonObject> codes = server.list("authCodes");
		// The newest authCodes entry is the SMS code that resend just requested.
		host.type(R.id.auth_code, codes.get(codes.size() - 1).get("authCode").getAsString());
		host.type(R.id.password, "bind123");
		host.type(R.id.password_2, "bind123");
		assertEquals(MainActivity.class, host.click(R.id.submit).getClass());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000003", server.get("users", id).get("phoneNo").getAsString());
		// The server keeps the password as AppUtil.md5 of the plain text.
		assertEquals(AppUtil.md5("bind123"), server.get("users", id).get("_pwd").getAsString());

		assertEquals(MyDataActivity_1.class, host.click(R.id.head_img).getClass());
		assertTrue(host.texts().toString(), host.texts().contains("13900000003") && host.texts().contains("QQ用户"));
	}
}
