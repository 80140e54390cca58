/*
 * Shows an order's delivery timeline and lets the user move its state on by one step per submit.
 * init reads a MyIndent from the intent, adds a timeline entry for each recorded time, and shows
 * or hides the sure, select and complete buttons depending on which times are set. onClick maps
 * the visible button to operation 4, 5 or 1 for doDeliver, which posts the change under task id
 * 1042, and onTaskComplete then closes with RESULT_OK. A courier is chosen through
 * SendUserActivity, and onActivityResult stores the chosen id in mSendUserId.
 */
package com.zalvitra.app.ui.indent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.MyIndent;
import com.zalvitra.app.model.SendUser;
import com.zalvitra.app.ui.send.SendUserActivity;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * Description: 物流状态页面 <br>
 */
@ContentView(R.layout.activity_logistics)
public class LogisticsActivity extends BaseFinishActivity {

    @ViewInject(R.id.container)
    private LinearLayout mllyContainer;

    @ViewInject(R.id.sure)
    private Button mbtnSure;

    @ViewInject(R.id.select)
    private Button mbtnSelect;

    @ViewInject(R.id.complete)
    private Button mbtnComplete;

    @ViewInject(R.id.submit)
    private Button submit;

    /**
     * Empty means no courier is chosen, and doDeliver then leaves SendUserId out of the request.
     * onActivityResult sets it, and toggling select off clears it.
     */
    private String mSendUserId = "";
    private MyIndent mIndent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        mIndent = (MyIndent) getIntent().getSerializableExtra("MyIndent");

        mllyContainer.removeAllViews();

