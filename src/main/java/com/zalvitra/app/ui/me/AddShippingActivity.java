/*
 * Lets the user create or edit a shipping address and sends it as task 1050. When launched with a
 * "shippingAddress" extra, the form is filled from that address and the save includes its id;
 * otherwise the region label starts from the current community name. An intent.ChangeAddress
 * broadcast or a RESULT_OK result for request code 1 can replace the region label. The receiver
 * for that broadcast is registered in onCreate and unregistered in onDestroy. A response code of
 * 100 sets RESULT_OK and closes the screen.
 */
package com.zalvitra.app.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ShippingAddress;
import com.zalvitra.app.ui.custom.ShSwitchView;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.add_shipping_activity)
public class AddShippingActivity extends BaseActivity {
	@ViewInject(R.id.edit_name)
	private EditText editName;
	@ViewInject(R.id.edit_phone)
	private EditText editPhone;
	@ViewInject(R.id.edit_address)
	private EditText editAddress;
	@ViewInject(R.id.text_address)	
	private TextView textAddress;
	@ViewInject(R.id.switch_slient)
	private ShSwitchView slient;
	/**
	 * Null when adding a new address, and set from the launching intent when editing one.
	 */
	private ShippingAddress mShippingAddress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShippingAddress=(ShippingAddress)getIntent().getSerializableExtra("shippingAddress");
		initView();
		mReceiver = new ChangeAddressBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.ChangeAddress");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This must stay paired with the registration in onCreate; the null check skips
		// unregistering when no receiver was created.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void initView() {
		if(mShippingAddress!=null){
			editName.setText(mShippingAddress.name);
			// The stored address is the region and the detail joined by a comma, the same form
			// that save writes. For example, "Area,Building 3" puts "Area" in the label and
			// "Building 3" in the field.
			textAddress.setText(mShippingAddress.address.split(",")[0]);
			editAddress.setText(mShippingAddress.address.split(",")[1]);
			editPhone.setText(mShippingAddress.phone);
			if(mShippingAddress.isDefault==1){
				slient.setOn(true);
			}else{
				slient.setOn(false);
			}
		}else{			
			textAddress.setText(BaseApp.community.getName());
		}
	}

	@OnClick({ R.id.save, R.id.text_address })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_address:
			Bundle bundle = new Bundle();
			bundle.putInt("ChangeXQ", 101);
			overlay(CityListActivity.class, bundle);
			break;
		case R.id.save:
			save();
			break;
		}
	}

	private void save() {
		// Nothing is sent unless all four fields are filled and the phone passes the mobile-number
		// check.
		if (!CheckForm.getInstance().isEmptys(this.editName, this.textAddress, this.editPhone, this.editAddress))
			if (CheckForm.getInstance().isMobileNo(this.editPhone)) {
				HashMap<String, String> urlParams = new HashMap<String, String>();
				if(mShippingAddress!=null){
					// Present only when editing, and carries the id of the address being changed.
					urlParams.put("AddressId",mShippingAddress.id+"");
				}
				urlParams.put("Token", BaseApp.token);
				urlParams.put("Name", editName.getText().toString().trim());
				urlParams.put("Address", textAddress.getText().toString().trim() + "," + editAddress.getText().toString().trim());
				urlParams.put("PhoneNo", editPhone.getText().toString().trim());
				urlParams.put("IsDefault", slient.isOn() ? "1" : "0");
				doTaskAsync(1050, "/order/AppApi/AddShippingAddress", urlParams, "正在保存", false);
			}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject jsonObject = message.getJsonObject();
		try {
			// Only code 100 closes the screen. Any other code leaves the form open, and a missing
			// or non-integer code is caught and logged.
			if (jsonObject.getInt("code") == 100) {
				this.setResult(RESULT_OK);
				toast("保存成功");
				this.doFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request code 1 is handled; its "address" extra replaces the region
		// label.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				this.textAddress.setText(data.getStringExtra("address"));
				break;
			}
			break;
		}
	}

	/**
	 * 广播接收 - 更新地址
	 * 
	 */
	ChangeAddressBroadcastReceiver mReceiver;

	private class ChangeAddressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent.ChangeAddress")) {
				String address = intent.getStringExtra("address");
				// An empty or missing address extra is ignored, so the current label stays.
				if (!StringUtil.isEmpty(address))
					AddShippingActivity.this.textAddress.setText(address);
			}
		}
	}
}
