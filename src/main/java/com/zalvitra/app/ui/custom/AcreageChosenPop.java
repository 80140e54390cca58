/*
 * Shows a focusable popup that lists area choices from two matching string resources, with each
 * row drawn as a centred radio button. Checking a row sends message code 6 to the host Handler,
 * carrying "value,label" for that position, and then closes the popup. Every close, whether or not
 * a row was chosen, sends code 16 next, so after a choice the host receives 6 before 16.
 */
package com.zalvitra.app.ui.custom;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;

public class AcreageChosenPop extends PopupWindow {

	private BaseActivity context;
	private String[] array;

	private String[] arrayValue;

	private Handler handler;

	public AcreageChosenPop(BaseActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.list_room_chonse, null);
		init(contentView);
		setContentView(contentView);
		// The width is taken from the intrinsic width of the inflated layout's background, so the
		// layout root needs a background drawable with a fixed size.
		setWidth(contentView.getBackground().getIntrinsicWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A fully transparent drawable, so only the inflated layout itself is visible.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void dismiss() {
		// notify the host that the popup has closed
		handler.sendEmptyMessage(16);
		super.dismiss();
	}

	private void init(View contentView) {
		array = context.getResources().getStringArray(R.array.acreage_chosen);
		// The value array is read with the same index as the label array, so it must have at least
		// as many entries.
		arrayValue = context.getResources().getStringArray(
				R.array.acreage_chosen_value);
		ListView list = (ListView) contentView.findViewById(R.id.list);
		list.setAdapter(new AcreageAdapter());

	}

	private class AcreageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return array == null ? 0 : array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String item = array[position];

			RadioButton rbt = (RadioButton) LayoutInflater.from(context)
					.inflate(R.layout.first_area_list, null);
			rbt.setGravity(Gravity.CENTER);
			rbt.setText(item);
			rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// sends "value,label" of the chosen item
						Message msg = handler.obtainMessage();
						msg.what = 6;
						// With labels {"A","B"} and values {"x","y"}, checking the second row
						// sends "y,B".
						msg.obj = new StringBuilder()
								.append(arrayValue[position]).append(",")
								.append(array[position]).toString();
						handler.sendMessage(msg);

						dismiss();
					}

				}
			});
			return rbt;
		}

	}
}
