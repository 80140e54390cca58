/*
 * Walks a type-2 shop owner through applying for an extra category and setting a holiday, then
 * checks as a customer that the holiday shows up as a notice. Every step goes through host taps,
 * clicks and typing. Results are checked in two places: the server's shops record 302 and the
 * texts shown on screen. The holiday range is built from the current year, so the range always
 * starts before today and ends after it.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.me.MyShop;
import com.zalvitra.app.ui.me.ShopVocationTimeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Type 2: the 小铺 owner sets a holiday (ShopVocationTimeActivity) and applies for another category; customers of 和睦新村 see the holiday. */
@Config(qualifiers = "h2000dp")
public class StallHolidayTest extends AppTest {

	@Test
	public void holidayAndExtraCategory() {
		myStall();
		host.tap("店铺管理");

		host.click(R.id.apply_category);
		// Confirming the category dialog with nothing chosen must be refused with a toast before
		// the real choice is made.
		host.dialogTap("确定");
		assertEquals("请选择需要申请的分类！", ShadowToast.getTextOfLatestToast());
		host.click(R.id.apply_category);
		host.dialogTap("休闲零食");
		host.dialogTap("确定");
		// The stored _firstClass string must now contain the id:name pair of the chosen category.
		assertTrue(server.get("shops", 302).get("_firstClass").getAsString().contains("14:休闲零食"));

		// pick sets January 15 of each year, so year-1 to year+1 is a range that spans the day the
		// test runs.
		int year = java.time.LocalDate.now().getYear();
		assertEquals(ShopVocationTimeActivity.class, host.tap("店铺营业").getClass());
		pick("开始时间", year - 1);
		pick("结束时间", year + 1);
		host.type(R.id.reason, "春节休假");
		// The first 提交 comes before phone_no2 is filled; only the second 提交, after the phone is
		// typed, is expected to land on MyShop.
		host.tap("提交");
		host.type(R.id.phone_no2, "13900000009");
		assertEquals(MyShop.class, host.tap("提交").getClass());
		JsonObject shop = server.get("shops", 302);
		assertEquals("春节休假", shop.get("remarks").getAsString());
		// Only the year plus '-' prefix is compared, so how the server formats month and day does
		// not matter.
		assertTrue(shop.get("startDate").getAsString().startsWith((year - 1) + "-"));
		assertTrue(shop.get("endDate").getAsString().startsWith((year + 1) + "-"));

		host.tap("店铺管理");
		host.tap("店铺营业");
		// The edit screen must show both the reason and exactly the endDate string the server
		// stored.
		assertTrue(host.texts().toString(), host.texts().contains("春节休假") && host.texts().contains(shop.get("endDate").getAsString()));

		// a customer in 和睦新村: the category tab shows the holiday notice
		host.back();
		host.back();
		host.back();
		host.tap("我的");
		host.click(R.id.btn_change_cell);
		host.tap("杭州市");
		// The district entry is looked up inside the top activity's window and clicked directly.
		Host.find(host.top().getWindow().getDecorView(), "拱墅区").performClick();
		host.settle();
		assertEquals(MainActivity.class, host.tap("和睦新村").getClass());
		// Leaving the 商城 tab and coming back makes it show again after the community change.
		host.tap("商城");
		host.tap("首页");
		host.tap("商城");
		assertTrue(server.get("shops", 302) + "" + host.texts(), host.texts().contains("公告：春节休假"));
	}

	/**
	 * Opens the date dialog for the labelled field, sets its DatePicker to January 15 of the given
	 * year (month index 0), and confirms.
	 */
	private void pick(String field, int year) {
		host.tap(field);
		DatePicker d = host.dialog().findViewById(R.id.date_picker);
		d.updateDate(year, 0, 15);
		host.dialogTap("确定");
	}
}
