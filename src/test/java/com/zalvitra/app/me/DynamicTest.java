/*
 * Covers the Me tab's own-posts screen. A post is added from there, and the list shows it but not
 * a neighbour's post. The neighbour then comments on the new post through the API, and the comment
 * shows in the post's detail and in the message list. Last, the cover is changed by taking a
 * photo, which must save a non-empty file whose path is kept in the "cover" preferences, and must
 * set a drawable on the header image.
 */
package com.zalvitra.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.Neighbour;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.ForumAddActivity;
import com.zalvitra.app.ui.home.ForumDetailActivity;
import com.zalvitra.app.ui.me.ActivityListActivity_1;
import com.zalvitra.app.ui.me.NewsListActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Me → 动态 lists one's own posts (a new one posted from there), opens one, shows forum messages, changes the cover. */
@Config(qualifiers = "h1200dp")
public class DynamicTest extends AppTest {

	@Test
	public void ownPostsMessagesAndCover() throws Exception {
		// The same neighbour seeds a post now and comments on the user's post later.
		Neighbour neighbour = new Neighbour(server, "13900000002");
		neighbour.call("/forum/AppApi/AddTextImg", "VillageId", "7", "Content", "谁家的猫走丢了");
		home();
		login("13800000001", "123456");
		assertEquals(ActivityListActivity_1.class, host.click(R.id.btn_dynamic).getClass());
		assertEquals(ForumAddActivity.class, host.click(R.id.add_img_text).getClass());
		host.type(R.id.content, "阳台的多肉发芽了");
		assertEquals(ActivityListActivity_1.class, host.click(R.id.submit).getClass());
		assertTrue(host.texts().toString(), host.texts().contains("阳台的多肉发芽了"));
		assertFalse(host.texts().contains("谁家的猫走丢了"));

		// Index 1 is the user's post, because the neighbour's seeded post is index 0.
		int postId = server.list("posts").get(1).get("textImgId").getAsInt();
		neighbour.call("/comment/AppApi/Comment", "Source", "3", "Id", "" + postId, "Content", "求一盆");
		assertEquals(ForumDetailActivity.class, host.tap("阳台的多肉发芽了").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("用户0002：求一盆"));
		host.tap("返回");
		assertEquals(NewsListActivity.class, host.tap("消息").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("求一盆"));
		host.tap("返回");

		host.click(R.id.img);
		host.dialogTap("更换封面");
		host.dialogTap("拍照");
		host.click(R.id.btn_submit);
		assertEquals(ActivityListActivity_1.class, host.top().getClass());
		String cover = RuntimeEnvironment.getApplication().getSharedPreferences("cover", Context.MODE_PRIVATE).getString("path", "");
		// File.length() is 0 for a file that does not exist, so this also checks that the saved
		// cover file exists.
		assertTrue(cover, new File(cover).length() > 0);
		assertTrue(((ImageView) host.view(R.id.img)).getDrawable() != null);
	}
}
