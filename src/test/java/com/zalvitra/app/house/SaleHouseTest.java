/*
 * Fills in the used-house sale form from the home tab, after an empty submit is refused, and
 * checks the record the server stores. The sub-screens for community, location, label,
 * configuration and photos are each closed with submit, which returns to the form; the final
 * submit leaves the house list on top. The stored house must have state 2 and house type 1 for
 * user 45, with the form's fields mapped onto the server's field names.
 */
package com.zalvitra.app.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.house.AddUsedHouseActivity;
import com.zalvitra.app.ui.house.HouseListActivity;

import org.junit.Test;

import host.Host;
import org.robolectric.shadows.ShadowToast;

/** A flat for sale goes to review with what the form holds. */
public class SaleHouseTest extends AppTest {

	/** Clicks the grid cell button itself (its own click listener, not the grid's item click). */
	private void press(String text) {
		Host.find(host.top().getWindow().getDecorView(), text).performClick();
	}

	@Test
	public void publishForSale() {
		home();
		login("13800000001", "123456");
		host.tap("首页");
		host.tap("邻居的房子");
		host.click(R.id.used);
		// The form is the edit entry of the used-house tab chosen just before.
		assertEquals(AddUsedHouseActivity.class, host.click(R.id.edit).getClass());
		host.click(R.id.submit);
		assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
		host.type(R.id.name, "李女士");
		host.type(R.id.phone, "13900000004");
		host.type(R.id.title, "文鼎苑三室急售");
		host.type(R.id.price, "260");
		host.type(R.id.area, "120");
		host.type(R.id.unitPrice, "21667");
		host.type(R.id.toward, "南北");
		host.type(R.id.floor, "8");
		host.type(R.id.totalFloor, "18");
		host.type(R.id.room, "3");
		host.type(R.id.hall, "2");
		host.type(R.id.kitchen, "1");
		host.type(R.id.who, "2");
		host.type(R.id.time, "2010");
		host.type(R.id.payment, "一次性付款");
		host.type(R.id.address, "文鼎苑3幢802");
		host.type(R.id.describe, "满五唯一");
		host.click(R.id.decorate_hardcover);
		host.click(R.id.community);
		host.tap("杭州市");
		host.tap("文鼎苑");
		// The system property supplies the position that the location screen picks up, as the
		// latitude check of 30.286 below shows; it is cleared after that screen's submit so later
		// steps and tests do not see it.
		System.setProperty(LocationClient.SETTING, "30.286,120.129");
		host.click(R.id.location);
		host.click(R.id.submit);
		System.clearProperty(LocationClient.SETTING);
		host.click(R.id.label);
		host.tap("学区房");
		host.click(R.id.submit);
		host.click(R.id.config);
		// The configuration cell is clicked as a button through press(), not as a grid item.
		press("冰箱");
		host.click(R.id.submit);
		host.click(R.id.addImg);
		host.dialogTap("拍照");
		host.click(R.id.submit);
		assertEquals(HouseListActivity.class, host.top().getClass());
		JsonObject h = server.list("houses").get(0);
		assertEquals(2, h.get("state").getAsInt());
		assertEquals(1, h.get("houseType").getAsInt());
		assertEquals(45, h.get("_uid").getAsInt());
		assertEquals("文鼎苑三室急售", h.get("title").getAsString());
		// The typed price of 260 is stored in the rent field.
		assertEquals(260, h.get("rent").getAsInt());
		assertEquals("文鼎苑", h.get("roadName").getAsString());
		// The room, hall, kitchen and who fields are joined in form order: 3,2,1,2.
		assertEquals("3,2,1,2", h.get("room").getAsString());
		// The hardcover choice is stored as "3", the 学区房 label as "1" and the single ticked
		// configuration as "2".
		assertEquals("3", h.get("decoration").getAsString());
		assertEquals("1", h.get("tag").getAsString());
		assertEquals("2", h.get("deployment").getAsString());
		assertEquals("一次性付款", h.get("payment").getAsString());
		assertEquals(30.286, h.get("latitude").getAsDouble(), 1e-6);
		assertTrue(h.get("imageUrls").getAsString().contains("/files/"));
	}
}
