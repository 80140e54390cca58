/*
 * A popup for choosing a money range, either by tapping one of the preset rows from the
 * money_chosen string array or by typing a minimum and a maximum and pressing submit. Both paths
 * send a message with what = 4 to the Handler given to the constructor, carrying a comma-separated
 * value and label, and then call dismiss. Each call to dismiss also sends an empty message 14 to
 * the same Handler, so after a choice the receiver gets 4 and then 14.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.util.CheckForm;

public class MoneyChosenPop extends PopupWindow {
	private BaseActivity context;
	private String[] array;
	private String[] arrayValue;
	private Handler handler;
	EditText minText, maxText;
	private int mMax = -1;
	private int mMin = 0;

	public MoneyChosenPop(BaseActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;

		View v = LayoutInflater.from(context).inflate(R.layout.rent_money_chosen, null);
		init(v);

		setContentView(v);
		// The width comes from the intrinsic width of the inflated root's background, so the
		// rent_money_chosen root needs a background drawable that has such a width.
		setWidth(v.getBackground().getIntrinsicWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));

	}

	@Override
	public void dismiss() {
		handler.sendEmptyMessage(14);
		super.dismiss();
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void init(View view) {

		array = context.getResources().getStringArray(R.array.money_chosen);
		arrayValue = context.getResources().getStringArray(R.array.money_chosen_value);
		ListView listview = (ListView) view.findViewById(R.id.list);
		listview.setAdapter(new RentMoneyAdapter());

		maxText = (EditText) view.findViewById(R.id.max);
		minText = (EditText) view.findViewById(R.id.min);
		((TextView) view.findViewById(R.id.unit_min)).setText("万元");
		((TextView) view.findViewById(R.id.unit_max)).setText("万元");
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CheckForm.getInstance().isEmptys(maxText, minText)) {
					// Both fields must be non-empty; text that is not a plain integer is ignored.
					try {
						mMin = Integer.parseInt(minText.getText().toString());
						mMax = Integer.parseInt(maxText.getText().toString());
					} catch (NumberFormatException e) {
						// On a parse failure nothing is sent and the popup stays open; if only max
						// fails to parse, mMin already holds the new value.
						return;
					}

					Message message = handler.obtainMessage();
					message.what = 4;
					// Example: min 50 and max 100 give the obj "50~100,50-100元".
					message.obj = mMin + "~" + mMax + "," + mMin + "-" + mMax + "元";
					handler.sendMessage(message);

					dismiss();
				}
			}
		});

	}

	private class RentMoneyAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			String text = array[position];
			RadioButton radio = (RadioButton) LayoutInflater.from(context).inflate(R.layout.first_area_list, null);
			radio.setGravity(Gravity.CENTER);
			radio.setText(text);
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Message message = handler.obtainMessage();
						message.what = 4;
						// arrayValue is read at the same position as array, so money_chosen_value
						// needs at least as many entries as money_chosen.
						message.obj = arrayValue[position] + "," + array[position];
						handler.sendMessage(message);

						dismiss();
					}
				}
			});
			return radio;
		}
	}
}
