/*
 * Manages shipping addresses from the Me tab. An add without a name is refused. Two addresses are
 * then saved, the second as default, and edited and deleted, each step checked against the
 * server's addresses collection. The area is filled through the city list and its search, which
 * also changes the community. Between the edit and the delete the test checks out a cart, where
 * the default address must be the one offered; the tall screen keeps the whole list visible.
 */
package com.zalvitra.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.AddShippingActivity;
import com.zalvitra.app.ui.me.ShippingAddressActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Me tab → 收货地址 → add (area from the city list), edit, delete; checkout offers the default (tall screen for its list). */
@Config(qualifiers = "h2000dp")
public class ShippingAddressTest extends AppTest {

	@Test
	public void addEditDeleteAddresses() {
		home();
		login("13800000001", "123456");
		assertEquals(ShippingAddressActivity.class, host.tap("收货地址").getClass());
		assertEquals(AddShippingActivity.class, host.tap("新增收货地址").getClass());
		// A new address starts with the current community, 翠苑一区, as its area.
		assertEquals("翠苑一区", host.<android.widget.TextView>view(R.id.text_address).getText().toString());
		host.type(R.id.edit_phone, "13912345678");
		host.click(R.id.save);
		// Only the phone is filled, so the save is refused and nothing is stored.
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.list("addresses").size());

		host.type(R.id.edit_name, "李四");
		host.type(R.id.edit_address, "3幢201室");
		// The area comes from the city list (ChangeXQ 101); choosing it also makes it the app's community.
		host.tap("翠苑一区");
		host.tap("杭州市");
		host.type(R.id.search_et, "文鼎苑");
		// Typing alone does not search; the search runs on the editor action, and settle lets the
		// result list load before the tap.
		host.<android.widget.TextView>view(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertEquals(AddShippingActivity.class, host.tap("文鼎苑").getClass());
		assertEquals(ShippingAddressActivity.class, host.click(R.id.save).getClass());
		host.tap("新增收货地址");
		host.type(R.id.edit_name, "王五");
		host.type(R.id.edit_phone, "13700001111");
		host.type(R.id.edit_address, "5幢底商");
		// Turning the switch on makes this address the default, which the isDefault checks below
		// confirm.
		host.click(R.id.switch_slient);
		host.click(R.id.save);
		List<String> texts = host.texts();
		// The default address is listed above the older one.
		assertTrue(texts.toString(), texts.indexOf("王五") >= 0 && texts.indexOf("王五") < texts.indexOf("李四"));
		// The list shows area and detail joined, while the server stores them with a comma:
		// 文鼎苑,3幢201室.
		assertTrue(texts.toString(), texts.contains("文鼎苑3幢201室"));

		host.tap("王五");
		host.type(R.id.edit_name, "王小五");
		host.click(R.id.save);
		List<JsonObject> stored = server.list("addresses");
		assertEquals(2, stored.size());
		assertEquals("文鼎苑,3幢201室", stored.get(0).get("address").getAsString());
		assertEquals(0, stored.get(0).get("isDefault").getAsInt());
		// Only the second address is default; the first, saved without the switch, stores 0.
		assertEquals(1, stored.get(1).get("isDefault").getAsInt());
		assertEquals("王小五", stored.get(1).get("name").getAsString());
		assertEquals("文鼎苑,5幢底商", stored.get(1).get("address").getAsString());
		assertTrue(host.texts().contains("王小五"));

		// The default address is the one checkout offers.
		host.tap("返回");
		host.tap("首页");
		host.tap("红富士苹果 5斤装");
		host.tap("加入购物车");
		host.click(R.id.detail_cart);
		host.tap("结算");
		assertTrue(host.texts().toString(), host.texts().contains("收货人：王小五"));
		host.tap("返回");
		host.tap("我的");
		host.tap("收货地址");

		host.longTap("李四");
		host.dialogTap("确定");
		assertEquals(1, server.list("addresses").size());
		// Deleting leaves one stored address, the default one.
		assertTrue(!host.texts().contains("李四"));
	}
}
