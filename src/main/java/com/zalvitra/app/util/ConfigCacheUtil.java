/*
 * Keeps HTTP response text in files named by the MD5 of the request URL under C.dirOrFile.cache +
 * "/cache/", using each file's last-modified time as its age. setUrlCache writes an entry,
 * getUrlCache reads it back as a Cache flagged stale for the chosen ConfigCacheModel, invalid
 * back-dates a file so later reads see it as stale, and delCache removes one entry. Staleness is
 * judged only while a network is available, so offline reads keep returning old data. clearCache
 * recursively deletes files below a given directory, or below a fixed external-storage folder when
 * passed null.
 */
package com.zalvitra.app.util;

import android.os.Environment;

import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.C;
import com.zalvitra.app.model.Cache;

import java.io.File;
import java.io.IOException;

/**
 * 接口缓存，按缓存文件的上次修改时间判断是否过期
 * <p>
 * CONFIG_CACHE_SHORT_TIMEOUT: 5min
 * CONFIG_CACHE_MEDIUM_TIMEOUT: 2h
 * CONFIG_CACHE_ML_TIMEOUT: 1d
 * CONFIG_CACHE_MAX_TIMEOUT: 7d
 */
public class ConfigCacheUtil {
    private static final String TAG = ConfigCacheUtil.class.getName();

    /**
     * Timeouts are in milliseconds; the largest, 604,800,000 for seven days, still fits in an int.
     */
    public static final int CONFIG_CACHE_SHORT_TIMEOUT = 1000 * 60 * 5;    // 5min
    public static final int CONFIG_CACHE_ML_TIMEOUT = 1000 * 60 * 60 * 24;    // 1d
    public static final int CONFIG_CACHE_MEDIUM_TIMEOUT = 1000 * 60 * 60 * 2;    // 2h
    public static final int CONFIG_CACHE_MAX_TIMEOUT = 1000 * 60 * 60 * 24 * 7;   // 7d

    /**
     * Picks the timeout getUrlCache applies; a null model reaches the final else and gets the
     * seven-day limit.
     */
    public static enum ConfigCacheModel {
        CONFIG_CACHE_MODEL_SHORT, CONFIG_CACHE_MODEL_MEDIUM, CONFIG_CACHE_MODEL_ML, CONFIG_CACHE_MODEL_LONG
    }

    /**
     * 读取接口缓存，并按缓存模式标记是否需要重新加载
     */
    public static Cache getUrlCache(String url, ConfigCacheModel model) {
        // A null url returns null without touching the file system.
        if (url == null) {
            return null;
        }

        Cache cache = null;
        String file_path = C.dirOrFile.cache + "/cache/" + AppUtil.md5(url);

        File cacheFile = new File(file_path);
        if (cacheFile.exists() && cacheFile.isFile()) {
            // 没有网络连接时，不判定缓存过期
            long expiredTime = System.currentTimeMillis() - cacheFile.lastModified();
            LogUtil.log(TAG, cacheFile.getAbsolutePath() + " expiredTime:" + expiredTime / (1000 * 60) + "min");
            boolean invalid = false;
            // Only with a connection is invalid ever set, so offline an old entry comes back with
            // the flag false.
            if (HttpUtil.getNetType(BaseApp.application) != HttpUtil.NONET_INT) {

                // A negative age means the file time is in the future, for example after the clock
                // moved back, and counts as stale.
                if (expiredTime < 0) {
                    invalid = true;
                }
                // Example: a file written 10 minutes ago is 600,000 ms old, above the 300,000 ms
                // short limit, so it is marked invalid.
                if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT) {
                    if (expiredTime > CONFIG_CACHE_SHORT_TIMEOUT) {
                        invalid = true;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM) {
                    if (expiredTime > CONFIG_CACHE_MEDIUM_TIMEOUT) {
                        invalid = true;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_ML) {
                    if (expiredTime > CONFIG_CACHE_ML_TIMEOUT) {
                        invalid = true;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_LONG) {
                    if (expiredTime > CONFIG_CACHE_MEDIUM_TIMEOUT) {
                        invalid = true;
                    }
                } else {
                    if (expiredTime > CONFIG_CACHE_MAX_TIMEOUT) {
                        invalid = true;
                    }
                }
            }

            // Stale data is still returned; the flag only marks it and callers decide whether to
            // reload.
            try {
                String result = FileUtil.readTextFile(cacheFile);
                if (result != null && result.length() != 0) {
                    cache = new Cache(result, invalid);
                    LogUtil.log("缓存接口：" + url);
                    LogUtil.log("缓存数据：" + cache.result);

                } else {
                    // An empty or null file is deleted and the method returns null.
                    cacheFile.delete();
                }
            } catch (IOException e) {
                // A read failure leaves cache null.
                e.printStackTrace();
            }
        }

        return cache;
    }

    public static boolean setUrlCache(String value, String url) {

        boolean result = false;
        // 分页接口只缓存第一页
        if (!url.contains("PageIndex=") || ((url.indexOf("PageIndex=") + 12) == url.length() ? url.contains("PageIndex=1") : url.contains("PageIndex=1&"))) {
            // Reached only for URLs without PageIndex= or whose PageIndex passes the first-page
            // test, e.g. "...?PageIndex=1&PageSize=20" contains "PageIndex=1&" and is written,
            // while "...?PageIndex=2&PageSize=20" is skipped.
            File file = new File(C.dirOrFile.cache + "/cache/");
            // The directory is created only when external storage is mounted.
            if (!file.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file.mkdirs();
            }
            file = new File(C.dirOrFile.cache + "/cache/" + AppUtil.md5(url));
            try {
                FileUtil.writeTextFile(file, value);
            } catch (IOException e) {
                LogUtil.log(TAG, "write " + file.getAbsolutePath() + " data failed!");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.log("缓存成功：" + url);
            LogUtil.log("缓存成功：" + value);
            result = true;
        }
        return result;
    }

    public static void delCache(String url) {
        // Same MD5-based name as getUrlCache, so the matching entry is removed.
        File file = new File(C.dirOrFile.cache + "/cache/" + AppUtil.md5(url));
        if (file.exists())
            file.delete();
    }

    public static void invalid(String url) {
        File file = new File(C.dirOrFile.cache + "/cache/" + AppUtil.md5(url));
        if (file.exists())
            file.setLastModified(System.currentTimeMillis() - CONFIG_CACHE_MAX_TIMEOUT);
    }

    public static void clearCache(File cacheFile) {

        // Null means clear the fixed external-storage cache folder, and only while external
        // storage is mounted.
        if (cacheFile == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + "/hulutan/cache/");
                    if (cacheFile.exists()) {
                        clearCache(cacheFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Only files are deleted; directories, including this one, are kept after their contents
        // are removed.
        if (cacheFile.isFile()) {
            cacheFile.delete();
        } else if (cacheFile.isDirectory()) {
            File[] files = cacheFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                clearCache(files[i]);
            }
        }
    }
}
