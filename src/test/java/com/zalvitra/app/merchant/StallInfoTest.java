/*
 * Edits a type-2 shop's description, service scope and hours, and checks the saved values on the
 * server's shops record 302 and on screen. Scope is changed twice. First a community is added, and
 * the stored scopeStr must keep the held community's id:name pair in front. Then that community is
 * removed again by tapping it a second time. A submit with the second phone empty must be refused
 * before a filled one saves.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.ui.me.MyShop;
import com.zalvitra.app.ui.me.ShopManageActivity_2;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Type 2: the 小铺 owner changes the service description, scope (re-picked: the held communities keep their ids) and hours in ShopManageActivity_2 (ModifyEnter). */
@Config(qualifiers = "h2000dp")
public class StallInfoTest extends AppTest {

	@Test
	public void editStallInfo() {
		myStall();
		assertEquals(ShopManageActivity_2.class, host.tap("店铺管理").getClass());
		host.type(R.id.service_describe, "生鲜果蔬，早七点开门");
		// The scope button opens the community list; tapping 文鼎苑 adds it next to the already held
		// 和睦新村.
		assertEquals(CommunityScopeListActivity.class, host.click(R.id.scope).getClass());
		host.tap("文鼎苑");
		host.click(R.id.scope_ok);
		// These taps choose opening and closing times in the hours dialogs; the stored result is
		// checked below as 07:00-21:00.
		host.tap("店铺营业时间");
		host.tap("开店时间");
		host.tap("-营业时间");
		host.tap("提交");
		host.tap("关店时间");
		host.tap("提交");
		// The repeated 提交 taps close the hour dialogs and then submit the form; with phone_no2
		// still empty the form is refused with 输入为空.
		host.tap("提交");
		host.tap("提交");
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		host.type(R.id.phone_no2, "13900000009");
		assertEquals(MyShop.class, host.tap("提交").getClass());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject shop = server.get("shops", 302);
		assertEquals("07:00-21:00", shop.get("shopHours").getAsString());
		assertEquals("生鲜果蔬，早七点开门", shop.get("describe").getAsString());
		// scopeStr joins id:name pairs with commas: the held community keeps id 9 and the new one
		// is appended as 8:文鼎苑.
		assertEquals("9:和睦新村,8:文鼎苑", shop.get("scopeStr").getAsString());
		assertTrue(host.texts().contains("生鲜果蔬，早七点开门"));

		host.tap("店铺管理");
		assertTrue(host.texts().toString(), host.texts().contains("07:00-21:00") && host.texts().contains("13900000009"));

		// Tapping 文鼎苑 again deselects it, so the saved scope falls back to the single community 9.
		host.click(R.id.scope);
		host.tap("文鼎苑");
		host.click(R.id.scope_ok);
		assertEquals(MyShop.class, host.tap("提交").getClass());
		assertEquals("9:和睦新村", server.get("shops", 302).get("scopeStr").getAsString());
		host.tap("店铺管理");
		// The scope text on the form shows the names only, without their ids.
		assertEquals("和睦新村", ((TextView) host.view(R.id.scope_txt)).getText().toString());
		// A submit with no further changes still returns to MyShop.
		assertEquals(MyShop.class, host.tap("提交").getClass());
	}
}
