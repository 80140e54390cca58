/*
 * Hosts the order-status tabs: to send, sent, a third tab that shows either uncommented or
 * refunding orders, and a "more" popup. Each tab fragment except the first is created on first use
 * and kept, and switching hides the current one and adds or shows the next. The tab labels carry
 * counts fetched from the order-state-count endpoint. Every fragment gets mUpdateIndicator, and
 * its update() call refetches those counts. isRefund decides what the third tab and the popup
 * button show.
 */
package com.zalvitra.app.ui.indent;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.OrderStateCount;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_myindent)
public class MyIndent extends BaseFinishActivity {
    @ViewInject(R.id.btnToSend)
    private Button btnToSend;
    @ViewInject(R.id.btnHasSend)
    private Button btnHasSend;
    @ViewInject(R.id.btnToComment)
    private Button btnToComment;
    @ViewInject(R.id.btnMore)
    private Button btnMore;
    private Button btnRefund;

    private PopupWindow window;

    private Fragment mContent;
    private Fragment toSend, hasSend, toComment, toRefund;
    private FragmentManager mFragmentMan;

    /**
     * True means the third tab lists orders awaiting comment and the popup offers refunds; false
     * swaps the two.
     */
    private boolean isRefund = true;//true待评论状态  false退款中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tab fragments are not restored after recreation; the tabs start over from "to send".
        super.onCreate(null);
        init();
        getData();
    }

    private void init() {
        // Only the first tab is built up front; the others are created lazily in onClick or in the
        // popup handler.
        toSend = new MyIndentToSend(mUpdateIndicator);

        mFragmentMan = getSupportFragmentManager();
        mFragmentMan.beginTransaction()
                .add(android.R.id.tabcontent, toSend).show(toSend).commit();

        mContent = toSend;
        selectedButton(btnToSend);
    }

    /**
     * Does nothing when `to` is already current, so tapping the active tab makes no transaction. A
     * fragment is added to the tab container only on its first showing and is only shown after
     * that, so each fragment is added once.
     */
    private void switchContent(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = mFragmentMan
                    .beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(android.R.id.tabcontent, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * Clears all four buttons before selecting one, so exactly one appears selected. It also
     * relabels the third button for the current mode, showing 0 until counts have loaded.
     */
    private void selectedButton(Button btn) {
        btnToSend.setSelected(false);
        btnHasSend.setSelected(false);
        btnToComment.setSelected(false);
        btnMore.setSelected(false);

        if (isRefund) {
            btnToComment.setText(String.format("未评论(%s)", mOrderStateCount == null ? 0 : mOrderStateCount.evaluatedCount));
        } else {
            btnToComment.setText(String.format("退款中(%s)", mOrderStateCount == null ? 0 : mOrderStateCount.refund));
        }
        btn.setSelected(true);
    }

    /**
     * Latest counts from the server; null until the first reply, and read by selectedButton and
     * createPop.
     */
    private OrderStateCount mOrderStateCount = null;

    /**
     * Handed to every tab fragment so it can trigger a fresh count request after changing orders.
     */
    private UpdateIndicator mUpdateIndicator = new UpdateIndicator() {

        @Override
        public void update() {
            getData();
        }
    };

    @OnClick({R.id.btnToSend, R.id.btnHasSend, R.id.btnToComment, R.id.btnMore})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnToSend:
                selectedButton(btnToSend);
                if (toSend == null) {
                    toSend = new MyIndentToSend(mUpdateIndicator);
                }
                switchContent(mContent, toSend);
                break;
            case R.id.btnHasSend:
                selectedButton(btnHasSend);
                if (hasSend == null) {
                    hasSend = new MyIndentHasSend(mUpdateIndicator);
                }
                switchContent(mContent, hasSend);
                break;
            case R.id.btnToComment:
                // The third button opens whichever list isRefund currently selects; the two
                // branches differ only in which fragment they create and show.
                if (isRefund) {
                    selectedButton(btnToComment);
                    if (toComment == null) {
                        toComment = new MyIndentToComment(mUpdateIndicator);
                    }
                    switchContent(mContent, toComment);
                } else {
                    selectedButton(btnToComment);
                    if (toRefund == null) {
                        toRefund = new MyIndentReFund(mUpdateIndicator);
                    }
                    switchContent(mContent, toRefund);
                }
                break;
            case R.id.btnMore:
                createPop();
                break;
            default:
                break;
        }
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Token", BaseApp.token);
        params.put("ShopId", String.valueOf(BaseAuth.getCustomer().getShopId()));
        params.put("Type", "2");
        // Task id 1089 matches the case in onTaskComplete. The last argument is false, unlike the
        // logistics screen, which passes a progress message here.
        doTaskAsync(1089, "/orderextend/AppApi/GetOrderStateCount", params, false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage result) {
        super.onTaskComplete(taskId, result);
        try {
            JSONObject json = result.getJsonObject();
            switch (taskId) {
                case 1089:
                    // A reply without JSON or without this key throws and is caught below, leaving
                    // the labels unchanged.
                    OrderStateCount osc = JsonUtils.readJson2Object(json.getString("orderStateCount"), OrderStateCount.class);
                    mOrderStateCount = osc;
                    if (osc != null) {
                        // The server's shippedCount goes on the "to send" tab and receivedCount on
                        // the "sent" tab.
                        btnToSend.setText(String.format("待发货(%s)", osc.shippedCount));
                        btnHasSend.setText(String.format("已发货(%s)", osc.receivedCount));

                        if (isRefund) {
                            btnToComment.setText(String.format("未评论(%s)", osc.evaluatedCount));
                        } else {
                            btnToComment.setText(String.format("退款中(%s)", osc.refund));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is built once and reused, so its width is taken from btnMore the first time it
     * opens. Its button label is refreshed on every opening and always names the list the third
     * tab is not showing.
     */
    private void createPop() {
        if (window == null) {
            View view = getLayout().inflate(R.layout.pop_myindent_more, null);
            window = new PopupWindow(activity);
            window.setContentView(view);
            window.setWidth(btnMore.getWidth());
            window.setHeight(LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            btnRefund = (Button) view.findViewById(R.id.btnRefund);
            btnRefund.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the mode before calling selectedButton so the third tab is relabelled
                    // for the new mode, then shows the matching fragment and closes the popup.
                    if (isRefund) {
                        isRefund = !isRefund;
                        selectedButton(btnToComment);
                        if (toRefund == null) {
                            toRefund = new MyIndentReFund(mUpdateIndicator);
                        }
                        switchContent(mContent, toRefund);
                    } else {
                        isRefund = !isRefund;
                        selectedButton(btnToComment);
                        if (toComment == null) {
                            toComment = new MyIndentToComment(mUpdateIndicator);
                        }
                        switchContent(mContent, toComment);
                    }
                    window.dismiss();
                }
            });
        }

        if (mOrderStateCount != null) {
            if (isRefund) {
                btnRefund.setText(String.format("退款中(%s)", mOrderStateCount.refund));
            } else {
                btnRefund.setText(String.format("未评论(%s)", mOrderStateCount.evaluatedCount));
            }
        }

        window.showAsDropDown(btnMore);
    }

    /**
     * Callback that tab fragments use to ask this activity to reload the tab counts.
     */
    public interface UpdateIndicator {
        public void update();
    }
}
