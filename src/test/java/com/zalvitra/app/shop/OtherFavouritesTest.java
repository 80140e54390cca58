/*
 * Adds a house record on the server, then favourites an article and that house from their detail
 * screens. Both favourites must show under 收藏文章, each on its own tab, with the house's room and
 * rent formatted. The house is removed in edit mode after an empty delete is refused. Only the
 * article's favourite, _tid 40, must remain.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.OtherCollectActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** An article and a house favourited from their detail screens show under 收藏文章's tabs; the house is removed (none chosen: refused). */
public class OtherFavouritesTest extends AppTest {

	@Test
	public void listsArticleAndHouseAndRemovesOne() {
		// The house record carries the fields its list row shows: room "2,1,0,1" must be shown as
		// 2室1厅1卫 and rent 2800 as ￥2800.0元/月.
		JsonObject house = new JsonObject();
		house.addProperty("title", "翠苑两室出租");
		house.addProperty("houseType", 2);
		house.addProperty("state", 1);
		house.addProperty("rent", 2800);
		house.addProperty("room", "2,1,0,1");
		house.addProperty("roadName", "翠苑一区");
		house.addProperty("tag", "");
		house.addProperty("imageUrls", "");
		house.addProperty("viewCount", 0);
		house.addProperty("_cityId", 1);
		house.addProperty("_areaId", 3);
		house.addProperty("_uid", 301);
		server.add("houses", house);

		home();
		login("13800000001", "123456");
		host.tap("首页");
		// The article title is tapped twice: once on home, then again on the screen that opens.
		host.tap("小区停水通知");
		host.tap("小区停水通知");
		host.click(R.id.collect_btn);
		host.tap("返回");
		host.tap("返回");
		host.tap("邻居的房子");
		host.tap("翠苑两室出租");
		host.click(R.id.collect_btn);
		// Both the article and the house favourite are stored.
		assertEquals(2, server.list("collects").size());
		host.tap("返回");
		host.tap("返回");

		host.tap("我的");
		assertEquals(OtherCollectActivity.class, host.tap("收藏文章").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("小区停水通知"));
		host.tap("房屋");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("翠苑两室出租", "2室1厅1卫", "￥2800.0元/月")));
		// The house tab does not show the article.
		assertFalse(host.texts().contains("小区停水通知"));

		host.click(R.id.edit);
		host.click(R.id.delete_btn);
		// Deleting with no row ticked is refused with a toast.
		assertEquals("请选择要删除的商品！", ShadowToast.getTextOfLatestToast());
		View row = Host.find(host.top().getWindow().getDecorView(), "翠苑两室出租");
		((CheckBox) ((View) row.getParent()).findViewById(R.id.chosen)).setChecked(true);
		// Lets the ticked state settle before the delete button is pressed.
		host.settle();
		host.click(R.id.delete_btn);
		host.dialogTap("确定");
		assertFalse(host.texts().contains("翠苑两室出租"));
		assertEquals(1, server.list("collects").size());
		// Only the article's favourite remains, with _tid 40.
		assertEquals(40, server.list("collects").get(0).get("_tid").getAsInt());
		host.tap("文章");
		assertTrue(host.texts().toString(), host.texts().contains("小区停水通知"));
	}
}
