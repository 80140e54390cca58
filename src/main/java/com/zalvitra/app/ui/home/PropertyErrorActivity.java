/*
 * Lets the user mark which details of a property entry are wrong: its name, its address, and any
 * of the phone numbers passed in the intent. The name and address checks are ImageViews whose
 * selected state serves as the checkbox value. Each phone row's listener adds its number to or
 * removes it from tempList. Confirming sends only the selected fields, plus the selected phones as
 * JSON, with task 1096 and finishes when that task completes.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.PhoneNumber;
import com.zalvitra.app.model.Property;
import com.zalvitra.app.model.PropertyInfo;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_property_error)
public class PropertyErrorActivity extends BaseFinishActivity {
    @ViewInject(R.id.container)
    private LinearLayout mContainer;
    @ViewInject(R.id.name)
    private TextView mNameText;
    @ViewInject(R.id.address)
    private TextView mAddressText;
    @ViewInject(R.id.checkName)
    private ImageView mCheckNameImg;
    @ViewInject(R.id.checkAddress)
    private ImageView mCheckAddressImg;

    /**
     * Both come from the intent extras and may be null; setData skips whichever is missing.
     */
    private PropertyInfo mPropertyInfo;
    private List<PhoneNumber> mPhoneNumberList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before setData, because the phone rows it builds have listeners that write to
        // tempList.
        tempList = new ArrayList<PhoneNumber>();
        mPropertyInfo = (PropertyInfo) getIntent().getSerializableExtra("PropertyInfo");
        mPhoneNumberList = (List<PhoneNumber>) getIntent().getSerializableExtra("PropertyList");
        setData();
    }

    @OnClick({R.id.sure, R.id.checkName, R.id.checkAddress})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // At least one name, address or phone selection is required before submitting.
                if (!mCheckNameImg.isSelected() && !mCheckAddressImg.isSelected() && tempList.size() == 0) {
                    toast("请选择错 误项目");
                    return;
                }
                doReport();
                break;
            case R.id.checkName:
                // Flips the selected state; doReport reads it to decide whether to send the name.
                if (mCheckNameImg.isSelected())
                    mCheckNameImg.setSelected(false);
                else
                    mCheckNameImg.setSelected(true);
                break;
            case R.id.checkAddress:
                if (mCheckAddressImg.isSelected())
                    mCheckAddressImg.setSelected(false);
                else
                    mCheckAddressImg.setSelected(true);
                break;
        }
    }

    private void setData() {
        if (mPropertyInfo != null) {
            mNameText.setText(mPropertyInfo.getName());
            mAddressText.setText(mPropertyInfo.getAddress());
        }
        if (mPhoneNumberList != null) {
            for (int i = 0; i < mPhoneNumberList.size(); i++) {
                PhoneNumber item = mPhoneNumberList.get(i);
                addItemPhone(item);
            }
        }
    }

    /**
     * The phones currently marked wrong, in the order they were checked. Unchecking removes the
     * same object that was added.
     */
    private List<PhoneNumber> tempList = null;

    private void addItemPhone(final PhoneNumber value) {
        // Builds one row per phone number and appends it to mContainer, in list order.
        View v = getLayout().inflate(R.layout.add_property_phone_1, null);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView phone = (TextView) v.findViewById(R.id.phone);
        final ImageView check = (ImageView) v.findViewById(R.id.checkPhoneNo);
        name.setText(value.getPhoneName());
        phone.setText(value.getNumber());
        imageLoader.displayImage(value.getIconUrl(), icon, options);
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's check state and its membership in tempList change together, so they
                // stay in step.
                if (check.isSelected()) {
                    check.setSelected(false);
                    if (tempList.contains(value)) {
                        tempList.remove(value);
                    }
                } else {
                    check.setSelected(true);
                    tempList.add(value);
                }

            }
        });
        mContainer.addView(v);
    }

    private void doReport() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Id", String.valueOf(mPropertyInfo.getProperty_id()));
        if (mCheckNameImg.isSelected())
            urlParams.put("Name", getText(mNameText));
        if (mCheckAddressImg.isSelected())
            urlParams.put("Address", getText(mAddressText));
        // toJsonString returns null when no phone is selected. NumberList is only sent when
        // CheckForm.isEmpty reports false, wrapped as {"numberList":[...]}.
        String json = toJsonString();
        CheckForm.getInstance();
        if (!CheckForm.isEmpty(json)) {
            urlParams.put("NumberList", "{\"numberList\":" + json + "}");
        }
        urlParams.put("CityId", String.valueOf(BaseApp.city.getId()));
        urlParams.put("VillageId", String.valueOf(BaseApp.community.getId()));
        // The 1096 response is handled in onTaskComplete, which finishes the screen.
        doTaskAsync(1096, "/property/AppApi/GetPropertyMsg", urlParams, "正在提交...", false);
    }

    private String toJsonString() {
        // Copies each selected phone into a Property with its id as a string, its number and its
        // name, then serializes the list. An empty or missing list returns null.
        if (tempList != null && tempList.size() > 0) {
            List<Property> array = new ArrayList<Property>();
            for (int i = 0; i < tempList.size(); i++) {
                Property p = new Property();
                p.setId(String.valueOf(tempList.get(i).getId()));
                p.setNumber(tempList.get(i).getNumber());
                p.setPhoneName(tempList.get(i).getPhoneName());
                array.add(p);
            }
            return JsonUtils.readList2Json(array);
        }
        return null;
    }


    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1096:
                doFinish();
                break;
            default:
                break;

        }

    }


}
