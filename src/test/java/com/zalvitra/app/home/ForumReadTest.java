/*
 * Exercises a neighbour's forum post as the logged-in user sees it: report it, comment on it,
 * reply to that comment, like it and delete the comment. It then posts one of the user's own and
 * deletes it from its detail screen. Each UI step is followed by a check on the server's stored
 * collections, so the test pins down both what the screens show and what the requests carried.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.Neighbour;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.ForumDetailActivity_1;
import com.zalvitra.app.ui.home.ForumListActivity;
import com.zalvitra.app.ui.home.ReportListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A neighbour's post: report, comment, reply, like, delete one's comment; one's own post: delete. */
@Config(qualifiers = "h1200dp")
public class ForumReadTest extends AppTest {

	@Test
	public void commentLikeReportAndDelete() throws Exception {
		new Neighbour(server, "13900000002").call("/forum/AppApi/AddTextImg", "VillageId", "7", "Content", "谁家的猫走丢了");
		// The post's server id is read back so the report and the like can be matched against it.
		int postId = server.list("posts").get(0).get("textImgId").getAsInt();
		home();
		login("13800000001", "123456");
		host.tap("首页");
		host.tap("邻里论坛");
		assertEquals(ForumDetailActivity_1.class, host.tap("谁家的猫走丢了").getClass());

		assertEquals(ReportListActivity.class, host.tap("举报").getClass());
		host.tap("其他");
		host.type(R.id.content, "重复发帖");
		assertEquals(ForumDetailActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JsonObject report = server.list("reports").get(0);
		// The report goes out with TypeId 26 and the post's id as text, and the free text typed
		// for the 其他 reason lands in Content.
		assertEquals("26", report.get("TypeId").getAsString());
		assertEquals(postId + "", report.get("Id").getAsString());
		assertEquals("重复发帖", report.get("Content").getAsString());

		host.click(R.id.comment);
		host.type(R.id.comment_et, "是只橘猫吗");
		host.click(R.id.send_btn);
		assertTrue(host.texts().toString(), host.texts().contains("翠苑便利店：是只橘猫吗"));
		host.tap("翠苑便利店：是只橘猫吗");
		host.type(R.id.comment_et, "我在楼下见过");
		host.click(R.id.send_btn);
		// Tapping a comment row makes the next send a reply to that comment, shown as "name 回复
		// name：text"; both names match because the user answers their own comment.
		assertTrue(host.texts().toString(), host.texts().contains("翠苑便利店 回复 翠苑便利店：我在楼下见过"));
		host.click(R.id.praise_count);
		assertEquals(postId, server.list("praises").get(0).get("_tid").getAsInt());
		// Two messages were sent but replies holds one: the first went to comments and only the
		// answer to it is a reply.
		assertEquals(1, server.list("replies").size());

		host.longTap("翠苑便利店：是只橘猫吗");
		host.dialogTap("确定");
		assertFalse(host.texts().contains("翠苑便利店：是只橘猫吗"));
		// Deleting through the long-press dialog removes the stored comment as well as the row.
		assertTrue(server.list("comments").isEmpty());

		// One's own post can be deleted from its detail; the list drops it.
		host.tap("返回");
		host.tap("发帖");
		host.type(R.id.content, "周末换季衣物捐赠");
		host.click(R.id.submit);
		host.tap("周末换季衣物捐赠");
		host.click(R.id.delet);
		assertEquals(ForumListActivity.class, host.dialogTap("确定").getClass());
		assertFalse(host.texts().contains("周末换季衣物捐赠"));
		// The count returns to 1, the neighbour's post, once the user's own post has been created
		// and deleted.
		assertEquals(1, server.list("posts").size());
	}
}
