package com.zalvitra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.home.CommunityListActivity_2;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = Server.start(0);
		BaseApp.server = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartChoosesCommunityNextStartOpensTabs() {
		String city = server.get("cities", 1).get("name").getAsString();
		String village = server.get("villages", 7).get("name").getAsString();
		String goods = server.get("goods", 49).get("name").getAsString();
		assertNull(BaseApp.community);

		Host host = new Host();
		assertEquals(CityListActivity.class, host.launch().getClass());
		assertEquals(CommunityListActivity_2.class, host.tap(city).getClass());
		assertEquals(MainActivity.class, host.tap(village).getClass());
		assertEquals(7, BaseApp.community.getId());
		List<String> home = host.texts();
		assertEquals(village, home.get(0));
		assertTrue(home.toString(), home.contains(goods));
		host.tap("商城");
		host.tap("购物车");
		host.tap("我的");
		List<String> me = host.texts();
		assertTrue(me.toString(), me.contains("查看全部订单") && me.contains(village));

		// Next start: the app restores the saved community at creation and opens the tabs at once.
		BaseApp.community = null;
		RuntimeEnvironment.getApplication().onCreate();
		BaseApp.server = server.url();
		assertEquals(village, BaseApp.community.getName());
		Host next = new Host();
		assertEquals(MainActivity.class, next.launch().getClass());
		assertEquals(village, next.texts().get(0));
	}
}
