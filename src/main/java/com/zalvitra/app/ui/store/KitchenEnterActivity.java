/*
 * Shows a shop-opening description page and starts a shop application. The optional "type" intent
 * extra is sent as ShopType when fetching the description HTML as task 1118, and it is passed on
 * to AddShopActivity_1. The enter button opens login for a guest, and stops with a toast when the
 * user already has a shop or has no bound phone number.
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
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 加盟进来
 *
 */
@ContentView(R.layout.activity_kitchen_enter)
public class KitchenEnterActivity extends BaseFinishActivity {

    @ViewInject(R.id.webview)
    private WebView mWebView;

    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, and getData then omits ShopType.
        mType = getIntent().getIntExtra("type", 0);
        getData();
    }

    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        if (mType > 0) {
            urlParams.put("ShopType", mType+"");
        }
        doTaskAsync(1118, "/shopextend/AppApi/GetOpenShopDesc", urlParams,
                "正在获取数据...", false);
    }

    @OnClick(value = { R.id.enter })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter:
                // The checks run in order: login, existing shop (shopId above 0), then a phone
                // number.
                if (!BaseAuth.isLogin()) {
                    overlay(LoginActivity_1.class);
                    return;
                }
                UserInfo userInfo = BaseAuth.getCustomer();
                if (userInfo.shopId > 0) {
                    toast("您已开店，无法继续申请");
                    return;
                }
                // A phone number that is null, empty or the literal string "null" is treated as
                // unbound.
                if (userInfo.getPhoneNo() == null
                        || userInfo.getPhoneNo().equals("")
                        || userInfo.getPhoneNo().equals("null")) {
                    toast("您还没有绑定手机，请绑定...");
                    return;
                }

                Bundle vb = putTitle("申请开店");
                vb.putInt("type", mType);
                overlay(AddShopActivity_1.class, vb);
                break;
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        // Every completed task is handled the same way: the "describes" HTML is read and loaded
        // into the WebView with no base URL. A missing key is printed and leaves the page blank.
        JSONObject jsonObject = message.getJsonObject();
        try {
            String string = jsonObject.getString("describes");
            mWebView.loadDataWithBaseURL(null, string, "text/html", "utf-8",
                    null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
