/*
 * Tests second-hand item listings end to end. The private fill helper drives the add form from the
 * home tab: it enters the fixed fields, picks communities in the scope picker and takes a photo,
 * and leaves submitting to each test. The tests check detail interactions against the server's
 * comments, praises, collects and reports lists, publishing to several communities and refusing a
 * missing title, and managing one's own items by editing, marking traded and deleting.
 */
package com.zalvitra.app.used;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.home.ReportListActivity;
import com.zalvitra.app.ui.home.UsedAddActivity;
import com.zalvitra.app.ui.home.UsedAddActivity_1;
import com.zalvitra.app.ui.home.UsedDetailActivity_1;
import com.zalvitra.app.ui.home.UsedListActivity;
import com.zalvitra.app.ui.me.UsedManageListActivity_1;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Used items: detail, list, my items. */
public class UsedTest extends AppTest {

	/** Logged in, from the home tab's 二手闲置: fills in the add form, picks the communities and takes a photo. */
	private void fill(String title, String price, String... communities) {
		host.tap("首页");
		host.tap("二手闲置");
		// R.id.edit opens the add form, UsedAddActivity, where the fields below are filled.
		host.click(R.id.edit);
		host.type(R.id.title, title);
		host.type(R.id.info, "骑了一年，刹车灵");
		host.type(R.id.price, price);
		// The original price is always 480; publishToChosenCommunities reads it back as
		// originalPrice.
		host.type(R.id.original_price, "480");
		host.type(R.id.label, "自行车");
		host.type(R.id.phone_no, "13900000002");
		host.type(R.id.address, "3幢2单元");
		// Each community name is tapped in the scope picker and scope_ok confirms; for 翠苑一区 and
		// 文鼎苑 the server later holds scopeStr "7:翠苑一区,8:文鼎苑".
		host.click(R.id.scope);
		for (String c : communities)
			host.tap(c);
		host.click(R.id.scope_ok);
		host.click(R.id.add_img);
		// The photo comes from the 拍照 choice in the dialog; its uploaded URL is later checked to
		// contain /files/.
		host.dialogTap("拍照");
	}

