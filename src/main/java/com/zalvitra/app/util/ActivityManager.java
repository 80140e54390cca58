/*
 * Holds one lazily created instance with a stack of pushed activities.
 */
package com.zalvitra.app.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {
	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityManager getInstance() {
		if (instance == null)
			instance = new ActivityManager();
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	// 关闭所有记录的页面
	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			// Activities are finished in reverse order of pushing, and each is popped as it is
			// finished, so a second call finds the stack empty and does nothing.
			activityStack.pop().finish();
		}
	}
}
