/*
 * Loads the shop-opening description for the shop type in the intent extra "type" (0 when absent)
 * as task 1118, and shows the returned "describes" HTML in a WebView. The apply button goes
 * through a fixed chain of checks: logged in, no existing shop, and a bound phone number. Only
 * when all three pass does it open the entry introduction for type 2, or the shop application form
 * for any other type.
 */
package com.zalvitra.app.ui.store;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.me.AddShopActivity_1;
import com.zalvitra.app.ui.me.BindPhone_1;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 开店说明和申请入口：type 1邻里送，2小店(入驻)，3厨柜
 */
@ContentView(R.layout.apply_store)
public class ApplyStoreActivity extends BaseFinishActivity {

	@ViewInject(R.id.apply_store_web)
	private WebView mWebView;

	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 0);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// "ShopType" is sent only for a positive type, so a missing extra, which defaults to 0,
		// leaves it out of the request.
		if (mType > 0) {
			urlParams.put("ShopType", mType + "");
		}
		doTaskAsync(1118, "/shopextend/AppApi/GetOpenShopDesc", urlParams, "正在获取数据...", false);
	}

	@OnClick({ R.id.apply_store_enter })
	public void onClick(View v) {
		if (!BaseAuth.isLogin()) {
			overlay(LoginActivity_1.class);
			return;
		}
		UserInfo userInfo = BaseAuth.getCustomer();
		// A shopId greater than 0 counts as already having a shop, and further applications are
		// refused.
		if (userInfo.shopId > 0) {
			toast("您已开店，无法继续申请");
			return;
		}
		if (isEmpty(userInfo.getPhoneNo())) {
			toast("您还没有绑定手机，请绑定...");
			overlay(BindPhone_1.class, putTitle("绑定手机"));
			return;
		}
		if (mType == 2) {
			overlay(EnterIntroduceActivity.class, putTitle("入驻介绍"));
		} else {
			Bundle vb = putTitle("申请开店");
			vb.putInt("type", mType);
			overlay(AddShopActivity_1.class, vb);
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		if (taskId == 1118) {
			// optString returns an empty string when "describes" is missing, so the WebView then
			// shows a blank page instead of failing.
			mWebView.loadDataWithBaseURL(null, message.getJsonObject().optString("describes"), "text/html", "utf-8",
					null);
		}
	}
}
