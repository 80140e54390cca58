/*
 * Runs tasks on one cached thread pool shared by all instances and calls the task's hooks on the
 * worker thread. The URL form builds a cache key from the URL and sorted arguments, may read a
 * short-lived cached reply first, posts the arguments, and passes on the reply, the cached copy or
 * an error.
 */
package com.zalvitra.app.base;

import com.zalvitra.app.model.Cache;
import com.zalvitra.app.util.AppClient;
import com.zalvitra.app.util.ConfigCacheUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTaskPool {
	// 所有页面共用的工作线程
	static ExecutorService taskPool = Executors.newCachedThreadPool();
	// taskId -> 缓存url
	HashMap<Integer, String> mCacheUrls = new HashMap<Integer, String>();

	public BaseTaskPool(ITaskComplete ui) {
	}

	public void addTask(final int taskId, final BaseTask task, final int delay) {
		task.setId(taskId);
		taskPool.execute(new Runnable() {
			@Override
			public void run() {
				sleep(delay);
				task.onComplete();
			}
		});
	}

	// 总是向网络请求；请求失败时以缓存数据代替，返回false
	public boolean addTask(int taskId, final String url, final HashMap<String, String> args,
			final BaseTask task, final int delay, boolean isGetCache) {
		task.setId(taskId);
		StringBuilder sb = new StringBuilder();
		// Sorting the keys gives one cache key for the same arguments in any order, e.g. url u
		// with {b=2, a=1} becomes "u?a=1&b=2".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(args).entrySet()) {
			sb.append(sb.length() == 0 ? "?" : "&").append(e.getKey()).append("=").append(e.getValue());
		}
		final String cacheUrl = url + sb;
		mCacheUrls.put(taskId, cacheUrl);
		// Read before the job is queued, so the fallback reply is fixed at call time.
		final Cache cache = isGetCache ? ConfigCacheUtil.getUrlCache(cacheUrl,
				ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT) : null;
		taskPool.execute(new Runnable() {
			@Override
			public void run() {
				sleep(delay);
				String result = new AppClient(url).post(args);
				if (result == null && cache != null) {
					task.onComplete(cache.result);
					return;
				}
				if (result == null) {
					task.onError("网络连接失败");
					return;
				}
				// 只缓存成功的返回
				try {
					// Only a reply whose JSON code field is the string "100" is cached; an
					// unparsable reply skips caching but still reaches onComplete.
					if ("100".equals(new JSONObject(result).optString("code"))) {
						ConfigCacheUtil.setUrlCache(result, cacheUrl);
					}
				} catch (JSONException e) {
				}
				task.onComplete(result);
			}
		});
		return false;
	}

	private static void sleep(int delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
	}
}
