/*
 * Sets, changes or resets the withdrawal password depending on the "type" extra, then continues to
 * a screen chosen by the "source" extra. initview hides the rows the mode does not use, and
 * onClick validates the fields for that mode. getData posts task 1131 with the hashed password and
 * the fields the mode needs. onTaskComplete navigates once that task finishes.
 */
package com.zalvitra.app.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 设置/修改提现账号密码
 */
@ContentView(R.layout.set_or_modify_psw)
public class SetOrModifyPswActivity extends BaseActivity {

	@ViewInject(R.id.oldpsw)
	private EditText oldpsw;

	@ViewInject(R.id.psw)
	private EditText psw;

	@ViewInject(R.id.next_psw)
	private EditText next_psw;

	@ViewInject(R.id.idnumber)
	private EditText idnumber;

	@ViewInject(R.id.oldpsw_lv)
	private LinearLayout oldpsw_lv;

	@ViewInject(R.id.psw_tv)
	private TextView psw_tv;

	@ViewInject(R.id.next_psw_tv)
	private TextView next_psw_tv;

	@ViewInject(R.id.submit)
	private Button submit;

	@ViewInject(R.id.idnumber_lv)
	private LinearLayout idnumber_lv;

	// 1：设置密码，2：修改密码，3：忘记密码
	private int opts = 0;
	/**
	 * A source of 2 also requires a "money" extra, since onTaskComplete parses it as a number.
	 */
	private int source = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opts = getIntent().getIntExtra("type", 0);
		// 1：从钱包设置菜单进入，2：从收入提现进入
		source = getIntent().getIntExtra("source", 0);
		initview();
	}

	private void initview() {
		// Setting and resetting need no old password; resetting also skips the ID number, which
		// getData then leaves out when empty.
		if (opts == 1) {// 1、设置提现密码
			oldpsw_lv.setVisibility(View.GONE);
			psw_tv.setText("输入密码：");
			next_psw_tv.setText("再次输入密码：");
		} else if (opts == 3) {// 3、忘记密码
			oldpsw_lv.setVisibility(View.GONE);
			idnumber_lv.setVisibility(View.GONE);
		}

	}

	@OnClick({ 2131231202, 2131231204, 2131230991 })
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.submit:
			switch (opts) {
			case 1:// 1、设置提现密码
				// Each mode checks its own required fields, then that both password entries match;
				// modes 1 and 2 also check the ID number.
				if (!CheckForm.getInstance().isEmptys(psw, next_psw, idnumber)) {
					if (isSame() == true) {
						if (isCriedtId() == true) {
							getData();
						} else {
							toast("请输入正确的身份证号码");
						}
					}
				}

				break;
			case 2:// 2、修改密码
				if (!CheckForm.getInstance().isEmptys(oldpsw, psw, next_psw,
						idnumber)) {
					if (isSame() == true) {
						if (isCriedtId() == true) {
							getData();
						} else {
							toast("请输入正确的身份证号码");
						}
					}
				}
				break;

			case 3:// 3 忘记密码
				if (!CheckForm.getInstance().isEmptys(psw, next_psw)) {
					if (isSame() == true) {
						getData();
					}
				}
				break;
			}
			break;

		}

	}

	/**
	 * Only the length is checked: 15 or 18 characters pass, whatever they contain.
	 */
	private boolean isCriedtId() {
		if (getText(idnumber).length() == 15
				|| getText(idnumber).length() == 18) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the mismatch message itself, so callers only need the boolean result.
	 */
	private boolean isSame() {
		if (!getText(psw).equals(getText(next_psw))) {
			toast("两次密码输入不一致！");
		}
		return getText(psw).equals(getText(next_psw));
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The new password, and in mode 2 the old one, are sent as MD5 hashes rather than as
		// typed.
		urlParams.put("pwd", AppUtil.md5(getText(psw)));
		if (!StringUtil.isEmpty(getText(idnumber))) {
			urlParams.put("authNumber", getText(idnumber));
		}
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		// 1、设置提现密码，2：修改密码 3、忘记密码
		urlParams.put("opts", opts + "");
		// In reset mode the phone number comes from the launching Intent.
		if (opts == 3) {
			urlParams.put("phone", getIntent().getStringExtra("phone"));
		}
		if (opts == 2) {
			urlParams.put("oldpwd", AppUtil.md5(getText(oldpsw)));
		}
		doTaskAsync(1131, "/cashmsg/AppApi/SetCashPwd", urlParams, "正在加载...",
				false);
	}

	// 更新UI操作
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1131:// 密码设置成功后根据来源跳转
			// The reply body is not read, and navigation depends only on source; with source 2 and
			// a money value of 0 or less, the screen closes with a message instead of opening
			// withdrawal.
			if (source == 1) {
				forward(WithdrawPswActivity.class, putTitle("提现密码"));
			} else if (source == 2) {
				if (Double.parseDouble(getIntent().getStringExtra("money")) > 0) {
					Bundle withdrawBundle = putTitle("收入提现");
					withdrawBundle.putString("money",
							getIntent().getStringExtra("money"));
					forward(WithdrawCashActivity.class, withdrawBundle);
				} else {
					toast("您没有余额可提现。。。");
					doFinish();
				}

			} else {
				doFinish();
			}
			break;
		}
	}
}
