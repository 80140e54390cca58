package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.seminar.SeminarManageActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stall 文鼎小铺 (shop 82, 文鼎苑) builds a special topic in SeminarManageActivity; a shown one is on 文鼎苑's home tab. */
@Config(qualifiers = "h2000dp")
public class SeminarManageTest extends ShopTest {

	/** Opens the time row's DateDialog and picks that day. */
	private void day(int row, int year, int month, int day) {
		host.click(row);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		host.dialogTap("确定");
	}

	/** Picks the first cover the system offers (covers show no name). */
	private void cover() {
		host.click(R.id.choosecover_ll);
		((GridView) host.view(R.id.model_list)).getChildAt(0).performClick();
		host.settle();
	}

	private JsonObject seminar() {
		return server.list("seminars").get(0);
	}

	@Test
	public void addEditChangeGoodsHideDelete() {
		host.launch();
		host.tap("杭州市");
		host.tap("文鼎苑");
		login("13800000003", "123456");
		host.click(R.id.btn_open_shop);
		host.tap("专题管理");

		// a new section: a template with three slots, its times are required
		host.tap("添加模板");
		host.click(R.id.chosen_1);
		host.click(R.id.submit);
		assertEquals("请填写选择模板的起止时间！", ShadowToast.getTextOfLatestToast());
		day(R.id.seminarbegintime_ll_1, 2027, 5, 1);
		day(R.id.seminarendtime_ll_1, 2027, 5, 7);
		assertEquals(SeminarManageActivity.class, host.click(R.id.submit).getClass());
		JsonObject section = server.list("sections").get(0);
		assertEquals("1", section.get("sectionType").getAsString());
		assertTrue(section.get("startTime").getAsString().startsWith("2027-05-01"));

		// its first slot: own title, a skin and a cover from the system's, goods from a category
		host.click(R.id.seminar_btn_1_1);
		host.type(R.id.section_tittle, "五一鲜果");
		host.type(R.id.section_describe, "橙子特价");
		host.click(R.id.chooseskin_ll);
		host.tap("清新绿");
		host.click(R.id.submit);
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		host.click(R.id.choosegood_ll);
		host.tap("生鲜果蔬");
		host.tap(R.id.secondCategory, "水果");
		host.tap("赣南脐橙 3斤装");
		host.click(R.id.choose_ok);
		assertTrue(host.texts().toString(), host.texts().contains("已选择1件商品"));
		cover();
		assertEquals(SeminarManageActivity.class, host.click(R.id.submit).getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("五一鲜果", "橙子特价")));
		assertEquals("清新绿", seminar().get("skinTitle").getAsString());
		assertEquals(83, seminar().getAsJsonArray("_goods").get(0).getAsJsonObject().get("goodsId").getAsInt());

		// edit the section's end time
		day(R.id.seminarendtime_ll_1, 2027, 5, 10);
		host.click(R.id.submit);
		assertTrue(server.list("sections").get(0).get("endTime").getAsString().startsWith("2027-05-10"));

		// change its goods: the orange becomes the recommended one
		host.tap("五一鲜果");
		host.click(R.id.choosegood_ll);
		assertTrue(host.texts().toString(), host.texts().contains("赣南脐橙 3斤装"));
		host.tap("推荐");
		host.click(R.id.edit);
		host.click(R.id.submit);
		assertEquals("请选择展示图！", ShadowToast.getTextOfLatestToast());
		cover();
		host.click(R.id.submit);
		assertEquals(1, seminar().getAsJsonArray("_goods").get(0).getAsJsonObject().get("isRecommend").getAsInt());

		// shown on 文鼎苑's home tab
		host.back();
		host.back();
		assertEquals(MainActivity.class, host.tap("首页").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("五一鲜果"));

		// hidden, then deleted
		host.tap("我的");
		host.click(R.id.btn_open_shop);
		host.tap("专题管理");
		host.click(R.id.chosen_1);
		host.tapPopup("隐藏");
		assertEquals("1", server.list("sections").get(0).get("statue").getAsString());
		assertTrue(host.texts().contains("已隐藏"));
		host.click(R.id.chosen_1);
		host.tapPopup("删除");
		assertTrue(server.list("sections").isEmpty());
		assertTrue(server.list("seminars").isEmpty());
		assertFalse(host.texts().contains("五一鲜果"));
	}
}
