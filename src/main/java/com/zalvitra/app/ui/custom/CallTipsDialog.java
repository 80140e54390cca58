/*
 * Shows a confirmation dialog, 70% of the screen wide, with one phone number and cancel and call
 * buttons. create_2 inflates the layout and finds the views, and one of the setPhone overloads
 * must follow it because that is where both buttons get their listener. Pressing call dials the
 * displayed number with a CALL intent; when a PhoneNo was supplied, it first reports the call to
 * the server through the hosting BaseActivity. Either button closes the dialog.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.model.PhoneNo;

import java.util.HashMap;

public class CallTipsDialog extends Dialog {
    private Context mActivity;
    private TextView textPhone;
    private TextView textCancle;
    private TextView textCall;
    private PhoneNo phoneNo;

    public CallTipsDialog(Context context) {
        super(context, R.style.my_dialog);
        mActivity = context;
    }

    public CallTipsDialog(Context context, int theme) {
        super(context, theme);
        mActivity = context;
    }

    public CallTipsDialog create_2() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.call_tips_dialog, null);

        setContentView(layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mActivity.getResources().getDisplayMetrics(); // 获取屏幕解析度
        lp.width = (int) (d.widthPixels * 0.7); // 宽度设置为屏幕的0.7
        dialogWindow.setAttributes(lp);

        textPhone = (TextView) layout.findViewById(R.id.text_phone);
        textCancle = (TextView) layout.findViewById(R.id.text_cancle);
        textCall = (TextView) layout.findViewById(R.id.text_call);
        return this;

    }

    /**
     * Shared by both buttons: only text_call dials, and every click, including cancel, falls
     * through to dismiss.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_call:
                    if (phoneNo!=null){
                        SavePhoneCount(phoneNo.source,phoneNo.phone, phoneNo.shopid);
                    }
                    Intent intent = new Intent(
                            "android.intent.action.CALL",
                            Uri.parse("tel:"
                                    + textPhone.getText().toString().trim()));
                    // The number dialled is read back from the displayed text and trimmed, not
                    // taken from phoneNo.
                    mActivity.startActivity(intent);

                    break;
            }
            dismiss();
        }

    };

    /**
     * 添加拨打电话记录
     */
    public void SavePhoneCount(int source,String phone,String id) {
        // Queues request 1083 with shop, city, community, number and source. It requires the
        // context to be a BaseActivity and BaseApp.city and BaseApp.community to be set. A null
        // shop id is sent as the text null.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", id + "");
        urlParams.put("CityId", BaseApp.city.getId() + "");
        urlParams.put("VillageId", BaseApp.community.getId() + "");
        urlParams.put("PhoneNo", phone);
        urlParams.put("Source", source+"");
        ((BaseActivity) mActivity).doTaskAsync(1083,
                "/tongji/AppApi/SavePhoneCount", urlParams);
    }

    public void setPhone(PhoneNo phone) {
        phoneNo= phone;
        textPhone.setText(phone.phone);
        textCancle.setOnClickListener(onClickListener);
        textCall.setOnClickListener(onClickListener);
    }

    /**
     * Leaves phoneNo as it was, so if no PhoneNo was ever given the call is not reported.
     */
    public void setPhone(String phone) {
        textPhone.setText(phone);
        textCancle.setOnClickListener(onClickListener);
        textCall.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the listener on the call button only, so it must come after setPhone, which would
     * otherwise overwrite it. The new listener also takes over closing the dialog.
     */
    public void setOkOnClickListener(
            android.view.View.OnClickListener pOnClickListener) {
        textCall.setOnClickListener(pOnClickListener);
    }
}
