package com.zalvitra.app.ui.custom.JazzyViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's tab pager; other views take it as the outer parent whose touch interception
 * they turn off while they scroll.
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * This class adds no behaviour; ViewPager does all paging and touch interception.
	 */
	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
