/*
 * Forwards to CommodityDetailActivity_1 with a "商品详情" title bundle to which every incoming extra
 * has been added.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;

import com.zalvitra.app.base.BaseActivity;

/**
 * 旧的商品详情入口(商户预览、旧订单详情)，带着同样的参数转到CommodityDetailActivity_1
 */
public class CommodityDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle vB = putTitle("商品详情");
		vB.putAll(getIntent().getExtras());
		forward(CommodityDetailActivity_1.class, vB);
	}
}
