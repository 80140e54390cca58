/*
 * Checks the buyer's order screens against the fake server. Two orders are placed, one cash on
 * delivery and one paid online. Then the Me tab counts, the all-orders list, the detail, cancel
 * and delete, and the ship, track and confirm flow are walked in that order. Each step reads or
 * sets order state on the server directly, so later steps depend on earlier ones.
 */
package com.zalvitra.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.indent.LogisticsDetailActivity;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.ui.me.OrderActivity;
import com.zalvitra.app.ui.me.OrderCancelledActivity;
import com.zalvitra.app.ui.me.OrderTotalActivity;

import java.util.List;

import org.junit.Test;

/** The Me tab's order counts, all orders, state lists, detail, cancel, delete, logistics, confirm receipt. */
public class MyOrdersTest extends OrderAppTest {

	/**
	 * Reads the id at that position in the server's order list; the test relies on orders being
	 * stored as placed, so 0 is the apple and 1 the water.
	 */
	private int id(int i) {
		return server.list("orders").get(i).get("id").getAsInt();
	}

	private String text(int id) {
		return host.<TextView>view(id).getText().toString();
	}

	@Test
	public void listCancelDeleteTrackConfirm() {
		home();
		login("13800000001", "123456");
		placeOrder("红富士苹果 5斤装", "货到付款");
		placeOrder("农夫山泉 550ml", "在线支付");
		int apple = id(0), water = id(1);
		host.tap("我的");
		// The online-paid water counts as unpaid and the cash-on-delivery apple as waiting to be
		// sent.
		assertEquals("1", text(R.id.tv_paid_count));
		assertEquals("1", text(R.id.tv_send_count));

		assertEquals(OrderTotalActivity.class, host.tap("查看全部订单").getClass());
		List<String> all = host.texts();
		// Each order's status text must come before its goods name in the list.
		assertTrue(all.toString(), all.indexOf("待付款") < all.indexOf("农夫山泉 550ml")
				&& all.indexOf("等待卖家发货") < all.indexOf("红富士苹果 5斤装"));
		assertEquals(IndentDetailActivity_1.class, host.tap("红富士苹果 5斤装").getClass());
		List<String> detail = host.texts();
		assertTrue(detail.toString(), detail.contains("翠苑便利店") && detail.contains("红富士苹果 5斤装")
				&& detail.contains(server.get("orders", apple).get("number").getAsString()));
		host.tap("返回");

		host.tap("取消订单");
		host.dialogTap("确定");
		// Cancelling hits the unpaid water order, which the server then holds with state 4.
		assertEquals(4, server.get("orders", water).get("state").getAsInt());
		assertEquals(OrderCancelledActivity.class, host.tap("已取消订单").getClass());
		assertTrue(host.texts().contains("农夫山泉 550ml"));
		assertFalse(host.texts().contains("红富士苹果 5斤装"));
		host.tap("删除订单");
		host.dialogTap("确定");
		assertNull(server.get("orders", water));
		assertFalse(host.texts().contains("农夫山泉 550ml"));
		host.tap("返回");
		host.tap("返回");

		// The shop ships the order (OrdersTest covers that screen); the buyer tracks it and confirms receipt.
		server.set("orders", apple, "state", 2);
		assertEquals(OrderActivity.class, host.tap("待收货").getClass());
		assertTrue(host.texts().contains("红富士苹果 5斤装"));
		assertFalse(host.texts().toString(), host.texts().contains("暂无数据"));
		assertEquals(LogisticsDetailActivity.class, host.tap("查看物流").getClass());
		List<String> track = host.texts();
		assertTrue(track.toString(), track.contains("订单号：" + server.get("orders", apple).get("number").getAsString())
				&& track.contains("您已提交订单，请等待系统确认") && track.contains("红富士苹果 5斤装"));
		host.tap("返回");
		host.tap("确认收货");
		host.dialogTap("确定");
		// Confirming receipt sets state 5, which moves the apple from 待收货 to 待评价.
		assertEquals(5, server.get("orders", apple).get("state").getAsInt());
		assertFalse(host.texts().contains("红富士苹果 5斤装"));
		assertTrue(host.texts().contains("暂无数据"));
		host.tap("返回");
		host.tap("待评价");
		assertTrue(host.texts().contains("红富士苹果 5斤装"));
	}
}
