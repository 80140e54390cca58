/*
 * Lets the user pick one of three sex codes, 1, 2 or 3, and hands the choice back to the calling
 * screen as the code's text. The starting code comes from the "sex" int extra and is shown both as
 * a selected TextView and as a checked RadioButton. Tapping a TextView or changing the radio group
 * puts the code under "Sex" in a Bundle, sends it in the "Bundle" extra with RESULT_OK and
 * finishes.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 修改信息
 * @category 修改性别
 */
@ContentView(R.layout.modify_sex_activity)
public class ModifySexActivity extends BaseFinishActivity {
	@ViewInject(R.id.isMan)private TextView isMan;
	@ViewInject(R.id.isWoman)private TextView isWoman;
	@ViewInject(R.id.isSecret)private TextView isSecret;
	@ViewInject(R.id.sex_rg)
	public RadioGroup mSexRg;
	
	private int type;
	String mContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		int tag =  getIntent().getIntExtra("sex", 0);
		// Codes outside 1 to 3, including the default 0, leave every TextView unselected.
		switch (tag) {
			case 1:
				isMan.setSelected(true);
				break;
			case 2:
				isWoman.setSelected(true);
				break;
			case 3:
				isSecret.setSelected(true);
				break;
		}
		initViews();
	}

	/****************************************************事件处理start******************************************************/
	@OnClick({R.id.isMan, R.id.isWoman, R.id.isSecret})
	public void onClick(View v){
		// All three are cleared first so only the tapped one stays selected; tapping isWoman, for
		// example, leaves just it selected and returns "2".
		isMan.setSelected(false);
		isWoman.setSelected(false);
		isSecret.setSelected(false);
		
		int tag = 0; 
		switch (v.getId()) {
			case R.id.isMan:
				isMan.setSelected(true);
				tag = 1;
				break;
			case R.id.isWoman:
				isWoman.setSelected(true);
				tag = 2;
				break;
			case R.id.isSecret:
				isSecret.setSelected(true);
				tag = 3;
				break;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Sex", tag + "");
		setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
		doFinish();
	}

	/****************************************************事件处理end******************************************************/

	
	
	/****************************************************业务处理start******************************************************/
	private void initViews (){
		int tag =  getIntent().getIntExtra("sex", 0);
		// A non-zero code needs a RadioButton in sex_rg whose tag is that code as text, such as
		// "2", because the cast and setChecked act on what findViewWithTag returns.
		if (tag != 0) {
			((RadioButton)mSexRg.findViewWithTag( tag + "")).setChecked(true);
		}
		// The listener is attached after the initial check, so restoring the starting value does
		// not return a result and finish the screen.
		mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The RadioButton's tag text becomes the result and is also kept in mContent for
				// onTaskComplete.
				mContent = group.findViewById(checkedId).getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("Sex", mContent);
				setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
				doFinish();
			}
		});
	}
	
	/**
	 * Sends token, source and content to ModifyInfo as task 1032; an exception while starting the
	 * task is only printed.
	 */
	private void getModifyInfo(String pSource, String pContent){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Content", pContent);
		try {
			doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams, "正提交请稍后...", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1032:
				try {
					UserInfo userInfo = BaseAuth.getCustomer();
					// mContent holds the tag text from the last radio change; while it is still
					// null, parseInt throws and the catch shows the message as a toast.
					userInfo.sex = Integer.parseInt(mContent);
					BaseAuth.saveUserInfo(userInfo);
					// With the token cleared, the user is moved to LoginActivity_1 after the sex
					// is saved locally.
					BaseApp.token = null;
					toast("修改成功");
					forward(LoginActivity_1.class);
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}
				break;
		}
	}
}
/****************************************************业务处理end******************************************************/