	/** Open a published item, comment on it, like the comment, favourite the item, report the comment, call. */
	@Test
	public void browseCommentLikeFavouriteReport() {
		home();
		login("13800000001", "123456");
		fill("九成新自行车", "120", "翠苑一区");
		host.click(R.id.submit);
		assertEquals(UsedDetailActivity_1.class, host.tap("九成新自行车").getClass());
		// A price of 120 shows as ￥120.0, and the consult counter starts at 咨询(0).
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("￥120.0", "骑了一年，刹车灵", "咨询(0)")));
		// Only one item has been published, so index 0 is the new item.
		int item = server.list("used").get(0).get("id").getAsInt();

		host.click(R.id.comment_btn);
		host.type(R.id.comment_et, "还在吗？周末看车");
		host.click(R.id.send_btn);
		// The sent comment appears and the counter rises to 咨询(1).
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("还在吗？周末看车", "咨询(1)")));
		JsonObject comment = server.list("comments").get(0);
		// The comment's _tid equals the item's id.
		assertEquals(item, comment.get("_tid").getAsInt());

		// The praise view is pressed directly, and after host.settle() the count shows 1 and one
		// praise record exists.
		host.view(R.id.praise_count).performClick();
		host.settle();
		assertTrue(host.texts().contains("1"));
		assertEquals(1, server.list("praises").size());

		host.click(R.id.collect_btn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(item, server.list("collects").get(0).get("_tid").getAsInt());

		assertEquals(ReportListActivity.class, host.click(R.id.report).getClass());
		host.tap("广告骚扰");
		host.type(R.id.content, "留的电话打不通");
		assertEquals(UsedDetailActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JsonObject report = server.list("reports").get(0);
		// The report's Id is the comment's commentId, not the item id, and choosing 广告骚扰 stores
		// TypeId "24".
		assertEquals(comment.get("commentId").getAsString(), report.get("Id").getAsString());
		assertEquals("24", report.get("TypeId").getAsString());

		host.click(R.id.phone_btn);
		// The last intent in host.outside comes from this click; it dials the number the form
		// entered, as a tel: URI.
		Intent dial = host.outside.get(host.outside.size() - 1);
		assertEquals("tel:13900000002", dial.getDataString());
	}

	/** An item published for two communities shows in both lists; a missing title is refused. */
	@Test
	public void publishToChosenCommunities() {
		home();
		login("13800000001", "123456");
		// An empty title is passed to fill so that the first submit is refused.
		fill("", "120", "翠苑一区", "文鼎苑");
		host.click(R.id.submit);
		// The refused submit leaves the add form on top and stores nothing on the server.
		assertEquals(UsedAddActivity.class, host.top().getClass());
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.list("used").size());

		// Only the title is typed again; the other fields, the scope and the photo from fill are
		// submitted as they were.
		host.type(R.id.title, "儿童滑板车");
		assertEquals(UsedListActivity.class, host.click(R.id.submit).getClass());
		assertTrue(host.texts().containsAll(List.of("儿童滑板车", "￥120.0", "翠苑一区")));
		JsonObject used = server.list("used").get(0);
		assertEquals("儿童滑板车", used.get("title").getAsString());
		assertEquals(480, used.get("originalPrice").getAsInt());
		assertEquals("13900000002", used.get("phone").getAsString());
		assertTrue(used.get("imgUrls").getAsString().contains("/files/"));
		// The chosen communities are stored as id:name pairs joined by commas.
		assertEquals("7:翠苑一区,8:文鼎苑", used.get("scopeStr").getAsString());

		host.tap("返回");
		// Switching the home community to 文鼎苑 by hand shows the same item there, so one publish
		// reaches both lists.
		host.click(R.id.home_select_community);
		host.tap("手动选择小区");
		host.tap("杭州市");
		assertEquals(MainActivity.class, host.tap("文鼎苑").getClass());
		host.tap("二手闲置");
		assertTrue(host.texts().toString(), host.texts().contains("儿童滑板车"));
	}

	/** From the Me tab, edit an item, mark it traded, then delete it; the public list follows. */
	@Test
	public void manageMyItems() {
		home();
		login("13800000001", "123456");
		fill("九成新自行车", "120", "翠苑一区");
		host.click(R.id.submit);
		host.tap("返回");
		host.tap("我的");
		assertEquals(UsedManageListActivity_1.class, host.tap("二手管理").getClass());
		assertTrue(host.texts().containsAll(List.of("九成新自行车", "￥120.0", "翠苑一区")));
		// The id is read from the server so that the later edits are checked on the same record.
		int id = server.list("used").get(0).get("id").getAsInt();

		host.tap("管理");
		assertEquals(UsedAddActivity_1.class, host.tap("修改").getClass());
		host.type(R.id.price, "99");
		assertEquals(UsedManageListActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(host.texts().contains("￥99.0"));
		// Changing the price to 99 shows ￥99.0, and the record's price becomes 99.
		assertEquals(99, server.get("used", id).get("price").getAsInt());

		host.tap("管理");
		host.tap("交易完成");
		host.dialogTap("确定");
		assertTrue(host.texts().contains("已交易"));
		// Marking the item traded shows 已交易 and sets the record's state to 1.
		assertEquals(1, server.get("used", id).get("state").getAsInt());

		host.tap("编辑");
		// In edit mode the row's chosen view is pressed before 删除 removes the item.
		host.view(R.id.chosen).performClick();
		host.tap("删除");
		assertFalse(host.texts().contains("九成新自行车"));
		// After deletion, server.get returns null for that id.
		assertNull(server.get("used", id));

		host.tap("返回");
		host.tap("首页");
		host.tap("二手闲置");
		// With its only item deleted, the public list is empty and toasts 没有数据.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertFalse(host.texts().contains("九成新自行车"));
	}
}
