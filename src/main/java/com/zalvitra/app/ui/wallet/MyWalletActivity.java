/*
 * Shows the shop's wallet balance and routes the user to the withdrawal, password, record and
 * subsidy screens. GetData posts task 1134 with the token and shop id. onTaskComplete stores
 * isCash, isSetPwd and balance, which the click handlers then read to choose where to go. A
 * receiver for the "intent.Withdraw" broadcast repeats GetData so the figures refresh after a
 * withdrawal; it is registered in onCreate and unregistered in onDestroy.
 */
package com.zalvitra.app.ui.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.ui.custom.WalletAllowanceDialog;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.mywallet_1)
public class MyWalletActivity extends BaseActivity {

	/**
	 * Until the first reply these fields are 0, so the withdraw button neither navigates nor shows
	 * a message.
	 */
	private double balance;

	private int isSetPwd, isCash;
	WithdrawUserBroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GetData();

		mReceiver = new WithdrawUserBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.Withdraw");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);

	}

	@OnClick({ 2131231837, 2131231834, 2131231835, 2131232124, 2131231839, 2131231836 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.withdraw_cash:// 提现

			// An isSetPwd of 1 sends the user to set a password first; source 2 and the balance
			// tell that screen to continue to withdrawal afterwards.
			if (isSetPwd == 1) {
				Bundle bundle = putTitle("设置提现密码");
				bundle.putInt("type", 1);
				bundle.putInt("source", 2);
				// The balance travels as text, for example 12.5 becomes "12.5", and the password
				// screen parses it back with Double.parseDouble.
				bundle.putString("money", balance + "");
				overlay(SetOrModifyPswActivity.class, bundle);
			} else {
				// An isCash of 1 allows withdrawal when the balance is positive, and 2 means an
				// earlier request is still pending; any other value does nothing.
				if (isCash == 1) {
					if (balance > 0) {
						Bundle withdrawBundle = putTitle("收入提现");
						withdrawBundle.putString("money", balance + "");
						overlay(WithdrawCashActivity.class, withdrawBundle);
					} else {
						toast("您没有余额可提现。。。");
					}
				} else if (isCash == 2) {
					toast("您上次的提现申请正在处理中。。。");
				}
			}

			break;
		case R.id.wallet_allowance:
			overlay(WalletAllowanceActivity.class, putTitle("提现补贴"));
			break;
		case R.id.setting:
			// The four listeners open, in order, the bank account, withdrawal record, withdrawal
			// password and withdrawal subsidy screens, and each closes the dialog before
			// navigating.
			WalletAllowanceDialog dialog = new WalletAllowanceDialog(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							overlay(WithdrawUserActivity.class, putTitle("银行卡账号"));
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							overlay(WithdrawRecordActivity.class,
									putTitle("提现记录"));
						}
					}, new DialogInterface.OnClickListener() {// 提现密码

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Same rule as the withdraw button: with isSetPwd 1 a password is set
							// first, here with source 1 so the password screen follows instead of
							// withdrawal.
							if (isSetPwd == 1) {
								Bundle bundle = putTitle("设置提现密码");
								bundle.putInt("type", 1);
								bundle.putInt("source", 1);
								overlay(SetOrModifyPswActivity.class, bundle);
							} else {
								overlay(WithdrawPswActivity.class,
										putTitle("提现密码"));
							}

						}
					}, new DialogInterface.OnClickListener() {// 提现补贴

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Bundle putTitle = putTitle("提现补贴");
							// The money forwarded here comes from the Intent that launched this
							// activity, not from the loaded balance, and is added only when
							// present.
							if (getIntent().getStringExtra("money") != null) {
								putTitle.putString("money",
										getIntent().getStringExtra("money"));
							}
							overlay(WalletAllowanceActivity.class, putTitle);
						}
					});

			Window window = dialog.getWindow();
			// 设置显示位置
			window.setGravity(Gravity.BOTTOM);

			dialog.show();

			// 保证对话框水平满屏
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = AppUtil.getScreenWidth(activity);
			dialog.getWindow().setAttributes(lp);

			break;
		}
	}

	@ViewInject(R.id.wallet_money)
	public TextView wallet_money;

	@ViewInject(R.id.wallet_allowance)
	public Button wallet_allowance;

	@ViewInject(R.id.withdraw_cash)
	public Button withdraw_cash;

	/**
	 * 网络获取数据
	 */
	private void GetData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		doTaskAsync(1134, "/cashmsg/AppApi/MyWallet", urlParams);
	}

	// 更新UI操作
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1134:
			JSONObject json = message.getJsonObject();
			try {
				// Fields are assigned one by one, so if a later key is missing, the earlier ones
				// keep their new values and the rest keep their old ones.
				isCash = json.getInt("isCash");
				isSetPwd = json.getInt("isSetPwd");
				balance = json.getDouble("balance");
				wallet_money.setText("￥:" + balance);
				wallet_allowance.setText("提现补贴   ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private class WithdrawUserBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent.Withdraw")) {
				GetData();
			}
		}
	}
}
