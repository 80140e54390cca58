/*
 * Places a cash-on-delivery order, marks it shipped on the server, and confirms receipt as the
 * customer. The customer then reviews it. Along the way the shop is favourited from the review
 * screen, and a publish with no level is refused. The stored comment's level and nickname and the
 * order's new state are checked. Finally the review must appear on the product's detail screen.
 */
package com.zalvitra.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.CommentActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An order awaiting review → 评价订单 → level, text, anonymous → the review shows on the goods' detail. */
public class ReviewGoodsTest extends OrderAppTest {

	@Test
	public void reviewReceivedGoods() {
		home();
		login("13800000001", "123456");
		placeOrder("红富士苹果 5斤装", "货到付款");
		// The id of the only order, which was just placed.
		int order = server.list("orders").get(0).get("id").getAsInt();
		server.set("orders", order, "state", 2); // shipped by the shop (OrdersTest covers that screen)
		host.tap("我的");
		host.tap("待收货");
		// Confirming receipt moves the order into the 待评价 list.
		host.tap("确认收货");
		host.dialogTap("确定");
		host.tap("返回");
		host.tap("待评价");
		assertEquals(CommentActivity.class, host.tap("评价订单").getClass());
		// 收藏 on the review screen stores a collect record with _src 3 and _tid 46.
		host.tap("收藏");
		assertEquals(3, server.list("collects").get(0).get("_src").getAsInt());
		assertEquals(46, server.list("collects").get(0).get("_tid").getAsInt());

		host.tap("好评"); // a second tap takes the level back
		host.tap("发布");
		// With the level cleared, publishing is refused and no comment is stored.
		assertEquals("您还有商品未评论！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.list("comments").isEmpty());

		host.tap("中评");
		host.type(R.id.content, "苹果有点小，还算新鲜");
		host.tap("发布");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Publishing the review moves the order from state 2 to 3.
		assertEquals(3, server.get("orders", order).get("state").getAsInt());
		List<JsonObject> comments = server.list("comments");
		assertEquals(1, comments.size());
		// 中评 is stored as commentLevel 2.
		assertEquals(2, comments.get(0).get("commentLevel").getAsInt());
		// No step here sets anonymity, yet the comment is stored under the nickname 匿名用户.
		assertEquals("匿名用户", comments.get(0).get("nickname").getAsString());

		host.tap("返回");
		host.tap("首页");
		host.tap("红富士苹果 5斤装");
		host.tap("商品评价");
		assertTrue(host.texts().toString(), host.texts().contains("苹果有点小，还算新鲜"));
	}
}
