/*
 * Adds a dry-cleaning item to the cart twice from DryCleanScreen's grid and checks the toast, the
 * shown count, and the first cart item's commodity id, count and unit price.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.wash.DryCleanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class DryCleanTest extends AppTest {

	@Test
	public void dryCleaningItemsGoIntoTheCart() {
		home();
		login("13800000001", "123456");
		assertEquals(DryCleanActivity.class, host.tap("干洗").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("西装干洗") && host.texts().contains("羽绒服干洗"));

		// The row is the parent of the item's name text, so its plus button and count can be
		// reached.
		View row = (View) Host.find(host.view(R.id.gridview), "羽绒服干洗").getParent();
		row.findViewById(R.id.plus).performClick();
		row.findViewById(R.id.plus).performClick();
		host.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.count)).getText().toString());
		// The item sits in the first cart entry's first indentCommodity: id 20, count 2, unit
		// price 35.0.
		IndentCommodity item = AddCartHelper.getInstance().getCartData().get(0).indentCommodity.get(0);
		assertEquals(20, item.commodityId);
		assertEquals(2, item.count);
		assertEquals(35.0, item.price, 0);
	}
}
