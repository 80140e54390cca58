/*
 * Shows a full-width sheet at the bottom of the screen with one check box per Classify given to
 * the constructor, and keeps track of which ones are checked. create_2 inflates the layout, adds
 * the boxes and wires each one so that checking adds its Classify to classifys and unchecking
 * removes it. After every change, mFirstClassifys is rebuilt as a comma-separated "id:name" string
 * in the order the boxes were checked. Callers read classifys or mFirstClassifys, and create_2
 * must run before the setters.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.Classify;

import java.util.ArrayList;
import java.util.List;

public class ApplyCategoryDialog extends Dialog {

	private Activity mContext;
	private Button cancel, ok;
	private LinearLayout other;
	private TextView msg;
	/**
	 * create_2 iterates this list, so it must be non-null, and only the list constructor sets it.
	 */
	private List<Classify> pClassifys;
	public List<Classify> classifys;
	/**
	 * Rebuilt on each check change, so checking {id 3, "A"} and then {id 7, "B"} gives "3:A,7:B".
	 */
	public String mFirstClassifys = "";

	public ApplyCategoryDialog(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public ApplyCategoryDialog(Activity context, List<Classify> pClassifys) {
		this(context, R.style.my_dialog);
		this.mContext = context;
		this.pClassifys = pClassifys;
	}

	public ApplyCategoryDialog create_2() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.applycategory, null);
		this.setContentView(layout);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		lp.width = d.widthPixels;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);

		other = (LinearLayout) layout.findViewById(R.id.other);
		msg = (TextView) layout.findViewById(R.id.msg);

		cancel = (Button) layout.findViewById(R.id.cancel);
		ok = (Button) layout.findViewById(R.id.ok);

		CheckBox vRb;
		int i = 0;
		for (Classify firstClassify : pClassifys) {
			// Each box is tagged with its Classify so the listener can get the entry back from the
			// view.
			vRb = (CheckBox) getLayoutInflater().inflate(R.layout.classify_radiobutton, null);
			vRb.setText(firstClassify.name);
			vRb.setTag(firstClassify);
			// The ids are list positions 0, 1, 2 and so on, in the order the boxes are added.
			vRb.setId(i);
			i++;
			other.addView(vRb);
		}

		// Each create_2 call starts with an empty selection.
		mFirstClassifys = "";
		classifys = new ArrayList<Classify>();
		// Listeners are attached by walking the children of other, so the cast holds only while
		// other contains nothing but these CheckBoxes.
		for (int i1 = 0; i1 < other.getChildCount(); i1++) {
			final CheckBox v = (CheckBox) other.getChildAt(i1);
			v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					Classify vFirstClassify = (Classify) v.getTag();
					if (isChecked) {
						System.out.println(vFirstClassify.toString());
						classifys.add(vFirstClassify);
					} else if(find(classifys, vFirstClassify)) {
						classifys.remove(vFirstClassify);
					}
					mFirstClassifys = "";
					// Joins the entries in the order they were checked, putting a comma only
					// before the second and later entries.
					for (Classify c : classifys) {
						if(!mFirstClassifys.equals("") && mFirstClassifys != null&&!mFirstClassifys.equals(null)){
							mFirstClassifys += ",";
						}
						mFirstClassifys +=  c.id + ":" + c.name;
					}
					System.out.println("----" + classifys.size() + "---" + mFirstClassifys + "ddddddddd");
				}
			});
		}

		cancel.setOnClickListener(mOnClickListener);

		return this;
	}

	/**
	 * Matches by id rather than by reference, and returns false for an empty list.
	 */
	public boolean find(List<Classify> list, Classify c) {
		for (Classify n : list) {
			if (n.id == c.id) {
				return true;
			}
		}
		return false;
	}

	public void setMsg(CharSequence pMsg) {
		msg.setText(pMsg);
	}

	public void setMsgSize(int size) {
		msg.setTextSize(size);
		ok.setTextSize(size + 1);
		cancel.setTextSize(size + 1);
	}

	public void showOk2(boolean slient) {
		other.setVisibility(View.VISIBLE);
	}

	public void setOkText(CharSequence text) {
		ok.setText(text);
	}

	public void setCancelOnClickListener(View.OnClickListener pOnClickListener) {
		cancel.setOnClickListener(pOnClickListener);
	}

	public void setOkOnClickListener(View.OnClickListener pOnClickListener) {
		ok.setOnClickListener(pOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					ApplyCategoryDialog.this.dismiss();
					break;
			}

		}
	};

}
