/*
 * Creates a topic section and a topic with one product by posting straight to the server's API
 * with the logged-in token. It then refreshes the home screen with a broadcast. The topic must
 * show under its own title with no placeholder text. Opening it must list the product, whose
 * detail screen opens from the grid.
 */
package com.zalvitra.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.seminar.SeminarCommodityActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import host.Host;

public class SeminarTest extends AppTest {

	/** What the shop owner's topic screens send (SeminarManageTest), posted straight to the stand-in. */
	private void post(String api, String form) throws Exception {
		// The URL is the server's base url plus the API path. setDoOutput makes the connection
		// send a body, so it is a POST. The form starts with Token from BaseApp.token, and the
		// reply must be 200.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("Token=" + BaseApp.token + "&" + form).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Form-encodes a value as UTF-8 so JSON and Chinese text survive in the body.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void topicOnHomeListsItsGoods() throws Exception {
		home();
		login("13800000001", "123456");
		// The section is created first; its id, read from the sections list, is needed to attach
		// the topic.
		post("/seminar/AppApi/SaveOrEditSection", "sectionList=" + enc("{\"sectionList\":[{\"sectionType\":\"1\",\"statue\":\"2\"}]}"));
		int section = server.list("sections").get(0).get("id").getAsInt();
		// The topic links goods 53 with isRecommend 1.
		post("/seminar/AppApi/SaveOrEditSeminar", "sectionId=" + section + "&seminarTitle=" + enc("夏日饮品") + "&describes="
				+ enc("清凉一夏") + "&sort=1&goodsId=" + enc("{\"goodsList\":[{\"goodsId\":53,\"isRecommend\":1}]}"));
		// The intent.StoreHome broadcast makes the home screen reload and show the new topic.
		host.top().sendBroadcast(new Intent("intent.StoreHome"));
		host.settle();

		// A three-slot topic row (type 1): the topic's own title opens it; no slot shows a placeholder word.
		assertFalse(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("确定专题")));
		assertEquals(SeminarCommodityActivity.class, host.tap("夏日饮品").getClass());
		View name = Host.find(host.view(R.id.gridview), "农夫山泉 550ml");
		// Climbs from the name text to the nearest clickable ancestor, since the text itself has
		// no click listener.
		while (!name.isClickable()) {
			name = (View) name.getParent();
		}
		name.performClick();
		assertEquals(CommodityDetailActivity_1.class, host.settle().getClass());
		assertTrue(host.texts().contains("规格：550ml"));
	}
}
