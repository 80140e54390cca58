/*
 * Covers the notice list of the stall's owner. Notices are added on AddNoticeActivity, and a title
 * is required. After each save or delete, the server's notices list is compared with the rows
 * shown on NoticeManageActivity.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.notice.AddNoticeActivity;
import com.zalvitra.app.ui.notice.NoticeManageActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** The 小铺 owner publishes a shop notice (refused without a title), sees it listed, deletes it. */
@Config(qualifiers = "h2000dp")
public class NoticeTest extends AppTest {

	@Test
	public void publishAndDeleteNotice() {
		myStall();
		host.tap("店铺管理");
		assertEquals(NoticeManageActivity.class, host.tap("公告").getClass());
		// The empty list offers nodata_btn. Opening the add screen, backing out and opening it
		// again checks that back returns to the manage screen.
		assertEquals(AddNoticeActivity.class, host.click(R.id.nodata_btn).getClass());
		assertEquals(NoticeManageActivity.class, host.click(R.id.back).getClass());
		assertEquals(AddNoticeActivity.class, host.click(R.id.nodata_btn).getClass());
		host.type(R.id.notice_content, "本周六起营业时间改为 7:00-21:00");
		// Only the content is filled in, so submitting is refused with a toast and nothing is
		// stored.
		host.tap("提交");
		assertEquals("请填写标题！", ShadowToast.getTextOfLatestToast());
		host.type(R.id.notice_tittle, "营业时间调整");
		assertEquals(NoticeManageActivity.class, host.tap("提交").getClass());
		List<JsonObject> notices = server.list("notices");
		assertEquals(1, notices.size());
		assertEquals("本周六起营业时间改为 7:00-21:00", notices.get(0).get("content").getAsString());
		// The saved notice belongs to shop 302, the logged-in stall.
		assertEquals(302, notices.get(0).get("_shopId").getAsInt());
		assertTrue(host.texts().toString(), host.texts().contains("营业时间调整"));

		host.click(R.id.edit);
		// The row is located by its title text, and its check box is then found through the title
		// view's parent.
		View row = Host.find(host.top().getWindow().getDecorView(), "营业时间调整");
		((CheckBox) ((View) row.getParent()).findViewById(R.id.chosen)).setChecked(true);
		host.click(R.id.btnSubmit);
		host.dialogTap("确定");
		assertTrue(server.list("notices").isEmpty());
		assertFalse(host.texts().contains("营业时间调整"));
	}
}
