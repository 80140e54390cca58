/*
 * Lets the user pick a seminar template or skin from a grid and hands the choice back to the
 * screen that started it. onCreate reads the source extra, shows model_lv only for templates,
 * requests the list and attaches an adapter that reads seminarList directly. onTaskComplete stores
 * a non-empty reply in seminarList and refreshes the grid; tapping a cell returns that item with
 * RESULT_OK and closes the screen.
 */
package com.zalvitra.app.ui.seminar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.SeminarTem;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_system_model)
public class SystemModelActivity extends BaseActivity {

	@ViewInject(R.id.model_list)
	private GridView model_list;
	@ViewInject(R.id.model_lv)
	private View model_lv;

	// 0不传Source，1为模板，2为皮肤
	private int source = 0;
	/**
	 * The adapter keeps no list of its own and shows whatever seminarList holds. That field stays
	 * null, and the grid empty, until a non-empty reply arrives.
	 */
	SystemModelAdapter adapter;
	List<SeminarTem> seminarList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = getIntent().getIntExtra("source", 0);
		if (source == 1) {
			model_lv.setVisibility(View.VISIBLE);
		} else {
			model_lv.setVisibility(View.GONE);
		}

		GetSeminarTem();
		adapter = new SystemModelAdapter();
		model_list.setAdapter(adapter);

	}

	private void GetSeminarTem() {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Source and chicunCode are sent only when non-zero, so a missing extra leaves the
		// parameter out rather than sending 0.
		if (source != 0) {
			urlParams.put("Source", source + "");
		}
		if (getIntent().getIntExtra("chicunCode", 0) != 0) {
			urlParams.put("chicunCode",
					getIntent().getIntExtra("chicunCode", 0) + "");
		}
		// 1121 is the task id that onTaskComplete switches on.
		doTaskAsync(1121, "/seminar/AppApi/GetSeminarTem", urlParams,
				"正在提交...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1121 :
				JSONObject jsonObject = message.getJsonObject();

				try {
					List<SeminarTem> templates = JsonUtils.readJson2List(
							jsonObject.getString("seminarList"),
							SeminarTem.class);
					// An empty reply keeps the previous list; a failure while parsing is printed
					// and dropped.
					if (templates.size() > 0) {
						seminarList = templates;
						adapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default :
				break;
		}
	}

	private class SystemModelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return seminarList == null ? 0 : seminarList.size();
		}

		@Override
		public Object getItem(int position) {
			return seminarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.system_model_item,
						null);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SeminarTem item = seminarList.get(position);
			imageLoader.displayImage(item.getImageUrl(), holder.image, options);
			// Templates show the template title and skins the skin title, both with centre-cropped
			// images; for any other source the name view is hidden.
			if (source == 1) {
				holder.name.setText(item.getTemTitle());
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else if (source == 2) {
				holder.name.setText(item.getSkinTitle());
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.name.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The chosen SeminarTem goes back under the key "seminartem" in the result
					// Intent, for the starting activity to read.
					Intent in = new Intent();
					in.putExtra("seminartem", item);
					setResult(Activity.RESULT_OK, in);
					doFinish();

				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
		}

	}
}
