/*
 * Replies to a customer review from the shop owner's comment screen using a saved template. The
 * order is moved through its states and reviewed through API calls, so the screen starts with one
 * good review. A reply with no template chosen is refused; then template one is edited, saved and
 * chosen, and the stored reply must carry its text and the review's comment id.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.comment.CommentReplyActivity;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentReplyTest extends ShopTest {

	@Test
	public void replyWithATemplate() throws Exception {
		owner();
		int id = order("李四", 1);
		// The order is shipped and received, and the customer reviews it (as OrdersTest and ReviewGoodsTest do it).
		post("/order/AppApi/ModifyIndentState", "Operation", "2", "Id", String.valueOf(id), "OrderType", "1");
		post("/order/AppApi/ModifyIndentState", "Operation", "1", "Id", String.valueOf(id), "OrderType", "1");
		// The review covers goods 49 on this order at level 1, which the screen counts under 好评 as
		// ( 1 ).
		post("/comment/AppApi/CommentGoods", "IsNiMing", "0", "CommentGoodsList",
				"{\"commentGoodsList\":[{\"orderId\":" + id + ",\"commodityId\":49,\"content\":\"苹果很甜\",\"level\":1,\"imgurl\":\"\"}]}");
		host.click(R.id.btn_open_shop);
		host.click(R.id.comment_reply);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("好评\n( 1 )", "苹果很甜", "红富士苹果 5斤装")));
		host.tap("回复");
		host.click(R.id.submit);
		assertEquals("请选择回复模板", ShadowToast.getTextOfLatestToast());
		ListView list = ((PullToRefreshListView) host.view(R.id.list)).getRefreshableView();
		((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.edit)).setText("感谢您的好评，欢迎再来");
		host.tap("保存");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		host.tap("模板一");
		host.click(R.id.submit);
		assertEquals(CommentReplyActivity.class, host.top().getClass());
		JsonObject reply = server.list("replies").get(0);
		assertEquals("感谢您的好评，欢迎再来", reply.get("byContent").getAsString());
		// The reply is linked to the single stored review by its commentId.
		assertEquals(server.list("comments").get(0).get("commentId").getAsInt(), reply.get("commentId").getAsInt());
	}
}
