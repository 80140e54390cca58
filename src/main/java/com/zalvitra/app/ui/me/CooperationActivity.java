/*
 * Collects a cooperation request and posts it. Four check boxes act as a single-choice group that
 * sets a type id from 1 to 4. Checking the last box shows a free-text field, and that text then
 * becomes the type name. On submit, the code picks the type name, checks the required fields and
 * the mobile number, and then sends request 1053. A completed request shows a toast and closes the
 * screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.my_cooperation)
public class CooperationActivity extends BaseFinishActivity{
	/**
	 * 广告：1
	 * 商户：2
	 * 物业：3
	 * 其他：4
	 */
	@ViewInject(R.id.radio_group)
	private RelativeLayout radioGroup;
	@ViewInject(R.id.radio_guangao)
	private CheckBox guanggao;
	@ViewInject(R.id.radio_shanghu)
	private CheckBox shanghu;
	@ViewInject(R.id.radio_wuye)
	private CheckBox wuye;
	@ViewInject(R.id.radio_other)
	private CheckBox other;
	@ViewInject(R.id.edit_company)
	private EditText mShopName;
	@ViewInject(R.id.edit_address)
	private EditText mAddress;
	@ViewInject(R.id.edit_phone)
	private EditText mPhoneNo;
	@ViewInject(R.id.edit_name)
	private EditText mName;
	@ViewInject(R.id.top_bar_call)
	private Button btnCall;
	@ViewInject(R.id.edit_desc)
	private EditText mDesc;
	@ViewInject(R.id.edit_position)
	private EditText mPosition;
	@ViewInject(R.id.edit_content)
	private EditText mContent;
	@ViewInject(R.id.enter_btn)
	private Button btnSubmit;
	
	/**
	 * Stays 0 until a box is checked. Unchecking a box does not reset it.
	 */
	private int mTypeId = 0;//提交的类型id
	private String mTypeName="";//标示用户选择的类型(广告、商户、物业、其他)
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four boxes share one listener, which keeps at most one of them checked.
		guanggao.setOnCheckedChangeListener(onCheckedChangeListener);
		shanghu.setOnCheckedChangeListener(onCheckedChangeListener);
		wuye.setOnCheckedChangeListener(onCheckedChangeListener);
		other.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	/**
	 * 多选组件的事件监听
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When a box becomes checked, the other three are set unchecked. Each of those calls
			// re-enters this listener with isChecked false, which changes nothing in the switch
			// and only reruns the visibility check below.
			switch (buttonView.getId()) {
				case R.id.radio_guangao:
					if(isChecked){
						mTypeId = 1;
						guanggao.setChecked(true);
						shanghu.setChecked(false);
						wuye.setChecked(false);
						other.setChecked(false);
					}
					break;
				case R.id.radio_shanghu:
					if(isChecked){
						mTypeId = 2;
						guanggao.setChecked(false);
						shanghu.setChecked(true);
						wuye.setChecked(false);
						other.setChecked(false);
					}
					break;
				case R.id.radio_wuye:
					if(isChecked){
						mTypeId = 3;
						guanggao.setChecked(false);
						shanghu.setChecked(false);
						wuye.setChecked(true);
						other.setChecked(false);
					}
					break;
				case R.id.radio_other:
					if(isChecked) {
						mTypeId = 4;
						guanggao.setChecked(false);
						shanghu.setChecked(false);
						wuye.setChecked(false);
						other.setChecked(true);
					}
					break;
			}
			// The free-text field is visible only while the last box is checked.
			if(other.isChecked()){
				mContent.setVisibility(View.VISIBLE);
			}else{
				mContent.setVisibility(View.GONE);
			}
		}
	};
	
	@OnClick({R.id.top_bar_call,R.id.enter_btn})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.top_bar_call:
			// Starts a call to a fixed number through AppUtil.call.
			AppUtil.call(activity, "0100000000");
			break;
		case R.id.enter_btn:
			// The type name is the trimmed label text of the checked box. For the last box, the
			// typed content is used instead.
			if(guanggao.isChecked())
				mTypeName = guanggao.getText().toString().trim();
			if(shanghu.isChecked())
				mTypeName = shanghu.getText().toString().trim();
			if(wuye.isChecked())
				mTypeName = wuye.getText().toString().trim();
			if(other.isChecked()){
				// An empty free-text field stops submission when the last box is chosen.
				if(!CheckForm.getInstance().isEmpty(mContent))
					mTypeName = getText(mContent);
				else return;
			}
			// Checks run in this order, and the first failure returns without sending: the
			// required fields, then the mobile number format, then a non-empty type name. The
			// description field is not checked.
			if(CheckForm.getInstance().isEmptys(mName,mShopName,mPosition, mPhoneNo,mAddress))
				return;
			if(!CheckForm.getInstance().isMobileNo(mPhoneNo))
				return;
			if(StringUtil.isEmpty(mTypeName))
				return;
			submit();
			break;
		}
	}
	
	private void submit(){
		
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Type carries the numeric id, and TypeName carries the label or the typed text.
		urlParams.put("Type", String.valueOf(mTypeId));
		urlParams.put("TypeName", mTypeName);
		urlParams.put("ShopName", getText(mShopName));
		urlParams.put("Address", getText(mAddress));
		urlParams.put("PhoneNo", getText(mPhoneNo));
		urlParams.put("Name", getText(mName));
		urlParams.put("Describe", getText(mDesc));
		urlParams.put("Position", getText(mPosition));
		// Request id 1053 is matched in onTaskComplete. No further work is done there for any
		// other id.
		doTaskAsync(1053, "/system/AppApi/Cooperation", urlParams, false);
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1053:
			toast("成功");
			// The screen is closed only after the request has completed.
			doFinish();
			break;

		}
	}
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
	}
}
