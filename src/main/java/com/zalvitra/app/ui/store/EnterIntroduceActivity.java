/*
 * Shows the shop entry introduction and sends the user on to the application form. On create it
 * requests the current community's type-2 classifications as task 1051 and shows a progress
 * dialog. Any response or error dismisses the dialog. When the response carries a
 * FirstClassifyList that parses to an empty or null list, the enter button opens
 * CannotOpenActivity instead of EnterApplyForActivity_1.
 */
package com.zalvitra.app.ui.store;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.ui.me.CannotOpenActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.enter_introduce_activity)
public class EnterIntroduceActivity extends BaseFinishActivity {

    @ViewInject(R.id.content)
    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Set only by an empty classification list. A failed request, a missing array or a parse
     * exception leaves it false, and the button then opens the form.
     */
    private boolean isEmpty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().pushActivity(this);
        getData();
        showProgressDialog("正在加载数据...");
    }

    @OnClick(value = {R.id.enter_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_btn:
                if(isEmpty) {
                    overlay(CannotOpenActivity.class, putTitle("提示"));
                }else{
                    overlay(EnterApplyForActivity_1.class, putTitle("入驻申请"));
                }
                break;
        }
    }

    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("VillageId", String.valueOf(BaseApp.community.getId()));
        urlParams.put("Type", "2");
        // Same endpoint and parameters as the classification load on the application form.
        doTaskAsync(1051, "/shop/AppApi/GetCommodityClassify", urlParams,
                false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1051:
                dismissProgressDialog();
                JSONObject vTmpJson = message.getJsonObject();
                try {
                    List<FirstClassify> vFirstClassifyTmps = new ArrayList<FirstClassify>();
                    JSONArray vTemJSONArray = vTmpJson
                            .optJSONArray("FirstClassifyList");
                    if (vTemJSONArray != null) {
                        vFirstClassifyTmps = (List<FirstClassify>) message
                                .getResultList("FirstClassify", vTemJSONArray);
                        // Only a list that is present but empty or null marks the community as
                        // unable to open a shop.
                        if (vFirstClassifyTmps == null || vFirstClassifyTmps.size() == 0) {
                            isEmpty = true;
                        }
                    }
                } catch (Exception e) {
                }

                break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        // Any task error dismisses the dialog, whatever the task id.
        dismissProgressDialog();
    }

    private void showProgressDialog(String message) {
        mProgressDialog = ProgressDialog.show(activity, "", message, false);
    }

    private void dismissProgressDialog() {
        // The dialog reference is kept so both the completion and error handlers can close it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
