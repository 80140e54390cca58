/*
 * Hosts two tabs of house listings, each a HouseFragment placed in the tab content container, and
 * drives a shared edit and delete bar above them. The radio group picks the tab and passes that
 * fragment its source code and the current edit flag. The Handler receives checkbox and bar-state
 * messages and collects the selected ids in delete_ids. The buttons toggle edit mode and notify
 * the registered OnHouseSelectedListener. The bottom button either deletes the collected ids or,
 * outside edit mode, queries the server and then opens the matching publish screen, with task ids
 * 1094 and 1117 routing each reply in onTaskComplete.
 */
package com.zalvitra.app.ui.house;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.house.fragment.HouseFragment;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房源
 */
@ContentView(R.layout.activity_house_manager)
public class HouseManagerActivity extends BaseActivity {
	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.radioGroup)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.radio_2)
	private RadioButton radio_2;
	/**
	 * Fragments are created on first selection and kept in these fields, so switching tabs reuses
	 * the same instance; fragment1 serves radio_1 and fragment serves radio_2.
	 */
	HouseFragment fragment;
	HouseFragment fragment1;

	private List<Fragment> fragmentList = null;
	@ViewInject(R.id.edit)
	private Button edit;
	@ViewInject(R.id.done)
	private Button done;
	@ViewInject(R.id.delete_btn)
	private Button delete;
	/**
	 * Edit mode flag; it is copied into fragment arguments on each tab switch and decides whether
	 * the bottom button deletes or publishes and how message 102 restores the bar.
	 */
	private boolean isedit = false;

	private FragmentManager mFragmentMan;

	@ViewInject(R.id.delete_bar)
	private LinearLayout delete_bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is registered before InitView checks radio_1, so that first check already
		// loads the rental tab.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_1:// 点击出租房源
							if (fragment1 == null) {
								fragment1 = new HouseFragment();
							}
							// Arguments are rebuilt on every switch so the fragment sees the
							// current edit flag; radio_1 passes source 2 and radio_2 passes source
							// 1.
							Bundle vb = new Bundle();
							vb.putInt("source", 2);
							vb.putBoolean("isedit", isedit);
							fragment1.setArguments(vb);
							if (mFragmentMan != null) {
								mFragmentMan
										.beginTransaction()
										.replace(android.R.id.tabcontent,
												fragment1).commit();
							} else {
								mFragmentMan
										.beginTransaction()
										.add(android.R.id.tabcontent, fragment1)
										.commit();
							}
							break;
						case R.id.radio_2:// 点击二手房
							if (fragment == null) {
								fragment = new HouseFragment();
							}
							Bundle bundle = new Bundle();
							bundle.putInt("source", 1);
							bundle.putBoolean("isedit", isedit);
							fragment.setArguments(bundle);
							if (mFragmentMan != null) {
								mFragmentMan
										.beginTransaction()
										.replace(android.R.id.tabcontent,
												fragment).commit();
							} else {
								mFragmentMan
										.beginTransaction()
										.add(android.R.id.tabcontent, fragment)
										.commit();
							}
							break;
						}
					}
				});
		InitView();
	}

	public void InitView() {
		// The fragment manager must be assigned before the button is checked, because the
		// checked-change listener uses it to replace the tab content.
		mFragmentMan = getSupportFragmentManager();
		// RadioGroup.check reports the change twice; the support library's second replace of the same fragment detaches it
		((RadioButton) findViewById(R.id.radio_1)).setChecked(true);
	}

	@OnClick({R.id.edit, R.id.done, R.id.delete_btn})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit:// 点击编辑
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			done.setText("取消");
			delete.setText("删除");
			isedit = true;
			// Tells the registered listener that edit mode is on, with needupdate false so no
			// reload is asked for.
			OnHouseSelectedListener.onHouseSelected(isedit,false);
			break;
		case R.id.delete_btn:// 点击发布房源、删除
			if (isedit) {
				// The confirmation dialog appears only when message 100 has collected at least one
				// id; an empty selection just shows a toast.
				if (delete_ids.size() > 0) {
					final AlertDialog dialog = new AlertDialog(this).create_2();
					dialog.setMsg("你确定删除这些收藏吗？");
					dialog.setMsgSize(15);
					dialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isedit = false;
							Delete();
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					toast("请选择要删除的商品！");
				}
			} else {
				submit();
			}
			break;
		case R.id.done:// 点击完成
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			delete.setText("发布房源");
			// Cancelling drops the collected ids so the next edit session starts with nothing
			// selected.
			delete_ids.clear();
			OnHouseSelectedListener.onHouseSelected(isedit,false);
			break;
		}
	}

	// 查询用户房源数量，完成后进入发布房源
	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token",
				com.zalvitra.app.base.BaseApp.token);
		doTaskAsync(1117, "/house/AppApi/GetUserHomeCount", urlParams,
				false);
	}

	// 删除选中的房源
	private void Delete() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token",
				BaseApp.token);
		// The list prints as "[3, 7, 12]"; cutting the first and last characters and removing the
		// spaces sends "3,7,12".
		urlParams.put(
				"Id",
				delete_ids.toString()
						.substring(1, delete_ids.toString().length() - 1)
						.replace(", ", ","));
		doTaskAsync(1094, "/house/AppApi/DeleteHouse", urlParams, false);
	}

	/**
	 * Ids of checked houses, changed by message 100 and cleared after a cancel or a completed
	 * delete.
	 */
	private List<Integer> delete_ids = new ArrayList<>();
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 100 carries the checkbox state in obj and the house id in arg1.
			case 100:
				boolean ischecked = (Boolean) msg.obj;
				int id = msg.arg1;
				Log.e("delete", id + "");
				if (ischecked) {
					delete_ids.add(id);
				} else {
					// Boxing the id makes remove match by value; a plain int would remove by list
					// index instead.
					delete_ids.remove(new Integer(id));
				}
				break;
			// Message 101 hides both edit and cancel, leaving only the publish button; 102 brings
			// them back according to isedit.
			case 101:
				edit.setVisibility(View.GONE);
				done.setVisibility(View.GONE);
				delete.setText("发布房源");
				break;
			case 102:
				if (!isedit) {
					edit.setVisibility(View.VISIBLE);
					done.setVisibility(View.GONE);
					delete.setText("发布房源");
				} else {
					edit.setVisibility(View.GONE);
					done.setVisibility(View.VISIBLE);
					done.setText("取消");
					delete.setText("删除");
				}
				break;
			}
		}
	};

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// After a delete the bar returns to publish mode, and the listener is told to reload with
		// needupdate true.
		case 1094:
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			isedit = false;
			delete_ids.clear();
			delete.setText("发布房源");
			OnHouseSelectedListener.onHouseSelected(isedit,true);
			break;
		case 1117:
			// The checked tab picks the publish screen, started with request code 1 so
			// onActivityResult refreshes the list on return.
			switch (mRadioGroup.getCheckedRadioButtonId()) {
			case R.id.radio_1:// 点击出租房源
				overlay(AddRentHouseActivity.class, putTitle("发布房源"), 1);
				break;
			case R.id.radio_2:// 点击二手房
				overlay(AddUsedHouseActivity.class, putTitle("发布房源"), 1);
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			OnHouseSelectedListener.onHouseSelected(isedit, true);
		}
	}

	/**
	 * Only one listener is held; each call to the setter replaces the previous one.
	 */
	private OnHouseSelectedListener OnHouseSelectedListener;

	public interface OnHouseSelectedListener {
		void onHouseSelected(boolean isedit, boolean needupdate);
	}

	public void setOnHouseSelectedListener(OnHouseSelectedListener buttonClickedListener) {
		this.OnHouseSelectedListener = buttonClickedListener;
	}
}
