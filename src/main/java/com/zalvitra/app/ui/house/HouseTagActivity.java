/*
 * Lets the user pick up to four of fourteen label buttons and returns the choice to the caller.
 * Each click toggles a button's selected state and keeps mLabels in step, keyed by the button's
 * tag with its text as the value. Submit packs that map into the result intent under "label" with
 * RESULT_OK and finishes.
 */
package com.zalvitra.app.ui.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 房源标签
 */
@ContentView(R.layout.activity_house_tag)
public class HouseTagActivity extends BaseFinishActivity {
	@ViewInject(R.id.label_1)
	private Button btn_label_1;

	@ViewInject(R.id.label_2)
	private Button btn_label_2;

	@ViewInject(R.id.label_3)
	private Button btn_label_3;

	@ViewInject(R.id.label_4)
	private Button btn_label_4;

	@ViewInject(R.id.label_5)
	private Button btn_label_5;

	@ViewInject(R.id.label_6)
	private Button btn_label_6;

	@ViewInject(R.id.label_7)
	private Button btn_label_7;

	@ViewInject(R.id.label_8)
	private Button btn_label_8;

	@ViewInject(R.id.label_9)
	private Button btn_label_9;

	@ViewInject(R.id.label_10)
	private Button btn_label_10;

	@ViewInject(R.id.label_11)
	private Button btn_label_11;

	@ViewInject(R.id.label_12)
	private Button btn_label_12;

	@ViewInject(R.id.label_13)
	private Button btn_label_13;

	@ViewInject(R.id.label_14)
	private Button btn_label_14;

	/**
	 * Selected labels, mapping tag string to display text; its size is what the limit of four is
	 * checked against.
	 */
	private Map<String, String> mLabels = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLabels = new HashMap<String, String>();
	}

	@OnClick({ R.id.label_1, R.id.label_2, R.id.label_3, R.id.label_4,
			R.id.label_5, R.id.label_6, R.id.label_7, R.id.label_8,
			R.id.label_9, R.id.label_10, R.id.label_11, R.id.label_12,
			R.id.label_13, R.id.label_14, R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_1:
			setButton(btn_label_1);
			break;
		case R.id.label_2:
			setButton(btn_label_2);
			break;
		case R.id.label_3:
			setButton(btn_label_3);
			break;
		case R.id.label_4:
			setButton(btn_label_4);
			break;
		case R.id.label_5:
			setButton(btn_label_5);
			break;
		case R.id.label_6:
			setButton(btn_label_6);
			break;
		case R.id.label_7:
			setButton(btn_label_7);
			break;
		case R.id.label_8:
			setButton(btn_label_8);
			break;
		case R.id.label_9:
			setButton(btn_label_9);
			break;
		case R.id.label_10:
			setButton(btn_label_10);
			break;
		case R.id.label_11:
			setButton(btn_label_11);
			break;
		case R.id.label_12:
			setButton(btn_label_12);
			break;
		case R.id.label_13:
			setButton(btn_label_13);
			break;
		case R.id.label_14:
			setButton(btn_label_14);
			break;
		case R.id.submit:// 提交标签
			Bundle bundle = new Bundle();
			// HashMap implements Serializable, so the cast holds for the map built in onCreate;
			// with nothing selected an empty map is returned.
			bundle.putSerializable("label", (Serializable) mLabels);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			doFinish();
			break;
		}
	}

	/** 选择标签 **/
	private void setButton(Button button) {
		// A selected button can always be deselected, and the limit is checked only when adding.
		// With four labels chosen, tapping a fifth shows the toast and changes nothing, while
		// tapping one of the four drops the count to three.
		if (button.isSelected()) {
			button.setSelected(false);
			// The tag is the map key, so removal finds the entry that was put under the same tag
			// when the button was selected.
			mLabels.remove(button.getTag().toString());
		} else {
			if (mLabels.size() == 4) {
				toast("最多只能选四个标签");
			} else {
				button.setSelected(true);
				mLabels.put(button.getTag().toString(), button.getText()
						.toString());
			}
		}
	}

}