        // The first two entries both use order_time. Each time string must parse as a long, or
        // Long.valueOf throws.
        addChildView("您已提交订单，请等待系统确认", DateUtil.getTimeFormat1(Long.valueOf(mIndent.getOrder_time())));
        addChildView("您的商品正在打包，我们将很快帮您配送", DateUtil.getTimeFormat1(Long.valueOf(mIndent.getOrder_time())));
        if (!CheckForm.getInstance().isEmpty(mIndent.getFahuo_time())) {
        	mbtnSure.setVisibility(View.GONE);
            addChildView("您的商品打包完成，等待配送", DateUtil.getTimeFormat1(Long.valueOf(mIndent.getFahuo_time())));
            mbtnSelect.setVisibility(View.VISIBLE);
            // Placeholder text until a courier is picked, built from blank resource strings in
            // place of the name and phone.
            mbtnSelect.setText(buildString(getResources().getString(R.string.blankspace), getResources().getString(R.string.blankspace), true, getResources()
                    .getColor(R.color.text_1), getResources().getColor(R.color.main_green)));
        }
        if (!CheckForm.getInstance().isEmpty(mIndent.getSend_time())) {
            // With a send time, select is hidden again and complete is shown. The new entry shows
            // the order's own name and phone without the name underline.
            mbtnSelect.setVisibility(View.GONE);
            addChildView(buildString(mIndent.getName(), mIndent.getPhone(), false, getResources().getColor(R.color.text_3)
                    , getResources().getColor(R.color.main_green)),
                    DateUtil.getTimeFormat1(Long.valueOf(mIndent.getSend_time())));
            mbtnComplete.setVisibility(View.VISIBLE);
        }
        hide();
    }

    private void addChildView(CharSequence message, String time) {
        View v = getLayout().inflate(R.layout.include_logistics_item, null);
        ((TextView) v.findViewById(R.id.msg)).setText(message);
        ((TextView) v.findViewById(R.id.time)).setText(time);
        mllyContainer.addView(v);
    }

    /**
     * Hides the divider under the last entry. By this point the container always holds at least
     * the two order-time entries, so index - 1 is valid.
     */
    private void hide() {
        int index = mllyContainer.getChildCount();
        mllyContainer.getChildAt(index - 1).findViewById(R.id.divider)
                .setVisibility(View.INVISIBLE);
    }

    @OnClick({ R.id.sure, R.id.select, R.id.complete, R.id.submit })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // sure and complete are plain toggles; submit only reads their selected state.
                if (mbtnSure.isSelected()) {
                    mbtnSure.setSelected(false);
                } else {
                    mbtnSure.setSelected(true);
                }
             break;
            case R.id.select:
                // Tapping a chosen courier clears the choice back to the placeholder. Tapping the
                // placeholder opens the courier list with request code 1, which onActivityResult
                // answers.
                if (mbtnSelect.isSelected()) {
                    mbtnSelect.setSelected(false);
                    mbtnSelect.setText(buildString(getResources().getString(R.string.blankspace), getResources().getString(R.string.blankspace), true, getResources()
                            .getColor(R.color.text_1), getResources().getColor(R.color.main_green)));
                    mSendUserId = "";
                } else {
                    Bundle bundle = super.putTitle("快递员列表");
                    bundle.putBoolean("isSelect", true);// 允许选择快递员
                    overlay(SendUserActivity.class, bundle, 1);
                }
             break;
            case R.id.complete:
            	if (mbtnComplete.isSelected()) {
                    mbtnComplete.setSelected(false);
                } else {
                    mbtnComplete.setSelected(true);
                }
             break;
            case R.id.submit:
                // Each step is gated by its button's visibility. A failed check shows a toast, and
                // its break leaves the whole switch, so the later checks are skipped.
                if (mbtnSure.getVisibility() == View.VISIBLE) {
                    if (!mbtnSure.isSelected()) {
                        toast("请选择配送");
                        break;
                    }
                    doDeliver(4, mIndent.getId(), mSendUserId, mIndent.getOrderType());
                }
                if (mbtnSelect.getVisibility() == View.VISIBLE) {
                    if (CheckForm.getInstance().isEmpty(mSendUserId)) {
                        toast("请选择配送员信息");
                        break;
                    }
                    doDeliver(5, mIndent.getId(), mSendUserId, mIndent.getOrderType());
                }
                if (mbtnComplete.getVisibility() == View.VISIBLE) {
                    if (!mbtnComplete.isSelected()) {
                        toast("请确认订单已完成");
                        break;
                    }
                    doDeliver(1, mIndent.getId(), mSendUserId, mIndent.getOrderType());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the state change as url parameters together with the session token and the order's pay
     * type. The reply arrives in onTaskComplete under id 1042.
     */
    private void doDeliver(int operation, int id, String sendUserId, int orderType) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Operation", String.valueOf(operation));
        urlParams.put("Id", String.valueOf(id));
        if (!CheckForm.getInstance().isEmpty(sendUserId))
        urlParams.put("SendUserId", sendUserId);
        urlParams.put("OrderType", String.valueOf(orderType));
        urlParams.put("PayType", mIndent.getPayType());
        doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams, "正在提交...", false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // Any finished state change returns RESULT_OK, so the caller can refresh.
            case 1042:
                try {
                    setResult(RESULT_OK);
                    doFinish();
                } catch (Exception e) {
                	e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds "label, name, label, phone" with spans: the first label in normalColor, the name in
     * spanColor (underlined when isNameUnderline), the second label in normalColor, and the phone
     * underlined in spanColor. The first label is 8 characters, so a 3-character name spans 8 to
     * 11, the second label starts at 11, and the phone span runs from 11 + length_2 to the end.
     */
    private SpannableStringBuilder buildString(String name, String phone, boolean isNameUnderline, int normalColor, int spanColor) {
        String text_1 = "订单已由配送员：";
        String text_2 = "配送     手机号：";
        int length_1 = text_1.toString().length();
        int length_2 = text_2.toString().length();
        String text = text_1 + name + text_2 + phone;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(normalColor), 0, length_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isNameUnderline) {
            ssb.setSpan(new UnderlineSpan(), length_1, length_1 + name.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.setSpan(new ForegroundColorSpan(spanColor), length_1, length_1 + name.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(normalColor), length_1 + name.toString().length(), length_1 + name.toString().length() + length_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), length_1 + name.toString().length() + length_2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(spanColor), length_1 + name.toString().length() + length_2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 matches the courier list started in onClick. A cancel or missing
                // data leaves the current choice unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        SendUser pSendUser = (SendUser) data.getSerializableExtra("SendUser");
                        mbtnSelect.setText(buildString(pSendUser.getName(), pSendUser.getPhone(), true, getResources().getColor(R.color.text_1), getResources().getColor(R.color.main_green)));
                        mbtnSelect.setSelected(true);
                        mSendUserId = String.valueOf(pSendUser.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


            default:
                break;
        }
    }

}
