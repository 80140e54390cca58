/*
 * Lets the user tick up to a limited number of six fixed slots, give each ticked slot a start and
 * end time, and save them in one request. Slots 1–4 map to the views suffixed _1 to _4, and slots
 * 5 and 6 to those suffixed _01 and _02. That numbering is repeated in onCreate, the listener
 * tags, getList and IsTimeEmpty, so they must change together. The "tags" extra hides the listed
 * slots and, when non-empty, its size replaces BaseApp.SeminarChooseNum as the limit. The checkbox
 * listeners keep ids in step with the ticked slots, submit validates count and times, and
 * SaveOrEditSection posts task 1119, whose completion returns RESULT_OK and finishes.
 */
package com.zalvitra.app.ui.seminar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Section;
import com.zalvitra.app.ui.custom.DateDialog;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *           功能: 选择模板（自定义模板）
 */
@ContentView(R.layout.activity_model)
public class ChooseModelActivity extends BaseActivity {

	@ViewInject(R.id.seminar_1)
	private LinearLayout seminar_1;

	@ViewInject(R.id.seminar_2)
	private LinearLayout seminar_2;

	@ViewInject(R.id.seminar_3)
	private LinearLayout seminar_3;

	@ViewInject(R.id.seminar_4)
	private LinearLayout seminar_4;

	@ViewInject(R.id.seminar_01)
	private LinearLayout seminar_01;

	@ViewInject(R.id.seminar_02)
	private LinearLayout seminar_02;

	@ViewInject(R.id.chosen_01)
	private CheckBox chosen_01;

	@ViewInject(R.id.chosen_02)
	private CheckBox chosen_02;

	@ViewInject(R.id.chosen_1)
	private CheckBox chosen_1;

	@ViewInject(R.id.chosen_2)
	private CheckBox chosen_2;

	@ViewInject(R.id.chosen_3)
	private CheckBox chosen_3;

	@ViewInject(R.id.chosen_4)
	private CheckBox chosen_4;

	@ViewInject(R.id.seminarbegintime_01)
	private TextView seminarbegintime_01;

	@ViewInject(R.id.seminarbegintime_02)
	private TextView seminarbegintime_02;

	@ViewInject(R.id.seminarbegintime_1)
	private TextView seminarbegintime_1;

	@ViewInject(R.id.seminarbegintime_2)
	private TextView seminarbegintime_2;

	@ViewInject(R.id.seminarbegintime_3)
	private TextView seminarbegintime_3;

	@ViewInject(R.id.seminarbegintime_4)
	private TextView seminarbegintime_4;

	@ViewInject(R.id.seminarendtime_01)
	private TextView seminarendtime_01;

	@ViewInject(R.id.seminarendtime_02)
	private TextView seminarendtime_02;

	@ViewInject(R.id.seminarendtime_1)
	private TextView seminarendtime_1;

	@ViewInject(R.id.seminarendtime_2)
	private TextView seminarendtime_2;

	@ViewInject(R.id.seminarendtime_3)
	private TextView seminarendtime_3;

	@ViewInject(R.id.seminarendtime_4)
	private TextView seminarendtime_4;

	@ViewInject(R.id.submit)
	private Button submit;

	// 已经存在的模板
	private List<Integer> tags = new ArrayList<Integer>();

	// 记录ids
	private List<Integer> ids = new ArrayList<Integer>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tags = (List<Integer>) this.getIntent().getSerializableExtra("tags");

		// 隐藏已经存在的模板
		if (tags != null && tags.size() > 0) {
			// Values outside 1–6 match no case and are ignored.
			for (Integer i : tags) {
				switch (i) {
				case 1:
					seminar_1.setVisibility(View.GONE);
					break;
				case 2:
					seminar_2.setVisibility(View.GONE);
					break;
				case 3:
					seminar_3.setVisibility(View.GONE);
					break;
				case 4:
					seminar_4.setVisibility(View.GONE);
					break;
				case 5:
					seminar_01.setVisibility(View.GONE);
					break;
				case 6:
					seminar_02.setVisibility(View.GONE);
					break;
				}
			}

		}

