/*
 * Sets up process-wide state when the application starts: onCreate fills static fields that other
 * classes read directly, such as the server address, the directory paths in C.dirOrFile, a
 * PreferencesUtil, screen width and the device's ANDROID_ID. It then restores a saved user,
 * community and city from files named after their classes, and derives the cart file from the
 * community.
 */
package com.zalvitra.app.base;

import android.app.Application;
import android.provider.Settings;

import com.zalvitra.app.R;
import com.zalvitra.app.model.City;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.PreferencesUtil;

import java.io.File;

public class BaseApp extends Application {
	public static BaseApp application;
	// 服务器地址，取自R.string.server_url
	public static String server;
	public static String token;
	public static Community community;
	public static City city;
	// 购物车文件
	public static File scFile;
	public static PreferencesUtil pre;
	public static String shophours;
	public static String remarks;
	public static String startDate;
	public static String endDate;
	public static String payType;
	public static int screenWidth;
	public static int categoryCount;
	public static int authState;
	public static int daohangCount;
	public static int scopeCount;
	public static double authPrice;
	public static long authid;
	public static boolean isShare;
	// 专题最多模块数（模块类型1-6）
	public static int SeminarChooseNum = 6;
	public static String deviceId;
	public static String appModel = "com.zalvitra.app.model.";
	public static String wx_notifyUrl;
	public static String alipay_notifyUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the instance is reachable through the static field before the rest of the
		// setup runs.
		application = this;
		server = getString(R.string.server_url);
		C.dirOrFile.cache = getCacheDir().getPath();
		C.dirOrFile.sysfile = getFilesDir().getPath();
		pre = new PreferencesUtil(this);
		screenWidth = AppUtil.getScreenWidth(this);
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// 恢复登录用户、小区、城市和购物车文件
		UserInfo user = BaseAuth.getFileUserInfo();
		// The session and token are restored only for a stored user whose getLogin() is true;
		// otherwise token stays unset.
		if (user != null && user.getLogin()) {
			BaseAuth.setUserInfo(user);
			BaseAuth.getCustomer().setLogin(true);
			token = user.token;
		}
		community = (Community) FileUtil.getObject(getFileStreamPath(Community.class.getName()).getAbsolutePath());
		city = (City) FileUtil.getObject(getFileStreamPath(City.class.getName()).getAbsolutePath());
		if (community != null) {
			// The name joins "sc", the customer's userId and the community id with no separator,
			// e.g. userId 12 and community 5 give "sc125"; with no community, scFile stays null.
			scFile = getFileStreamPath("sc" + BaseAuth.getCustomer().userId + community.getId());
		}
	}
}
