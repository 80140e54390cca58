/*
 * Checks the home tab against the fake server's seed data: the community name, the notice, service
 * and goods entries, and two ad banners fed by ads added before the app starts. It then follows
 * the tab into the neighbour shop list, a locksmith service page and the car wash list. The shared
 * call() helper confirms that the phone dialog hands a tel: intent out of the app.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.home.NeighborShopListActivity;
import com.zalvitra.app.ui.home.WashCarActivity;
import com.zalvitra.app.ui.home.WebActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's content, and the local services it opens. */
public class HomePageTest extends AppTest {

	@Test
	public void homeTabShowsTheCommunitysContent() {
		// The ads are stored before home() loads the tab, and their advert types 4 and 16 are read
		// back from the first item of each of the two banners below.
		server.add("ads", JsonParser.parseString("{\"advertType\": 4, \"imgUrl\": \"\"}").getAsJsonObject());
		server.add("ads", JsonParser.parseString("{\"advertType\": 16, \"imgUrl\": \"\"}").getAsJsonObject());
		home();
		List<String> t = host.texts();
		// The community name must be the first text on the screen.
		assertEquals("翠苑一区", t.get(0));
		for (String s : new String[] { "小区停水通知", "联系物业", "开锁换锁", "洗车", "限时抢购", "￥5.0", "热销商品" })
			assertTrue(s + " in " + t, t.contains(s));
		// Goods names come from the server's seed records rather than literals, so these checks
		// follow the seed.
		for (int id : new int[] { 49, 51, 53 })
			assertTrue(t.contains(server.get("goods", id).get("name").getAsString()));
		assertEquals(4, ((AD) ((ViewFlow) host.view(R.id.viewflow)).getAdapter().getItem(0)).getAdvertType());
		assertEquals(16, ((AD) ((ViewFlow) host.view(R.id.viewflow_3)).getAdapter().getItem(0)).getAdvertType());

		assertEquals(NeighborShopListActivity.class, host.click(R.id.neighbershop).getClass());
		assertTrue(host.texts().contains(server.get("shops", 46).get("name").getAsString()));
	}

	/**
	 * Opens the phone dialog, presses call and returns the last intent sent outside the app,
	 * asserting that it dials exactly the number the dialog shows.
	 */
	private Intent call() {
		host.click(R.id.dialup);
		Dialog d = ShadowDialog.getLatestDialog();
		String phone = ((TextView) d.findViewById(R.id.text_phone)).getText().toString();
		d.findViewById(R.id.text_call).performClick();
		host.settle();
		Intent call = host.outside.get(host.outside.size() - 1);
		assertEquals("tel:" + phone, call.getData().toString());
		return call;
	}

	@Test
	public void serviceShowsDetailAndCalls() {
		home();
		assertEquals(WebActivity.class, host.tap("开锁换锁").getClass());
		assertEquals("android.intent.action.CALL", call().getAction());
		// Index 0 is the first intent sent outside, and here it must carry the locksmith's number.
		assertEquals("tel:0571-88886666", host.outside.get(0).getData().toString());
	}

	@Test
	public void carWashListsServicesAndCountsViews() {
		home();
		assertEquals(WashCarActivity.class, host.tap("洗车").getClass());
		assertTrue(host.texts().contains("内外精洗，38元一次"));
		assertEquals(WebActivity.class, host.tap("精致洗车").getClass());
		// Opening the service's page records one view on the stored service 703.
		assertEquals(1, server.get("services", 703).get("_viewCount").getAsInt());
		assertEquals("tel:0571-88887777", call().getData().toString());
	}
}
