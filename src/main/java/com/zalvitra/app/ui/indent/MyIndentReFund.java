/*
 * Shows the after-sales tab as a static layout: it inflates its layout through the base fragment
 * and stores the parent's UpdateIndicator, but requests no data and sets up no listeners.
 */
package com.zalvitra.app.ui.indent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFragment;

/**
 * 类说明: 售后的fragment
 */
public class MyIndentReFund extends BaseFragment{
	private MyIndent.UpdateIndicator mUpdateIndicator;
	
	
	public MyIndentReFund (MyIndent.UpdateIndicator mUpdateIndicator) {
		this.mUpdateIndicator = mUpdateIndicator;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_myindent_torefund, container);
	}

	@Override
	protected void setupView(View v) {
		// Nothing beyond the base setup runs, so the inflated layout is shown as designed.
		super.setupView(v);
		
	}
	
	
	
}
