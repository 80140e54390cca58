/*
 * Covers two flows from the Me tab. In settings, sharing an invite to a WeChat friend fails and
 * closes the share popup, feedback refuses empty text and stores the content on the server, and
 * clearing the cache removes a file planted under C.dirOrFile.cache. The second test fills the
 * merchant cooperation form and checks the stored application fields.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.C;
import com.zalvitra.app.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** SettingActivity_1's invite, feedback and clear cache; the Me tab's cooperation form. */
public class SettingsTest extends AppTest {

	@Test
	public void inviteFeedbackClearCache() throws Exception {
		home();
		host.tap("我的");
		assertEquals(SettingActivity_1.class, host.click(R.id.btn_setting).getClass());
		assertEquals(InviteActivity.class, host.tap("邀请朋友").getClass());
		host.click(R.id.invite_share);
		// The share menu is a PopupWindow, found as the latest one through the application's
		// shadow.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		Host.find(share.getContentView(), "微信好友").performClick();
		host.settle();
		assertFalse(share.isShowing());
		// The failure toast includes a space, "分 享失败", and is matched exactly as the app shows it.
		assertEquals("分 享失败", ShadowToast.getTextOfLatestToast());
		host.tap("返回");

		assertEquals(FeedbackActivity.class, host.tap("意见反馈").getClass());
		host.click(R.id.submit);
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		host.type(R.id.content, "希望能加上夜间配送");
		assertEquals(SettingActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals("感谢您的反馈，我们会尽快处理您的反馈意见", ShadowToast.getTextOfLatestToast());
		List<JsonObject> fb = server.list("feedback");
		// The newest feedback record holds the text under "Content".
		assertEquals("希望能加上夜间配送", fb.get(fb.size() - 1).get("Content").getAsString());

		// An empty file is planted so the clear can be seen to remove it; createNewFile returns
		// false if the file already exists, which fails the test.
		File cached = new File(C.dirOrFile.cache, "old.json");
		assertTrue(cached.createNewFile());
		host.tap("清除缓存");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Pressing ok on the confirm dialog starts the clear, and host.settle() lets it finish
		// before the file is checked.
		confirm.findViewById(R.id.ok).performClick();
		host.settle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	@Test
	public void cooperationApplicationIsStored() {
		home();
		host.tap("我的");
		assertEquals(CooperationActivity.class, host.click(R.id.btn_collaborate).getClass());
		host.tap("商户");
		host.type(R.id.edit_company, "翠苑水果店");
		host.type(R.id.edit_address, "文三路100号");
		host.type(R.id.edit_phone, "13900000005");
		host.type(R.id.edit_name, "王五");
		host.type(R.id.edit_position, "店长");
		host.type(R.id.edit_desc, "想在小区开店卖水果");
		assertEquals(MainActivity.class, host.click(R.id.enter_btn).getClass());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		List<JsonObject> co = server.list("cooperation");
		JsonObject c = co.get(co.size() - 1);
		// Choosing 商户 stores Type "2" together with TypeName 商户.
		assertEquals("2", c.get("Type").getAsString());
		assertEquals("商户", c.get("TypeName").getAsString());
		assertEquals("翠苑水果店", c.get("ShopName").getAsString());
		assertEquals("13900000005", c.get("PhoneNo").getAsString());
	}
}
