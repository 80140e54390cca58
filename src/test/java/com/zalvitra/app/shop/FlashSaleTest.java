/*
 * Sets up three sale slots and two sale goods on the fake server. It then checks how the
 * flash-sale list and goods detail show an ended, a running and a coming slot. It also checks that
 * adding the running sale item puts it in the cart with orderType 2.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.store.snapup.SnapUpLimitActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FlashSaleTest extends AppTest {

	@Test
	public void buyAtSalePriceWithinTheRunningSlot() {
		// Slots 00:00 (over), 00:01 (running all day) and 23:59; water goes on sale in the running one.
		server.set("saleTimes", 30, "saleTime", "00:00");
		server.set("saleTimes", 31, "saleTime", "00:01");
		server.set("saleTimes", 32, "saleTime", "23:59");
		// Goods 53 gets sale price 1.5 and a limit of 3 in slot 31, which runs until the next slot
		// starts at 23:59, as the detail text shows.
		server.set("goods", 53, "_saleId", 31);
		server.set("goods", 53, "salePrice", 1.5);
		server.set("goods", 53, "saleCount", 3);
		// Goods 49 goes into the 23:59 slot, which the list shows as 即将开始.
		server.set("goods", 49, "_saleId", 32);
		home();
		login("13800000001", "123456");
		assertEquals(SnapUpLimitActivity.class, host.click(R.id.sale_linear).getClass());
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("已结束", "进行中", "即将开始", "距离本场结束", "本场抢购已结束")));

		host.tap("乐事薯片 原味");
		assertEquals("抢购已结束", ShadowToast.getTextOfLatestToast());
		assertEquals(CommodityDetailActivity_1.class, host.tap("农夫山泉 550ml").getClass());
		texts = host.texts();
		assertTrue(texts.toString(), texts.contains("￥1.5") && texts.contains("限时抢购中，23:59结束，限购3件"));
		host.click(R.id.detail_add);
		IndentCommodity item = AddCartHelper.getInstance().getCartData().get(0).indentCommodity.get(0);
		assertEquals(2, item.orderType);
		assertEquals(53, item.commodityId);

		// the apples of the coming slot open as not yet on sale
		host.back();
		host.click(R.id.sale_linear);
		host.tap("即将开始");
		assertEquals(CommodityDetailActivity_1.class, host.tap("红富士苹果 5斤装").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("限时抢购即将开始"));
	}
}
