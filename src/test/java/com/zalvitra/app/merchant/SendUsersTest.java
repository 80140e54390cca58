/*
 * Tests the shop's courier list: adding through a popup, validating input, showing a courier's
 * deliveries and deleting several at once. Shipping is done with direct API posts, so only the
 * courier screens are driven through the UI. The server's sendUsers rows are compared with the
 * toasts and the screen.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SendUsersTest extends ShopTest {

	/**
	 * Fills name and phone straight into the popup's fields and confirms. On refusal the popup
	 * stays open, which is why the validation test cancels it.
	 */
	private void add(String name, String phone) {
		host.click(R.id.add);
		View pop = host.popup();
		((TextView) pop.findViewById(R.id.name)).setText(name);
		((TextView) pop.findViewById(R.id.phone)).setText(phone);
		host.tapIn(pop, "确定");
	}

	@Test
	public void addShowDeliveriesDelete() throws Exception {
		owner();
		// One item at 29.9, which the courier's detail later reports as one delivery worth 29.9元.
		int id = order("李四", 1);
		host.click(R.id.btn_open_shop);
		host.click(R.id.sender_manage);
		add("赵六", "13700000004");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		int courier = server.list("sendUsers").get(0).get("id").getAsInt();
		assertEquals("13700000004", server.get("sendUsers", courier).get("phone").getAsString());
		add("钱七", "13700000005");

		// The shop ships the order with this courier (as in OrdersTest), then looks at his deliveries.
		post("/order/AppApi/ModifyIndentState", "Operation", "2", "Id", String.valueOf(id), "OrderType", "1", "PayType", "1");
		// This must follow the first post. The courier is set with SendUserId, using the id of the
		// first sendUsers row.
		post("/order/AppApi/ModifyIndentState", "Operation", "5", "Id", String.valueOf(id), "SendUserId", String.valueOf(courier), "OrderType", "1", "PayType", "1");
		host.tap("赵六");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("配送员详情", "1", "29.9元")));
		host.back();

		host.click(R.id.edit);
		ListView list = ((PullToRefreshListView) host.view(R.id.list)).getRefreshableView();
		// In edit mode each row's chosen view is clicked to select it. Both couriers are selected,
		// so one delete removes them all.
		list.getChildAt(0).findViewById(R.id.chosen).performClick();
		list.getChildAt(1).findViewById(R.id.chosen).performClick();
		host.click(R.id.delete);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.list("sendUsers").isEmpty());
		assertTrue(host.texts().toString(), !host.texts().contains("赵六") && !host.texts().contains("钱七"));
	}

	@Test
	public void emptyNameOrWrongPhoneRefused() {
		myShop();
		host.click(R.id.sender_manage);
		// An empty name gives 输入为空. A seven-digit phone gives a format error. Neither attempt adds
		// a server row.
		add("", "13700000004");
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		host.tapIn(host.popup(), "取消");
		add("赵六", "1370000");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(server.list("sendUsers").isEmpty());
	}
}
