/*
 * Drives the owner's shop screen in order: its texts, the customer preview, closing, restoring
 * from the Me tab, and deleting. Each step is checked against shop 46's _state on the server and
 * against the screen that opens. The stall test instead starts from myStall and checks that its
 * preview lists its own goods.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ui.me.MyShop;
import com.zalvitra.app.ui.store.StoreHomeActivity;

import java.util.List;

import org.junit.Test;

/** The shop owner's dashboard, the customer preview, closing (shop state 4), restoring and deleting the shop. */
public class ShopDashboardTest extends AppTest {

	@Test
	public void dashboardPreviewCloseRestoreDelete() {
		home();
		login("13800000001", "123456");
		host.tap("我的");
		assertEquals(MyShop.class, host.click(R.id.btn_open_shop).getClass());
		// The shop screen must show the name, description and the 已认证 mark from the seed data.
		List<String> shop = host.texts();
		assertTrue(shop.toString(), shop.contains("翠苑便利店") && shop.contains("水果零食日用品，送货上门") && shop.contains("已认证"));

		assertEquals(ShopDetailActivity.class, host.tap("店铺查看").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("红富士苹果 5斤装"));
		host.back();

		host.tap("关闭店铺");
		assertEquals(MainActivity.class, host.dialogTap("确定").getClass());
		assertEquals(4, server.get("shops", 46).get("_state").getAsInt());
		assertTrue(host.texts().contains("店铺休业"));

		// The shop is closed, so btn_open_shop asks first. Confirming sets _state back to 1 and
		// opens MyShop.
		host.click(R.id.btn_open_shop);
		assertEquals(MyShop.class, host.dialogTap("确定").getClass());
		assertEquals(1, server.get("shops", 46).get("_state").getAsInt());

		host.tap("删除店铺");
		// After deletion the shop row is gone, and the Me tab offers 申请开店 again.
		assertEquals(MainActivity.class, host.dialogTap("确定").getClass());
		assertNull(server.get("shops", 46));
		assertTrue(host.texts().contains("申请开店"));
	}

	/** A 小铺's preview is its own store home, not the browsed community's (翠苑一区, shop 46). */
	@Test
	public void stallPreviewShowsItsOwnGoods() {
		myStall();
		assertEquals(StoreHomeActivity.class, host.tap("店铺查看").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("砂糖橘 2斤") && !host.texts().contains("红富士苹果 5斤装"));
	}
}
