/*
 * Sets shop 46, its categories and goods record 49's classId on the server, then opens the shop's
 * goods list through a category cell. It filters by subcategory: one choice is empty and another
 * lists the apple. It adds the apple to the cart through the row's dialog, then opens its detail
 * and buys it at once, which lands on checkout.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.sc.AddIndentActivity;
import com.zalvitra.app.ui.store.CommodityListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class GoodsListTest extends AppTest {

	@Test
	public void listFilterAddToCartAndBuyNow() {
		// The operator turns the shop into a stall on platform categories: 生鲜果蔬 (水果, 蔬菜), 休闲零食.
		server.set("shops", 46, "type", 2);
		server.set("shops", 46, "_firstClass", "11,14");
		server.set("goods", 49, "classId", "11,12");
		home();
		login("13800000001", "123456");
		// The category cell in store_grid opens CommodityListActivity with that category's goods.
		assertEquals(CommodityListActivity.class, host.tap(R.id.store_grid, "生鲜果蔬").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("红富士苹果 5斤装"));

		host.click(R.id.classify_control);
		((View) Host.find(host.popup(), "蔬菜").getParent()).performClick(); // a cell with its own click listener
		host.settle();
		// The 蔬菜 filter finds no goods and says so with a toast.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		host.click(R.id.classify_control);
		((View) Host.find(host.popup(), "水果").getParent()).performClick();
		host.settle();
		View row = (View) Host.find(host.view(R.id.commodity_gv), "红富士苹果 5斤装").getParent();
		// The row's sc button opens a dialog; confirming it puts one of the item in the cart.
		row.findViewById(R.id.sc).performClick();
		host.settle();
		Dialog added = ShadowDialog.getLatestDialog();
		assertTrue(added.isShowing());
		host.tap(host.dialog(), "确定");
		assertEquals(1, AddCartHelper.getInstance().getCartData().get(0).indentCommodity.get(0).count);

		assertEquals(CommodityDetailActivity_1.class, host.tap(R.id.commodity_gv, "红富士苹果 5斤装").getClass());
		assertTrue(host.texts().contains("规格：5斤装"));
		host.click(R.id.detail_buy);
		// detail_buy opens a dialog whose 立即购买 goes straight to checkout.
		assertEquals(AddIndentActivity.class, host.tap(host.dialog(), "立即购买").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("红富士苹果 5斤装"));
	}
}
