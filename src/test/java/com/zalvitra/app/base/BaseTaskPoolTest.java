package com.zalvitra.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvitra.app.util.ConfigCacheUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import server.Server;

/** Cached replies of the task pool: the server is always asked, the cache stands in when it fails, only page 1 is kept. */
@RunWith(RobolectricTestRunner.class)
public class BaseTaskPoolTest {

	private static final String NEWS = "/imagetext/AppApi/NewList_1";
	private Server s;
	private final BaseTaskPool pool = new BaseTaskPool(null);
	/**
	 * Synchronized, because onComplete runs on the pool's threads.
	 */
	private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
	private final BaseTask task = new BaseTask() {
		@Override
		public void onComplete(String httpResult) {
			bodies.add(httpResult);
		}
	};

	@Before
	public void setUp() throws Exception {
		s = Server.start(0);
		BaseApp.server = s.url();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** Waits for the pool's replies; the pool can look idle while it is still handing a task to a thread. */
	private void replies(int n) throws InterruptedException {
		// Waits up to 500 x 10 ms = 5 s. The extra 100 ms and waitForWorkers let a stray second
		// reply arrive, so the count check would catch it.
		for (int i = 0; i < 500 && bodies.size() < n; i++)
			Thread.sleep(10);
		Thread.sleep(100);
		Host.waitForWorkers();
		assertEquals(n, bodies.size());
	}

	private static HashMap<String, String> page(int index) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("VillageId", "7");
		args.put("PageIndex", String.valueOf(index));
		args.put("PageSize", "12");
		return args;
	}

	@Test
	public void cachedPageIsStillAskedForAndStandsInWhenTheServerFails() throws Exception {
		// no cache yet: only the request answers, and its reply is stored
		assertFalse(pool.addTask(1, NEWS, page(1), task, 0, true));
		assertTrue(bodies.isEmpty());
		replies(1);
		assertTrue(bodies.get(0).contains("小区停水通知"));
		// The pool records the request URL under task id 1. The cache is keyed by that URL.
		String url = pool.mCacheUrls.get(1);
		assertNotNull(ConfigCacheUtil.getUrlCache(url, ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT));

		// a fresh cache: the server is still asked, and only its reply is handed on and kept
		s.set("articles", 40, "title", "小区停电通知");
		bodies.clear();
		assertFalse(pool.addTask(1, NEWS, page(1), task, 0, true));
		replies(1);
		assertTrue(bodies.get(0).contains("小区停电通知"));
		assertTrue(ConfigCacheUtil.getUrlCache(url, ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT).result
				.contains("小区停电通知"));

		// the server gone: the cached reply stands in
		s.stop();
		bodies.clear();
		// The return value is not checked here; only the body delivered counts.
		pool.addTask(1, NEWS, page(1), task, 0, true);
		replies(1);
		assertTrue(bodies.get(0).contains("小区停电通知"));
	}

	@Test
	public void onlyTheFirstPageIsCached() throws Exception {
		assertFalse(pool.addTask(2, NEWS, page(2), task, 0, true));
		replies(1);
		// Page 2 still gets a reply from the server.
		assertTrue(bodies.get(0).contains("\"code\":\"100\""));
		String url = pool.mCacheUrls.get(2);
		assertTrue(url.contains("PageIndex=2"));
		// No cache entry for PageIndex=2.
		assertNull(ConfigCacheUtil.getUrlCache(url, ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT));

		// asking again still goes to the server, nothing is answered from a cache
		bodies.clear();
		assertFalse(pool.addTask(2, NEWS, page(2), task, 0, true));
		// No body appears at once, so nothing was answered from a cache.
		assertTrue(bodies.isEmpty());
		replies(1);
	}
}
