/*
 * Edits one line of text whose meaning is chosen by the "type" int extra; the button then
 * validates and passes it on, returns it directly, or sends it to the server. Type 2 returns a
 * nickname, 8 and 9 add or rename a shop category, 6 changes the password through ModifyInfo, 10
 * resets it through FindPassword, and 7 or any other value checks a mobile number and opens
 * GetAuthCodeActivity. initViews must run after type is read because hints and keyboard depend on
 * it, and onTaskComplete uses the task id, plus type for task 1032, to choose what to save and
 * what result to return.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文本修改
 * @category 修改昵称/密码/分类名称/手机号
 */
@ContentView(R.layout.modify_text_activity)
public class ModifyTextActivity extends BaseFinishActivity implements View.OnClickListener {
	@ViewInject(R.id.phone_no)
	public EditText mContent;
	@ViewInject(R.id.get_auth_code)
	public Button mOk;

	/**
	 * Read once in onCreate, before initViews, and consulted again in onClick and onTaskComplete.
	 */
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		initViews();
	}


	/****************************************************事件处理start******************************************************/
	private void initViews() {
		switch (type) {
			case 2:
				mContent.setHint("请输入昵称");
				String oldNickName = getIntent().getStringExtra("NickName");
				// Requires a "NickName" extra; when it equals the placeholder text 修改昵称 the field
				// is left empty so only the hint shows.
				if (!oldNickName.equals("修改昵称")) {
					mContent.setText(oldNickName);
				}
				mOk.setText("确定");
				break;
				case 8:
					mContent.setHint("请输入分类名称");
					mOk.setText("确定");
					break;
				case 9:
					mContent.setText(getIntent().getStringExtra("oldName"));
					mOk.setText("确定");
					break;
				case 6:
				mContent.setHint("请输入新的密码");
				mOk.setText("确定");
				break;
			case 10:
				mContent.setHint("请输入新的密码");
				mOk.setText("确定");
				break;
			// Type 7 and unknown types land here and get a DigitsKeyListener with signs off and
			// decimals on, for typing a phone number.
			default:
				mContent.setKeyListener(new DigitsKeyListener(false, true));
				break;
		}
	}

	/**
	 * The button click reaches this method through View.OnClickListener and the OnClick binding;
	 * any other view id falls through and does nothing.
	 */
	@Override
	@OnClick(R.id.get_auth_code)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_auth_code:
				switch (type) {
					case 7:
						// The number must be non-empty and pass isMobileNo before the code screen
						// opens with type 7; otherwise the screen stays as it is.
						if(!CheckForm.getInstance().isEmptys(mContent)&&CheckForm.getInstance().isMobileNo(mContent)){
							Bundle bundle = putTitle ("获取验证码");
							bundle.putString("phone", getText(mContent));
							bundle.putInt("type", type);
							forward(GetAuthCodeActivity.class, bundle);
            }
						break;
						case 2:
						// The trimmed nickname goes straight back under "NickName" in the "Bundle"
						// extra, with no request made here.
						if(!CheckForm.getInstance().isEmpty(mContent)){
                Bundle bundle = new Bundle();
                bundle.putString("NickName", mContent.getText().toString().trim());
                setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
                doFinish();
            }
						break;
					case 8:
						if(!CheckForm.getInstance().isEmptys(mContent)) {
							addClassify(getText(mContent));
						}
						break;
					case 9:
						if(!CheckForm.getInstance().isEmptys(mContent)) {
							modifyClassify(getText(mContent));
						}
						break;
					case 6:
						// The password must pass isGreater6; only its md5 is sent, with Source "6"
						// and the caller's "PhoneNo" extra.
						if(!CheckForm.getInstance().isEmptys(mContent)&&CheckForm.getInstance().isGreater6(mContent)){
							getModifyInfo(type + "", AppUtil.md5(getText(mContent)), getIntent().getStringExtra("PhoneNo"));
            }
						break;
					case 10:
						if(!CheckForm.getInstance().isEmptys(mContent)&&CheckForm.getInstance().isGreater6(mContent)){
							findPassword(AppUtil.md5(getText(mContent)), getIntent().getStringExtra("PhoneNo"));
            }
						break;
					default:
						// Same check as type 7, but the code screen is given type 1.
						if(!CheckForm.getInstance().isEmptys(mContent)&&CheckForm.getInstance().isMobileNo(mContent)){
							Bundle bundle = putTitle ("获取验证码");
							bundle.putString("phone", getText(mContent));
							bundle.putInt("type", 1);
							forward(GetAuthCodeActivity.class, bundle);
            }
						break;
				}
				break;
		}
	}

	/****************************************************事件处理end******************************************************/



	/***************************************************业务处理 start******************************************************/
	private void getModifyInfo(String pSource, String pContent, String pPhoneNo){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Token and phone number are each added only when non-null, so a missing value is left out
		// of the request rather than sent.
		if(BaseApp.token!= null) {
			urlParams.put("Token", BaseApp.token);
		}
		urlParams.put("Source", pSource);
		urlParams.put("Content", pContent);
		if(pPhoneNo!= null) {
			urlParams.put("PhoneNo", pPhoneNo);
		}
		doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams, "正提交请稍后...", false);
	}
	/*新增分类*/
	private void addClassify(String pName) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		// A missing "shopId" extra is sent as "0".
		urlParams.put("ShopId",  getIntent().getIntExtra("shopId", 0)+"");
		urlParams.put("ShopName", getIntent().getStringExtra("shopName"));
		urlParams.put("Name", pName);
		doTaskAsync(1043, "/category/AppApi/AddCommodityClassify", urlParams, "正提交请稍后...", false);
	}

	private void modifyClassify(String pName){
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id",getIntent().getIntExtra("id", 0)+"");
		urlParams.put("ShopId", getIntent().getIntExtra("shopId", 0)+"");
		urlParams.put("ShopName", getIntent().getStringExtra("shopName"));
		urlParams.put("Name", pName);
		doTaskAsync(1055, "/category/AppApi/ModityClassify", urlParams, "正提交请稍后...", false);
	}
	/*找回密码*/
	private void findPassword(String newPassword, String phoneNo){
		// No token is sent here; the account is named by phone number alone, next to the md5
		// password.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Password", newPassword);
		urlParams.put("PhoneNo", phoneNo);
		doTaskAsync(1066, "/user/AppApi/FindPassword", urlParams, "正在登录, 请稍候...", false);

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1032:
				try{
					// Only type 2 updates the cached nickname; type 6 just shows success and
					// closes.
					switch (type) {
						case 2:
							UserInfo userInfo = BaseAuth.getCustomer();
							userInfo.nickname = getText(mContent);
							BaseAuth.saveUserInfo(userInfo);
							break;
					}
					toast("修改成功");
					doFinish();
				}catch(Exception e){
					e.printStackTrace();
					toast(e.getMessage());
				}
				break;
			case 1043:
				// Returns result code 100 with the server's "classId" and "name"; optInt gives 0
				// when classId is absent.
				JSONObject jsonObject = message.getJsonObject();
				Intent intent = new Intent();
				intent.putExtra("id", jsonObject.optInt("classId"));
				intent.putExtra("name", jsonObject.optString("name"));
				setResult(100, intent);
				doFinish();
				break;
			case 1055:
				// A rename returns result code 200 with the edited text, which keeps it apart from
				// an add, which returns 100.
				Intent intent1 = new Intent();
				intent1.putExtra("name", getText(mContent));
				setResult(200, intent1);
				doFinish();
				break;
			case 1066:
				// The reset only shows a toast and closes; nothing is cached and no result is set.
				toast("密码已找回，请重新登录...");
				doFinish();
				break;
		}
	}

	/***************************************************业务处理 end******************************************************/
}
