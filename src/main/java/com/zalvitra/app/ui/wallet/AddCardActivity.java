/*
 * Form for submitting a bank card: holder name, card number, bank and card photo. When started
 * with an "account" extra, the fields are prefilled and the account id is sent, so the same
 * request edits an existing card. The bank and the photo come from child screens, returned through
 * onActivityResult under request codes 1 and 2. After a successful submit, the card number is
 * either handed back to the caller (source extra 1) or the user is sent to a waiting-for-review
 * screen.
 */
package com.zalvitra.app.ui.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Account;
import com.zalvitra.app.model.Bank;
import com.zalvitra.app.ui.home.OpensActivity;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.add_card_activity)
public class AddCardActivity extends BaseActivity {
    @ViewInject(R.id.accountName)
    private TextView accountName;

    @ViewInject(R.id.account)
    private TextView account;

    @ViewInject(R.id.bankName)
    private LinearLayout bankName;

    @ViewInject(R.id.photo)
    private LinearLayout photo;

    @ViewInject(R.id.bankNametxt)
    private TextView bankNametxt;

    @ViewInject(R.id.phototxt)
    private TextView phototxt;

    @ViewInject(R.id.submit)
    private Button submit;

    /**
     * Set only by a ChooseBankActivity result. While it is null, no bankId is sent, only the bank
     * name text.
     */
    private Bank bank;
    /**
     * Server path returned by BankPhotoActivity. It stays empty when the form is only prefilled
     * from an account, and then imageUrl is not sent.
     */
    private String imgUrl = "";
    /**
     * Null for a new card. When set, it prefills the form and supplies the id for an update.
     */
    private Account Account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account = (Account) getIntent().getSerializableExtra("account");
        if (Account != null) {
            initView();
        }
    }

    private void initView() {
        accountName.setText(Account.getAccountName());
        account.setText(Account.getAccount() + "");
        bankNametxt.setText(Account.getBankName());
        // Marks the photo as chosen so the submit check passes for an existing account without
        // picking a new photo.
        phototxt.setText("已选");
    }

    @OnClick({R.id.photo, R.id.bankName, R.id.submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The checks run in order: the first empty field shows its toast and stops the
                // submit. The photo label is non-empty only after a prefill or a returned photo.
                if (StringUtil.isEmpty(accountName.getText().toString())) {
                    toast("请输入持卡人姓名！");
                } else if (StringUtil.isEmpty(account.getText().toString())) {
                    toast("请输入卡号！");
                } else if (StringUtil.isEmpty(bankNametxt.getText().toString())) {
                    toast("请选择卡类型！");
                } else if (StringUtil.isEmpty(phototxt.getText().toString())) {
                    toast("请选择提交！");
                } else {
                    getData();
                }
                break;
            case R.id.bankName:
                Class<ChooseBankActivity> c = ChooseBankActivity.class;
                Bundle bundle = new Bundle();
                // Request code 1 matches the bank branch in onActivityResult.
                overlay(c, bundle, 1);
                break;
            case R.id.photo:
                Bundle photoBundle = putTitle("银行卡照片");
                if (Account != null) {
                    // Passes the existing image so the photo screen opens showing it.
                    photoBundle.putString("imgurl", Account.getImageUrl());
                }
                overlay(BankPhotoActivity.class, photoBundle, 2);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // resultCode is not checked. A null data intent keeps the previous bank, and a
                // returned bank replaces both the field and the label.
                if (data != null) {
                    bank = (Bank) data.getExtras().getSerializable("bank");
                    if (bank != null) {
                        bankNametxt.setText(bank.getBankName());
                    }
                }
                break;
            case 2:
                // The label is set only when a non-empty path comes back. Otherwise the earlier
                // state stays.
                if (data != null) {
                    imgUrl = data.getExtras().getString("imgurl");
                    if (!StringUtil.isEmpty(imgUrl)) {
                        phototxt.setText("已选");
                    }
                }
                break;

            default:
                break;
        }
    }

    private void getData() {
        HashMap<String, String> vUrlParams = new HashMap<String, String>();
        vUrlParams.put("Token", BaseApp.token);
        vUrlParams.put("account", getText(account));
        vUrlParams.put("accountName", getText(accountName));
        vUrlParams.put("bankName", getText(bankNametxt));
        if (bank != null) {
            vUrlParams.put("bankId", bank.getId() + "");
        }
        vUrlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
        if (!StringUtil.isEmpty(imgUrl)) {
            vUrlParams.put("imageUrl", imgUrl);
        }

        // The id is sent only for an existing account with a positive id, which tells the request
        // to update rather than add.
        if (Account != null && Account.getId() > 0) {
            vUrlParams.put("id", Account.getId() + "");
        }
        // accountType is always 1. The response arrives in onTaskComplete as task 1128.
        vUrlParams.put("accountType", "1");

        doTaskAsync(1128, "/cashmsg/AppApi/AddBankCar", vUrlParams, "正在加载...", false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1128:
                // Callers that set source to 1 get the card number back with RESULT_OK. Any other
                // caller is forwarded to OpensActivity with type 1.
                if (getIntent().getIntExtra("source", 0) == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("bankNumber", getText(account));
                    setResult(Activity.RESULT_OK, intent);
                    doFinish();
                } else {
                    Bundle b = putTitle("等待审核");
                    b.putInt("type", 1);
                    forward(OpensActivity.class, b);
                }
                break;
            default:
                break;
        }
    }
}
