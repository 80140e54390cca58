/*
 * Changes a dry-cleaning price in the shop's wash management and checks it on three sides. The
 * owner's list must show the new price. The shop's _ganxiPrices map on record 46 must hold it. The
 * customer's dry-cleaning screen must show it too. An empty edit must be refused first.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WashPricesTest extends ShopTest {

	@Test
	public void changePriceCustomersSeeIt() {
		myShop();
		host.click(R.id.wash_manage);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("西装干洗", "￥：25.0元/件", "羽绒服干洗")));
		// Finishing an edit without any amount entered is refused with a toast.
		host.click(R.id.edit);
		host.click(R.id.done);
		assertEquals("请输入修改的金额！", ShadowToast.getTextOfLatestToast());
		host.click(R.id.edit);
		// The list is a pull-to-refresh wrapper; getRefreshableView yields the grid, and the first
		// row's price field gets 22.
		ViewGroup grid = (ViewGroup) ((PullToRefreshBase<?>) host.view(R.id.list)).getRefreshableView();
		((TextView) grid.getChildAt(0).findViewById(R.id.price_et)).setText("22");
		host.click(R.id.done);
		assertTrue(host.texts().toString(), host.texts().contains("￥：22.0元/件"));
		// The new price is stored under the key "19" in the shop's _ganxiPrices map.
		assertEquals(22.0, server.get("shops", 46).getAsJsonObject("_ganxiPrices").get("19").getAsDouble(), 0);
		// Another category tab lists its own items at their own prices.
		host.tap("裤子");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("西裤干洗", "￥：15.0元/件")));
		host.back();
		host.back();
		host.tap("首页");
		host.tap("干洗");
		// The customer's dry-cleaning screen shows the shop's new price.
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("西装干洗", "￥22.0", "￥35.0")));
	}
}
