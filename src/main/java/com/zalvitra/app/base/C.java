/*
 * Holds shared directory paths, filled from the app's cache and files directories.
 */
package com.zalvitra.app.base;

public class C {
	// 目录，由BaseApp启动时设置
	public static class dirOrFile {
		public static String cache;
		public static String sysfile;
	}
}
