/*
 * Edits the description of one image in the shared AddCommodityActivity.mImgs list, using the
 * index passed as the "position" extra. An empty description is rejected. A saved one is written
 * into the list in place, and result code 100 tells EditImageTextActivity to rebuild its pages.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.edit_text_activity)
public class EditTextActivity extends BaseActivity
{
	@ViewInject(R.id.desc)
	private EditText mDesc;
	@ViewInject(R.id.submit)
	private Button mOk;
	
	int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		position = getIntent().getIntExtra("position", 0);
		initView();
	}
	
	private void initView()
	{
		mOk.setText("完成");
		mDesc.setText(AddCommodityActivity.mImgs.get(position).describe);
		// Places the cursor after the existing text.
		mDesc.setSelection(getText(mDesc).length());
	}

	@OnClick({R.id.submit})
	public void onClick(View view)
	{
		switch (view.getId()){
			case R.id.submit:
				if(CheckForm.getInstance().isEmpty(mDesc))
					return;
				AddCommodityActivity.mImgs.get(position).describe = getText(mDesc);
				// Result code 100 is what EditImageTextActivity checks before rebuilding its
				// pages.
				setResult(100);
				doFinish();
				break;
		}
	}
}
