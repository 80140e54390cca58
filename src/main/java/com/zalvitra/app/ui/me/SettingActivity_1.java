/*
 * Settings screen that shows the app version name and handles several buttons. They rate the app
 * in a store, open text pages chosen by a type extra, place a call, invite friends, send feedback,
 * clear cached files after confirmation, and log out. Logging out resets the login flag and the
 * token, then finishes the screen. getModifyInfo sends a request with task id 1032, and its
 * completion shows a toast and calls doLogout.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.base.C;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;

@ContentView(R.layout.setting_activity_1)
public class SettingActivity_1 extends BaseFinishActivity {

	@ViewInject(R.id.version)
	public TextView mVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		// The version name is read from the application context when the screen is created.
		mVersion.setText(AppUtil.getVersionName(this.getApplicationContext()));

	}

	@OnClick({ R.id.clear, R.id.protocol, R.id.privacy, R.id.login_out,
			R.id.btn_friend, R.id.btn_suqqest, R.id.call, R.id.grade,
			R.id.intro })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade:
			try {
				// The market URI is built from this app's package name; if no installed app
				// handles it, startActivity throws and the catch shows a toast instead.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_ACTIVITY_NEW_TASK opens the store app in its own task instead of on top of
				// this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				toast("未安装应用市场软件");
			}
			break;
		case R.id.intro:
			Bundle vBPrivacy1 = putTitle("产品简介");
			// Type 3 selects the product introduction text, where 1 and 2 are used for the
			// protocol and privacy pages.
			vBPrivacy1.putInt("type", 3);
			overlay(TextActivity.class, vBPrivacy1);
			break;
		case R.id.call:
			// The number to call comes from the phone string resource.
			AppUtil.call(activity, getString(R.string.phone));
			break;
		case R.id.clear:
			final AlertDialog vDialog = new AlertDialog(this).create_2();
			vDialog.setMsg("确定清除缓存吗？");
			// The cache is deleted only on OK; cancelling leaves the files in place.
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
			vBProtocol.putInt("type", 1);
			overlay(TextActivity.class, vBProtocol);
			break;
		case R.id.privacy:
			Bundle vBPrivacy = putTitle("隐私策略");
			vBPrivacy.putInt("type", 2);
			overlay(TextActivity.class, vBPrivacy);
			break;
		case R.id.login_out:
			// 退出登录
			BaseAuth.setLogin(false);
			// The token is emptied so later requests built from BaseApp.token carry no session.
			BaseApp.token = "";
			doFinish();
			break;
		case R.id.btn_friend:
			overlay(InviteActivity.class, putTitle("邀请朋友"));

			break;
		case R.id.btn_suqqest:
			overlay(FeedbackActivity.class, putTitle("意见反馈"));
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
