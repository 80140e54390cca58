/*
 * Collects a withdrawal request. The user picks a bank account on WithdrawUserActivity, enters an
 * amount and a remark, then confirms with a withdrawal password in a PswDialog. The balance
 * arrives as the "money" extra and bounds the amount. The chosen Account and the typed password
 * are kept in fields until getData sends them in one request, and when that task completes the
 * screen forwards to OpensActivity.
 */
package com.zalvitra.app.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Account;
import com.zalvitra.app.ui.custom.PswDialog;
import com.zalvitra.app.ui.home.OpensActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.withdraw_cash)
public class WithdrawCashActivity extends BaseActivity {

    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.number)
    private TextView number;
    @ViewInject(R.id.number_rv)
    private View number_rv;
    @ViewInject(R.id.remark)
    private EditText remark;
    @ViewInject(R.id.submit)
    private Button submit;
    @ViewInject(R.id.goto_hint)
    private TextView goto_hint;

    /**
     * Balance string taken from the intent. The amount check parses it, so it must hold a number
     * by the time submit gets that far.
     */
    private String Money;
    /**
     * Stays null until an account comes back from the picker, and submit refuses to go on without
     * it.
     */
    private Account account;
    /**
     * Set from the dialog just before getData runs, so the request sends the password that was
     * just typed.
     */
    private String pwd = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Money = getIntent().getStringExtra("money");
        if (!StringUtil.isEmpty(Money)) {
            money.setHint("当前账户余额为" + Money + "元");
        }
    }

    @OnClick({R.id.number_rv, R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.number_rv:
                // Request code 1 ties the picker's result to the case handled in onActivityResult;
                // source 1 is passed on to that screen.
                Bundle vb = putTitle("银行卡账号");
                vb.putInt("source", 1);
                overlay(WithdrawUserActivity.class, vb, 1);
                break;
            case R.id.submit:
                // Checks run in this order: an account is chosen, the amount is not empty, and the
                // amount is not above the balance. Only then is the password asked for.
                if (account == null) {
                    toast("请选择银行账户！");
                } else if (CheckForm.getInstance().isEmptys(money)) {
                } else {
                    Double mon = Double.parseDouble(getText(money));
                    Double mon1 = Double.parseDouble(Money);
                    // Only a strictly larger amount is refused. With a balance of "100.50",
                    // entering 120 shows the toast while 100.5 passes. Both values must parse as
                    // numbers, or parseDouble throws.
                    if (mon > mon1) {
                        toast("您的余额不足！");
                    } else {
                        final PswDialog dialog = new PswDialog(activity);
                        dialog.setTittle("请输入提现密码");
                        dialog.setPswMode();
                        dialog.setOKOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String str = dialog.getMsg();
                                // An empty entry keeps the dialog open and shows a toast. A
                                // non-empty entry is stored, the request is sent and the dialog
                                // closes.
                                if (!StringUtil.isEmpty(str)) {
                                    pwd = str;
                                    getData();
                                    dialog.dismiss();
                                } else {
                                    toast("请输入提现密码！");
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled result or a missing intent leaves any earlier choice in place.
                if (resultCode == RESULT_OK && data != null) {
                    account = (Account) data.getExtras().getSerializable("account");
                    if (account != null) {
                        // Only the last four characters of the account number are shown, after a
                        // masked prefix, with the bank name in brackets; an account ending 6789
                        // shows as "**** **** **** 6789    (bank)". The account string needs at
                        // least four characters for this substring.
                        number.setText("**** **** **** " + account.getAccount().substring(account.getAccount().length() - 4, account.getAccount().length()) + "    (" + account.getBankName() + ")");
                        goto_hint.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // The password goes out as AppUtil.md5(pwd), not as typed.
        urlParams.put("pwd", AppUtil.md5(pwd));
        urlParams.put("money", getText(money));
        urlParams.put("remarks", getText(remark));
        urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
        // The id, number, holder name and bank name are turned into strings by concatenation, so a
        // null field is sent as "null".
        urlParams.put("cashAccountId", account.getId() + "");
        urlParams.put("account", account.getAccount() + "");
        urlParams.put("accountName", account.getAccountName() + "");
        urlParams.put("bankName", account.getBankName() + "");
        urlParams.put("accountType", "1");
        doTaskAsync(1132, "/cashmsg/AppApi/AddCashMsg", urlParams, "正在加载...", false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // The message is not inspected here; any completion of this task leads on to
            // OpensActivity with type 2.
            case 1132:
                Bundle vBudle = putTitle("等待汇款");
                vBudle.putInt("type", 2);
                forward(OpensActivity.class, vBudle);
                break;
        }
    }
}
