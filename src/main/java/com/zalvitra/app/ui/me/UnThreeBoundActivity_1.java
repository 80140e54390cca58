/*
 * Unlinks a third-party login like UnThreeBoundActivity, but first requires a phone number on the
 * stored customer. Tapping submit opens one confirmation dialog. Without a phone, its confirm
 * button opens ModifyTextActivity to bind one. With a phone, it sends request 1037, whose
 * completion clears the matching WeChat, QQ or Sina id and finishes the screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * @explain 三方解绑(QQ,微信,新浪微博)
 */
@ContentView(R.layout.un_three_bound_activity)
public class UnThreeBoundActivity_1 extends BaseFinishActivity {
  @ViewInject(R.id.nickName)
  public TextView mNickName;
  @ViewInject(R.id.hint)
  public TextView mHint;
  @ViewInject(R.id.head_img)
  public ImageView mHeadImg;
  @ViewInject(R.id.submit)
  public Button mSubmit;
  int type;
  UserInfo mUserInfo;
  String url;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 1 is WeChat, 2 QQ and 3 Sina. The value is reused as the request's "Source" parameter and to
    // pick which id to clear.
    type = getIntent().getIntExtra("type", 0);
    switch (type) {
    case 1:
      mHint.setText("您已绑定微信");
      break;
    case 2:
      mHint.setText("您已绑定QQ");
      break;
    case 3:
      mHint.setText("您已绑定新浪");
      break;
    }
    // Read once here, so the phone check in onClick sees the number as saved when this screen was
    // created.
    mUserInfo = BaseAuth.getCustomer();
    imageLoader.displayImage(mUserInfo.headImgUrl, mHeadImg,
        optionsRounded);
    mNickName.setText("昵称：" + mUserInfo.nickname);
    mSubmit.setText("解绑");
  }

  @OnClick(R.id.submit)
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.submit:
      final AlertDialog vDialog = new AlertDialog(this).create_2();
      // 判断手机是否绑定
      if (mUserInfo.phoneNo == null || mUserInfo.phoneNo.length() == 0) {
        vDialog.setOkOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Bundle vB = putTitle("绑定手机");
            // Type 7 together with the "绑定手机" title is what this screen passes to
            // ModifyTextActivity for phone binding.
            vB.putInt("type", 7);
            vDialog.dismiss();
            forward(ModifyTextActivity.class, vB);
          }
        });
        vDialog.setMsg("必需绑定手机手才能解绑");
      } else {
        vDialog.setOkOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // 点击解绑button会弹出alert对话框,当点击alert对话框的'立即解绑'按钮,开始访问网络
            submit();
            vDialog.dismiss();
          }
        });
        // Built from the "top_title" intent extra.
        vDialog.setMsg("解绑后需要重新绑定才" + getIntent().getStringExtra("top_title") + "能登录");
      }
      vDialog.show();
      break;
    }
  }

  private void submit() {
    HashMap<String, String> urlParams = new HashMap<String, String>();
    urlParams.put("Token", BaseApp.token);
    urlParams.put("Source", type + "");
    doTaskAsync(1037, "/user/AppApi/UnThreeBound", urlParams, "正在提交...",
        false);
  }

  @Override
  public void onTaskComplete(int taskId, BaseMessage message) {
    super.onTaskComplete(taskId, message);
    switch (taskId) {
    // A 1017 result stores its "filepath" string in url and logs the response; a 1018 result sends
    // the unbind request.
    case 1017:
      url = message.getJsonObject().optString("filepath");
      LogUtil.log(message.getJsonObject().toString());
      break;
    case 1018:
      submit();
      break;
    case 1037:
      // Clears only the id for the current type and saves the customer before toasting and
      // finishing; types other than 1 to 3 clear nothing.
      UserInfo vUserInfo = BaseAuth.getCustomer();
      // 1是微信，2是QQ，3是新浪
      switch (type) {
      case 1:
        vUserInfo.weixinId = "";
        break;
      case 2:
        vUserInfo.qqId = "";
        break;
      case 3:
        vUserInfo.xinlangId = "";
        break;
      }
      BaseAuth.saveUserInfo(vUserInfo);
      toast("设置成功");
      doFinish();
      break;
    default:
      break;
    }
  }

}
