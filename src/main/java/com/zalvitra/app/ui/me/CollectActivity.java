/*
 * A menu whose three buttons open the goods, shop and other collection screens, each with its own
 * title passed through putTitle. The OnClick annotation binds the handler to exactly these three
 * view ids.
 */
package com.zalvitra.app.ui.me;

import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的收藏(旧入口)：分到商品、店铺和其他收藏
 */
@ContentView(R.layout.collect_menu)
public class CollectActivity extends BaseFinishActivity {

	@OnClick({ R.id.collect_goods, R.id.collect_shop, R.id.collect_other })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.collect_goods:
			overlay(CommodityCollectActivity.class, putTitle("商品收藏"));
			break;
		case R.id.collect_shop:
			overlay(ShopCollectActivity.class, putTitle("店铺收藏"));
			break;
		case R.id.collect_other:
			overlay(OtherCollectActivity.class, putTitle("其他收藏"));
			break;
		}
	}
}
