/*
 * A report form. Task 1010 loads the report types into a radio group, and each button keeps its
 * type id in its tag. Checking a button stores that id in mTypeId. Submit sends task 1009 with the
 * Source and Id extras, the chosen type and the entered text, then shows a toast and finishes on
 * completion.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ReportType;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.report_activity)
public class ReportListActivity extends BaseFinishActivity {
    @ViewInject(R.id.report_type_list)
    private RadioGroup mReportTypeRg;
    @ViewInject(R.id.content)
    private EditText mContent;
    /**
     * Stays -1 until a radio button is checked, and is sent as "-1" if none is.
     */
    int mTypeId = -1;
    /**
     * mId and mSource come from the "Id" and "Source" extras and default to -1 when absent.
     */
    int mId;
    int mSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSource = getIntent().getIntExtra("Source", -1);
        mId = getIntent().getIntExtra("Id", -1);
        initView();
        getData(false);
    }

    private void initView() {
        mReportTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the Integer tag set when the buttons were built in the 1010 handler.
                mTypeId = (Integer) group.findViewById(checkedId).getTag();
            }
        });
    }

    @OnClick({R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void getData(boolean isGetCache) {
        // The type list needs no parameters. It is answered in onTaskComplete under 1010.
        doTaskAsync(1010, "/report/AppApi/ReportTypeList", "", isGetCache);
    }

    private void submit() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Each number is sent as its decimal string; for example, source 2 becomes "2".
        urlParams.put("Source", new StringBuilder().append(mSource).toString());
        urlParams.put("Id", new StringBuilder().append(mId).toString());
        urlParams.put("TypeId", new StringBuilder().append(mTypeId).toString());
        urlParams.put("Content", getText(mContent));
        doTaskAsync(1009, "/report/AppApi/Report", urlParams, "正在提交。。。", false);


    }


    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // Completion of the report submit shows a success toast and closes the screen.
            case 1009:
                toast("举报成功");
                doFinish();
                break;
            case 1010:
                JSONObject vTmpJson = message.getJsonObject();
                try {
                    List<ReportType> vReportTypeTmps = new ArrayList<ReportType>();
                    // A missing ReportTypeList leaves the list empty, so no buttons are added.
                    // Parse errors are printed and the group is left as it is.
                    if (vTmpJson.optJSONArray("ReportTypeList") != null) {
                        vReportTypeTmps = (List<ReportType>) message.getResultList("ReportType",
                                vTmpJson.optJSONArray("ReportTypeList"));
                    }
                    if (vReportTypeTmps.size() > 0) {
                        // Button ids start at 1 and count up in list order, so the third type gets
                        // id 3. The real type id lives in the tag, not the view id.
                        int i = 1;
                        for (ReportType vReportType : vReportTypeTmps) {
                            RadioButton vChild = new RadioButton(activity);
                            // The transparent button drawable hides the default radio circle, and
                            // the "chosen" drawable is drawn on the right side instead.
                            vChild.setButtonDrawable(android.R.color.transparent);
                            vChild.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chosen, 0);
                            vChild.setText(vReportType.getName());
                            vChild.setTextColor(getResources().getColor(R.color.text_1));
                            // Padding is 15dp left and right and 8dp top and bottom, converted to
                            // pixels for the device.
                            vChild.setPadding(AppUtil.dip2px(activity, 15),
                                    AppUtil.dip2px(activity, 8),
                                    AppUtil.dip2px(activity, 15),
                                    AppUtil.dip2px(activity, 8));
                            vChild.setId(i);
                            vChild.setTag(vReportType.getId());
                            mReportTypeRg.addView(vChild, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            i++;
                        }
                        mReportTypeRg.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
