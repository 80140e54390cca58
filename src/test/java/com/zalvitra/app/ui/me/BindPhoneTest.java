package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.model.ThirdUser;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.Code;
import com.zalvitra.app.wxapi.WXEntryActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C7: a WeChat user without a phone → BindPhone_1 (GetAuthCode → BoundPhone) → the phone shows in MyDataActivity_1. */
public class BindPhoneTest extends AppTest {

	@Test
	public void weixinUserBindsPhone() {
		home();
		host.tap("我的");
		// What WXEntryActivity does when WeChat returns the signed-in user to the Me tab's login panel.
		ThirdUser wx = new ThirdUser();
		wx.type = 1;
		wx.openid = "wx-openid-7";
		wx.nickname = "微信用户";
		wx.sex = "2";
		WXEntryActivity.vUser = wx;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("intent.weixin_login_1"));
		assertEquals(BindPhone_1.class, host.settle().getClass());
		JsonObject user = null;
		for (JsonObject u : server.list("users"))
			if (u.get("weixinId").getAsString().equals("wx-openid-7"))
				user = u;
		int id = user.get("userId").getAsInt();
		assertEquals("", user.get("phoneNo").getAsString());

		host.type(R.id.phone_no, "13900000003");
		host.type(R.id.edit_code, Code.getInstance().getCode());
		host.click(R.id.resend);
		List<JsonObject> codes = server.list("authCodes");
		host.type(R.id.auth_code, codes.get(codes.size() - 1).get("authCode").getAsString());
		host.type(R.id.password, "bind123");
		host.type(R.id.password_2, "bind123");
		assertEquals(MainActivity.class, host.click(R.id.submit).getClass());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000003", server.get("users", id).get("phoneNo").getAsString());
		assertEquals(AppUtil.md5("bind123"), server.get("users", id).get("_pwd").getAsString());

		assertEquals(MyDataActivity_1.class, host.click(R.id.head_img).getClass());
		assertTrue(host.texts().toString(), host.texts().contains("13900000003") && host.texts().contains("微信用户"));
	}
}
