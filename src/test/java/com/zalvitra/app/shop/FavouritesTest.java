/*
 * Favourites a product and a shop from their detail screens, then removes each from its list under
 * 我的. Goods are removed by ticking a row in edit mode; shops by a long-click. Each removal is
 * confirmed in the dialog. The server's collects list goes from 2 to 1 to 0, and the empty view
 * must appear when the goods list is empty.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.CommodityCollectActivity;
import com.zalvitra.app.ui.me.ShopCollectActivity;

import org.junit.Test;

import host.Host;

public class FavouritesTest extends AppTest {

	/**
	 * Presses back on the top activity directly, then lets the screens settle.
	 */
	private void back() {
		host.top().onBackPressed();
		host.settle();
	}

	/**
	 * Confirms the open dialog through its ok view.
	 */
	private void ok() {
		host.dialog().findViewById(R.id.ok).performClick();
		host.settle();
	}

	@Test
	public void listAndRemoveFavouriteGoodsAndShops() {
		home();
		login("13800000001", "123456");
		host.tap("农夫山泉 550ml");
		host.click(R.id.detail_collect);
		back();
		host.tap("邻居的店");
		host.tap("翠苑便利店");
		host.click(R.id.collect_count);
		back();
		back();
		// One product and one shop favourite are stored.
		assertEquals(2, server.list("collects").size());

		host.tap("我的");
		assertEquals(CommodityCollectActivity.class, host.tap("收藏商品").getClass());
		View name = Host.find(host.view(R.id.list), "农夫山泉 550ml");
		// The empty-state view is absent while the list has a row.
		assertNull(host.view(R.id.nodata));
		host.click(R.id.edit);
		((CheckBox) ((View) name.getParent()).findViewById(R.id.chosen)).setChecked(true);
		host.click(R.id.delete_btn);
		ok();
		assertEquals(1, server.list("collects").size());
		assertTrue(host.texts().toString(), Host.find(host.top().getWindow().getDecorView(), "农夫山泉 550ml") == null);
		// Removing the only goods favourite brings up the empty-state view.
		assertNotNull(host.view(R.id.nodata));
		back();

		assertEquals(ShopCollectActivity.class, host.tap("收藏店铺").getClass());
		AdapterView<?> list = host.view(R.id.list);
		View row = (View) Host.find(list, "翠苑便利店").getParent();
		int position = list.getPositionForView(row);
		// The long-click listener is called by hand with the row's position and item id; the
		// dialog then confirms the removal.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		ok();
		assertEquals(0, server.list("collects").size());
		assertTrue(Host.find(host.top().getWindow().getDecorView(), "翠苑便利店") == null);
	}
}
