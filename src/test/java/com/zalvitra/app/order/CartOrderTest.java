/*
 * Places two orders from the cart as a customer, each through checkout: add the apple, open the
 * cart, go to checkout. The first order sets an address, cash on delivery and a later delivery
 * slot, and is stored with state 1 and payType "1". The second uses online payment; the payment
 * answers unpaid, so that order stays stored with state 6 and payType "2".
 */
package com.zalvitra.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.indent.IndentSuccessActivity;
import com.zalvitra.app.ui.me.ShippingAddressActivity;
import com.zalvitra.app.ui.sc.AddIndentActivity;
import com.zalvitra.app.ui.sc.PayActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Goods into the cart → 结算 → address, pay type, delivery time → order; online payment stays unpaid. */
public class CartOrderTest extends OrderAppTest {

	/**
	 * Adds the apple to the cart from home, checks the cart count of 1, opens checkout, and gives
	 * the host a pass of 200 before the caller goes on.
	 */
	private void toCheckout() {
		host.tap("首页");
		host.tap("红富士苹果 5斤装");
		host.tap("加入购物车");
		host.click(R.id.detail_cart);
		assertTrue(host.texts().contains("购物车(1)"));
		assertEquals(AddIndentActivity.class, host.tap("结算").getClass());
		host.pass(200);
	}

	@Test
	public void orderCashOnDeliveryThenOnlineUnpaid() throws Exception {
		home();
		login("13800000001", "123456");
		toCheckout();
		// With no address on file, 提交 opens the address list with a prompt instead of placing the
		// order.
		assertEquals(ShippingAddressActivity.class, host.tap("提交").getClass());
		assertTrue(ShadowToast.showedToast("请添加收货地址"));
		addAddress();
		assertTrue(host.texts().contains("收货人：李四"));
		host.tap("支付方式");
		// The pay-type screen's own 提交 returns to checkout with the choice shown.
		host.tap("货到付款");
		host.tap("提交");
		assertTrue(host.texts().contains("货到付款"));
		host.tap("支付方式");
		// Reopening the pay-type screen finds goods_pay checked, so the choice was kept.
		assertTrue(host.<RadioButton>view(R.id.goods_pay).isChecked());
		host.tap("提交");
		assertTrue(host.texts().toString(), host.texts().contains("货到付款"));
		host.tap("配送时间");
		// Moving the day and slot forward gives a delivery time other than 立即配送; its text is saved
		// to compare with the order's songdaTime.
		host.dialogTap("后一天");
		host.dialogTap("后一时段");
		host.dialogTap("确定");
		String time = host.<TextView>view(R.id.send_txt).getText().toString().trim();
		assertFalse(time.equals("立即配送"));
		// A cash-on-delivery order returns straight to MainActivity with a toast, and the item
		// line is gone.
		assertEquals(MainActivity.class, host.tap("提交").getClass());
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		assertFalse(host.texts().contains("红富士苹果 5斤装 5斤装"));
		assertTrue(host.texts().contains("购物车"));
		List<JsonObject> orders = server.list("orders");
		assertEquals(1, orders.size());
		JsonObject o = orders.get(0);
		assertEquals(1, o.get("state").getAsInt());
		assertEquals("1", o.get("payType").getAsString());
		assertEquals(time, o.get("songdaTime").getAsString());
		assertEquals("李四", o.getAsJsonObject("shippingAddressInfo").get("name").getAsString());
		// The first commodity in the order must carry id 49.
		assertEquals(49, o.getAsJsonArray("commodityList").get(0).getAsJsonObject().get("id").getAsInt());

		// Online: the cashier's Alipay stand-in answers unpaid.
		toCheckout();
		// The address from the first order is offered again.
		assertTrue(host.texts().contains("收货人：李四"));
		host.tap("支付方式");
		host.tap("在线支付");
		host.tap("提交");
		// The first 提交 closes the pay-type screen; the second places the order and opens
		// IndentSuccessActivity with the total of 29.9.
		assertEquals(IndentSuccessActivity.class, host.tap("提交").getClass());
		assertTrue(host.texts().contains("29.9元"));
		assertEquals(PayActivity.class, host.tap("立即支付").getClass());
		host.tap("支付宝支付");
		host.tap("去支付");
		host.dialogTap("提交");
		// Waits until the unpaid answer's toast appears before checking where the app lands.
		host.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, host.settle().getClass());
		orders = server.list("orders");
		assertEquals(2, orders.size());
		assertEquals(6, orders.get(1).get("state").getAsInt());
		assertEquals("2", orders.get(1).get("payType").getAsString());
	}
}
