/*
 * Shows a shop's goods comments in three tabs by level, each tab a CommentReplyFragment placed
 * into the android.R.id.tabcontent container. onCreate first asks the server for the count at each
 * level (task 1087). It then wires the radio group listener. InitView then takes the fragment
 * manager and checks the first button, which fires the listener and loads level 1. When the count
 * reply arrives, onTaskComplete stores it in comm, and setLevel writes the three counts into the
 * button labels.
 */
package com.zalvitra.app.ui.me.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommLevel;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.comment_reply_activity)
public class CommentReplyActivity extends BaseActivity {
	/**
	 * 成员变量
	 */

	@ViewInject(R.id.radioGroup)
	private RadioGroup mRadioGroup;

	@ViewInject(R.id.radio_1)
	private RadioButton radio_1;

	@ViewInject(R.id.radio_2)
	private RadioButton radio_2;

	@ViewInject(R.id.radio_3)
	private RadioButton radio_3;

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	// Fragment对象的集合
	private List<Fragment> fragmentList = null;
	/**
	 * Assigned in InitView and read by the checked-change listener, so it must be set before any
	 * button is checked.
	 */
	private FragmentManager mFragmentMan;

	/**
	 * One fragment per level, created on first selection and then kept, so switching back to a tab
	 * reuses the same instance and its arguments.
	 */
	CommentReplyFragment fragment;
	CommentReplyFragment fragment1;
	CommentReplyFragment fragment2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getData();
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {

						case R.id.radio_1:
							// The level argument (1, 2 or 3 for the three buttons) is what the
							// fragment sends as its Level request parameter.
							if (null == fragment) {
								fragment = new CommentReplyFragment();
								Bundle vb = new Bundle();
								vb.putInt("level", 1);
								fragment.setArguments(vb);
							}
							if (null != mFragmentMan) {
								mFragmentMan.beginTransaction()
										.replace(android.R.id.tabcontent,
												fragment).commit();
							} else {
								mFragmentMan.beginTransaction()
										.add(android.R.id.tabcontent, fragment)
										.commit();
							}

							break;

						case R.id.radio_2:
							if (null == fragment1) {
								fragment1 = new CommentReplyFragment();
								Bundle vb = new Bundle();
								vb.putInt("level", 2);
								fragment1.setArguments(vb);
							}
							mFragmentMan.beginTransaction()
									.replace(android.R.id.tabcontent, fragment1)
									.commit();
							break;

						case R.id.radio_3:
							if (null == fragment2) {
								fragment2 = new CommentReplyFragment();
								Bundle vb = new Bundle();
								vb.putInt("level", 3);
								fragment2.setArguments(vb);
							}
							mFragmentMan.beginTransaction()
									.replace(android.R.id.tabcontent, fragment2)
									.commit();
							break;

						default:
							break;
						}

					}
				});
		// Runs after the listener is attached, so checking radio_1 inside it already brings up the
		// level 1 list.
		InitView();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId",
				new StringBuilder(String.valueOf(BaseAuth.getCustomer().shopId))
						.toString());
		// Task id 1087 is matched in onTaskComplete; the request carries only the current
		// customer's shop id.
		doTaskAsync(1087, "/comment/AppApi/GoodsCommentLevel",
				urlParams);
	}

	public void InitView() {

		mFragmentMan = getSupportFragmentManager();
		radio_1.setChecked(true); // tells the group once (check() would run the listener twice)

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		case 1087:
			JSONObject object = message.getJsonObject();
			try {

				// Counts are applied only when the reply holds a CommLevel object; otherwise the
				// button labels keep their layout text.
				if (object.optJSONObject("CommLevel") != null) {
					CommLevel commLevel = (CommLevel) message.getResult(
							"CommLevel", object.optJSONObject("CommLevel"));
					if (commLevel != null) {
						comm = commLevel;
						setLevel();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	CommLevel comm = null;

	/**
	 * Each label is the level word, a line break and the count in parentheses, e.g. a good-comment
	 * count of 12 puts "( 12 )" on the second line of the first button.
	 */
	private void setLevel() {
		radio_1.setText("好评\n( " + comm.getGoodCommentCount() + " )");
		radio_2.setText("中评\n( " + comm.getZhongCommentCount() + " )");
		radio_3.setText("差评\n( " + comm.getChaCommentCount() + " )");
	}

}
