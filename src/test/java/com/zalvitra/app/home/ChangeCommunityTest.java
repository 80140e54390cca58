/*
 * Picks a new community by hand through CityListActivity and checks that MainActivity comes back
 * with BaseApp.community changed and the home tab titled with the new name. From the Me tab a city
 * lists its areas, and 拱墅区 offers 和睦新村 (id 9). From the category tab, shop 46 gets a closing
 * period around now with a remark, and the notice's button leads to a search for 月湖 in 宁波市, whose
 * 月湖花园 (id 10) has no shop.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.home.CommunityListActivity_2;

import org.junit.Test;

import host.Host;

/** Change the community by hand, from the Me tab or from the category tab's closed-shop notice. */
public class ChangeCommunityTest extends AppTest {

	@Test
	public void meTabPicksByAreaAndRestarts() {
		home();
		host.tap("我的");
		assertEquals(CityListActivity.class, host.click(R.id.btn_change_cell).getClass());
		assertEquals(CommunityListActivity_2.class, host.tap("杭州市").getClass());
		// an area row handles its own click
		Host.find(host.top().getWindow().getDecorView(), "拱墅区").performClick();
		host.settle();
		// Passing the texts as the message shows the whole screen when the check fails.
		assertFalse(host.texts().toString(), host.texts().contains("翠苑一区"));
		assertEquals(MainActivity.class, host.tap("和睦新村").getClass());
		assertEquals(9, BaseApp.community.getId());
		assertTrue(host.texts().contains("和睦新村"));
		host.tap("首页");
		assertEquals("和睦新村", host.texts().get(0));
		assertFalse(host.texts().toString(), host.texts().contains(server.get("goods", 49).get("name").getAsString()));
	}

	@Test
	public void closedShopNoticeSearchesByNameAndReloadsTabs() {
		// The period from 2020-01-01 00:00 to 2099-12-31 23:59 includes the present, so the
		// category tab shows the notice with its remark.
		server.set("shops", 46, "startDate", "2020-01-01 00:00");
		server.set("shops", 46, "endDate", "2099-12-31 23:59");
		server.set("shops", 46, "remarks", "春节放假");
		home();
		host.tap("商城");
		host.tap("首页");
		host.tap("商城");
		assertTrue(host.texts().toString(), host.texts().contains("公告：春节放假"));
		ViewGroup notice = host.view(R.id.category_not);
		// The notice's button is taken as the first Button among the children of category_not.
		for (int i = 0; i < notice.getChildCount(); i++) {
			if (notice.getChildAt(i) instanceof Button) {
				notice.getChildAt(i).performClick();
				break;
			}
		}
		assertEquals(CityListActivity.class, host.settle().getClass());
		// After 宁波市 is chosen, the search field gets 月湖 and its search action is fired as the
		// keyboard's search key would.
		host.tap("宁波市");
		((TextView) host.view(R.id.search_et)).setText("月湖");
		((TextView) host.view(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertEquals(MainActivity.class, host.tap("月湖花园").getClass());
		assertEquals(10, BaseApp.community.getId());
		// the category tab: no shop serves 月湖花园, so the open-a-shop prompt
		assertTrue(host.view(R.id.category_nodata) != null);
		host.tap("首页");
		assertEquals("月湖花园", host.texts().get(0));
		// Goods record 49 no longer appears on the home tab once the community has changed.
		assertFalse(host.texts().toString(), host.texts().contains(server.get("goods", 49).get("name").getAsString()));
	}
}
