/*
 * Changes the logged-in user's password. Tapping OK checks the three fields through CheckForm:
 * none empty, the new password passes isGreater6, and the confirmation matches. It then sends the
 * MD5 of the current and new passwords, joined by a comma, to ModifyInfo with the token. A
 * successful reply replaces the cached user and the global token, marks the session logged in,
 * shows a toast and closes the screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 修改密码
 */
@ContentView(R.layout.modify_pwd_activity)
public class ModifyPwdActivity extends BaseFinishActivity {

    @ViewInject(R.id.current_pwd)
    public EditText mCurrentPwd; // 原密码

    @ViewInject(R.id.pwd)
    public EditText mPwd; // 新密码

    @ViewInject(R.id.repwd)
    public EditText mRePwd; // 确定密码

    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the intent has no type extra.
        type = getIntent().getIntExtra("type", 0);
        initViews();
    }

    private void initViews() {

    }

    // 提交密码
    @OnClick({R.id.ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok: // 提交
                // Each check returns early and sends nothing when it fails.
                if (CheckForm.getInstance().isEmptys(mCurrentPwd, mPwd, mRePwd)) {
                    return;
                }
                if (!CheckForm.getInstance().isGreater6(mPwd)) {
                    return;
                }
                if (!CheckForm.getInstance().equality(mPwd, mRePwd)) {
                    return;
                }
                // Password value has the form md5(current) + "," + md5(new); the new password, not
                // the retyped one, is hashed.
                getModifyInfo(type + "", AppUtil.md5(getText(mCurrentPwd)) + "," + AppUtil.md5(getText(mPwd)));
                break;
        }
    }

    private void getModifyInfo(String pSource, String pContent) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Password", pContent);

        try {
            // Shows the given progress text while the request runs; a failure to start it is only
            // logged.
            doTaskAsync(1032, "/user/AppApi/ModifyInfo",
                    urlParams, "正提交请稍后...", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1032:
                try {
                    // The user object is read from the reply's userInfo object. Any exception here
                    // is caught and its message shown as a toast, and the screen stays open.
                    UserInfo userInfo = (UserInfo) message.getResult("UserInfo", message.getJsonObject().optJSONObject("userInfo"));
                    BaseAuth.setUserInfo(userInfo);
                    // Later requests must use the token from this reply rather than the one used
                    // to send it.
                    BaseApp.token = userInfo.token;
                    BaseAuth.setLogin(true);
                    toast("修改成功");
                    doFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(e.getMessage());
                }
                break;
        }

    }
}
