/*
 * Collects one line of text and, depending on the integer "type" extra, submits it as a password
 * change, a nickname change, a shop category add or rename, a password recovery, or a phone number
 * for an auth-code screen. onCreate reads the type, initViews shapes the input for it, and the
 * button's onClick validates the input and picks the request. Each request goes through
 * doTaskAsync with a task id, and onTaskComplete switches on that id to set a result for the
 * caller and finish. The type field is read in all three steps, so it must be set before initViews
 * runs.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.Code;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文本输入界面
 */
@ContentView(R.layout.modify_text_activity_1)
public class ModifyTextActivity_1 extends BaseFinishActivity implements View.OnClickListener {
	
	@ViewInject(R.id.get_auth_code)
	public Button mOk;
	
	@ViewInject(R.id.phone_no)
	public EditText mContent;
	
	@ViewInject(R.id.codelayout)
	private LinearLayout codelayout;
	
	@ViewInject(R.id.edit_code)
	private EditText editCode;
	
	@ViewInject(R.id.localCode)
	private ImageView localCode;
	
	@ViewInject(R.id.changeCode)
	private TextView changeCode;
	
	@ViewInject(R.id.namehint)
	public TextView namehint;//昵称长度提示

	/**
	 * Overwritten in onCreate from the intent; an absent extra gives 0, which takes the default
	 * phone-number path.
	 */
	private int type = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		type = getIntent().getIntExtra("type", 0);
		initViews();
		// Only types 0 and 2 show the image code, but only the default branch of onClick compares
		// it.
		if (type == 0 || type == 2) {
			codelayout.setVisibility(View.VISIBLE);
			// 显示图片验证码
			localCode.setImageBitmap(Code.getInstance().getBitmap());
			localCode.setOnClickListener(mOnCodeClickListener);
			changeCode.setOnClickListener(mOnCodeClickListener);
		}
		
		
	}

	/**
	 * Types without a case, such as 0 and 7, fall to the default and get a key listener that
	 * accepts digits and a decimal point but no sign.
	 */
	private void initViews() {
		switch (type) {
		case 6:
			mContent.setHint("请输入新的密码");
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
		case 10:
			mContent.setHint("请输入新的密码");
			mOk.setText("确定");
			break;
		case 2:
			mContent.setHint("请输入昵称");
			// The 8-em width matches the 8-character limit enforced in onClick.
			mContent.setEms(8);
			namehint.setVisibility(View.VISIBLE);
			String oldNickName=getIntent().getStringExtra("NickName");
			// When no nickname exists yet, the caller passes its label text instead, and the field
			// stays empty so the hint shows.
			if(!oldNickName.equals("修改昵称")) {
				mContent.setText(oldNickName);
			}
			mOk.setText("确定");
			break;
		default:
			mContent.setKeyListener(new DigitsKeyListener(false, true));
			break;
		}
	}

	/**
	 * Shared by the image and the change text: both redraw the code bitmap and clear the typed
	 * code, so old input is not checked against the new image.
	 */
	private View.OnClickListener mOnCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			localCode.setImageBitmap(Code.getInstance().getBitmap());
			editCode.setText("");
		}
	};

	@Override
	@OnClick(value = { R.id.get_auth_code })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_auth_code:// 获取验证码
			switch (type) {
			case 2:
				// Blank input is ignored here; a 9-character name gets a toast, while 8 or fewer
				// sends the change.
				if (!CheckForm.getInstance().isEmpty(mContent)) {
					if(mContent.getText().toString().length()>8) {
						toast("昵称长度不得大于8个字");
					}else {
						ModifyNickName();
					}
				}
				break;
			case 6:
				if (!CheckForm.getInstance().isEmptys(mContent)
						&& CheckForm.getInstance().isGreater6(mContent)) {
					// The type becomes the Source parameter ("6"), and the password is sent only
					// as its MD5 hash, with the phone number passed in by the caller.
					getModifyInfo(type + "",
							AppUtil.md5(getText(mContent)), getIntent()
									.getStringExtra("PhoneNo"));
				}
				break;
			case 7:
				if (!CheckForm.getInstance().isEmptys(mContent)
						&& CheckForm.getInstance().isMobileNo(mContent)) {// 获取验证码
					Bundle data = putTitle("获取验证码");
					data.putString("phone", getText(mContent));
					data.putInt("type", type);
					forward(GetAuthCodeActivity_1.class, data);
				}
				break;
			case 8:// 添加分类
				if (!CheckForm.getInstance().isEmptys(mContent)) {
					addClassify(getText(mContent));
				}
				break;
			case 9:// 修改分类
				if (!CheckForm.getInstance().isEmptys(mContent)) {
					modifyClassify(getText(mContent));
				}
				break;
			case 10:
				if (!CheckForm.getInstance().isEmptys(mContent)
						&& CheckForm.getInstance().isGreater6(mContent)) {
					findPassword(AppUtil.md5(getText(mContent)),
							getIntent().getStringExtra("PhoneNo"));
				}
				break;
			default:
				// Default branch, for type 0 and any unlisted type: the typed code is trimmed and
				// lowercased before comparison, so "Ab3 " matches a stored "ab3".
				if(getText(editCode).trim().equals("")) {
					toast("验证码为空");
					break;
				}
				if (!getText(editCode).trim().toLowerCase()
						.equals(Code.getInstance().getCode())) {
					// On a mismatch the field is cleared and a fresh bitmap requested, so each
					// wrong guess faces a new image.
					editCode.setText("");
					localCode.setImageBitmap(Code.getInstance().getBitmap());
					toast("验证码错误");
				} else if (!CheckForm.getInstance().isEmptys(mContent)
						&& CheckForm.getInstance().isMobileNo(mContent)) {// 获取验证码
					Bundle data = putTitle("获取验证码");
					data.putString("phone", getText(mContent));
					// Forwards with type 1 whatever the actual type was, and copies "source" only
					// when it is nonzero.
					data.putInt("type", 1);
					if(getIntent().getIntExtra("source", 0)!=0){
						data.putInt("source", getIntent().getIntExtra("source", 0));
					}
					forward(GetAuthCodeActivity_1.class, data);
				}
				break;
			}
			break;
		}
	}

	/**
	 * 修改个人信息
	 */
	private void getModifyInfo(String pSource, String pContent, String pPhoneNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Token and PhoneNo are optional keys here, added only when non-null; Source and Content
		// are always sent.
		if(BaseApp.token!=null){
			params.put("Token", BaseApp.token);
		}
		params.put("Source", pSource);
		params.put("Content", pContent);
		if (pPhoneNo != null) {
			params.put("PhoneNo", pPhoneNo);
		}
		doTaskAsync(1032,
				"/user/AppApi/ModifyInfo", params, "正提交请稍后...", false);
	}
	/**
	 * 添加一级分类
	 * @param pName 名称
	 */
	private void addClassify(String pName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		// The shop id is sent as "0" when the extra is missing.
		params.put("ShopId", getIntent().getIntExtra("shopId", 0) + "");
		params.put("ShopName", getIntent().getStringExtra("shopName"));
		params.put("Name", pName);
		doTaskAsync(1043, "/category/AppApi/AddCommodityClassify", params, "正提交请稍后...", false);
	}
	
	/**
	 * 修改一级分类
	 * @param pName 名称
	 */
	private void modifyClassify(String pName){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		// The category being renamed is identified by the "id" extra, which defaults to 0.
		params.put("Id", getIntent().getIntExtra("id", 0) + "");
		params.put("ShopId", getIntent().getIntExtra("shopId", 0) + "");
		params.put("ShopName", getIntent().getStringExtra("shopName"));
		params.put("Name", pName);
		doTaskAsync(1055, "/category/AppApi/ModityClassify", params, "正提交请稍后...", false);
	}
	
	/**
	 * 找回密码
	 * @param newPassword 新密码
	 * @param phoneNo 手机号
	 */
	private void findPassword(String newPassword, String phoneNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends no token; the account is chosen by phone number alone, and the password arrives
		// already hashed by the caller.
		params.put("Password", newPassword);
		params.put("PhoneNo", phoneNo);
		doTaskAsync(1066, "/user/AppApi/FindPassword",
				params, "正在登录, 请稍候...", false);
	}
	
	/**
	 * 修改昵称
	 */
	private void ModifyNickName() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		// The trimmed nickname is sent under the key NikeName through the same endpoint and task
		// id as the password change, so onTaskComplete tells the two apart by type.
		params.put("NikeName", mContent.getText().toString().trim());
		doTaskAsync(1032, "/user/AppApi/ModifyInfo",
				params, "正在保存修改信息...", false);
	}


	@Override
	public void onTaskComplete(int taskId, BaseMessage msg) {
		super.onTaskComplete(taskId, msg);
		switch (taskId) {
		case 1032:
			try {
				switch (type) {
				case 2:// 修改昵称
					try {
						// A parse failure here is caught and logged, so the nickname is still
						// returned to the caller even when the stored user info and token are not
						// updated.
						UserInfo userInfo = (UserInfo) msg.getResult("UserInfo", msg.getJsonObject().optJSONObject("userInfo"));
						BaseAuth.setUserInfo(userInfo);
						BaseApp.token=userInfo.token;
						BaseAuth.setLogin(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bundle bundle = new Bundle();
					bundle.putString("NickName",mContent.getText().toString().trim());
					setResult(RESULT_OK, new Intent().putExtra("Bundle", bundle));
					break;
				}
				// Every 1032 completion, password or nickname, ends with this toast and closes the
				// screen.
				toast("修改成功");
				doFinish();
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		case 1043:
			JSONObject jsonObject = msg.getJsonObject();
			Intent intent = new Intent();
			intent.putExtra("id", jsonObject.optInt("classId"));
			intent.putExtra("name", jsonObject.optString("name"));
			// Result code 100 carries the new category's server id and name; the rename path below
			// uses 200 and takes the name from the input field instead of the response.
			setResult(100, intent);
			doFinish();
			break;
		case 1055:
			Intent newIntent = new Intent();
			newIntent.putExtra("name", getText(mContent));
			setResult(200, newIntent);
			doFinish();
			break;
		case 1066:
			// Shows the message, then closes without setting a result.
			toast("密码已找回，请重新登录...");
			doFinish();
			break;
		}
	}
}
