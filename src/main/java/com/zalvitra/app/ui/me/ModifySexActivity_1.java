/*
 * Lets the user choose a sex code, 1, 2 or 3, save it on the server and then return it to the
 * caller. The field tag holds the current choice: it starts from the "sex" extra, taps on the
 * three TextViews overwrite it, and submit sends it to ModifyInfo as task 1032. When that task
 * completes, the returned user record replaces the cached one and tag is handed back under "Sex"
 * in the "Bundle" extra. A change in the radio group instead returns its tag text at once, with no
 * server call.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
@ContentView(R.layout.modify_sex_activity_1)
public class ModifySexActivity_1 extends BaseFinishActivity {
	@ViewInject(R.id.isMan)private TextView isMan;
	@ViewInject(R.id.isWoman)private TextView isWoman;
	@ViewInject(R.id.isSecret)private TextView isSecret;
	@ViewInject(R.id.sex_rg)
	public RadioGroup mSexRg;
	@ViewInject(R.id.submit)
	public Button submit;
	
	private int type;
	String mContent;
	/**
	 * Current sex code shared by onClick, ModifySex and onTaskComplete; if no code was passed and
	 * none was tapped it stays 0 and is sent as "0".
	 */
	int tag = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		tag =  getIntent().getIntExtra("sex", 0);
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
	@OnClick({R.id.isMan, R.id.isWoman, R.id.isSecret,R.id.submit})
	public void onClick(View v){
		// This also runs for submit, so submitting clears the highlight too, while tag keeps the
		// last choice.
		isMan.setSelected(false);
		isWoman.setSelected(false);
		isSecret.setSelected(false);
		
		switch (v.getId()) {
			case R.id.submit:
				ModifySex();
				break;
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
	}

	/****************************************************事件处理end******************************************************/

	
	
	/****************************************************业务处理start******************************************************/
	private void initViews (){
		submit.setText("确定");
		// Reads the same extra as the field set in onCreate; this local copy only drives the
		// initial radio check.
		int tag =  getIntent().getIntExtra("sex", 0);
		// Needs a RadioButton whose tag is the code as text; the listener is attached afterwards,
		// so this check does not finish the screen.
		if (tag != 0) {
			((RadioButton)mSexRg.findViewWithTag( tag + "")).setChecked(true);
		}
		mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mContent = group.findViewById(checkedId).getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("Sex", mContent);
				setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
				doFinish();
			}
		});
	}
	private void ModifySex(){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The code is sent as text; tag 3, for example, becomes "3".
		urlParams.put("Sex", tag + "");
		doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams, "正在保存修改信息...", false);
	}
	
	/**
	 * Same ModifyInfo request as ModifySex but with Source and Content instead of Sex; an
	 * exception while starting the task is only printed.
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
				try{
					// The response's "userInfo" object becomes the cached user, its token replaces
					// BaseApp.token and the login flag is set.
					UserInfo userInfo = (UserInfo)message.getResult("UserInfo",message.getJsonObject().optJSONObject("userInfo"));
			            BaseAuth.setUserInfo(userInfo);
			            BaseApp.token = userInfo.token;
					BaseAuth.setLogin(true);
				}catch(Exception e){
					e.printStackTrace();
				}
				// These steps sit outside the try, so the choice is returned and the screen closes
				// even when reading the user record fails.
				Bundle bundle = new Bundle();
				bundle.putString("Sex", tag + "");
				setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
				toast("修改成功");
				doFinish();
				break;
		}
	}
}
/****************************************************业务处理end******************************************************/
