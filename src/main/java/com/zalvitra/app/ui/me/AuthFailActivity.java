/*
 * Shows why an audit failed and offers the next step. onCreate picks a mode from the type extra: 5
 * fetches the house state (task 1098), 11 shows a bank-card failure and swaps the submit button
 * for modify_btn, and any other value fetches the shop state (task 1063). The responses fill the
 * reason text, and 1063 also stores authid, which the submit button later passes to the
 * authentication screens. onClick checks for a notice first, then the isAuditShop extra, then type
 * 5, and only then auth types 2 and 4.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Account;
import com.zalvitra.app.model.Notice;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.model.hourseInfo;
import com.zalvitra.app.ui.house.AddRentHouseActivity;
import com.zalvitra.app.ui.house.AddUsedHouseActivity;
import com.zalvitra.app.ui.notice.AddNoticeActivity;
import com.zalvitra.app.ui.store.EnterApplyForActivity_1;
import com.zalvitra.app.ui.wallet.AddCardActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.auth_fail_activity)
public class AuthFailActivity extends BaseActivity {

	@ViewInject(R.id.submit)
	private Button submit;

	@ViewInject(R.id.reason)
	private TextView Reason;

	@ViewInject(R.id.fail_img)
	private ImageView fail_img;

	@ViewInject(R.id.fail_txt)
	private TextView fail_txt;

	@ViewInject(R.id.modify_btn)
	private Button modify_btn;

	private Notice notice;

	Account account;

	UserInfo vUser ;
	
	private int authid = 0;
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vUser = BaseAuth.getCustomer();
		type = getIntent().getIntExtra("type", 0);
		notice = (Notice) getIntent().getSerializableExtra("notice");
		// A notice sets the failure image and the reason. In shop-state mode, the 1063 response
		// later overwrites that reason text.
		if (notice != null) {
			fail_img.setBackground(getResources().getDrawable(
					R.drawable.shenheshibai));
			Reason.setText(notice.getReason());
		}
		if (type == 5) {
			checkHouseState();
			submit.setText("修改信息");
		} else if (type == 11) {// 银行卡信息审核失败
			// Bank-card mode makes no request. The reason comes only from the account extra, and
			// the text is left unchanged when that extra is absent.
			account = (Account) getIntent().getSerializableExtra("account");
			if (account != null)
				Reason.setText(account.getReasons());
			fail_img.setBackground(getResources().getDrawable(
					R.drawable.shenheshibai));
			submit.setVisibility(View.GONE);
			modify_btn.setVisibility(View.VISIBLE);
			fail_txt.setVisibility(View.GONE);
		}else {
			checkShopState(vUser);
			submit.setText("重新申请");
		}
	}

	// 检测店铺状态
	private void checkShopState(UserInfo vUser) {
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("Token", BaseApp.token);
		vParams.put("ShopId", vUser.shopId + "");
		vParams.put("ShopType", vUser.getShopType() + "");
		// Source sends the same type extra that chose this mode.
		vParams.put("Source", type + "");
		doTaskAsync(1063, "/shop/AppApi/GetShopStatus", vParams, false);
	}

	// 检测房源状态
	private void checkHouseState() {
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("Token", BaseApp.token);
		vParams.put("Id", getIntent().getIntExtra("id", 0) + "");
		doTaskAsync(1098, "/house/AppApi/GetHouseState", vParams, false);
	}

	@OnClick({ R.id.submit, R.id.modify_btn })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submit:
			if (notice != null) {// 消息
				Bundle vb1 = putTitle("发布通知");
				vb1.putSerializable("notice", notice);
				forward(AddNoticeActivity.class, vb1);
			} else if (getIntent().getIntExtra("isAuditShop", 0) == 1) {
				// shopType 1 reopens the open-shop form and 2 opens the join application. Any
				// other value does nothing.
				if (vUser.shopType == 1) {// 开店
					Bundle bundle = putTitle("开店");
					bundle.putString("shopId", vUser.getShopId() + "");
					forward(AddShopActivity_1.class, bundle);
				} else if (vUser.shopType == 2) {// 入驻
					Bundle bundle = putTitle("入驻申请");
					bundle.putString("shopId", vUser.getShopId() + "");
					forward(EnterApplyForActivity_1.class, bundle);
				}
			} else if (type == 5) {// 房源
				Bundle bundle = putTitle("修改信息");
				bundle.putInt("id", getIntent().getIntExtra("id", 0));
				// The house editor gets state 2 and request code 100. Source 1 opens the
				// used-house form, 2 opens the rental form, and any other value does nothing.
				bundle.putInt("state", 2);
				if (getIntent().getIntExtra("source", 0) == 1) {
					// 二手房
					overlay(AddUsedHouseActivity.class, bundle,
							100);
				} else if (getIntent().getIntExtra("source", 0) == 2) {
					// 租房
					overlay(AddRentHouseActivity.class, bundle,
							100);
				}
			} else {
				Bundle bundle = new Bundle();
				// authid is 0 until the 1063 response arrives, and AuthCertActivity leaves AuthId
				// out when it receives 0.
				bundle.putInt("authid", authid);
				if (type == 2) {
					forward(AuthShopActivity.class, bundle);
				} else if (type == 4) {
					forward(AuthCertActivity.class, bundle);
				}
			}
			break;
		case R.id.modify_btn:
			Bundle b = putTitle("修改银行卡信息");
			b.putSerializable("account", account);
			forward(AddCardActivity.class, b);
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskid, BaseMessage resMsg) {
		super.onTaskComplete(taskid, resMsg);
		switch (taskid) {
		case 1063:// 检测店铺状态
			JSONObject json = resMsg.getJsonObject();
			try {
				// authId is read before reason. If reason is missing, the exception is caught
				// after authid is already set, and the text stays as it was.
				authid = (int) json.getLong("authId");
				String reason = json.getString("reason");
				Reason.setText("原因" + ":" + reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1098:// 检测房源状态
			JSONObject vTmpJson = resMsg.getJsonObject();
			try {
				// The reason text is updated only when the response contains a houseInfo object.
				if (vTmpJson.optJSONObject("houseInfo") != null) {
					hourseInfo info = (hourseInfo) resMsg.getResult(
							"hourseInfo", vTmpJson.optJSONObject("houseInfo"));
					Reason.setText("原因" + ":" + info.getReason());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
