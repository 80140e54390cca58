/*
 * Reports the active network's ConnectivityManager type, or NONET_INT when there is none.
 */
package com.zalvitra.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtil {
	public static final int NONET_INT = -1;

	// 网络类型：ConnectivityManager.TYPE_*，无网络为NONET_INT
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected also counts as none.
		return info == null || !info.isConnected() ? NONET_INT : info.getType();
	}
}
