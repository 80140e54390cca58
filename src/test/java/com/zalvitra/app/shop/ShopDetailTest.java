/*
 * Drives a logged-in user from the home screen into one shop's detail screen and checks five
 * actions there: praise, favourite, call, add to cart and open the map. Praise and favourite are
 * checked on the server's stored records. The call is checked on the dialog it shows, the cart on
 * AddCartHelper's singleton, and the map on the screen the address opens.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.home.MapLocation;
import com.zalvitra.app.ui.home.NeighborShopListActivity;
import com.zalvitra.app.ui.home.ShopDetailActivity;

import org.junit.Test;

import host.Host;

public class ShopDetailTest extends AppTest {

	@Test
	public void shopLikeFavouriteCallMapAndCart() {
		home();
		login("13800000001", "123456");
		assertEquals(NeighborShopListActivity.class, host.tap("邻居的店").getClass());
		assertEquals(ShopDetailActivity.class, host.tap("翠苑便利店").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("翠苑一区5幢底商") && host.texts().contains("红富士苹果 5斤装"));

		host.click(R.id.praise_count);
		host.click(R.id.collect_count);
		// Only index 0 is read, so each list is expected to hold just the record created by the
		// single click above.
		JsonObject praise = server.list("praises").get(0), collect = server.list("collects").get(0);
		assertEquals(3, praise.get("_src").getAsInt());
		assertEquals(46, praise.get("_tid").getAsInt());
		assertEquals(3, collect.get("_src").getAsInt());
		assertEquals(46, collect.get("_tid").getAsInt());
		// One click on the favourite count turns the shown count into 1.
		assertEquals("1", ((android.widget.TextView) host.view(R.id.collect_count)).getText().toString());

		host.click(R.id.top_bar_call);
		assertTrue(Host.find(host.dialog(), "0571-88881234") != null);
		// Only the phone number's presence in the dialog is checked, and the dialog is closed
		// before the product list is used.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

		// The product name is found inside the list and its parent is taken as the row, so the
		// R.id.sc button pressed belongs to that same product.
		View row = (View) Host.find(host.view(R.id.commodity_list), "红富士苹果 5斤装").getParent();
		row.findViewById(R.id.sc).performClick();
		// host.settle() runs after the click, before the add-to-cart dialog is looked up.
		host.settle();
		host.tap(host.dialog(), "加入购物车");
		assertEquals(1, AddCartHelper.getInstance().getCartData().get(0).indentCommodity.get(0).count);

		assertEquals(MapLocation.class, host.click(R.id.address).getClass());
	}
}
