package com.zalvitra.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvitra.app.R;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.New;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.NewListActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Host;
import server.Server;

/** The news list pages as the adapter pages: 12 a page, a loading row asks for the next, a short page ends it, a pull reloads page 1. */
@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

	private Server s;

	@Before
	public void setUp() throws Exception {
		// 17 articles for community 7: a full page of 12 and a last page of 5
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray articles = data.getAsJsonArray("articles");
		// Sixteen articles (ids 201..216) join the one already in the stub data for community 7,
		// which makes 17.
		for (int i = 1; i <= 16; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("articleId", 200 + i);
			a.addProperty("title", "文章" + i);
			a.addProperty("fu_title", "");
			a.addProperty("imgUrl", "");
			// Each is one minute after the last, from a fixed base.
			a.addProperty("time", 1717977600000L + i * 60000L);
			a.addProperty("hot", 0);
			a.addProperty("type", 0);
			a.addProperty("_villageId", 7);
			articles.add(a);
		}
		// A temporary copy is written, so the shared stub file stays unchanged.
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		s = Server.start(0, file);
		BaseApp.server = s.url();
		// Community 7 is set directly, skipping the city and community pickers.
		Community c = new Community();
		c.setId(7);
		BaseApp.community = c;
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pagesUntilAShortPageAndPullReloadsTheFirst() {
		NewListActivity activity = Robolectric.buildActivity(NewListActivity.class).setup().get();
		PullDownListView list = activity.findViewById(R.id.list);
		BaseListAdapter<New> adapter = (BaseListAdapter<New>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		// until fails the test if the list never arrives.
		until(() -> adapter.getList() != null);
		// page 1: 12 rows and the loading row after them
		assertEquals(12, adapter.getList().size());
		// The count is 12 rows plus the loading row.
		assertEquals(13, adapter.getCount());
		assertTrue(lastUrl(activity).contains("PageIndex=1"));

		// drawing the loading row asks for page 2, whose 5 rows end the list
		scrollToEnd(list);
		until(() -> adapter.getList().size() == 17);
		assertTrue(lastUrl(activity).contains("PageIndex=2"));
		// A page shorter than 12 clears mHasLeft.
		assertFalse(adapter.mHasLeft);
		// No loading row is left, so the count equals the rows.
		assertEquals(17, adapter.getCount());
		// Both the oldest added article and the stub article are now loaded.
		assertTrue(titles(adapter).contains("文章1") && titles(adapter).contains("小区停水通知"));

		// at the end nothing more is asked for
		scrollToEnd(list);
		assertTrue(lastUrl(activity).contains("PageIndex=2"));
		assertEquals(17, adapter.getList().size());

		// a pull from the top reloads page 1 from the server, and paging starts over at page 2
		s.set("articles", 216, "title", "文章16（已更新）");
		// A pull only starts with the list at its top.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		pull(list);
		assertTrue(list.isLoading());
		until(() -> !list.isLoading());
		assertTrue(lastUrl(activity).contains("PageIndex=1"));
		assertEquals(12, adapter.getList().size());
		assertEquals(13, adapter.getCount());
		assertTrue(titles(adapter).contains("文章16（已更新）"));
		scrollToEnd(list);
		until(() -> adapter.getList().size() == 17);
		assertTrue(lastUrl(activity).contains("PageIndex=2"));
	}

	private static String lastUrl(NewListActivity activity) {
		// 1007 is the task id under which the activity's pool records the URL it last asked for.
		String url = activity.taskPool.mCacheUrls.get(1007);
		assertNotNull(url);
		return url;
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// A condition that is never true makes this a fixed wait of about 20 rounds, so any
		// request the scroll set off can finish.
		until(() -> false, 20);
	}

	private static void until(BooleanSupplier done) {
		until(done, 300);
		// After the tries run out, the condition must hold.
		assertTrue(done.getAsBoolean());
	}

	/** Runs the workers and the main looper until done, up to tries * 10ms: the pool may look idle while still handing a task to a thread. */
	private static void until(BooleanSupplier done, int tries) {
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Host.waitForWorkers();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt stops the waiting. The caller's assert then decides.
				return;
			}
		}
		Host.waitForWorkers();
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at y=10, then drags to 100 and 300 (290 px in all) and lifts at 300. Each event is
		// 20 ms after the last.
		float[] ys = { 10, 100, 300, 300 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static List<String> titles(BaseListAdapter<New> adapter) {
		List<String> out = new ArrayList<>();
		for (New n : adapter.getList())
			out.add(n.getTitle());
		return out;
	}
}
