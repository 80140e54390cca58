/*
 * Turns a list of Commodity objects into rows that are built in code: an image on the left and a
 * vertical column of two text lines, one for the name and one for the price and count. getView
 * relies on the child order it creates itself, where child 0 is the image and child 1 is the text
 * column, so recycled rows are refilled by index without any view lookup. updateList swaps the
 * backing list and notifies the attached view, and a null list counts as zero rows.
 */
package com.zalvitra.app.ui.indent.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvitra.app.model.Commodity;

import java.util.List;

/**
 * Goods rows of one order (image, name, price and count) for the nested list of an order row.
 */
public class IndentChildAdapter extends BaseAdapter {
	private Context context;
	private List<Commodity> commodities;

	public IndentChildAdapter(Context context, LayoutInflater inflater, List<Commodity> commodities) {
		this.context = context;
		this.commodities = commodities;
	}

	public void updateList(List<Commodity> commodities) {
		this.commodities = commodities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commodities == null ? 0 : commodities.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must be below getCount; there is no null or range check here.
		return commodities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast directly to LinearLayout, so any recycled view must be a row that
		// this adapter created.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// This is 8 dp in pixels, truncated; at density 2 it is 16 px. The image is 8 times
			// that, so 64 dp square, or 128 px at density 2.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(pad * 8, pad * 8));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			texts.addView(new TextView(context));
			texts.addView(new TextView(context));
			row.addView(texts);
		}
		Commodity c = commodities.get(position);
		ViewGroup texts = (ViewGroup) row.getChildAt(1);
		ImageLoader.getInstance().displayImage(c.imgurl, (ImageView) row.getChildAt(0));
		((TextView) texts.getChildAt(0)).setText(c.name);
		((TextView) texts.getChildAt(1)).setText("￥" + c.price + "  x" + c.count);
		return row;
	}
}
