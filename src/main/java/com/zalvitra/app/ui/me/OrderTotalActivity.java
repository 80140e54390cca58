/*
 * Hosts two order lists, shopping and service, in the android.R.id.tabcontent container, and
 * switches between them from a RadioGroup. Each fragment is created on first selection and reused
 * afterward. The top-bar button opens the cancelled-order list.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ui.me.fragment.ServiceOrderFragment;
import com.zalvitra.app.ui.me.fragment.ShoppingOrderFragment;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_order_total)
public class OrderTotalActivity extends BaseFinishActivity {
    @ViewInject(R.id.radioGroup)
    private RadioGroup rdg_order_type;

    /**
     * Both start as null and are created the first time their tab is chosen. Switching back
     * replaces the container content with the same instance, not a new one.
     */
    private ShoppingOrderFragment mshoppingOrderFragment = null;
    private ServiceOrderFragment mServiceOrderFragment = null;
    FragmentManager fragmentManager;
    /**
     * Reassigned on every selection, because a committed transaction cannot be committed again.
     */
    FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        rdg_order_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.radio_1:
                        if (mshoppingOrderFragment == null)
                            mshoppingOrderFragment = new ShoppingOrderFragment();
                        // replace removes whatever fragment the container currently holds, so only
                        // one list is attached at a time.
                        fragmentTransaction.replace(android.R.id.tabcontent, mshoppingOrderFragment);
                        break;
                    case R.id.radio_2:
                        if (mServiceOrderFragment == null)
                            mServiceOrderFragment = new ServiceOrderFragment();
                        fragmentTransaction.replace(android.R.id.tabcontent, mServiceOrderFragment);
                        break;
                }
                // commit schedules the transaction, so the fragment appears after this callback
                // returns, not immediately.
                fragmentTransaction.commit();
            }
        });
        // Checking radio_1 after the listener is set triggers the first transaction, so the
        // shopping order list shows on entry.
        // RadioGroup.check() reports the change twice; support-v4 r7 then drops the fragment the
        // second replace re-adds, so the button is checked directly (one report).
        ((android.widget.RadioButton) findViewById(R.id.radio_1)).setChecked(true);
    }

    @OnClick({R.id.top_bar_cancle})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_cancle:
                // Request code 1. onActivityResult below only passes the result to super, so this
                // screen does nothing with the returned value.
                overlay(OrderCancelledActivity.class, putTitle("已取消订单"), 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
