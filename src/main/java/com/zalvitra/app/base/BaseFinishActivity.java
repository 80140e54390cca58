/*
 * After the parent's onCreate, stores the window's content root view in mSildingFinishLayout so
 * subclasses can reach the page root without their own lookup.
 */
package com.zalvitra.app.base;

import android.os.Bundle;
import android.view.ViewGroup;

public class BaseFinishActivity extends BaseActivity {
	// 页面根布局：轮播图等横向滑动控件通过它让父布局不拦截手势
	protected ViewGroup mSildingFinishLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSildingFinishLayout = (ViewGroup) findViewById(android.R.id.content);
	}
}
