/*
 * Shows the user's orders as four swipeable pages, with four radio buttons used as tabs and a
 * count badge over each tab. onCreate wires the buttons, builds the pager, asks the server for
 * per-state order counts, and registers a receiver so an "intent.update_badge_point" broadcast
 * asks for them again. The reply arrives in onTaskComplete under task id 1089, and each badge is
 * shown with its number or hidden. The receiver stays registered until onDestroy.
 */
package com.zalvitra.app.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.OrderStateCount;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.me.fragment.CommentReceiverFragment;
import com.zalvitra.app.ui.me.fragment.PayReceiverFragment;
import com.zalvitra.app.ui.me.fragment.ReceiverReceiverFragment;
import com.zalvitra.app.ui.me.fragment.SendReceiverFragment;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_order_manager)
public class OrderManagerActivity extends BaseFinishActivity {

    /**
     * The four pages in tab order. A page's index here is the index that its radio button passes
     * to setCurrentItem.
     */
    private List<Fragment> fragmentList = null;
    private UpldateBadgeReceiver mReceiver;

    @ViewInject(R.id.radio_1)
    private RadioButton radio_1;
    @ViewInject(R.id.radio_2)
    private RadioButton radio_2;
    @ViewInject(R.id.radio_3)
    private RadioButton radio_3;
    @ViewInject(R.id.radio_4)
    private RadioButton radio_4;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.tv_pay_count)
    private TextView tv_badge_pay;
    @ViewInject(R.id.tv_send_count)
    private TextView tv_badge_send;
    @ViewInject(R.id.tv_accept_count)
    private TextView tv_badge_accept;
    @ViewInject(R.id.tv_comment_count)
    private TextView tv_badge_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners must be attached before InitViewPager, because InitViewPager checks
        // radio_1 and relies on the listener to uncheck the other buttons.
        radio_1.setOnCheckedChangeListener(onCheckedChangeListener);
        radio_2.setOnCheckedChangeListener(onCheckedChangeListener);
        radio_3.setOnCheckedChangeListener(onCheckedChangeListener);
        radio_4.setOnCheckedChangeListener(onCheckedChangeListener);
        InitViewPager();
        // The first badge fetch. Later fetches happen only when the broadcast arrives.
        getOrderStateCount();
        mReceiver = new UpldateBadgeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.update_badge_point");
        // Registered with no handler argument, so onReceive runs on the main thread. That lets the
        // fetch it starts run in the same way as the one in onCreate.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    private class UpldateBadgeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only matches this action, so getAction() is not null here.
            if (intent.getAction().equals("intent.update_badge_point")) {

                getOrderStateCount();
            }
        }
    }

    public void InitViewPager() {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new PayReceiverFragment());
        fragmentList.add(new SendReceiverFragment());
        fragmentList.add(new ReceiverReceiverFragment());
        fragmentList.add(new CommentReceiverFragment());

        // The adapter is given the same list, so each position always returns the same fragment
        // instance created above.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // This fires the checked-change listener, which selects page 0 again and unchecks radio_2
        // to radio_4.
        radio_1.setChecked(true);
    }

    /**
     * The four buttons are kept mutually exclusive by hand: checking one unchecks the other three.
     * Each uncheck fires this listener again with isChecked false, and that call does nothing. For
     * example, tapping radio_3 unchecks radio_1, radio_2 and radio_4 and shows page 2.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.radio_1:
                        radio_2.setChecked(false);
                        radio_3.setChecked(false);
                        radio_4.setChecked(false);
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_2:
                        radio_1.setChecked(false);
                        radio_3.setChecked(false);
                        radio_4.setChecked(false);
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_3:
                        radio_1.setChecked(false);
                        radio_2.setChecked(false);
                        radio_4.setChecked(false);
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.radio_4:
                        radio_1.setChecked(false);
                        radio_2.setChecked(false);
                        radio_3.setChecked(false);
                        mViewPager.setCurrentItem(3);
                        break;
                }
            }
        }
    };

    /**
     * All three callbacks are empty, so swiping to another page leaves the checked radio button as
     * it was.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // The position runs from 0 to 3, matching the order of fragmentList.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * 角标
     */
    private void getOrderStateCount() {
        // The request is sent when the user is logged in or shopId is zero or negative. For
        // example, a user who is not logged in and has shopId 5 sends nothing, and the badges keep
        // their current state.
        UserInfo user = BaseAuth.getCustomer();
        if (user.isLogin() || user.shopId <= 0) {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("Token", BaseApp.token);
            urlParams.put("ShopId", String.valueOf(user.shopId));
            // Type is always sent as 2 from this screen.
            urlParams.put("Type", String.valueOf(2));
            // The task id 1089 must match the case in onTaskComplete.
            doTaskAsync(1089, "/orderextend/AppApi/GetOrderStateCount", urlParams, false);
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1089:
                try {
                    // The "orderStateCount" field of the reply is read as a JSON string and parsed
                    // into OrderStateCount. A parse failure or a missing message is caught below,
                    // and the badges are left unchanged.
                    OrderStateCount orderStateCount = JsonUtils.readJson2Object(message.getJsonObject().optString("orderStateCount"), OrderStateCount.class);
                    if (orderStateCount != null) {

                        // Counts map to badges as follows: obligationCount to pay, shippedCount to
                        // send, receivedCount to accept, and evaluatedCount to comment. A positive
                        // count shows its number, for example obligationCount 3 displays "3". A
                        // count of zero or less hides the badge with GONE, so it takes up no
                        // space.
                        if (orderStateCount.obligationCount > 0) {
                            tv_badge_pay.setVisibility(View.VISIBLE);
                            tv_badge_pay.setText(String.valueOf(orderStateCount.obligationCount));
                        } else {
                            tv_badge_pay.setVisibility(View.GONE);
                        }
                        if (orderStateCount.shippedCount > 0) {
                            tv_badge_send.setVisibility(View.VISIBLE);
                            tv_badge_send.setText(String.valueOf(orderStateCount.shippedCount));
                        } else {
                            tv_badge_send.setVisibility(View.GONE);
                        }
                        if (orderStateCount.receivedCount > 0) {
                            tv_badge_accept.setVisibility(View.VISIBLE);
                            tv_badge_accept.setText(String.valueOf(orderStateCount.receivedCount));
                        } else {
                            tv_badge_accept.setVisibility(View.GONE);
                        }
                        if (orderStateCount.evaluatedCount > 0) {
                            tv_badge_comment.setVisibility(View.VISIBLE);
                            tv_badge_comment.setText(String.valueOf(orderStateCount.evaluatedCount));
                        } else {
                            tv_badge_comment.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
