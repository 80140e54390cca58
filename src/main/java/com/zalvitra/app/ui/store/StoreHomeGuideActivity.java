/*
 * Shows a static guide screen whose layout comes from the class annotation; its one wired button
 * closes it through doFinish, and onCreate adds nothing past the base setup.
 */
package com.zalvitra.app.ui.store;

import android.os.Bundle;
import android.view.View;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_storehome_guide)
public class StoreHomeGuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@OnClick({R.id.anniu01})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anniu01:
		   doFinish();
			break;
		}
	}
}
