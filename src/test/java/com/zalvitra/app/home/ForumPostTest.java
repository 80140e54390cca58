/*
 * Drives the forum posting flow from the home tab. A neighbour first seeds one post through the
 * server API. The logged-in user then opens the forum list and the add screen, is refused on an
 * empty submit, and posts text with a photo and a chosen place. The checks cover both sides: the
 * fields of the stored post, and the list order, where the new post must appear above the seeded
 * one.
 */
package com.zalvitra.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.Neighbour;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.ForumAddActivity;
import com.zalvitra.app.ui.home.ForumListActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Forum → 发帖: text, a photo (uploaded), a place → the list shows the new post first. */
@Config(qualifiers = "h1200dp")
public class ForumPostTest extends AppTest {

	@Test
	public void postWithPhotoAndPlace() throws Exception {
		// Seeding before home() means the list already holds one post, which is the baseline for
		// the count of 1 and for the ordering check at the end.
		new Neighbour(server, "13900000002").call("/forum/AppApi/AddTextImg", "VillageId", "7", "Content", "谁家的猫走丢了");
		home();
		login("13800000001", "123456");
		host.tap("首页");
		assertEquals(ForumListActivity.class, host.tap("邻里论坛").getClass());
		assertEquals(ForumAddActivity.class, host.tap("发帖").getClass());

		host.click(R.id.submit);
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		// The refused submit must not reach the server, so the store still holds only the seeded
		// post.
		assertEquals(1, server.list("posts").size());

		host.type(R.id.content, "楼下的桂花开了");
		GridView imgs = host.view(R.id.imgs);
		imgs.getChildAt(0).performClick();
		host.settle();
		host.dialogTap("拍照");
		// Cell 0 of the grid opens the photo dialog, and after one photo the adapter holds 2
		// items.
		assertEquals(2, ((GridView) host.view(R.id.imgs)).getAdapter().getCount());
		host.click(R.id.address);
		host.tap("杭州市 翠苑一区");
		assertEquals("杭州市 翠苑一区", ((Button) host.view(R.id.address)).getText().toString());

		assertEquals(ForumListActivity.class, host.click(R.id.submit).getClass());
		// Index 1 is used because index 0 is the neighbour's seeded post.
		JsonObject post = server.list("posts").get(1);
		assertEquals("楼下的桂花开了", post.get("content").getAsString());
		assertEquals("杭州市 翠苑一区", post.get("address").getAsString());
		assertEquals(7, post.get("_villageId").getAsInt());
		assertTrue(post.get("imgUrls").getAsString().startsWith(server.url() + "/files/"));
		List<String> list = host.texts();
		assertTrue(list.toString(), list.contains("楼下的桂花开了") && list.indexOf("楼下的桂花开了") < list.indexOf("谁家的猫走丢了"));
	}
}
