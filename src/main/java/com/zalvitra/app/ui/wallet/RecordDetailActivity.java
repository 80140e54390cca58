/*
 * Displays one withdrawal record received as the serializable "cashmsg" extra. initview fills in
 * the amount, creation time and remarks. It then uses the record's status to decide which of the
 * process time, bank, account and failure reason rows stay visible.
 */
package com.zalvitra.app.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.model.CashMsg;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

/**
 * 提现记录详情
 */
@ContentView(R.layout.record_detail_activity)
public class RecordDetailActivity extends BaseActivity {

	@ViewInject(R.id.rd_detail_money)
	private TextView rd_detail_money;

	@ViewInject(R.id.rd_detail_state)
	private TextView rd_detail_state;

	@ViewInject(R.id.rd_detail_dotime)
	private TextView rd_detail_dotime;

	@ViewInject(R.id.rd_detail_remark)
	private TextView rd_detail_remark;

	@ViewInject(R.id.rd_detail_dotime_rv)
	private View rd_detail_dotime_rv;

	@ViewInject(R.id.rd_detail_remark_rv)
	private View rd_detail_remark_rv;

	@ViewInject(R.id.rd_detail_bankName)
	private TextView rd_detail_bankName;

	@ViewInject(R.id.rd_detail_bankName_rv)
	private View rd_detail_bankName_rv;

	@ViewInject(R.id.rd_detail_account)
	private TextView rd_detail_account;

	@ViewInject(R.id.rd_detail_account_rv)
	private View rd_detail_account_rv;

	@ViewInject(R.id.rd_detail_reasons)
	private TextView rd_detail_reasons;

	@ViewInject(R.id.rd_detail_reasons_rv)
	private View rd_detail_reasons_rv;

	@ViewInject(R.id.rd_detail_createtime)
	private TextView rd_detail_createtime;

	private CashMsg cashmsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cashmsg = (CashMsg) getIntent().getSerializableExtra("cashmsg");
		initview();

	}

	private void initview() {
		// Without the extra nothing is filled in, and the layout shows as inflated.
		if (cashmsg != null) {
			rd_detail_money.setText("￥" + cashmsg.getMoney());
			rd_detail_createtime.setText(DateUtil.getTimeFormat1(cashmsg
					.getCreateTime()));
			if (!StringUtil.isEmpty(cashmsg.getRemarks())) {
				rd_detail_remark.setText(cashmsg.getRemarks());
			} else {
				// The remark row is hidden when the remarks are empty.
				rd_detail_remark_rv.setVisibility(View.GONE);
			}

			// Status 1 is a pending request, 2 a failed one that shows the reason, and 3 a
			// completed one that shows time, bank and account; any other value leaves the status
			// text and all rows as the layout defines them.
			switch (cashmsg.getStatue()) {
			case 1:// 提现申请
				rd_detail_state.setText("提现申请");
				rd_detail_dotime_rv.setVisibility(View.GONE);
				rd_detail_bankName_rv.setVisibility(View.GONE);
				rd_detail_account_rv.setVisibility(View.GONE);
				rd_detail_reasons_rv.setVisibility(View.GONE);
				break;
			case 2:// 提现失败
				rd_detail_state.setText("提现失败");
				rd_detail_reasons.setText(cashmsg.getReasons());
				rd_detail_dotime_rv.setVisibility(View.GONE);
				rd_detail_bankName_rv.setVisibility(View.GONE);
				rd_detail_account_rv.setVisibility(View.GONE);
				break;

			case 3:// 提现已到账
				rd_detail_dotime
						.setText(DateUtil.getTimeFormat1(cashmsg.getDotime()));
				rd_detail_bankName.setText(cashmsg.getBankName());
				// Only the last four characters of the account are shown, for example
				// "6222020012345678" becomes "**** **** **** 5678".
				rd_detail_account.setText("**** **** **** "
						+ cashmsg.getAccount().substring(
								cashmsg.getAccount().length() - 4,
								cashmsg.getAccount().length()));
				rd_detail_state.setText("提现已到账");

				rd_detail_reasons_rv.setVisibility(View.GONE);
				break;
			}
		}
	}
}
