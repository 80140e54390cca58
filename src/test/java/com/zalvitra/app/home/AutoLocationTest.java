/*
 * Drives the home tab's location check through the zalvitra.location system property, given as
 * latitude,longitude. A position near 翠苑一区 raises no dialog, a far one leads to a nearby list
 * offering 月湖花园 in 宁波市, and with no position the dialog still appears and the list falls back to
 * choosing a city by hand.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.home.AutoLocationActivity;
import com.zalvitra.app.ui.home.CityListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home tab locates; away from the community it offers the nearby ones. */
public class AutoLocationTest extends AppTest {

	@After
	public void clearLocation() {
		// The property is global to the JVM, so it is cleared to leave later tests without a
		// position.
		System.clearProperty("zalvitra.location");
	}

	private void confirmLocationDialog(String message) {
		// Only the latest dialog is checked, and its confirm button leads on to the nearby list.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(message, ((android.widget.TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_confirm).performClick();
	}

	@Test
	public void positionFarAwaySwitchesToNearbyCommunity() {
		System.setProperty("zalvitra.location", "29.869,121.545");
		home();
		confirmLocationDialog("您当前已不在翠苑一区小区，是否切换到附近小区？");
		assertEquals(AutoLocationActivity.class, host.settle().getClass());
		assertTrue(host.texts().contains("附近的小区"));
		assertFalse(host.texts().contains("翠苑一区"));

		assertEquals(MainActivity.class, host.tap("月湖花园").getClass());
		assertEquals(10, BaseApp.community.getId());
		assertEquals("宁波市", BaseApp.city.getName());
		List<String> home = host.texts();
		assertEquals("月湖花园", home.get(0));
		// Goods record 49 from the server data no longer shows on the home tab of the new
		// community.
		assertFalse(home.contains(server.get("goods", 49).get("name").getAsString()));
	}

	@Test
	public void positionNearbyAsksNothing() {
		System.setProperty("zalvitra.location", "30.2885,120.136");
		home();
		// Either no dialog was shown or the latest one is closed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(7, BaseApp.community.getId());
	}

	@Test
	public void noFixOffersChoosingByHand() {
		home();
		confirmLocationDialog("您当前已不在翠苑一区小区，是否切换到附近小区？");
		host.settle();
		assertTrue(host.texts().contains("定位失败或附近没有小区，请手动选择"));
		assertEquals(CityListActivity.class, host.click(R.id.auto_location_city).getClass());
		assertTrue(host.texts().contains("杭州市"));
	}
}
