/*
 * Shows a dialog, 70% of the screen wide, that lists phone numbers with shop names and optional
 * hours, and dials the number the user taps. Callers build it with create_2, which inflates the
 * layout and finds the row container, and then fill it with setPhoneNos. That order is required
 * because setPhoneNos adds rows to the container that create_2 looks up. A tapped row that passes
 * the checks is stored through setPhone, dialled via AppUtil.call and closes the dialog, so
 * getPhone afterwards returns the chosen entry.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.PhoneNo;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;

import java.util.List;

public class CallDialog2 extends Dialog {
    private LinearLayout phones;
    private View cancel;
    private Activity mContext;
    /**
     * Holds the clickable area of the row built last by setPhoneNos; it is reassigned on every
     * loop pass and stays null until that method runs.
     */
    private LinearLayout phone_linear;
    private PhoneNo phone;

    public PhoneNo getPhone() {
        return phone;
    }

    public void setPhone(PhoneNo phone) {
        this.phone = phone;
    }

    public CallDialog2(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public CallDialog2(Activity context) {
        this(context, R.style.my_dialog);
        mContext = context;
    }

    public CallDialog2 create_2() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.call_dialog, null);
        setContentView(layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕解析度
        // For example, a 1080-pixel-wide screen gives a window 756 pixels wide; the cast drops any
        // fraction.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度设置为屏幕的0.7
        dialogWindow.setAttributes(lp);
        phones = (LinearLayout) layout.findViewById(R.id.phones);
        cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(mOnClickListener);
        return this;
    }

    public void setPhoneNos(List<PhoneNo> mPhones) {
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows are appended to whatever the container already holds, so calling this again adds to
        // the list instead of replacing it.
        for (final PhoneNo phoneNo : mPhones) {
            View phone = getLayoutInflater().inflate(R.layout.phone_item, null);
            phone_linear = (LinearLayout) phone.findViewById(R.id.phone_linear);
            TextView vText = (TextView) phone.findViewById(R.id.phone_no);
            TextView shop_name = (TextView) phone.findViewById(R.id.shop_name);
            TextView shop_hours = (TextView) phone.findViewById(R.id.shop_hours);
            vText.setText(phoneNo.phone);
            shop_name.setText(phoneNo.name);
            // The hours line is made visible only when the text is present, is not the literal
            // string null, and DateUtil.IsShopTime returns false for it; otherwise it keeps the
            // visibility set in the row layout.
            if (phoneNo.shopHours != null&&!phoneNo.shopHours.equals("")&&!phoneNo.shopHours.equals("null")) {
                if (!DateUtil.IsShopTime(phoneNo.shopHours)) {
                    shop_hours.setVisibility(View.VISIBLE);
                    shop_hours.setText("营业时间    " + phoneNo.shopHours);
                }
            }

            phone_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing unless IsShopTime is true and the number is non-empty and
                    // not the string null, and in that case the dialog stays open.
                    if (DateUtil.IsShopTime(phoneNo.shopHours) && phoneNo.phone!=null&&!phoneNo.phone.equals("")&&!phoneNo.phone.equals("null")) {
                        setPhone(phoneNo);
                        AppUtil.call(mContext, phoneNo);
                        dismiss();
                    }
                }
            });

            phones.addView(phone, vlp);
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Replaces the listener only on the row built last by setPhoneNos, so it must follow that
     * call; earlier rows keep their dialling listener.
     */
    public void setOkOnClickListener(
            android.view.View.OnClickListener pOnClickListener) {
        phone_linear.setOnClickListener(pOnClickListener);
    }

    public void setCancelOnClickListener(
            android.view.View.OnClickListener pOnClickListener) {
        cancel.setOnClickListener(pOnClickListener);
    }
}
