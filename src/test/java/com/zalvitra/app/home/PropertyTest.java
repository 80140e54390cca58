/*
 * Covers the property contacts page reached from the home tab. The stored name and address are
 * shown. Calling a contact sends a tel: intent and logs the call on the server. An error report
 * with two ticked items is submitted, and a new contact is added for review. Both the error report
 * and the added contact land in the propertyReports collection, which lastReport() reads from its
 * end.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.AddPropertyActivity;
import com.zalvitra.app.ui.home.PropertyErrorActivity;
import com.zalvitra.app.ui.home.WuYeInfoActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The property's contacts; a call is counted, a wrong entry reported, a number added. */
public class PropertyTest extends AppTest {

	/**
	 * Returns the newest property report; on an empty list get(-1) throws
	 * IndexOutOfBoundsException, so a report must already be stored.
	 */
	private JsonObject lastReport() {
		List<JsonObject> l = server.list("propertyReports");
		return l.get(l.size() - 1);
	}

	@Test
	public void propertyContactsCallReportAndAdd() {
		home();
		login("13800000001", "123456");
		host.tap("首页");
		assertEquals(WuYeInfoActivity.class, host.tap("联系物业").getClass());
		List<String> t = host.texts();
		assertTrue(t.toString(), t.contains("物业名称：翠苑物业服务中心") && t.contains("物业地址：翠苑一区12幢1楼"));

		host.tap("物业服务中心");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("0571-88880000", ((TextView) d.findViewById(R.id.text_phone)).getText().toString());
		d.findViewById(R.id.text_call).performClick();
		host.settle();
		assertEquals("tel:0571-88880000", host.outside.get(0).getData().toString());
		// The call is logged with the dialled number and with 41 as ShopId.
		List<JsonObject> calls = server.list("phoneCalls");
		assertEquals("0571-88880000", calls.get(0).get("PhoneNo").getAsString());
		assertEquals("41", calls.get(0).get("ShopId").getAsString());

		assertEquals(PropertyErrorActivity.class, host.tap("报错").getClass());
		host.click(R.id.sure);
		// With nothing ticked, sure is refused with a toast and the screen stays open.
		assertEquals("请选择错 误项目", ShadowToast.getTextOfLatestToast());
		host.click(R.id.checkAddress);
		host.click(R.id.checkPhoneNo);
		assertEquals(WuYeInfoActivity.class, host.click(R.id.sure).getClass());
		JsonObject report = lastReport();
		assertEquals("41", report.get("Id").getAsString());
		assertEquals("翠苑一区12幢1楼", report.get("Address").getAsString());
		// Address and phone were ticked and name was not: the address carries its current value,
		// the name goes out empty and the phone list still holds the existing number.
		assertEquals("", report.get("Name").getAsString());
		assertTrue(report.get("NumberList").getAsString().contains("\"number\":\"0571-88880000\""));

		assertEquals(AddPropertyActivity.class, host.click(R.id.submit).getClass());
		host.type(R.id.property_name, "门卫室");
		host.type(R.id.property_number, "0571-88881111");
		assertEquals(WuYeInfoActivity.class, host.click(R.id.property_submit).getClass());
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
		// The added contact is another report for the same id, whose NumberList holds the new name
		// and number.
		report = lastReport();
		assertEquals("41", report.get("Id").getAsString());
		assertTrue(report.get("NumberList").getAsString().contains("门卫室"));
		assertTrue(report.get("NumberList").getAsString().contains("0571-88881111"));
	}
}
