/*
 * Follows one cash-on-delivery order through the shop's order screens. The order is placed through
 * the server API, then shipped, given a new courier, and confirmed by the customer. Tab counts,
 * order detail, server state and sendUserId are checked after each step.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;

import java.util.List;

import org.junit.Test;

public class OrdersTest extends ShopTest {

	@Test
	public void shopShipsAssignsCourierAndSeesTheConfirmedOrder() throws Exception {
		owner();
		// Two items at 29.9 each, so the detail screen shows ￥59.8.
		int id = order("李四", 2);
		host.click(R.id.btn_open_shop);
		assertEquals("1", ((TextView) host.view(R.id.tv_order_count)).getText().toString());
		host.click(R.id.order_manage);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("待发货(1)", "已发货(0)", "收货人：李四", "￥29.9  x2")));
		host.tap("收货人：李四");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("订单详情", "待发货", "￥59.8", "货到付款")));
		host.back();

		// Shipping sets the order's state to 2 and moves it from 待发货 to 已发货 in the tab counts.
		host.tap("发货");
		assertEquals(2, server.get("orders", id).get("state").getAsInt());
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("待发货(0)", "已发货(1)")));
		host.click(R.id.btnHasSend);
		host.tap("物流");
		host.click(R.id.select);
		host.click(R.id.add);
		// A new courier is entered in the popup and then picked by name.
		View pop = host.popup();
		((TextView) pop.findViewById(R.id.name)).setText("王五");
		((TextView) pop.findViewById(R.id.phone)).setText("13700000003");
		host.tapIn(pop, "确定");
		host.tap("王五");
		assertTrue(host.texts().toString(), host.texts().contains("订单已由配送员：王五配送     手机号：13700000003"));
		host.click(R.id.submit);
		// The courier just added is the only sendUsers row, and the order must point at its id.
		int courier = server.list("sendUsers").get(0).get("id").getAsInt();
		assertEquals(courier, server.get("orders", id).get("sendUserId").getAsInt());

		// The customer confirms receipt (his order screens); the order waits for his review.
		post("/order/AppApi/ModifyIndentState", "Operation", "1", "Id", String.valueOf(id), "OrderType", "1", "PayType", "1");
		// Backing out and opening order management again reloads the counts, now with the order
		// under 未评论.
		host.back();
		host.click(R.id.order_manage);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("待发货(0)", "已发货(0)", "未评论(1)")));
		host.click(R.id.btnToComment);
		host.tap("收货人：李四");
		assertTrue(host.texts().toString(), host.texts().contains("待评论"));
	}
}
