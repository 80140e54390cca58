/*
 * Shows only the empty-state view. After inflating fragment_order_shopping, setupView makes nodata
 * visible and hides pull; no request is sent and no data is bound.
 */
package com.zalvitra.app.ui.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFragment;

public class ServiceOrderFragment extends BaseFragment {
	/**
	 * Looked up once in setupView, and their visibility is not changed afterwards.
	 */
	private View pull, nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_order_shopping, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		nodata = v.findViewById(R.id.nodata);
		pull = v.findViewById(R.id.pull);

		nodata.setVisibility(View.VISIBLE);
		pull.setVisibility(View.GONE);
	
	}

	 
}
