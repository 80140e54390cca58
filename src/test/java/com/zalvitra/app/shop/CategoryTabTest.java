/*
 * Exercises the 商城 tab. The first test browses by category, searches, opens a product, adds two to
 * the cart, favourites it and jumps to the cart tab. The second sets the shop's hours on the
 * server and expects them on the tab. It then changes the shop's _state and expects the enter
 * button to lead to the shop application screen.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.category.CommodityCategoryDetailActivity;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.store.ApplyStoreActivity;

import java.util.List;

import org.junit.Test;

public class CategoryTabTest extends AppTest {

	@Test
	public void browseSearchAddToCartAndFavourite() {
		home();
		login("13800000001", "123456");
		host.tap("商城");
		// Texts are read only from commodity_list, so matches elsewhere on screen don't count.
		List<String> texts = host.texts(R.id.commodity_list);
		assertTrue(texts.toString(), texts.contains("红富士苹果 5斤装") && !texts.contains("农夫山泉 550ml"));
		host.tap(R.id.commodity_category_list, "零食饮料");
		assertEquals("农夫山泉 550ml", host.texts(R.id.commodity_list).get(0));
		EditText search = host.view(R.id.titlebar_search);
		search.setText("乐事");
		// Firing the IME search action runs the search; settle lets the list reload.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		texts = host.texts(R.id.commodity_list);
		assertTrue(texts.toString(), texts.contains("乐事薯片 原味") && !texts.contains("农夫山泉 550ml"));

		assertEquals(CommodityCategoryDetailActivity.class, host.tap(R.id.commodity_list, "乐事薯片 原味").getClass());
		host.click(R.id.add_btn);
		host.click(R.id.add_btn);
		// Two add_btn taps raise the shown count to 2.
		assertTrue(host.texts().toString(), host.texts().contains("2"));
		host.click(R.id.collect_btn);
		assertEquals(1, server.list("collects").size());
		// The favourite is stored with _tid 51.
		assertEquals(51, server.list("collects").get(0).get("_tid").getAsInt());
		assertEquals(MainActivity.class, host.click(R.id.cart_btn).getClass());
		// The cart button lands on MainActivity's tab index 2; the cart holds one entry, since the
		// count of 2 is kept per item inside it.
		assertEquals(2, MainActivity.mTabHost.getCurrentTab());
		assertEquals(1, AddCartHelper.getInstance().getCartData().size());
	}

	@Test
	public void closedShopShowsHoursAndNoShopOffersApply() {
		// A one-minute window in the early hours; the tab is expected to show it with full-width
		// colons.
		server.set("shops", 46, "shopHours", "03:00-03:01");
		home();
		host.tap("商城");
		// Leaving 商城 and returning makes the tab show the changed hours.
		host.tap("首页");
		host.tap("商城");
		assertTrue(host.texts().toString(), host.texts().contains("营业时间：03：00-03：01"));

		server.set("shops", 46, "_state", 4);
		// The intent.StoreHome broadcast makes the home screen reload, so the new _state takes
		// effect.
		host.top().sendBroadcast(new android.content.Intent("intent.StoreHome"));
		host.settle();
		assertEquals(ApplyStoreActivity.class, host.click(R.id.enter_btn).getClass());
	}
}
