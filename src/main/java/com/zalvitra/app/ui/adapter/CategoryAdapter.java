/*
 * Adapts a list of Classify entries into centered TextViews showing each entry's name; a null list
 * counts as empty.
 */
package com.zalvitra.app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvitra.app.model.Classify;

import java.util.List;

/**
 * Grid cells naming a shop's first-level categories.
 */
public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Classify> mList;

	public CategoryAdapter(Context context, List<Classify> list) {
		mContext = context;
		mList = list;
	}

	/** Replaces the data; the caller calls notifyDataSetChanged. */
	public void changeList(List<Classify> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check: the position must come from a non-null list within getCount.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so gravity and padding are set only when a new view
		// is made and only the text changes per position.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			// 12 dp converted to pixels by screen density, e.g. 36 px at density 3.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
		}
		tv.setText(mList.get(position).name);
		return tv;
	}
}
