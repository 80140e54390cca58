/*
 * Keeps login state in the UserInfo singleton and saves it as an object file at sysfile/userinfo.
 * Logging out passes null to the singleton's setUserInfo and overwrites the file with a fresh
 * UserInfo.
 */
package com.zalvitra.app.base;

import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.util.FileUtil;

public class BaseAuth {

	// 会话验证
	public static boolean isLogin() {
		UserInfo customer = UserInfo.getInstance();
		return customer.getLogin();
	}

	public static void setLogin(Boolean status) {
		if (!status) {
			UserInfo.getInstance().setUserInfo(null);
			saveUserInfo(new UserInfo());
		} else {
			UserInfo customer = UserInfo.getInstance();
			customer.setLogin(status);
			saveUserInfo(customer);
		}
	}

	public static void setUserInfo(UserInfo pUserInfo) {
		// Updates only the in-memory user and does not save it. Exceptions are printed and
		// swallowed.
		try {
			UserInfo.getInstance().setUserInfo(pUserInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取会话
	public static UserInfo getCustomer() {
		return UserInfo.getInstance();
	}

	public static void saveUserInfo(UserInfo pUserInfo) {
		FileUtil.putObject(C.dirOrFile.sysfile + "/userinfo", pUserInfo);
	}

	public static UserInfo getFileUserInfo() {

		return (UserInfo) FileUtil.getObject(C.dirOrFile.sysfile + "/userinfo");
	}

}
