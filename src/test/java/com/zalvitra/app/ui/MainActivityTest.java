/*
 * Checks the first-launch path, where no community is chosen yet and the app goes from a city list
 * to a community list into the main tabs, and then a restart that goes straight to the tabs. The
 * city, village and goods names are read from the server's records, so the taps follow whatever
 * data the server holds.
 */
package com.zalvitra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.home.CommunityListActivity_2;

import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void firstStartChoosesCommunityNextStartOpensTabs() {
		String city = server.get("cities", 1).get("name").getAsString();
		String village = server.get("villages", 7).get("name").getAsString();
		String goods = server.get("goods", 49).get("name").getAsString();
		// No community is held yet, which is the state the city-list assertion just below expects.
		assertNull(BaseApp.community);

		assertEquals(CityListActivity.class, host.launch().getClass());
		assertEquals(CommunityListActivity_2.class, host.tap(city).getClass());
		assertEquals(MainActivity.class, host.tap(village).getClass());
		assertEquals(7, BaseApp.community.getId());
		List<String> home = host.texts();
		// The chosen community's name is the first text on the home tab.
		assertEquals(village, home.get(0));
		assertTrue(home.toString(), home.contains(goods));
		host.tap("商城");
		host.tap("购物车");
		host.tap("我的");
		List<String> me = host.texts();
		assertTrue(me.toString(), me.contains("查看全部订单") && me.contains(village));

		// Next start: the app restores the saved community at creation and opens the tabs at once.
		assertEquals(MainActivity.class, restart().getClass());
		assertEquals(village, BaseApp.community.getName());
		assertEquals(village, host.texts().get(0));
	}
}
