/*
 * Edits shop 46's name, description and logo on AddShopActivity_2 and saves them. It then checks
 * the stored row, MyShop and the customer's shop page.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ui.me.AddShopActivity_2;
import com.zalvitra.app.ui.me.MyShop;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Types 1/3: the owner edits the shop's info in AddShopActivity_2; MyShop and the customer's shop page show it. */
@Config(qualifiers = "h2000dp")
public class ShopInfoTest extends AppTest {

	@Test
	public void editShopInfo() {
		home();
		login("13800000001", "123456");
		host.tap("我的");
		host.click(R.id.btn_open_shop);
		assertEquals(AddShopActivity_2.class, host.tap("店铺管理").getClass());
		host.type(R.id.name, "翠苑便利店（二店）");
		host.type(R.id.describe, "日用百货，半小时送达");
		host.tap("店铺标志");
		host.dialogTap("拍照");
		// The first 提交 confirms the photo. The second one saves the form and returns to MyShop.
		host.tap("提交");
		assertEquals(MyShop.class, host.tap("提交").getClass());
		JsonObject shop = server.get("shops", 46);
		assertEquals("翠苑便利店（二店）", shop.get("name").getAsString());
		assertEquals("日用百货，半小时送达", shop.get("describe").getAsString());
		// payType is not edited here, yet after saving it must read 1,2.
		assertEquals("1,2", shop.get("payType").getAsString());
		// The new logo is stored as an uploaded file path.
		assertTrue(shop.get("imgUrl").getAsString().contains("/files/"));
		assertTrue(host.texts().contains("翠苑便利店（二店）"));
		assertEquals(ShopDetailActivity.class, host.tap("店铺查看").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("翠苑便利店（二店）") && host.texts().contains("日用百货，半小时送达"));
	}
}
