/*
 * Submits one new phone entry for the current community. On tap, the name and number fields become
 * a single Property, which is wrapped in a numberList JSON object and sent with the token, city
 * and village ids as task 1096. When that task completes, the screen shows a toast and closes.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Property;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 给小区物业新增一个电话，和纠错一样提交给物业信息接口
 */
@ContentView(R.layout.add_property)
public class AddPropertyActivity extends BaseFinishActivity {

	@ViewInject(R.id.property_name)
	private EditText mName;
	@ViewInject(R.id.property_number)
	private EditText mNumber;

	@OnClick({ R.id.property_submit })
	public void onClick(View view) {
		// Nothing is sent while CheckForm reports one of the two fields as empty.
		if (CheckForm.getInstance().isEmptys(mName, mNumber)) {
			return;
		}
		Property property = new Property();
		property.setPhoneName(getText(mName));
		property.setNumber(getText(mNumber));
		List<Property> list = new ArrayList<Property>();
		list.add(property);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// "Id" is sent only when the caller passed it as an extra.
		if (getIntent().getStringExtra("Id") != null) {
			urlParams.put("Id", getIntent().getStringExtra("Id"));
		}
		// The value has the form {"numberList":[...]}, where the array holds the single Property
		// serialized by JsonUtils.
		urlParams.put("NumberList", "{\"numberList\":" + JsonUtils.readList2Json(list) + "}");
		urlParams.put("CityId", String.valueOf(BaseApp.city.getId()));
		urlParams.put("VillageId", String.valueOf(BaseApp.community.getId()));
		doTaskAsync(1096, "/property/AppApi/GetPropertyMsg", urlParams, "正在提交...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		if (taskId == 1096) {
			toast("提交成功，等待审核");
			doFinish();
		}
	}
}
