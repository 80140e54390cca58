/*
 * Lets a shop owner view and edit their seminar sections, using a list of Section objects loaded
 * from the server with each type drawn in one fixed panel. GetSectionList posts task 1120, and
 * onTaskComplete stores the result in sectionList, binds slot listeners in initView and draws the
 * screen with setData. Each save, hide or delete request carries a task id; its reply runs
 * updateList, which changes sectionList in memory and calls setData again. The popup's hide and
 * delete actions use curSection, so showPop must pick it before showDialog opens the popup. A slot
 * click opens AddSectionActivity and a template click opens ChooseModelActivity; a RESULT_OK
 * return from either reloads the list.
 */
package com.zalvitra.app.ui.seminar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Section;
import com.zalvitra.app.model.Seminar;
import com.zalvitra.app.ui.custom.DateDialog;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_seminar_manage)
public class SeminarManageActivity extends BaseActivity {
	@ViewInject(R.id.chosen_01)
	private Button chosen_01;// 升级旗舰店1按钮

	@ViewInject(R.id.chosen_02)
	private Button chosen_02;// 升级旗舰店2按钮

	@ViewInject(R.id.chosen_1)
	private Button chosen_1;// 一级将领按钮
	@ViewInject(R.id.chosen_2)
	private Button chosen_2;// 二级将领按钮
	@ViewInject(R.id.chosen_3)
	private Button chosen_3;// 三级将领按钮
	@ViewInject(R.id.chosen_4)
	private Button chosen_4;// 会员升级按钮
	/**
	 * Hidden in onCreate and shown by setTimeText once a date is picked; clicking it calls
	 * SaveOrEditSection.
	 */
	@ViewInject(R.id.submit)
	private Button submit;
	/**
	 * Opens ChooseModelActivity with request code 1, passing the types already used when the list
	 * is partly full.
	 */
	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	/**
	 * Empty state that replaces pull when the server returns no sections; its button also leads to
	 * ChooseModelActivity.
	 */
	@ViewInject(R.id.nodata1)
	private View nodata1;
	@ViewInject(R.id.nodata_btn)
	private Button nodata_btn;
	@ViewInject(R.id.nodata_pic)
	private ImageView nodata_pic;
	/**
	 * Hidden when sectionList holds BaseApp.SeminarChooseNum or more entries, and always hidden in
	 * the empty state.
	 */
	@ViewInject(R.id.bottomView)
	private View bottomView;
	/**
	 * Holds the section panels; shown only when the loaded list has at least one section.
	 */
	@ViewInject(R.id.pull)
	private View pull;

