/*
 * Covers the two follow-up screens an owner reaches from btn_open_shop while an application is
 * unresolved. The tests write _state, _reason and an auth row straight into the server before the
 * app reads them. The screen class returned by each click shows the route: state 3 leads to
 * AuthFailActivity with the operator's reason. State 5 leads to AuthPayActivity and then payment.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.AddShopActivity_1;
import com.zalvitra.app.ui.me.AuthFailActivity;
import com.zalvitra.app.ui.me.AuthPayActivity;
import com.zalvitra.app.ui.sc.PayActivity;
import com.zalvitra.app.ui.store.EnterApplyForActivity_1;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** An application the operator rejected shows its reason and reopens the form; one awaiting the fee goes to payment, which stays unpaid. */
@Config(qualifiers = "h2000dp")
public class FollowUpTest extends AppTest {

	@Test
	public void rejectedThenAwaitingFee() throws Exception {
		// State and reason are seeded before home() and login so that the first visit to the Me
		// tab already sees the rejection.
		server.set("shops", 46, "_state", 3);
		server.set("shops", 46, "_reason", "店铺招牌照片不清晰");
		home();
		login("13800000001", "123456");
		host.tap("我的");
		assertEquals(AuthFailActivity.class, host.click(R.id.btn_open_shop).getClass());
		assertTrue(host.texts().toString(), host.texts().contains("原因:店铺招牌照片不清晰"));
		assertEquals(AddShopActivity_1.class, host.click(R.id.submit).getClass());
		host.back();

		// After the state changes to 5, the owner logs out and in again before the Me tab is
		// checked once more.
		server.set("shops", 46, "_state", 5);
		host.tap("我的");
		host.click(R.id.btn_setting);
		host.click(R.id.login_out);
		login("13800000001", "123456");
		host.tap("我的");
		assertEquals(AuthPayActivity.class, host.click(R.id.btn_open_shop).getClass());
		assertEquals(PayActivity.class, host.tap("支付").getClass());
		host.click(R.id.btn_pay_alipay);
		host.click(R.id.btn_dopay);
		host.dialogTap("提交");
		// The payment result shows up later as a toast, so the test waits for the failure text. It
		// then asserts the text and checks that the shop still has state 5, unpaid.
		host.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.get("shops", 46).get("_state").getAsInt());
	}

	/** A rejected 小铺 (和睦小铺, whose owner's real name the operator had approved) shows its reason; re-applying in 和睦新村 offers its category again. */
	@Test
	public void rejectedStallReapplies() {
		server.add("auths", JsonParser.parseString("{\"authType\": 4, \"authState\": 1, \"shopId\": 302}").getAsJsonObject());
		server.set("shops", 302, "_state", 3);
		server.set("shops", 302, "_reason", "经营范围不符");
		host.launch();
		host.tap("杭州市");
		// 拱墅区 is found by text in the top window and clicked directly. host.settle lets the click
		// take effect before 和睦新村 is tapped.
		Host.find(host.top().getWindow().getDecorView(), "拱墅区").performClick();
		host.settle();
		host.tap("和睦新村");
		login("13800000002", "123456");
		host.tap("我的");
		assertEquals(AuthFailActivity.class, host.click(R.id.btn_open_shop).getClass());
		assertTrue(host.texts().toString(), host.texts().contains("原因:经营范围不符"));
		// Re-applying for the stall opens the 小铺 form, EnterApplyForActivity_1, not
		// AddShopActivity_1 as in the first test.
		assertEquals(EnterApplyForActivity_1.class, host.click(R.id.submit).getClass());
		assertTrue(host.texts().toString(), host.texts().contains("生鲜果蔬"));
	}
}
