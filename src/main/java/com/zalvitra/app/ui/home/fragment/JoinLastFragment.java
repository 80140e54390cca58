/*
 * Collects a name, phone number and address from three emoji-aware text fields and sends them as
 * an asynchronous request when the submit button is pressed. setupView binds the fields and the
 * click listener, submit checks the input and starts the task, and the two callbacks report the
 * outcome. On success the hosting activity is closed.
 */
package com.zalvitra.app.ui.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.ui.custom.ContainsEmojiEditText;

import java.util.HashMap;

public class JoinLastFragment extends BaseFragment {

	private ContainsEmojiEditText etName, etPhoneNo, etAddress;
	private Button btnSubmit;

	public static JoinLastFragment newInstance() {
		return new JoinLastFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_join_last, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		etName = (ContainsEmojiEditText) v.findViewById(R.id.name);
		etPhoneNo = (ContainsEmojiEditText) v.findViewById(R.id.phoneno);
		etAddress = (ContainsEmojiEditText) v.findViewById(R.id.address);

		btnSubmit = (Button) v.findViewById(R.id.submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String sName = etName.getText().toString().trim();
		String sPhoneNo = etPhoneNo.getText().toString().trim();
		String sAddress = etAddress.getText().toString().trim();

		// Fields are checked in the order name, phone, address, and only the first blank one is
		// reported. Because of the trim, input made only of whitespace counts as blank.
		if (sName.equals("")) {
			toast("姓名不为空，请输入...");
		} else if (sPhoneNo.equals("")) {
			toast("电话不为空，请输入...");
		} else if (sAddress.equals("")) {
			toast("地址不为空，请输入...");
		} else {
			// Reached only when all three values are non-blank. The map keys are the parameter
			// names sent to the path below, and the result comes back in onTaskComplete or
			// onTaskErr.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Address", sAddress);
			params.put("PhoneNO", sPhoneNo);
			params.put("Name", sName);
			doTaskAsync(1053, "/system/AppApi/Cooperation", params, "正在提交...");
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// taskId is not checked here, so any completed task of this fragment shows this toast and
		// finishes the activity.
		toast("提交申请成功");
		getActivity().finish();
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		toast("提交申请失败");
	}

}
