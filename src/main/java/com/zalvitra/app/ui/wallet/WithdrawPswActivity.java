/*
 * Offers two ways to handle the withdrawal password. Changing it opens SetOrModifyPswActivity with
 * type 2. The forgotten-password path asks for an ID card number in a PswDialog and sends a number
 * that passes the length check with getData. When that task completes, the app opens
 * ModifyTextActivity_1 with source 1.
 */
package com.zalvitra.app.ui.wallet;

import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.ui.custom.PswDialog;
import com.zalvitra.app.ui.me.ModifyTextActivity_1;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.withdraw_psw)
public class WithdrawPswActivity extends BaseActivity {

    @ViewInject(R.id.ModifyPsw)
    private View ModifyPsw;
    @ViewInject(R.id.forgetPsw)
    private View forgetPsw;

    @OnClick({R.id.ModifyPsw, R.id.forgetPsw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ModifyPsw:
                Bundle bundle = putTitle("修改提现密码");
                bundle.putInt("type", 2);
                overlay(SetOrModifyPswActivity.class, bundle);
                break;
            case R.id.forgetPsw:
                final PswDialog dialog = new PswDialog(activity);
                dialog.setTittle("请输入身份证号码");
                dialog.setIdNumberMode();
                dialog.setOKOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = dialog.getMsg();
                        // The || stops at an empty entry, so isCriedtId only runs on non-empty
                        // input. A wrong length then shows two toasts, the one inside isCriedtId
                        // and this one, and the dialog stays open until a valid number is entered.
                        if (StringUtil.isEmpty(str) || !isCriedtId(str)) {
                            toast("请输入身份证号码！");
                        } else {
                            getData(str);
                            dialog.dismiss();
                        }

                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Only the length is checked: any 15 or 18 characters pass whatever they contain, while a
     * 16-character entry fails and shows a toast.
     */
    private boolean isCriedtId(String str) {
        boolean flag = true;
        if (str.length() == 15 || str.length() == 18) {
        } else {
            toast("请输入正确的身份证号码");
            flag = false;
        }
        return flag;
    }

    private void getData(String idnumber) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // From the dialog path idnumber is never empty, so authNumber is always included there.
        if (!StringUtil.isEmpty(idnumber)) {
            urlParams.put("authNumber", idnumber);
        }
        urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
        urlParams.put("opts", "3");
        doTaskAsync(1131, "/cashmsg/AppApi/SetCashPwd", urlParams, "正在加载...", false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // Reached whatever the response holds; the message is not read before moving on.
            case 1131:
                Bundle vB = putTitle("忘记提现密码");
                vB.putInt("source", 1);
                overlay(ModifyTextActivity_1.class, vB);
                break;
        }
    }
}
