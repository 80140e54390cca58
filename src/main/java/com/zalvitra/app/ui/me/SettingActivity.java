/*
 * Settings screen that clears cached files after a confirmation, opens text pages, opens an about
 * page, and logs out. Logging out resets the login flag and the token, then finishes the screen.
 * getModifyInfo sends a request with task id 1032, and its completion shows a toast and calls
 * doLogout.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.base.C;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;

@ContentView(R.layout.setting_activity)
public class SettingActivity extends BaseFinishActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {

	}

	@OnClick({ R.id.clear, R.id.protocol, R.id.privacy, R.id.about,
			R.id.login_out })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// Files are deleted only when OK is pressed, and the dialog is closed afterwards.
			final AlertDialog vDialog = new AlertDialog(this).create_2();
			vDialog.setMsg("确定清除缓存吗？");
			vDialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileUtil.deleteFile(PictureUtil.getAlbumDir(), new File(
							C.dirOrFile.cache));
					toast("清除成功");
					vDialog.dismiss();
				}
			});
			vDialog.show();
			break;
		case R.id.protocol:
			Bundle vBProtocol = putTitle("用户协议");
			// The type value is the only thing that tells the two TextActivity launches apart.
			vBProtocol.putInt("type", 1);
			overlay(TextActivity.class, vBProtocol);
			break;
		case R.id.privacy:
			Bundle vBPrivacy = putTitle("隐私策略");
			vBPrivacy.putInt("type", 2);
			overlay(TextActivity.class, vBPrivacy);
			break;
		case R.id.about:

			overlay(AboutActivity.class, putTitle("关于K米"));

			break;
		case R.id.login_out:
			// 退出登录
			BaseAuth.setLogin(false);
			// The token is emptied so later requests built from BaseApp.token carry no session.
			BaseApp.token = "";
			doFinish();
			break;

		}

	}

	private void getModifyInfo(String pSource, String pContent) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Content", pContent);
		try {
			doTaskAsync(1032, "/user/AppApi/ModifyInfo", urlParams,
					"正提交请稍后...", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// Any exception from the toast or logout is printed and its message is shown as a toast.
		case 1032:

			try {
				toast("密码修改成功");
				doLogout();
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}

			break;
		}
	}

}
