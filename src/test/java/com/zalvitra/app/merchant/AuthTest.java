/*
 * Runs the shop owner's two authentication requests: real-name, with a name, an ID number and
 * three photos, then shop authentication with one photo. After each request the screen shows 认证中
 * and the shop record's flag is 2. The stored auth requests keep the number, the image list and
 * the auth type.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.AuthCertActivity;
import com.zalvitra.app.ui.me.AuthSuccess;
import com.zalvitra.app.ui.me.MyShop;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The 小铺 owner asks for real-name and shop authentication; both go under review. */
@Config(qualifiers = "h2000dp")
public class AuthTest extends AppTest {

	/**
	 * Opens one photo button's dialog, takes a photo and confirms it with the screen's 提交.
	 */
	private void photo(int button) {
		host.click(button);
		host.dialogTap("拍照");
		host.tap("提交");
	}

	@Test
	public void realNameAndShopAuth() {
		myStall();
		assertEquals(AuthCertActivity.class, host.tap("实名认证").getClass());
		host.type(R.id.et_user_name, "李店主");
		host.type(R.id.et_user_id, "33010619800101");
		host.tap("提交");
		// A 14-digit number is refused; the 18-digit one typed next is accepted.
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		host.type(R.id.et_user_id, "330106198001011234");
		photo(R.id.btn_idcard_front);
		photo(R.id.btn_idcard_reverse);
		photo(R.id.btn_user_photo);
		assertEquals(MyShop.class, host.tap("提交").getClass());
		assertTrue(host.texts().contains("认证中"));
		assertEquals(2, server.get("shops", 302).get("isRealNameAuth").getAsInt());

		host.tap("店铺认证");
		host.tap("进入");
		photo(R.id.btn_update_icon);
		assertEquals(AuthSuccess.class, host.tap("提交").getClass());
		host.back();
		// Both statuses now read 认证中, so the text appears exactly twice.
		assertEquals(2, host.texts().stream().filter("认证中"::equals).count());
		assertEquals(2, server.get("shops", 302).get("isAuth").getAsInt());
		List<JsonObject> auths = server.list("auths");
		assertEquals("330106198001011234", auths.get(0).get("_number").getAsString());
		// The three photos are stored as one comma-separated string.
		assertEquals(3, auths.get(0).get("_images").getAsString().split(",").length);
		assertEquals(2, auths.get(1).get("authType").getAsInt());
	}
}
