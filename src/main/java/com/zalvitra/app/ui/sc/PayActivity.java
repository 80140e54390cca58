/*
 * Lets the user pick one payment option, then confirms in a dialog before starting the chosen
 * payment SDK. paytype holds the choice: -1 none, 1 pay later, 2 Alipay, 3 WeChat; tapping the
 * selected option again clears it back to -1. The pay button takes the subject and order number
 * from the intent when present, else falls back to a fixed subject and BaseApp.authid. Choosing
 * pay later returns the choice to the caller through backPayType, but only when the pay layout is
 * invisible.
 */
package com.zalvitra.app.ui.sc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.pay.alipay.Alipay;
import com.zalvitra.app.pay.alipay.PayResult;
import com.zalvitra.app.pay.wxpay.WXPay;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseFinishActivity {

	@ViewInject(R.id.btn_pay_alipay)
	private Button btnPayAlipay;
	@ViewInject(R.id.btn_pay_weixin)
	private Button btnPayWeiXin;

	@ViewInject(R.id.dopay)
	private LinearLayout llyDopay;
	@ViewInject(R.id.btn_pay_after)
	private Button btnPayAfter;
	@ViewInject(R.id.tv_total_money)
	private TextView tv_total_money;

	private int paytype = -1;
	/**
	 * Set by the pay button: 1 when the caller supplied kmiSubject, 2 otherwise; it is passed to
	 * Alipay and prefixes the WeChat trade number.
	 */
	private int type = 0;

	/**
	 * Taken from the "money" intent extra, 0 if absent, and used unchanged as the amount for both
	 * SDKs.
	 */
	private double money = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		money = getIntent().getDoubleExtra("money", 0);
		tv_total_money.setText("￥" + money);
		// The pay-later button starts hidden and unselected along with the other two.
		btnPayAfter.setVisibility(View.GONE);
		btnPayWeiXin.setSelected(false);
		btnPayAlipay.setSelected(false);
	}

	@OnClick({ R.id.btn_pay_alipay, R.id.btn_pay_weixin, R.id.btn_dopay,
			R.id.btn_pay_after })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_after:
			// Each option clears the other two when selected, so at most one button is selected
			// and it matches paytype.
			if (paytype == 1) {
				paytype = -1;
				btnPayAfter.setSelected(false);
			} else {
				btnPayAlipay.setSelected(false);
				btnPayWeiXin.setSelected(false);
				btnPayAfter.setSelected(true);
				paytype = 1;
			}
			// Runs after both selecting and clearing, so a result of -1 can be returned too.
			backPayType();
			break;
		case R.id.btn_pay_alipay:
			if (paytype == 2) {
				paytype = -1;
				btnPayAlipay.setSelected(false);
			} else {
				btnPayWeiXin.setSelected(false);
				btnPayAfter.setSelected(false);
				btnPayAlipay.setSelected(true);
				paytype = 2;
			}
			break;
		case R.id.btn_pay_weixin:
			if (paytype == 3) {
				paytype = -1;
				btnPayWeiXin.setSelected(false);
			} else {
				btnPayAlipay.setSelected(false);
				btnPayAfter.setSelected(false);
				btnPayWeiXin.setSelected(true);
				paytype = 3;
			}
			break;
		case R.id.btn_dopay:
			final String kmiSubject;
			// An empty or missing kmiSubject extra selects the fixed subject and type 2.
			if (!StringUtil.isEmpty(getIntent().getStringExtra("kmiSubject"))) {
				kmiSubject = getIntent().getStringExtra("kmiSubject");
				type = 1;
			} else {
				kmiSubject = "认证费用";
				type = 2;
			}
			final String kmiOutTradeNo;
			if (!StringUtil.isEmpty(getIntent().getStringExtra("orderNumber"))) {
				kmiOutTradeNo = getIntent().getStringExtra("orderNumber");
			} else {
				kmiOutTradeNo = BaseApp.authid + "";
			}
			final double kmiTotalFree = money;
			// With nothing chosen, and also for pay later (paytype 1), no dialog is shown and
			// nothing is paid here.
			if (paytype == -1) {
				toast("请选择支付方式");
				return;
			} else if (paytype == 3) {
				new CustomPayDialog(activity, "支付提示", "是否需要立即调起微信支付",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								WXPay.Builder wxpay = new WXPay.Builder(activity);
								wxpay.setBody(kmiSubject.toString());// 产品名称
								// The trade number is the type digit followed by Util.getRandom();
								// for example, type 2 gives "2" plus the random part. The caller's
								// order number travels in the attach field instead.
								wxpay.setOutTradeNo(String.valueOf(type) + Util.getRandom());// 订单号
								wxpay.setNotifyUrl(BaseApp.wx_notifyUrl);
								wxpay.setSpbillCreateIp("127.0.0.1");
								// The amount is converted to cents and rounded, not truncated;
								// 0.29 times 100 is 28.999999999999996 as a double, which rounds
								// to 29 but would truncate to 28.
								String free = Math.round(kmiTotalFree * 100) + "";
								wxpay.setTotalFee(free);// 价格单位为分
								wxpay.setAttach(kmiOutTradeNo + "");
								wxpay.setTradeType("APP");
								wxpay.create().doPay();
							}
						}).show();
			} else if (paytype == 2) {
				new CustomPayDialog(activity, "支付提示", "是否需要立即调起支付宝支付",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								Alipay.pay(activity,
										System.currentTimeMillis() + "",
										kmiSubject, kmiOutTradeNo, kmiTotalFree,
										BaseApp.alipay_notifyUrl, type,
										new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												// Only message 1 is handled, by parsing its string
												// into a PayResult.
												switch (msg.what) {
												case 1: {
													PayResult payResult = new PayResult(
															(String) msg.obj);
													@SuppressWarnings("unused")
													String resultInfo = payResult
															.getResult();
													String resultStatus = payResult
															.getResultStatus();
													// 判断resultStatus
													// 为9000则代表支付成功
													if (TextUtils.equals(
															resultStatus,
															"9000")) {
														Toast.makeText(
																activity,
																"支付成功",
																Toast.LENGTH_SHORT)
																.show();
													} else if (TextUtils
															.equals(resultStatus,
																	"8000")) {
														Toast.makeText(
																activity,
																"支付结果确认中",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																activity,
																"支付失败",
																Toast.LENGTH_SHORT)
																.show();
													}
													// The screen finishes after any of the three toasts,
													// whatever the status.
													doFinish();
													break;
												}
												}
											}
										});
							}
						}).show();
			}
			break;
		}
	}

	/**
	 * 返回所选支付方式
	 */
	private void backPayType() {
		// Returns the choice and finishes only while the pay layout is invisible; otherwise the
		// choice just stays selected on this screen.
		if (llyDopay.getVisibility() == View.INVISIBLE) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("paytype", paytype);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			doFinish();
		}
	}
}
