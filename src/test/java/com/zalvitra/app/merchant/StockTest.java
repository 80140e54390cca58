/*
 * Changes one product's stock count in a type-2 shop's stock screen and checks the new count on
 * the server's goods record 303 and on screen. The flow opens a category, refuses an empty submit,
 * filters by name, and raises the count with the add button.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.StoreManageActivity;
import com.zalvitra.app.ui.store.CategoryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Stock of a type-2 shop (the seed 和睦小铺, owner 13800000002): category, search, a new count. */
@Config(qualifiers = "h2000dp")
public class StockTest extends AppTest {

	@Test
	public void changeStockCount() {
		myStall();
		host.tap("商品管理");
		host.tap("库存管理");
		// The category is opened with press, not tap; it lists its goods with their current count
		// of 20.
		assertEquals(StoreManageActivity.class, host.press("水果").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("砂糖橘 2斤") && host.texts().contains("20"));
		// Submitting before any count has changed is refused with a toast.
		host.tap("提交");
		assertEquals("您还未修改任何商品的库存！", ShadowToast.getTextOfLatestToast());

		((TextView) host.view(R.id.good_name)).setText("砂糖");
		((TextView) host.view(R.id.good_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertTrue(host.texts().contains("砂糖橘 2斤"));
		// store_add raises the count by one (20 → 21), and submitting returns to CategoryActivity.
		host.click(R.id.store_add);
		assertEquals(CategoryActivity.class, host.tap("提交").getClass());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(21, server.get("goods", 303).get("goodsCount").getAsInt());
		// As in SystemGoodsTest's check, specification is name:price:original price:count:spec
		// id:, so the new count 21 sits in the fourth field.
		assertEquals("2斤:9.9:12.0:21:304:", server.get("goods", 303).get("specification").getAsString());

		// Reopening the category shows the updated count.
		host.press("水果");
		assertTrue(host.texts().toString(), host.texts().contains("21"));
	}
}
