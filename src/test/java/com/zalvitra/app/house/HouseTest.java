/*
 * Drives the house screens end to end through the shared host and a fake server. A logged-in user
 * opens the rent form from the home tab, then fills and submits it, and the stored house record is
 * read back. openRentForm must run before publishRent, which expects the form on top and leaves
 * HouseListActivity there. Later tests set the record's state on the server directly, then check
 * how the list, detail and my-houses screens show it.
 */
package com.zalvitra.app.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.DatePicker;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.MapLocation;
import com.zalvitra.app.ui.house.AddRentHouseActivity;
import com.zalvitra.app.ui.house.HouseDetailActivity;
import com.zalvitra.app.ui.house.HouseListActivity;
import com.zalvitra.app.ui.house.HouseManagerActivity;
import com.zalvitra.app.ui.me.AuthFailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Houses: list, rent form, my houses. */
public class HouseTest extends AppTest {

	/** Clicks the grid cell button itself (its own click listener, not the grid's item click). */
	private void press(String text) {
		// Searches the top activity's whole view tree for the text and clicks that view directly,
		// so the grid's item click listener is not used.
		Host.find(host.top().getWindow().getDecorView(), text).performClick();
	}

	/** Logged in, from the home tab's 邻居的房子: opens the form for a flat for rent. */
	private void openRentForm() {
		host.tap("首页");
		host.tap("邻居的房子");
		// The edit button on the house list must lead to the rent form, or the assertion fails.
		assertEquals(AddRentHouseActivity.class, host.click(R.id.edit).getClass());
	}