	/**
	 * Panel for sectionType 5 with one slot. Every panel has a clickable dimming layer
	 * (seminar_bg_*), begin and end time rows, and numbered slots that pair an add button with a
	 * filled view (ok_*) showing title, description and image.
	 */
	@ViewInject(R.id.seminar_01)
	private View seminar_01;// 升级旗舰1
	@ViewInject(R.id.seminar_bg_01)
	private View seminar_bg_01;
	@ViewInject(R.id.seminarbegintime_01)
	private TextView seminarbegintime_01;
	@ViewInject(R.id.seminarbegintime_ll_01)
	private View seminarbegintime_ll_01;
	@ViewInject(R.id.seminarendtime_01)
	private TextView seminarendtime_01;
	@ViewInject(R.id.seminarendtime_ll_01)
	private View seminarendtime_ll_01;
	@ViewInject(R.id.seminar_btn_01_1)
	private LinearLayout seminar_btn_01_1;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_01_1)
	private View ok_seminar_btn_01_1;
	@ViewInject(R.id.seminar_txt01_1_1)
	private TextView seminar_txt01_1_1;
	@ViewInject(R.id.seminar_txt01_1_2)
	private TextView seminar_txt01_1_2;
	@ViewInject(R.id.seminar_img01_1_3)
	private ImageView seminar_img01_1_3;

	/**
	 * Panel for sectionType 6, with two slots.
	 */
	@ViewInject(R.id.seminar_02)
	private View seminar_02;// 升级旗舰2
	@ViewInject(R.id.seminar_bg_02)
	private View seminar_bg_02;
	@ViewInject(R.id.seminarbegintime_02)
	private TextView seminarbegintime_02;
	@ViewInject(R.id.seminarbegintime_ll_02)
	private View seminarbegintime_ll_02;
	@ViewInject(R.id.seminarendtime_02)
	private TextView seminarendtime_02;
	@ViewInject(R.id.seminarendtime_ll_02)
	private View seminarendtime_ll_02;
	@ViewInject(R.id.seminar_btn_02_1)
	private LinearLayout seminar_btn_02_1;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_02_1)
	private View ok_seminar_btn_02_1;
	@ViewInject(R.id.seminar_txt02_1_1)
	private TextView seminar_txt02_1_1;
	@ViewInject(R.id.seminar_txt02_1_2)
	private TextView seminar_txt02_1_2;
	@ViewInject(R.id.seminar_img02_1_3)
	private ImageView seminar_img02_1_3;
	@ViewInject(R.id.seminar_btn_02_2)
	private LinearLayout seminar_btn_02_2;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_02_2)
	private View ok_seminar_btn_02_2;
	@ViewInject(R.id.seminar_txt02_2_1)
	private TextView seminar_txt02_2_1;
	@ViewInject(R.id.seminar_txt02_2_2)
	private TextView seminar_txt02_2_2;
	@ViewInject(R.id.seminar_img02_2_3)
	private ImageView seminar_img02_2_3;

	/**
	 * Panel for sectionType 1, with three slots.
	 */
	@ViewInject(R.id.seminar_1)
	private View seminar_1;// 一级将领
	@ViewInject(R.id.seminar_bg_1)
	private View seminar_bg_1;
	@ViewInject(R.id.seminarbegintime_1)
	private TextView seminarbegintime_1;
	@ViewInject(R.id.seminarbegintime_ll_1)
	private View seminarbegintime_ll_1;
	@ViewInject(R.id.seminarendtime_1)
	private TextView seminarendtime_1;
	@ViewInject(R.id.seminarendtime_ll_1)
	private View seminarendtime_ll_1;
	@ViewInject(R.id.seminar_btn_1_1)
	private LinearLayout seminar_btn_1_1;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_1_1)
	private View ok_seminar_btn_1_1;
	@ViewInject(R.id.seminar_txt1_1_1)
	private TextView seminar_txt1_1_1;
	@ViewInject(R.id.seminar_txt1_1_2)
	private TextView seminar_txt1_1_2;
	@ViewInject(R.id.seminar_img1_1_3)
	private ImageView seminar_img1_1_3;

	@ViewInject(R.id.seminar_btn_1_2)
	private LinearLayout seminar_btn_1_2;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_1_2)
	private View ok_seminar_btn_1_2;
	@ViewInject(R.id.seminar_txt1_2_1)
	private TextView seminar_txt1_2_1;
	@ViewInject(R.id.seminar_txt1_2_2)
	private TextView seminar_txt1_2_2;
	@ViewInject(R.id.seminar_img1_2_3)
	private ImageView seminar_img1_2_3;

	@ViewInject(R.id.seminar_btn_1_3)
	private LinearLayout seminar_btn_1_3;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_1_3)
	private View ok_seminar_btn_1_3;
	@ViewInject(R.id.seminar_txt1_3_1)
	private TextView seminar_txt1_3_1;
	@ViewInject(R.id.seminar_txt1_3_2)
	private TextView seminar_txt1_3_2;
	@ViewInject(R.id.seminar_img1_3_3)
	private ImageView seminar_img1_3_3;

	/**
	 * Panel for sectionType 2, with four slots.
	 */
	@ViewInject(R.id.seminar_2)
	private View seminar_2;// 二级将领
	@ViewInject(R.id.seminar_bg_2)
	private View seminar_bg_2;
	@ViewInject(R.id.seminarbegintime_2)
	private TextView seminarbegintime_2;
	@ViewInject(R.id.seminarbegintime_ll_2)
	private View seminarbegintime_ll_2;
	@ViewInject(R.id.seminarendtime_2)
	private TextView seminarendtime_2;
	@ViewInject(R.id.seminarendtime_ll_2)
	private View seminarendtime_ll_2;
	@ViewInject(R.id.seminar_btn_2_1)
	private View seminar_btn_2_1;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_2_1)
	private View ok_seminar_btn_2_1;
	@ViewInject(R.id.seminar_txt2_1_1)
	private TextView seminar_txt2_1_1;
	@ViewInject(R.id.seminar_txt2_1_2)
	private TextView seminar_txt2_1_2;
	@ViewInject(R.id.seminar_img2_1_3)
	private ImageView seminar_img2_1_3;

	@ViewInject(R.id.seminar_btn_2_2)
	private View seminar_btn_2_2;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_2_2)
	private View ok_seminar_btn_2_2;
	@ViewInject(R.id.seminar_txt2_2_1)
	private TextView seminar_txt2_2_1;
	@ViewInject(R.id.seminar_txt2_2_2)
	private TextView seminar_txt2_2_2;
	@ViewInject(R.id.seminar_img2_2_3)
	private ImageView seminar_img2_2_3;

	@ViewInject(R.id.seminar_btn_2_3)
	private View seminar_btn_2_3;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_2_3)
	private View ok_seminar_btn_2_3;
	@ViewInject(R.id.seminar_txt2_3_1)
	private TextView seminar_txt2_3_1;
	@ViewInject(R.id.seminar_txt2_3_2)
	private TextView seminar_txt2_3_2;
	@ViewInject(R.id.seminar_img2_3_3)
	private ImageView seminar_img2_3_3;

	@ViewInject(R.id.seminar_btn_2_4)
	private View seminar_btn_2_4;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_2_4)
	private View ok_seminar_btn_2_4;
	@ViewInject(R.id.seminar_txt2_4_1)
	private TextView seminar_txt2_4_1;
	@ViewInject(R.id.seminar_txt2_4_2)
	private TextView seminar_txt2_4_2;
	@ViewInject(R.id.seminar_img2_4_3)
	private ImageView seminar_img2_4_3;

	/**
	 * Panel for sectionType 3, with five slots.
	 */
	@ViewInject(R.id.seminar_3)
	private View seminar_3;// 三级将领
	@ViewInject(R.id.seminar_bg_3)
	private View seminar_bg_3;
	@ViewInject(R.id.seminarbegintime_3)
	private TextView seminarbegintime_3;
	@ViewInject(R.id.seminarbegintime_ll_3)
	private View seminarbegintime_ll_3;
	@ViewInject(R.id.seminarendtime_3)
	private TextView seminarendtime_3;
	@ViewInject(R.id.seminarendtime_ll_3)
	private View seminarendtime_ll_3;
	@ViewInject(R.id.seminar_btn_3_1)
	private View seminar_btn_3_1;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_3_1)
	private View ok_seminar_btn_3_1;
	@ViewInject(R.id.seminar_txt3_1_1)
	private TextView seminar_txt3_1_1;
	@ViewInject(R.id.seminar_txt3_1_2)
	private TextView seminar_txt3_1_2;
	@ViewInject(R.id.seminar_img3_1_3)
	private ImageView seminar_img3_1_3;

	@ViewInject(R.id.seminar_btn_3_2)
	private View seminar_btn_3_2;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_3_2)
	private View ok_seminar_btn_3_2;
	@ViewInject(R.id.seminar_txt3_2_1)
	private TextView seminar_txt3_2_1;
	@ViewInject(R.id.seminar_txt3_2_2)
	private TextView seminar_txt3_2_2;
	@ViewInject(R.id.seminar_img3_2_3)
	private ImageView seminar_img3_2_3;

	@ViewInject(R.id.seminar_btn_3_3)
	private View seminar_btn_3_3;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_3_3)
	private View ok_seminar_btn_3_3;
	@ViewInject(R.id.seminar_txt3_3_1)
	private TextView seminar_txt3_3_1;
	@ViewInject(R.id.seminar_txt3_3_2)
	private TextView seminar_txt3_3_2;
	@ViewInject(R.id.seminar_img3_3_3)
	private ImageView seminar_img3_3_3;

	@ViewInject(R.id.seminar_btn_3_4)
	private View seminar_btn_3_4;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_3_4)
	private View ok_seminar_btn_3_4;
	@ViewInject(R.id.seminar_txt3_4_1)
	private TextView seminar_txt3_4_1;
	@ViewInject(R.id.seminar_txt3_4_2)
	private TextView seminar_txt3_4_2;
	@ViewInject(R.id.seminar_img3_4_3)
	private ImageView seminar_img3_4_3;

	@ViewInject(R.id.seminar_btn_3_5)
	private View seminar_btn_3_5;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_3_5)
	private View ok_seminar_btn_3_5;
	@ViewInject(R.id.seminar_txt3_5_1)
	private TextView seminar_txt3_5_1;
	@ViewInject(R.id.seminar_txt3_5_2)
	private TextView seminar_txt3_5_2;
	@ViewInject(R.id.seminar_img3_5_3)
	private ImageView seminar_img3_5_3;

	/**
	 * Panel for sectionType 4, with six slots.
	 */
	@ViewInject(R.id.seminar_4)
	private View seminar_4;// 会员升级
	@ViewInject(R.id.seminar_bg_4)
	private View seminar_bg_4;
	@ViewInject(R.id.seminarbegintime_4)
	private TextView seminarbegintime_4;
	@ViewInject(R.id.seminarbegintime_ll_4)
	private View seminarbegintime_ll_4;
	@ViewInject(R.id.seminarendtime_4)
	private TextView seminarendtime_4;
	@ViewInject(R.id.seminarendtime_ll_4)
	private View seminarendtime_ll_4;
	@ViewInject(R.id.seminar_btn_4_1)
	private View seminar_btn_4_1;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_4_1)
	private View ok_seminar_btn_4_1;

	@ViewInject(R.id.seminar_txt4_1_1)
	private TextView seminar_txt4_1_1;
	@ViewInject(R.id.seminar_txt4_1_2)
	private TextView seminar_txt4_1_2;
	@ViewInject(R.id.seminar_img4_1_3)
	private ImageView seminar_img4_1_3;

	@ViewInject(R.id.seminar_btn_4_2)
	private View seminar_btn_4_2;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_4_2)
	private View ok_seminar_btn_4_2;
	@ViewInject(R.id.seminar_txt4_2_1)
	private TextView seminar_txt4_2_1;
	@ViewInject(R.id.seminar_txt4_2_2)
	private TextView seminar_txt4_2_2;
	@ViewInject(R.id.seminar_img4_2_3)
	private ImageView seminar_img4_2_3;

	@ViewInject(R.id.seminar_btn_4_3)
	private View seminar_btn_4_3;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_4_3)
	private View ok_seminar_btn_4_3;
	@ViewInject(R.id.seminar_txt4_3_1)
	private TextView seminar_txt4_3_1;
	@ViewInject(R.id.seminar_txt4_3_2)
	private TextView seminar_txt4_3_2;
	@ViewInject(R.id.seminar_img4_3_3)
	private ImageView seminar_img4_3_3;

	@ViewInject(R.id.seminar_btn_4_4)
	private View seminar_btn_4_4;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_4_4)
	private View ok_seminar_btn_4_4;
	@ViewInject(R.id.seminar_txt4_4_1)
	private TextView seminar_txt4_4_1;
	@ViewInject(R.id.seminar_txt4_4_2)
	private TextView seminar_txt4_4_2;
	@ViewInject(R.id.seminar_img4_4_3)
	private ImageView seminar_img4_4_3;

	@ViewInject(R.id.seminar_btn_4_5)
	private View seminar_btn_4_5;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_4_5)
	private View ok_seminar_btn_4_5;
	@ViewInject(R.id.seminar_txt4_5_1)
	private TextView seminar_txt4_5_1;
	@ViewInject(R.id.seminar_txt4_5_2)
	private TextView seminar_txt4_5_2;
	@ViewInject(R.id.seminar_img4_5_3)
	private ImageView seminar_img4_5_3;

	@ViewInject(R.id.seminar_btn_4_6)
	private View seminar_btn_4_6;// 添加活动
	@ViewInject(R.id.ok_seminar_btn_4_6)
	private View ok_seminar_btn_4_6;
	@ViewInject(R.id.seminar_txt4_6_1)
	private TextView seminar_txt4_6_1;
	@ViewInject(R.id.seminar_txt4_6_2)
	private TextView seminar_txt4_6_2;
	@ViewInject(R.id.seminar_img4_6_3)
	private ImageView seminar_img4_6_3;

	/*
	 * 弹出框对象
	 */
	private PopupWindow window;
	private PopupWindow editWindow;

	/*
	 * 数据信息
	 */
	List<Section> sectionList;
	private View[] seminar_views_1;
	private View[] seminar_views_2;
	private View[] seminar_views_3;
	private View[] seminar_views_4;
	private View[] ok_seminar_views_1;
	private View[] ok_seminar_views_2;
	private View[] ok_seminar_views_3;
	private View[] ok_seminar_views_4;
	String tags = "";

	/**
	 * The popup is built before the list request goes out, so it exists by the time any panel can
	 * be drawn or clicked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays hidden until setTimeText reports a picked date, so a save is offered only after a
		// time has been edited.
		submit.setVisibility(View.GONE);
		setupView();
		GetSectionList();
	}

	private void setupView() {
		// Builds the shared edit popup once; its two entries act on whatever curSection holds when
		// they are tapped.
		View contentView = getLayout().inflate(
				R.layout.window_edit_seminar, null);
		// Delete entry: sends the delete request for curSection, then closes the popup; the local
		// list changes only when task 1125 completes.
		contentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteSection();
				window.dismiss();
			}
		});
		// Keeps the toggle entry as the field view so showDialog can relabel it for the current
		// section's state.
		view = (TextView) contentView.findViewById(R.id.editor);
		// Toggle entry: flips curSection between the two statue values on the server;
		// onTaskComplete mirrors the flip locally.
		contentView.findViewById(R.id.editor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideSection();
				window.dismiss();
			}
		});

		window = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		// Lets a touch outside the popup dismiss it without choosing an action.
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.reply_window_anim);
	}

	/**
	 * 隐藏模板
	 */
	private void HideSection() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		// Sends the opposite of the current statue, "1" to "2" or "2" to "1"; any other value
		// sends no statue parameter. curSection must already be set by showPop.
		if (curSection.statue.equals("1"))
			urlParams.put("statue", "2");
		else if (curSection.statue.equals("2"))
			urlParams.put("statue", "1");
		urlParams.put("id", curSection.id + "");
		// Task 1122 is routed by onTaskComplete to updateList(2), which applies the same flip to
		// the local copy.
		doTaskAsync(1122, "/seminar/AppApi/HideSection", urlParams, "正在提交...", false);
	}

	/**
	 * 删除模板
	 */
	private void DeleteSection() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// Sends the section id, plus the ids of all its seminars as one comma-joined string when
		// there are any.
		urlParams.put("id", curSection.id + "");
		String str = getStr();
		// With a null or empty seminar list getStr returns an empty string, and the seminarId
		// parameter is left out completely.
		if (!StringUtil.isEmpty(str)) {
			urlParams.put("seminarId", str);
		}
		// Task 1125 leads to updateList(1), which removes curSection from the local list.
		doTaskAsync(1125, "/seminar/AppApi/DeleteSection", urlParams, "正在提交...", false);
	}

	private String getStr() {
		// Joins the ids of curSection's seminars with commas and no trailing separator; for ids 7,
		// 9 and 12 the loop appends "7", ",", "9", ",", "12" and gives "7,9,12". A null list gives
		// "".
		StringBuffer sb = new StringBuffer();
		if (curSection.seminarList != null) {
			for (int i = 0; i < curSection.seminarList.size(); i++) {
				sb.append(curSection.seminarList.get(i).getId());
				if (i < curSection.seminarList.size() - 1) {
					sb.append(",");
				}
			}
			return sb.toString();
		} else {
			return "";
		}

	}

	private void initView() {
		// Binds every slot's add button and filled view to a listener with a new Seminar holding
		// the section id, the slot number and a per-slot code; the slot numbers and codes match
		// the sort cases and setChicunCode values in initSection1-6, so slot 3_3 gets (3, 5) in
		// both places. Runs after sectionList is loaded, and a missing type gives section id 0.
		seminar_btn_01_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(5), 1, 1)));
		seminar_btn_02_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(6), 1, 1)));
		seminar_btn_02_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(6), 2, 1)));
		seminar_btn_1_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(1), 1, 1)));
		seminar_btn_1_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(1), 2, 2)));
		seminar_btn_1_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(1), 3, 2)));
		seminar_btn_2_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 1, 3)));
		seminar_btn_2_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 2, 3)));
		seminar_btn_2_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 3, 2)));
		seminar_btn_2_4.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 4, 2)));
		seminar_btn_3_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 1, 4)));
		seminar_btn_3_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 2, 4)));
		seminar_btn_3_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 3, 5)));
		seminar_btn_3_4.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 4, 5)));
		seminar_btn_3_5.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 5, 5)));
		seminar_btn_4_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 1, 4)));
		seminar_btn_4_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 2, 4)));
		seminar_btn_4_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 3, 6)));
		seminar_btn_4_4.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 4, 6)));
		seminar_btn_4_5.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 5, 6)));
		seminar_btn_4_6.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 6, 6)));
		// Filled views get a placeholder listener here; for slots that hold a seminar,
		// initSection1-6 replace it with a listener carrying the server's seminar.
		ok_seminar_btn_01_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(5), 1, 1)));
		ok_seminar_btn_02_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(6), 1, 1)));
		ok_seminar_btn_02_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(6), 2, 1)));
		ok_seminar_btn_1_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(1), 1, 1)));
		ok_seminar_btn_1_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(1), 2, 2)));
		ok_seminar_btn_1_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(1), 3, 2)));
		ok_seminar_btn_2_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 1, 3)));
		ok_seminar_btn_2_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 2, 3)));
		ok_seminar_btn_2_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 3, 2)));
		ok_seminar_btn_2_4.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(2), 4, 2)));
		ok_seminar_btn_3_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 1, 4)));
		ok_seminar_btn_3_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 2, 4)));
		ok_seminar_btn_3_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 3, 5)));
		ok_seminar_btn_3_4.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 4, 5)));
		ok_seminar_btn_3_5.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(3), 5, 5)));
		ok_seminar_btn_4_1.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 1, 4)));
		ok_seminar_btn_4_2.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 2, 4)));
		ok_seminar_btn_4_3.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 3, 6)));
		ok_seminar_btn_4_4.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 4, 6)));
		ok_seminar_btn_4_5.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 5, 6)));
		ok_seminar_btn_4_6.setOnClickListener(new SeminarOnClickListener(new Seminar(GetSectionId(4), 6, 6)));
	}

	private int GetSectionId(int sectiontype) {
		// Returns the id of the last section whose type matches, or 0 if none does. With sections
		// {type "1", id "12"} and {type "3", id "40"}, GetSectionId(3) is 40 and GetSectionId(5)
		// is 0. A non-numeric type or id throws NumberFormatException.
		String id = "0";
		for (Section i : sectionList) {
			int j = Integer.parseInt(i.sectionType);
			if (j == sectiontype) {
				id = i.id;
			}
		}
		return Integer.parseInt(id);
	}

	/**
	 * Each instance holds one Seminar, built in initView or taken from the server list, and hands
	 * it to the editing screen.
	 */
	class SeminarOnClickListener implements View.OnClickListener {

		private Seminar seminar;

		public SeminarOnClickListener(Seminar seminar) {
			super();
			this.seminar = seminar;
		}

		@Override
		public void onClick(View v) {
			// An empty or missing seminar title falls back to the default "create activity"
			// heading.
			String str = "创建活动";
			if (!StringUtil.isEmpty(seminar.getSeminarTitle())) {
				str = seminar.getSeminarTitle();
			}
			Bundle vb = putTitle(str);
			vb.putSerializable("seminar", seminar);
			// Request code 2; the result comes back through onActivityResult, which reloads the
			// list on success.
			overlay(AddSectionActivity.class, vb, 2);
		}
	}

	/**
	 * 保存模板
	 */
	private void SaveOrEditSection() {
		Gson gson = new Gson();
		// getList has to run first so the times now on screen are written into the Section objects
		// before they are serialized.
		getList();
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("opts", "2");
		// The whole list is wrapped as {"sectionList":[...]}, where the array is Gson's JSON of
		// every Section including its seminars, so unchanged sections are sent as well.
		urlParams.put("sectionList", "{\"sectionList\":" + gson.toJson(sectionList) + "}");
		// Task 1119 leads to updateList(0), which only redraws from the local list.
		doTaskAsync(1119, "/seminar/AppApi/SaveOrEditSection", urlParams, "正在提交...", false);
	}

	/**
	 * 提交前更新时间内容
	 */
	private void getList() {
		// Copies each panel's begin and end text into the section of the matching type: types 1-4
		// read panels _1 to _4, type 5 reads _01 and type 6 reads _02. Other types keep their old
		// times, and a non-numeric type throws.
		for (Section i : sectionList) {
			int j = Integer.parseInt(i.sectionType);
			switch (j) {
			case 1:
				i.startTime = getText(seminarbegintime_1);
				i.endTime = getText(seminarendtime_1);
				break;
			case 2:
				i.startTime = getText(seminarbegintime_2);
				i.endTime = getText(seminarendtime_2);
				break;
			case 3:
				i.startTime = getText(seminarbegintime_3);
				i.endTime = getText(seminarendtime_3);
				break;
			case 4:
				i.startTime = getText(seminarbegintime_4);
				i.endTime = getText(seminarendtime_4);
				break;
			case 5:
				i.startTime = getText(seminarbegintime_01);
				i.endTime = getText(seminarendtime_01);
				break;
			case 6:
				i.startTime = getText(seminarbegintime_02);
				i.endTime = getText(seminarendtime_02);
				break;

			}
		}
	}

	/*
	 * 获取配置列表
	 */
	private void GetSectionList() {
		// Called from onCreate and after every successful return from a child screen; source is
		// fixed at "2".
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("source", "2");
		doTaskAsync(1120, "/seminar/AppApi/GetSectionList", urlParams, "正在提交...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		case 1120:// 获取模块列表
			// Expects the list as a JSON string under the key "sectionList".
			JSONObject jsonObject = message.getJsonObject();

			try {
				// The parsed list replaces sectionList only when it is non-empty, so an empty
				// reply leaves the previous list in place behind the empty state.
				List<Section> sections = JsonUtils.readJson2List(jsonObject.getString("sectionList"), Section.class);
				if (sections.size() > 0) {
					pull.setVisibility(View.VISIBLE);
					nodata1.setVisibility(View.GONE);
					// Assigned before initView because GetSectionId reads sectionList.
					sectionList = sections;
					// initView has to run before setData: setData's initSection calls then
					// override placeholder listeners with real seminars, and the reverse order
					// would overwrite real seminars with blank ones.
					initView();
					setData();
				} else {
					pull.setVisibility(View.GONE);
					nodata1.setVisibility(View.VISIBLE);
					nodata_btn.setText("添加模板");
					nodata_pic.setBackground(getResources().getDrawable(R.drawable.wushuju));
					bottomView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1122:// 隐藏模块
			// Toggles curSection's statue locally and redraws.
			updateList(2);
			break;
		case 1119:// 提交设置
			// The server already holds the new times, which the labels show, so a plain redraw is
			// enough.
			updateList(0);
			break;
		case 1125:// 删除模块
			// Removes curSection locally and redraws.
			updateList(1);
			break;
		}

	}

	/**
	 * xUtils binds every listed id to this method; each time row opens a date picker for its own
	 * panel, and each chosen_* button opens the edit popup for one section type.
	 */
	@OnClick({ R.id.btnSubmit, R.id.submit, R.id.chosen_01, R.id.seminarbegintime_ll_01, R.id.seminarendtime_ll_01, R.id.chosen_02, R.id.seminarbegintime_ll_02, R.id.seminarendtime_ll_02, R.id.chosen_1,
			R.id.seminarbegintime_ll_1, R.id.seminarendtime_ll_1, R.id.chosen_2, R.id.seminarbegintime_ll_2, R.id.seminarendtime_ll_2, R.id.chosen_3, R.id.seminarbegintime_ll_3, R.id.seminarendtime_ll_3,
			R.id.chosen_4, R.id.seminarbegintime_ll_4, R.id.seminarendtime_ll_4, R.id.nodata_btn })
	public void onClick(View view) {
		Class<ChooseModelActivity> c;
		Bundle vb;
		switch (view.getId()) {
		case R.id.btnSubmit:
			vb = putTitle("选择模板");
			// Passes the used types only when the list is partly full; with SeminarChooseNum 6,
			// sizes 1-5 pass tags and sizes 0 or 6 do not. sectionList is read directly, so it
			// must already be loaded.
			if (sectionList.size() < BaseApp.SeminarChooseNum && sectionList.size() > 0) {
				vb.putSerializable("tags", (Serializable) getTags());
			}
			overlay(ChooseModelActivity.class, vb, 1);
			break;
		case R.id.submit:
			SaveOrEditSection();
			break;
		case R.id.chosen_01:
			// showPop has to run first because showDialog reads curSection.statue to label the
			// popup.
			showPop(5);
			showDialog(chosen_01);
			break;
		case R.id.seminarbegintime_ll_01:
			setTimeText(seminarbegintime_01);
			break;
		case R.id.seminarendtime_ll_01:
			setTimeText(seminarendtime_01);
			break;
		case R.id.chosen_02:
			showPop(6);
			showDialog(chosen_02);
			break;
		case R.id.seminarbegintime_ll_02:
			setTimeText(seminarbegintime_02);
			break;
		case R.id.seminarendtime_ll_02:
			setTimeText(seminarendtime_02);
			break;
		case R.id.chosen_1:
			showPop(1);
			showDialog(chosen_1);
			break;
		case R.id.seminarbegintime_ll_1:
			setTimeText(seminarbegintime_1);
			break;
		case R.id.seminarendtime_ll_1:
			setTimeText(seminarendtime_1);
			break;
		case R.id.chosen_2:
			showPop(2);
			showDialog(chosen_2);
			break;
		case R.id.seminarbegintime_ll_2:
			setTimeText(seminarbegintime_2);
			break;
		case R.id.seminarendtime_ll_2:
			setTimeText(seminarendtime_2);
			break;
		case R.id.chosen_3:
			showPop(3);
			showDialog(chosen_3);
			break;
		case R.id.seminarbegintime_ll_3:
			setTimeText(seminarbegintime_3);
			break;
		case R.id.seminarendtime_ll_3:
			setTimeText(seminarendtime_3);
			break;
		case R.id.chosen_4:
			showPop(4);
			showDialog(chosen_4);
			break;
		case R.id.seminarbegintime_ll_4:
			setTimeText(seminarbegintime_4);
			break;
		case R.id.seminarendtime_ll_4:
			setTimeText(seminarendtime_4);
			break;
		case R.id.nodata_btn:
			// From the empty state the chooser opens without tags, because nothing has been used
			// yet.
			c = ChooseModelActivity.class;
			vb = putTitle("选择模板");
			overlay(c, vb, 1);
			break;
		}
	}

	private void showPop(int i) {
		// Takes the first section whose type string equals i, unlike GetSectionId, which takes the
		// last. curSection is set only on a match, so with no match it keeps its previous value.
		for (Section s : sectionList) {
			if (s.sectionType.equals(i + "")) {
				curSection = s;
				break;
			}
		}
	}

	/**
	 * Toggle entry of the edit popup, relabeled by showDialog.
	 */
	TextView view;
	/**
	 * Section picked by showPop; read by the popup actions, getStr, showDialog and updateList.
	 */
	Section curSection;

	// 在按钮下方弹出编辑窗口
	private void showDialog(View v) {
		v.getWidth();
		// getLocationInWindow gives the button's top-left corner in window pixels.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int x = location[0] - AppUtil.dip2px(activity, 0);
		// Puts the popup 40 pixels below the button's top edge, in raw pixels rather than dp.
		int y = location[1] + 40;
		// The label names the action the toggle will take: statue "1" shows the "show" label and
		// "2" shows the "hide" label; any other value keeps the last label.
		if (curSection.statue.equals("1")) {
			view.setText("显示");
		} else if (curSection.statue.equals("2")) {
			view.setText("隐藏");
		}
		// Gravity 0 places the popup at the raw x,y offsets from the window's top-left.
		window.showAtLocation(v, 0, x, y);
	}

	/**
	 * 设置时间
	 * 
	 * @param tv
	 */
	private void setTimeText(final TextView tv) {
		// The Handler is created on the UI thread, so the dialog's result message is handled there
		// and can change views directly.
		DateDialog d = new DateDialog(activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only message code 1 is handled; its obj is turned to text and becomes the label,
				// so the label shows the picker's format as is.
				case 1:
					tv.setText(msg.obj.toString());
					// Showing submit here is the only way the save button becomes visible.
					submit.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		d.setTittle("选择时间");
		d.show();
	}

	// 更新列表并设定View
	private void setData() {
		// Rebuilds the whole screen from sectionList: every panel is hidden, every slot is reset
		// to its add button, and then each section's panel is shown and filled. Called after load
		// and after every save, hide or delete reply.
		seminar_01.setVisibility(View.GONE);
		seminar_02.setVisibility(View.GONE);
		seminar_1.setVisibility(View.GONE);
		seminar_2.setVisibility(View.GONE);
		seminar_3.setVisibility(View.GONE);
		seminar_4.setVisibility(View.GONE);
		// This reset is needed because initSection1-6 only switch slots to the filled state;
		// without it a deleted seminar's filled view would stay visible.
		setState(new View[] { seminar_btn_01_1, seminar_btn_02_1, seminar_btn_02_2, seminar_btn_1_1, seminar_btn_1_2, seminar_btn_1_3, seminar_btn_2_1, seminar_btn_2_2, seminar_btn_2_3,
				seminar_btn_2_4, seminar_btn_3_1, seminar_btn_3_2, seminar_btn_3_3, seminar_btn_3_4, seminar_btn_3_5, seminar_btn_4_1, seminar_btn_4_2, seminar_btn_4_3, seminar_btn_4_4,
				seminar_btn_4_5, seminar_btn_4_6 }, true);
		setState(new View[] { ok_seminar_btn_01_1, ok_seminar_btn_02_1, ok_seminar_btn_02_2, ok_seminar_btn_1_1, ok_seminar_btn_1_2, ok_seminar_btn_1_3, ok_seminar_btn_2_1, ok_seminar_btn_2_2,
				ok_seminar_btn_2_3, ok_seminar_btn_2_4, ok_seminar_btn_3_1, ok_seminar_btn_3_2, ok_seminar_btn_3_3, ok_seminar_btn_3_4, ok_seminar_btn_3_5, ok_seminar_btn_4_1, ok_seminar_btn_4_2,
				ok_seminar_btn_4_3, ok_seminar_btn_4_4, ok_seminar_btn_4_5, ok_seminar_btn_4_6 }, false);
		// Same as size >= SeminarChooseNum: with a limit of 6, five sections keep bottomView
		// visible and six hide it.
		if (sectionList.size() > BaseApp.SeminarChooseNum - 1) {
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.VISIBLE);
		}
		// A section whose type is not 1-6 adds nothing to the screen, and a non-numeric type
		// throws.
		for (Section se : sectionList) {
			int i = Integer.parseInt(se.sectionType);
			switch (i) {
			case 5:
				seminar_01.setVisibility(View.VISIBLE);
				// With statue "1" the dimming layer covers the panel, and its empty click listener
				// swallows taps so the slots below cannot be opened.
				if (se.statue.equals("1")) {
					seminar_bg_01.setVisibility(View.VISIBLE);
					// 遮罩层拦截点击
					seminar_bg_01.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					seminar_bg_01.setVisibility(View.GONE);
				}
				initSection1(se);
				break;
			case 6:
				seminar_02.setVisibility(View.VISIBLE);
				if (se.statue.equals("1")) {
					seminar_bg_02.setVisibility(View.VISIBLE);
					seminar_bg_02.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					seminar_bg_02.setVisibility(View.GONE);
				}
				initSection2(se);
				break;
			case 1:
				seminar_1.setVisibility(View.VISIBLE);
				if (se.statue.equals("1")) {
					seminar_bg_1.setVisibility(View.VISIBLE);
					seminar_bg_1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					seminar_bg_1.setVisibility(View.GONE);
				}
				initSection3(se);
				break;
			case 2:
				seminar_2.setVisibility(View.VISIBLE);
				if (se.statue.equals("1")) {
					seminar_bg_2.setVisibility(View.VISIBLE);
					seminar_bg_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					seminar_bg_2.setVisibility(View.GONE);
				}
				initSection4(se);
				break;
			case 3:
				seminar_3.setVisibility(View.VISIBLE);
				if (se.statue.equals("1")) {
					seminar_bg_3.setVisibility(View.VISIBLE);
					seminar_bg_3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					seminar_bg_3.setVisibility(View.GONE);
				}
				initSection5(se);
				break;
			case 4:
				seminar_4.setVisibility(View.VISIBLE);
				if (se.statue.equals("1")) {
					seminar_bg_4.setVisibility(View.VISIBLE);
					seminar_bg_4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					seminar_bg_4.setVisibility(View.GONE);
				}
				initSection6(se);
				break;

			}
		}
	}

	/**
	 * Fills the type-5 panel. Slots whose sort has no case are ignored, and a slot with no
	 * matching seminar keeps its add button. Views are only switched from add to filled here;
	 * setData resets every slot to the add state before calling this.
	 */
	private void initSection1(Section se) {
		List<Seminar> seminarList = se.seminarList;
		seminarbegintime_01.setText(se.startTime);
		seminarendtime_01.setText(se.endTime);
		if (seminarList != null) {
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					seminar_btn_01_1.setVisibility(View.GONE);
					ok_seminar_btn_01_1.setVisibility(View.VISIBLE);
					seminar_txt01_1_1.setText(seminar.getSeminarTitle());
					seminar_txt01_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img01_1_3, options);
					seminar.setChicunCode(1);
					ok_seminar_btn_01_1.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				}
			}
		}
	}

	/**
	 * Fills the type-6 panel: sorts 1 and 2 both get code 1. Slots are only switched from add to
	 * filled, as in initSection1.
	 */
	private void initSection2(Section se) {
		List<Seminar> seminarList = se.seminarList;
		seminarbegintime_02.setText(se.startTime);
		seminarendtime_02.setText(se.endTime);
		if (seminarList != null) {
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				// If two seminars share a sort, the later one overwrites that slot's text, image
				// and listener.
				case 1:
					seminar_btn_02_1.setVisibility(View.GONE);
					ok_seminar_btn_02_1.setVisibility(View.VISIBLE);
					seminar_txt02_1_1.setText(seminar.getSeminarTitle());
					seminar_txt02_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img02_1_3, options);
					seminar.setChicunCode(1);
					ok_seminar_btn_02_1.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 2:
					seminar_btn_02_2.setVisibility(View.GONE);
					ok_seminar_btn_02_2.setVisibility(View.VISIBLE);
					seminar_txt02_2_1.setText(seminar.getSeminarTitle());
					seminar_txt02_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img02_2_3, options);
					seminar.setChicunCode(1);
					ok_seminar_btn_02_2.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				}
			}
		}
	}

	/**
	 * Fills the type-1 panel: sort 1 gets code 1, and sorts 2 and 3 get code 2.
	 */
	private void initSection3(Section se) {
		List<Seminar> seminarList = se.seminarList;
		seminarbegintime_1.setText(se.startTime);
		seminarendtime_1.setText(se.endTime);
		if (seminarList != null) {
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					seminar_btn_1_1.setVisibility(View.GONE);
					ok_seminar_btn_1_1.setVisibility(View.VISIBLE);
					seminar_txt1_1_1.setText(seminar.getSeminarTitle());
					seminar_txt1_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img1_1_3, options);
					// The code is set on the server's seminar before it is wrapped, so
					// AddSectionActivity gets the same code as an empty slot at that position.
					seminar.setChicunCode(1);
					ok_seminar_btn_1_1.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 2:
					seminar_btn_1_2.setVisibility(View.GONE);
					ok_seminar_btn_1_2.setVisibility(View.VISIBLE);
					seminar_txt1_2_1.setText(seminar.getSeminarTitle());
					seminar_txt1_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img1_2_3, options);
					seminar.setChicunCode(2);
					ok_seminar_btn_1_2.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 3:
					seminar_btn_1_3.setVisibility(View.GONE);
					ok_seminar_btn_1_3.setVisibility(View.VISIBLE);
					seminar_txt1_3_1.setText(seminar.getSeminarTitle());
					seminar_txt1_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img1_3_3, options);
					seminar.setChicunCode(2);
					ok_seminar_btn_1_3.setOnClickListener(new SeminarOnClickListener(seminar));
					break;

				}
			}
		}
	}

	/**
	 * Fills the type-2 panel: sorts 1 and 2 get code 3, and sorts 3 and 4 get code 2.
	 */
	private void initSection4(Section se) {
		List<Seminar> seminarList = se.seminarList;
		seminarbegintime_2.setText(se.startTime);
		seminarendtime_2.setText(se.endTime);
		if (seminarList != null) {
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					seminar_btn_2_1.setVisibility(View.GONE);
					ok_seminar_btn_2_1.setVisibility(View.VISIBLE);
					seminar_txt2_1_1.setText(seminar.getSeminarTitle());
					seminar_txt2_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img2_1_3, options);
					seminar.setChicunCode(3);
					ok_seminar_btn_2_1.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 2:
					seminar_btn_2_2.setVisibility(View.GONE);
					ok_seminar_btn_2_2.setVisibility(View.VISIBLE);
					seminar_txt2_2_1.setText(seminar.getSeminarTitle());
					seminar_txt2_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img2_2_3, options);
					seminar.setChicunCode(3);
					ok_seminar_btn_2_2.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 3:
					seminar_btn_2_3.setVisibility(View.GONE);
					ok_seminar_btn_2_3.setVisibility(View.VISIBLE);
					seminar_txt2_3_1.setText(seminar.getSeminarTitle());
					seminar_txt2_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img2_3_3, options);
					seminar.setChicunCode(2);
					ok_seminar_btn_2_3.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 4:
					seminar_btn_2_4.setVisibility(View.GONE);
					ok_seminar_btn_2_4.setVisibility(View.VISIBLE);
					seminar_txt2_4_1.setText(seminar.getSeminarTitle());
					seminar_txt2_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img2_4_3, options);
					seminar.setChicunCode(2);
					ok_seminar_btn_2_4.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				}
			}
		}
	}

	/**
	 * Fills the type-3 panel: sorts 1 and 2 get code 4, and sorts 3 to 5 get code 5.
	 */
	private void initSection5(Section se) {
		List<Seminar> seminarList = se.seminarList;
		seminarbegintime_3.setText(se.startTime);
		seminarendtime_3.setText(se.endTime);
		if (seminarList != null) {
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					seminar_btn_3_1.setVisibility(View.GONE);
					ok_seminar_btn_3_1.setVisibility(View.VISIBLE);
					seminar_txt3_1_1.setText(seminar.getSeminarTitle());
					seminar_txt3_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img3_1_3, options);
					seminar.setChicunCode(4);
					ok_seminar_btn_3_1.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 2:
					seminar_btn_3_2.setVisibility(View.GONE);
					ok_seminar_btn_3_2.setVisibility(View.VISIBLE);
					seminar_txt3_2_1.setText(seminar.getSeminarTitle());
					seminar_txt3_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img3_2_3, options);
					seminar.setChicunCode(4);
					ok_seminar_btn_3_2.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 3:
					seminar_btn_3_3.setVisibility(View.GONE);
					ok_seminar_btn_3_3.setVisibility(View.VISIBLE);
					seminar_txt3_3_1.setText(seminar.getSeminarTitle());
					seminar_txt3_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img3_3_3, options);
					seminar.setChicunCode(5);
					ok_seminar_btn_3_3.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 4:
					seminar_btn_3_4.setVisibility(View.GONE);
					ok_seminar_btn_3_4.setVisibility(View.VISIBLE);
					seminar_txt3_4_1.setText(seminar.getSeminarTitle());
					seminar_txt3_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img3_4_3, options);
					seminar.setChicunCode(5);
					ok_seminar_btn_3_4.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 5:
					seminar_btn_3_5.setVisibility(View.GONE);
					ok_seminar_btn_3_5.setVisibility(View.VISIBLE);
					seminar_txt3_5_1.setText(seminar.getSeminarTitle());
					seminar_txt3_5_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img3_5_3, options);
					seminar.setChicunCode(5);
					ok_seminar_btn_3_5.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				}
			}
		}
	}

	/**
	 * Fills the type-4 panel: sorts 1 and 2 get code 4, and sorts 3 to 6 get code 6.
	 */
	private void initSection6(Section se) {
		List<Seminar> seminarList = se.seminarList;
		seminarbegintime_4.setText(se.startTime);
		seminarendtime_4.setText(se.endTime);
		if (seminarList != null) {
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					seminar_btn_4_1.setVisibility(View.GONE);
					ok_seminar_btn_4_1.setVisibility(View.VISIBLE);
					seminar_txt4_1_1.setText(seminar.getSeminarTitle());
					seminar_txt4_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img4_1_3, options);
					seminar.setChicunCode(4);
					ok_seminar_btn_4_1.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 2:
					seminar_btn_4_2.setVisibility(View.GONE);
					ok_seminar_btn_4_2.setVisibility(View.VISIBLE);
					seminar_txt4_2_1.setText(seminar.getSeminarTitle());
					seminar_txt4_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img4_2_3, options);
					seminar.setChicunCode(4);
					ok_seminar_btn_4_2.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 3:
					seminar_btn_4_3.setVisibility(View.GONE);
					ok_seminar_btn_4_3.setVisibility(View.VISIBLE);
					seminar_txt4_3_1.setText(seminar.getSeminarTitle());
					seminar_txt4_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img4_3_3, options);
					seminar.setChicunCode(6);
					ok_seminar_btn_4_3.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 4:
					seminar_btn_4_4.setVisibility(View.GONE);
					ok_seminar_btn_4_4.setVisibility(View.VISIBLE);
					seminar_txt4_4_1.setText(seminar.getSeminarTitle());
					seminar_txt4_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img4_4_3, options);
					seminar.setChicunCode(6);
					ok_seminar_btn_4_4.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 5:
					seminar_btn_4_5.setVisibility(View.GONE);
					ok_seminar_btn_4_5.setVisibility(View.VISIBLE);
					seminar_txt4_5_1.setText(seminar.getSeminarTitle());
					seminar_txt4_5_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img4_5_3, options);
					seminar.setChicunCode(6);
					ok_seminar_btn_4_5.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				case 6:
					seminar_btn_4_6.setVisibility(View.GONE);
					ok_seminar_btn_4_6.setVisibility(View.VISIBLE);
					seminar_txt4_6_1.setText(seminar.getSeminarTitle());
					seminar_txt4_6_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(), seminar_img4_6_3, options);
					seminar.setChicunCode(6);
					ok_seminar_btn_4_6.setOnClickListener(new SeminarOnClickListener(seminar));
					break;
				}
			}
		}
	}

	/**
	 * 更新模板列表
	 * 
	 * @param i
	 *            0：更新列表 1：删除 2：隐藏
	 */
	private void updateList(int i) {
		// Applies the server's confirmed change to the local list, then redraws. Any value other
		// than 1 or 2, such as 0, only redraws.
		switch (i) {
		case 1:
			// Removes the object showPop stored; the delete popup entry always acts on that same
			// object.
			sectionList.remove(curSection);
			break;
		case 2:
			// Matches by id rather than by object and uses the same flip as HideSection, so every
			// section with that id changes.
			for (Section se : sectionList) {
				if (se.id.equals(curSection.id)) {
					if (se.statue.equals("1")) {
						se.statue = "2";
					} else if (se.statue.equals("2")) {
						se.statue = "1";
					}
				}
			}
			break;
		}
		// initView is not run again here, so placeholder listeners keep the section ids from the
		// last full load.
		setData();
	}

	/**
	 * 获取标签数组
	 * 
	 * @return
	 */
	private List<Integer> getTags() {
		// Collects the numeric type of every section that has one, keeping only values above zero;
		// types "1", "", "5" give [1, 5]. A non-numeric type throws.
		List<Integer> tags = new ArrayList<Integer>();

		for (Section se : sectionList) {
			if (!StringUtil.isEmpty(se.sectionType)) {
				int a = Integer.parseInt(se.sectionType);
				if (a > 0) {
					tags.add(a);
				}
			}
		}
		return tags;
	}

	private void setState(View[] btns, boolean isShu) {
		// Makes every view in the array VISIBLE when isShu is true and GONE otherwise; an empty
		// array changes nothing.
		for (int i = 0; i < btns.length; i++) {
			if (isShu) {
				btns[i].setVisibility(View.VISIBLE);
			} else {
				btns[i].setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Any request code, 1 from the template chooser or 2 from a slot
		// editor, reloads the list from the server, and a cancelled screen changes nothing.
		if (resultCode == -1) {
			GetSectionList();
		}
	}
}
