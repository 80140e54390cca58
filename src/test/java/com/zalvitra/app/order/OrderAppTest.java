package com.zalvitra.app.order;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;

import org.robolectric.annotation.Config;

/** Order tests on a tall screen (the order screens are long lists), with orders placed through the app. */
@Config(qualifiers = "h2000dp")
public abstract class OrderAppTest extends AppTest {

	/** Home goods → cart → 结算 → (an address added on the first order) → the pay type → 提交. */
	protected void placeOrder(String goods, String payType) {
		host.tap("首页");
		host.tap(goods);
		host.tap("加入购物车");
		host.click(R.id.detail_cart);
		host.tap("结算");
		host.pass(200);
		// Only an order placed with no saved address needs a new address added.
		if (server.list("addresses").isEmpty()) {
			host.tap("提交");
			addAddress();
		}
		host.tap("支付方式");
		host.tap(payType);
		host.tap("提交");
		// The first 提交 closes the pay type choice. The second places the order.
		host.tap("提交");
		// Online payment lands on a success screen, and 返回 leaves the order unpaid.
		if (payType.equals("在线支付")) {
			host.tap("返回");
		}
	}

	/** On the address list that checkout opened: a new address (李四), chosen for the order. */
	protected void addAddress() {
		host.tap("新增收货地址");
		host.type(R.id.edit_name, "李四");
		host.type(R.id.edit_phone, "13912345678");
		host.type(R.id.edit_address, "3幢201室");
		host.click(R.id.save);
		host.tap("李四");
		// pass(200) lets checkout reload with the chosen address.
		host.pass(200);
	}
}
