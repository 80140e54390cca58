/*
 * Drives the neighbour-shop application form: first an incomplete submit, then a full one with
 * location, scope, hours, logo and images. The fixed position comes from a system property, which
 * the @After method clears. The stored shop row is then compared with the input. Finally the test
 * checks that btn_open_shop leads to VerifyStore again while the application is pending.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.me.AddShopActivity_1;
import com.zalvitra.app.ui.me.VerifyStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Types 1/3: a user without a shop applies for a neighbour shop; it stays under review. The seed owner first deletes his shop and logs in again. */
@Config(qualifiers = "h2000dp")
public class OpenShopTest extends ShopTest {

	@After
	public void noPosition() {
		System.clearProperty("zalvitra.location");
	}

	@Test
	public void applyForNeighbourShop() {
		withoutShop();
		host.tap("邻居");
		assertEquals(AddShopActivity_1.class, host.tap("我要开店").getClass());
		host.type(R.id.name, "翠苑鲜花店");
		host.click(R.id.submit);
		// Only the name is filled in, so submit is refused with a toast.
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());

		host.type(R.id.phone_1, "13800000001");
		host.type(R.id.address, "翠苑一区8幢底商");
		host.type(R.id.describe, "鲜花绿植，同城配送");
		// The position picked after this property is set ends up as the shop's latitude, 30.289,
		// as checked below.
		System.setProperty("zalvitra.location", "30.2890,120.1365");
		host.tap("选择位置");
		host.tap("确定");
		host.tap("范围");
		host.tap("翠苑一区");
		host.tap("文鼎苑");
		host.tap("确定");
		host.tap("店铺营业时间");
		host.tap("开店时间");
		host.tap("提交");
		host.tap("关店时间");
		host.tap("提交");
		host.tap("提交");
		host.click(R.id.logo_iv);
		host.dialogTap("拍照");
		host.tap("提交");
		host.click(R.id.add_img);
		host.dialogTap("拍照");
		host.tap("支付商品");
		assertEquals(VerifyStore.class, host.tap("提交").getClass());

		JsonObject shop = server.get("shops", server.get("users", 45).get("shopId").getAsInt());
		assertEquals("翠苑鲜花店", shop.get("name").getAsString());
		assertEquals(2, shop.get("_state").getAsInt());
		assertEquals("08:00-21:00", shop.get("shopHours").getAsString());
		// Scope is stored as id:name pairs joined by commas, in the order the communities were
		// tapped.
		assertEquals("7:翠苑一区,8:文鼎苑", shop.get("scopeStr").getAsString());
		assertEquals(30.289, shop.get("latitude").getAsDouble(), 1e-9);
		assertTrue(shop.get("imgUrl").getAsString().contains("/files/"));

		// Backs out through the form screens until MainActivity is on top, so the Me tab can be
		// tapped.
		while (!(host.top() instanceof MainActivity))
			host.back();
		host.tap("我的");
		assertEquals(VerifyStore.class, host.click(R.id.btn_open_shop).getClass());
	}
}
