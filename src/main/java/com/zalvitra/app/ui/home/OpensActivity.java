/*
 * Shows a status image chosen by the int extra "type", which defaults to 0. Types 1 and 2 also
 * send a broadcast with a type-specific action, type 3 only sets the image, and any other value
 * leaves the image unset.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

@ContentView(R.layout.activity_opens)
public class OpensActivity extends BaseActivity {
    @ViewInject(R.id.img)
    private ImageView img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            img.setBackground(getResources().getDrawable(R.drawable.dengdaishenhe));
            Intent intent = new Intent();
            intent.setAction("intent.WithdrawUser");
            sendBroadcast(intent);
        } else if (type == 2) {
            img.setBackground(getResources().getDrawable(R.drawable.xiaoshihoufanqian));
            Intent intent = new Intent();
            intent.setAction("intent.Withdraw");
            sendBroadcast(intent);
        } else if (type == 3) {
            img.setBackground(getResources().getDrawable(R.drawable.shenhezhong));
        }
    }
}
