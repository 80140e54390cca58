/*
 * Creates a shop notice, or edits one passed in the intent extra "notice", by posting the title,
 * content and a notice flag as task 1138. The checkbox asks for confirmation when it is checked,
 * and its final state becomes isNotice "1" or "2". On success the activity either opens
 * OpensActivity for the review screen, if the box is checked, or returns RESULT_OK and finishes.
 */
package com.zalvitra.app.ui.notice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Notice;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.ui.home.OpensActivity;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.add_notice_activity)
public class AddNoticeActivity extends BaseActivity {

	@ViewInject(R.id.notice_tittle)
	private EditText notice_tittle;
	@ViewInject(R.id.notice_content)
	private EditText notice_content;
	@ViewInject(R.id.chosen)
	private CheckBox chosen;
	@ViewInject(R.id.cb_lv)
	private View cb_lv;
	private Notice notice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null, which means a new notice; it is read before initview uses it.
		notice = (Notice) getIntent().getSerializableExtra("notice");
		// Runs before the listener is attached, so pre-checking an existing notice of type 2 does
		// not show the confirmation dialog.
		initview();
		chosen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					boolean isChecked) {
				// Only checking prompts. The first button unchecks the box, which calls back with
				// false and so shows no dialog. The second sets true on an already checked box,
				// which does not call back again.
				if(isChecked){
					CustomPayDialog customDialog = new CustomPayDialog(
							AddNoticeActivity.this, "提示", "确定将此条文章信息设置为通知吗？",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									buttonView.setChecked(false);
								}
							},
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									buttonView.setChecked(true);
								}
							});
					customDialog.show();
				}
			}
		});
	}

	private void initview() {
		if (notice != null) {
			InitView(notice_tittle, notice.getTitle());
			InitView(notice_content, notice.getContent());
			if (notice.getType() == 2) {
				chosen.setChecked(true);
			}
		}
	}

	/**
	 * Empty values leave the field as it is, so no empty text is written into it.
	 */
	private void InitView(TextView tv, String value) {
		if (!StringUtil.isEmpty(value)) {
			tv.setText(value);
		}
	}

	@OnClick({ R.id.back, R.id.submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			doFinish();
			break;
		case R.id.submit:
			// Title is checked before content, so only the first missing field is reported.
			if (StringUtil.isEmpty(notice_tittle.getText().toString())) {
				toast("请填写标题！");
			} else if (StringUtil
					.isEmpty(notice_content.getText().toString())) {
				toast("请填写内容！");
			} else {
				getData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1138:
			// A checked box leads to a waiting-for-review screen of type 3 in place of returning
			// to the caller.
			if (chosen != null && chosen.isChecked()) {
				Bundle v = putTitle("等待审核");
				v.putInt("type", 3);
				forward(OpensActivity.class, v);
			} else {
				setResult(RESULT_OK);
				doFinish();
			}
			break;
		}
	}

	private void getData(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Token", BaseApp.token);
		param.put("title", getText(notice_tittle));
		param.put("content", getText(notice_content));
		param.put("shopId", BaseAuth.getCustomer().shopId+"" );
		if (notice != null) {
			// An articleId is sent only when it is positive, which marks the request as an edit of
			// that article rather than a new one.
			if (notice.getArticleId() > 0) {
				param.put("articleId", notice.getArticleId() + "");
			}
		}
		if (chosen != null) {
			// "1" marks the article as a notice and "2" leaves it as an ordinary article.
			param.put("isNotice", chosen.isChecked() ? "1" : "2");
		} else {
			param.put("isNotice", "2");
		}
		this.doTaskAsync(1138,
				"/shopnotice/AppApi/SaveAndEditNotice", param, "正在加载...", false);
	}
}
