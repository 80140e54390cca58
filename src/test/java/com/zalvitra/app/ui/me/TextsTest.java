package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The agreement, privacy and introduction texts, which TextActivity reads from the app's assets. */
public class TextsTest extends AppTest {

	@Test
	public void settingsShowTextsFromAssets() throws Exception {
		home();
		host.tap("我的");
		assertEquals(SettingActivity_1.class, host.click(R.id.btn_setting).getClass());
		// Pairs of link text and a phrase that the loaded asset must contain.
		String[][] texts = { { "用户协议", "邻里购用户协议" }, { "隐私策略", "邻里购隐私策略" }, { "产品简介", "小区居民的生活服务应用" } };
		for (String[] t : texts) {
			assertEquals(TextActivity.class, host.tap(t[0]).getClass());
			assertTrue(host.texts().contains(t[0]));
			// TextActivity reads its asset on a thread of its own.
			ShadowWebView web = shadowOf((WebView) host.view(R.id.content));
			// until settles every 10 ms for at most 200 rounds. If the asset is still unread after
			// that, the next line fails on null.
			host.until(() -> web.getLastLoadDataWithBaseURL() != null);
			assertTrue(web.getLastLoadDataWithBaseURL().data.contains(t[1]));
			assertEquals(SettingActivity_1.class, host.tap("返回").getClass());
		}
	}
}