	/** On the rent form: fills in a flat in 文鼎苑 and submits it. */
	private void publishRent(String title, String rent) {
		host.type(R.id.name, "王先生");
		host.type(R.id.phone, "13900000003");
		host.type(R.id.title, title);
		host.type(R.id.area, "89");
		host.type(R.id.floor, "5");
		host.type(R.id.totalFloor, "18");
		host.type(R.id.toward, "南");
		host.type(R.id.room, "2");
		host.type(R.id.hall, "1");
		host.type(R.id.kitchen, "1");
		// The room, hall, kitchen and who values typed here are expected back as the single room
		// value "2,1,1,1".
		host.type(R.id.who, "1");
		host.type(R.id.rentPrice, rent);
		host.type(R.id.deposit, "押一付三");
		host.type(R.id.address, "文鼎苑5幢501");
		host.type(R.id.describe, "家电齐全，拎包入住");
		host.click(R.id.community);
		host.tap("杭州市");
		host.tap("文鼎苑");
		// The position "30.286,120.129" is set under LocationClient.SETTING only while the
		// location screen is opened and submitted, and the stored latitude 30.286 checked later
		// comes from it. Clearing it keeps the position out of other tests.
		System.setProperty(LocationClient.SETTING, "30.286,120.129");
		host.click(R.id.location);
		host.click(R.id.submit);
		System.clearProperty(LocationClient.SETTING);
		host.click(R.id.label);
		host.tap("地铁房");
		host.tap("南北通透");
		host.click(R.id.submit);
		host.click(R.id.config);
		press("床");
		press("冰箱");
		host.click(R.id.submit);
		host.click(R.id.rentTime);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2027, 2, 1);
		// DatePicker months start at zero, so updateDate(2027, 2, 1) picks 1 March 2027, which is
		// why rentTime is expected to start with "2027-03-01".
		host.dialogTap("确定");
		host.click(R.id.addImg);
		host.dialogTap("拍照");
		host.click(R.id.submit);
	}

	/** A flat for rent goes to review with what the form holds; an incomplete form is refused. */
	@Test
	public void publishForRent() {
		home();
		login("13800000001", "123456");
		openRentForm();
		host.click(R.id.submit);
		assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.list("houses").size());
		publishRent("文鼎苑两室一厅", "3200");
		assertEquals(HouseListActivity.class, host.top().getClass());
		JsonObject h = server.list("houses").get(0);
		// A fresh submission is stored with state 2; the other tests set state 1 or 3 on the
		// server to make it approved or refused.
		assertEquals(2, h.get("state").getAsInt());
		assertEquals(2, h.get("houseType").getAsInt());
		assertEquals(45, h.get("_uid").getAsInt());
		assertEquals("文鼎苑两室一厅", h.get("title").getAsString());
		assertEquals(3200, h.get("rent").getAsInt());
		assertEquals("文鼎苑", h.get("roadName").getAsString());
		assertEquals("2,1,1,1", h.get("room").getAsString());
		// The two labels and the two config cells picked in publishRent come back as the
		// comma-joined "5,10" and "1,2".
		assertEquals("5,10", h.get("tag").getAsString());
		assertEquals("1,2", h.get("deployment").getAsString());
		// No rent type was chosen here, so the form's default gives 整租; manageMyHouses taps
		// half_rent first and gets 合租.
		assertEquals("整租", h.get("type").getAsString());
		assertTrue(h.get("rentTime").getAsString().startsWith("2027-03-01"));
		assertEquals(30.286, h.get("latitude").getAsDouble(), 1e-6);
		assertTrue(h.get("imageUrls").getAsString().contains("/files/"));
	}

	/** An approved flat shows in the list and follows the rent and area filters; its detail: favourite, map, call. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void browseFilterFavouriteMapCall() {
		// Runs every AsyncTask inline on the calling thread, so list loads finish before the next
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		home();
		login("13800000001", "123456");
		openRentForm();
		publishRent("文鼎苑两室一厅", "3200");
		int id = server.list("houses").get(0).get("id").getAsInt();
		server.set("houses", id, "state", 1);
		host.tap("返回");
		assertEquals(HouseListActivity.class, host.tap("邻居的房子").getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("文鼎苑两室一厅", "￥3200.0元/月", "2室1厅1厨1卫", "文鼎苑")));

		// 3200 falls outside 2000-3000元 and inside 3000元以上, so the flat disappears and then comes
		// back.
		host.click(R.id.chosen_rent);
		host.tapPopup("2000-3000元");
		assertFalse(host.texts().contains("文鼎苑两室一厅"));
		host.click(R.id.chosen_rent);
		host.tapPopup("3000元以上");
		assertTrue(host.texts().contains("文鼎苑两室一厅"));
		host.click(R.id.chosen_area);
		host.tapPopup("拱墅区");
		// closed and opened again, the popup shows the area's roads without asking for them again
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// From here each AsyncTask started is counted while still run inline; zero after reopening
		// shows the area popup reused the roads it had already loaded.
		int[] requests = { 0 };
		ShadowPausedAsyncTask.overrideExecutor(task -> { requests[0]++; task.run(); });
		host.click(R.id.chosen_area);
		assertEquals(0, requests[0]);
		host.tapPopup("全部区域");
		// The flat is filtered out under 拱墅区 and listed again under 西湖区.
		assertFalse(host.texts().contains("文鼎苑两室一厅"));
		host.click(R.id.chosen_area);
		host.tapPopup("西湖区");
		host.tapPopup("全部区域");
		assertTrue(host.texts().contains("文鼎苑两室一厅"));

		assertEquals(HouseDetailActivity.class, host.tap("文鼎苑两室一厅").getClass());
		host.click(R.id.collect_btn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		JsonObject mark = server.list("collects").get(0);
		assertEquals(4, mark.get("_src").getAsInt());
		assertEquals(id, mark.get("_tid").getAsInt());

		assertEquals(MapLocation.class, host.click(R.id.location).getClass());
		assertEquals(30.286, Double.parseDouble(host.top().getIntent().getStringExtra("Latitude")), 1e-6);
		host.tap("返回");
		host.click(R.id.phone_btn);
		// The call button sends a tel: intent out of the app with the phone typed in the form;
		// host.outside keeps such intents, newest last.
		assertEquals("tel:13900000003", host.outside.get(host.outside.size() - 1).getDataString());
	}

	/** My refused flat shows why and is resubmitted; approved, it is taken down, put up and deleted. */
	@Test
	public void manageMyHouses() {
		home();
		login("13800000001", "123456");
		openRentForm();
		host.click(R.id.half_rent);
		publishRent("文鼎苑两室一厅", "3200");
		int id = server.list("houses").get(0).get("id").getAsInt();
		assertEquals("合租", server.get("houses", id).get("type").getAsString());
		// State 3 with a reason makes the flat show as 审核失败 in 房屋管理, and AuthFailActivity shows
		// the reason after "原因:".
		server.set("houses", id, "state", 3);
		server.set("houses", id, "reason", "照片不清晰");
		host.tap("返回");
		host.tap("我的");
		assertEquals(HouseManagerActivity.class, host.tap("房屋管理").getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("文鼎苑", "￥3200.0元/月", "审核失败")));
		assertEquals(AuthFailActivity.class, host.tap("查看").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("原因:照片不清晰"));
		assertEquals(AddRentHouseActivity.class, host.click(R.id.submit).getClass());
		host.type(R.id.rentPrice, "3000");
		host.click(R.id.submit);
		// Resubmitting from AuthFailActivity updates the same record: state goes back to 2 and
		// rent to 3000, while tags and type stay as first submitted.
		assertEquals(2, server.get("houses", id).get("state").getAsInt());
		assertEquals(3000, server.get("houses", id).get("rent").getAsInt());
		assertEquals("5,10", server.get("houses", id).get("tag").getAsString());
		assertEquals("合租", server.get("houses", id).get("type").getAsString());

		server.set("houses", id, "state", 1);
		host.tap("返回");
		host.tap("返回");
		host.tap("房屋管理");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("￥3000.0元/月", "次浏览")));
		host.tap("管理");
		host.tap("关闭");
		host.dialogTap("确定");
		// Closing sets state 5 and reopening sets 1 again, each after a confirm dialog.
		assertEquals(5, server.get("houses", id).get("state").getAsInt());
		assertTrue(host.texts().toString(), host.texts().contains("已关闭"));
		host.tap("开通");
		host.dialogTap("确定");
		assertEquals(1, server.get("houses", id).get("state").getAsInt());
		assertTrue(host.texts().toString(), host.texts().contains("次浏览"));
		assertFalse(host.texts().contains("已关闭"));

		host.tap("编辑");
		host.view(R.id.chosen).performClick();
		// Ticking the row's chosen box in edit mode and letting the UI settle is what lets 删除 act
		// on this flat.
		host.settle();
		host.tap("删除");
		host.dialogTap("确定");
		assertNull(server.get("houses", id));
		assertFalse(host.texts().toString(), host.texts().contains("￥3000.0元/月"));
	}
}
