package com.zalvitra.app;

import android.app.Activity;

import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import server.Server;

/** Tests run from the program's start against the backend stand-in: 杭州市 / 翠苑一区 (id 7) chosen on the first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Server server;
	protected Host host;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port; BaseApp.server then points the app at it.
		server = Server.start(0);
		BaseApp.server = server.url();
		// The app's statics outlive a test: each starts as a new install would.
		BaseApp.community = null;
		// City goes as well, so home() finds the first-start pickers.
		BaseApp.city = null;
		loggedOut();
		host = new Host();
	}

	@After
	public void stopServer() {
		server.stop();
		loggedOut();
	}

	/** Statics outlive a test: each starts and ends logged out, as a new install. */
	private static void loggedOut() {
		UserInfo.getInstance().setUserInfo(null);
		BaseApp.token = null;
	}

	/** The first start: city, then community; ends on MainActivity's home tab. */
	protected Activity home() {
		host.launch();
		host.tap("杭州市");
		// Returns the activity on top after the last tap.
		return host.tap("翠苑一区");
	}

	/** Logs in from the Me tab: a logged-out user's 申请开店 opens LoginActivity_1. */
	protected Activity login(String phone, String password) {
		host.tap("我的");
		host.click(R.id.btn_open_shop);
		host.type(R.id.phone_no, phone);
		host.type(R.id.password, password);
		return host.click(R.id.login);
	}

	/** The 小铺 owner (13800000002, stall 302 和睦小铺) logs in and opens his shop from the Me tab. */
	protected Activity myStall() {
		home();
		login("13800000002", "123456");
		host.tap("我的");
		// Once logged in, the same button opens the owner's stall instead of LoginActivity_1.
		return host.click(R.id.btn_open_shop);
	}

	/** A new process: only what the app saved survives (the application restores it at creation); the start. */
	protected Activity restart() {
		UserInfo.getInstance().setUserInfo(null);
		BaseApp.community = null;
		// BaseApp.token is left as it was. onCreate rebuilds the rest from what was saved.
		RuntimeEnvironment.getApplication().onCreate();
		// Set after onCreate, so requests reach this test's server whatever onCreate assigns.
		BaseApp.server = server.url();
		host = new Host();
		return host.launch();
	}
}