		// Each tag must equal the slot number that getList and IsTimeEmpty use for the same
		// checkbox's time fields.
		chosen_1.setOnCheckedChangeListener(new SemimarOnCheckedChangeListener(1, chosen_1));
		chosen_2.setOnCheckedChangeListener(new SemimarOnCheckedChangeListener(2, chosen_2));
		chosen_3.setOnCheckedChangeListener(new SemimarOnCheckedChangeListener(3, chosen_3));
		chosen_4.setOnCheckedChangeListener(new SemimarOnCheckedChangeListener(4, chosen_4));
		chosen_01.setOnCheckedChangeListener(new SemimarOnCheckedChangeListener(5, chosen_01));
		chosen_02.setOnCheckedChangeListener(new SemimarOnCheckedChangeListener(6, chosen_02));

	}

	/**
	 * 
	 * @功能 保存美导模板或者更新
	 */
	private void SaveOrEditSection() {
		Gson gson = new Gson();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("opts", "1");
		// The Section array is wrapped under the key sectionList, and opts is always "1".
		urlParams.put("sectionList", "{\"sectionList\":" + gson.toJson(getList()) + "}");
		doTaskAsync(1119,
				"/seminar/AppApi/SaveOrEditSection",
				urlParams, "正在提交...", false);
	}

	/**
	 * 
	 *          @功能 获取所选模板的起止时间列表
	 */
	private List<Section> getList() {
		// Entries follow the order of ids, that is the tick order, and each carries its begin
		// text, end text and slot number as a string.
		List<Section> list = new ArrayList<Section>();
		for (Integer i : ids) {
			switch (i) {
			case 1:
				list.add(new Section(getText(seminarbegintime_1), getText(seminarendtime_1), i + ""));
				break;
			case 2:
				list.add(new Section(getText(seminarbegintime_2), getText(seminarendtime_2), i + ""));
				break;
			case 3:
				list.add(new Section(getText(seminarbegintime_3), getText(seminarendtime_3), i + ""));
				break;
			case 4:
				list.add(new Section(getText(seminarbegintime_4), getText(seminarendtime_4), i + ""));
				break;
			case 5:
				list.add(new Section(getText(seminarbegintime_01), getText(seminarendtime_01), i + ""));
				break;
			case 6:
				list.add(new Section(getText(seminarbegintime_02), getText(seminarendtime_02), i + ""));
				break;
			}
		}
		return list;
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1119:
			setResult(RESULT_OK);
			doFinish();
			break;
		}
	}

	// 多选控件
	class SemimarOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Slot number this checkbox adds to or removes from ids.
		 */
		private int tag;

		/**
		 * Kept so a tick over the limit can be undone on the same box.
		 */
		private CheckBox btn;

		public SemimarOnCheckedChangeListener(int tag, CheckBox btn) {
			this.tag = tag;
			this.btn = btn;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 判断选择了几个
			if (!isChecked) {
				// Boxing makes List.remove(Object) remove by value; remove(int) would treat the
				// tag as an index. Example: with ids [3, 1], unchecking slot 1 leaves [3].
				ids.remove(new Integer(tag));
			} else {
				// 限制数目
				int i = BaseApp.SeminarChooseNum;
				if (tags != null && tags.size() > 0) {
					i = tags.size();
				}
				if (ids.size() > i - 1) {
					toast("最多选择" + i + "个模板！");
					btn.setChecked(!isChecked);
				} else {
					ids.add(tag);
				}

			}
		}
	}

	@OnClick(value = { R.id.submit, R.id.seminarbegintime_ll_1,R.id.seminarendtime_ll_1, 
			R.id.seminarbegintime_ll_2, R.id.seminarendtime_ll_2,
			R.id.seminarbegintime_ll_3, R.id.seminarendtime_ll_3,
			R.id.seminarbegintime_ll_4, R.id.seminarendtime_ll_4,
			R.id.seminarbegintime_ll_01, R.id.seminarendtime_ll_01,
			R.id.seminarbegintime_ll_02, R.id.seminarendtime_ll_02 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			int i = BaseApp.SeminarChooseNum;
			if (tags != null && tags.size() > 0) {
				i = tags.size();
			}
			// The listener already caps ids at the limit, so this repeats the check against the
			// final size with > rather than > i - 1.
			if (ids.size() > i) {
				toast("最多选择" + i + "个模板！");
				break;
			}
			
			// The order is count limit, then at least one slot, then times, and each failure shows
			// its own toast.
			if (ids.size() > 0) {
				if (!IsTimeEmpty()) {
					SaveOrEditSection();
				} else {
					toast("请填写选择模板的起止时间！");
				}
			} else {
				toast("请选择模板！");
			}
			break;
		case R.id.seminarbegintime_ll_01:
			setTimeText(seminarbegintime_01);
			break;
		case R.id.seminarendtime_ll_01:
			setTimeText(seminarendtime_01);
			break;
		case R.id.seminarbegintime_ll_02:
			setTimeText(seminarbegintime_02);
			break;
		case R.id.seminarendtime_ll_02:
			setTimeText(seminarendtime_02);
			break;
		case R.id.seminarbegintime_ll_1:
			setTimeText(seminarbegintime_1);
			break;
		case R.id.seminarendtime_ll_1:
			setTimeText(seminarendtime_1);
			break;
		case R.id.seminarbegintime_ll_2:
			setTimeText(seminarbegintime_2);
			break;
		case R.id.seminarendtime_ll_2:
			setTimeText(seminarendtime_2);
			break;
		case R.id.seminarbegintime_ll_3:
			setTimeText(seminarbegintime_3);
			break;
		case R.id.seminarendtime_ll_3:
			setTimeText(seminarendtime_3);
			break;
		case R.id.seminarbegintime_ll_4:
			setTimeText(seminarbegintime_4);
			break;
		case R.id.seminarendtime_ll_4:
			setTimeText(seminarendtime_4);
			break;
		}
	}

	/**
	 * 
	 * 判断所选择的模板中是否有起止时间为空的
	 */
	private boolean IsTimeEmpty() {
		// Returns true at the first ticked slot with an empty begin or end; unticked slots are
		// never examined. An empty ids gives false, but submit rejects that case before calling.
		for (Integer i : ids) {
			switch (i) {
			case 1:
				if (StringUtil.isEmpty(seminarendtime_1.getText().toString()) || StringUtil.isEmpty(seminarbegintime_1.getText().toString())) {
					return true;
				}
				break;
			case 2:
				if (StringUtil.isEmpty(seminarendtime_2.getText().toString()) || StringUtil.isEmpty(seminarbegintime_2.getText().toString())) {
					return true;
				}
				break;
			case 3:
				if (StringUtil.isEmpty(seminarendtime_3.getText().toString()) || StringUtil.isEmpty(seminarbegintime_3.getText().toString())) {
					return true;
				}
				break;
			case 4:
				if (StringUtil.isEmpty(seminarendtime_4.getText().toString()) || StringUtil.isEmpty(seminarbegintime_4.getText().toString())) {
					return true;
				}
				break;
			case 5:
				if (StringUtil.isEmpty(seminarendtime_01.getText().toString()) || StringUtil.isEmpty(seminarbegintime_01.getText().toString())) {
					return true;
				}
				break;
			case 6:
				if (StringUtil.isEmpty(seminarendtime_02.getText().toString()) || StringUtil.isEmpty(seminarbegintime_02.getText().toString())) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * 
	 * 功能 选择时间
	 */
	private void setTimeText(final TextView tv) {
		// Only a message whose what is 1 updates the view, with msg.obj's string. tv is final so
		// the anonymous Handler can reach it.
		new DateDialog(this.activity, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					tv.setText(msg.obj.toString());
					break;
				}
			}
		}).show();
	}

}
