/*
 * Walks a news article reached from the home ticker. An empty comment is refused; then a comment,
 * a reply to it, a like and a favourite are sent and checked on the server. A neighbour then
 * answers the comment through the API, and the list's message banner, the message list and its
 * clear action are checked. Back on the article, the like is still checked, and deleting the
 * comment removes its stored reply too.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.Neighbour;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.NewDetailActivity_1;
import com.zalvitra.app.ui.home.NewListActivity;
import com.zalvitra.app.ui.me.NewsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** News ticker → list → article: comment, reply, like, favourite, delete; replies to one's comments as messages. */
public class NewsTest extends AppTest {

	@Test
	public void commentLikeFavouriteMessagesDelete() throws Exception {
		home();
		login("13800000001", "123456");
		host.tap("首页");
		// The ticker entry and the list row carry the same title, so two taps on it reach the list
		// and then the article.
		assertEquals(NewListActivity.class, host.tap("小区停水通知").getClass());
		assertEquals(NewDetailActivity_1.class, host.tap("小区停水通知").getClass());

		host.click(R.id.comment_btn);
		host.click(R.id.send_btn);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		host.type(R.id.comment_et, "周六记得储水");
		host.click(R.id.send_btn);
		// The counter label shows one comment once the send succeeds.
		assertTrue(host.texts().toString(), host.texts().contains("评论(1)"));
		JsonObject comment = server.list("comments").get(0);
		assertEquals("周六记得储水", comment.get("content").getAsString());
		// This id ties both the reply below and the neighbour's later answer to this comment.
		int commentId = comment.get("commentId").getAsInt();

		host.tap("周六记得储水");
		host.type(R.id.comment_et, "已经储好了");
		host.click(R.id.send_btn);
		assertTrue(host.texts().toString(), host.texts().contains("翠苑便利店 回复 翠苑便利店：已经储好了"));
		assertEquals(commentId, server.list("replies").get(0).get("commentId").getAsInt());

		host.click(R.id.praise_btn);
		host.click(R.id.collect_btn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The like and the favourite both store 40 as their target id.
		assertEquals(40, server.list("praises").get(0).get("_tid").getAsInt());
		assertEquals(40, server.list("collects").get(0).get("_tid").getAsInt());

		// A neighbour answers the comment: back on the list the banner counts it; the message list shows it and clears.
		new Neighbour(server, "13900000002").call("/comment/AppApi/Comment", "Source", "4", "Id", "" + commentId, "Content", "我家也停");
		host.tap("返回");
		host.tap("1条消息");
		assertEquals(NewsListActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("我家也停"));
		host.tap("清空");
		assertFalse(host.texts().contains("我家也停"));
		// Clearing also empties the server's messages, and on return to the list the banner is
		// gone.
		assertTrue(server.list("messages").isEmpty());
		host.tap("返回");
		assertEquals(NewListActivity.class, host.top().getClass());
		assertFalse(host.texts().contains("1条消息"));

		host.tap("小区停水通知");
		// The like set earlier is still shown as checked when the article is reopened.
		assertTrue(((CheckBox) host.view(R.id.praise_btn)).isChecked());
		host.longTap("周六记得储水");
		host.dialogTap("确定");
		assertFalse(host.texts().contains("周六记得储水"));
		assertTrue(server.list("comments").isEmpty());
		// Deleting the comment also removes the reply stored under it.
		assertTrue(server.list("replies").isEmpty());
	}
}
