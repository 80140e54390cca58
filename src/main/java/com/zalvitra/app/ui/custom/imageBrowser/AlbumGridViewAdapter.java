/*
 * Builds the picker's grid cells from a list of picture items and marks a cell checked when
 * selectedDataList contains that item. The static bindCell draws every cell and is shared with
 * ui.AlbumAdapter. A tap on a cell's toggle only reports the toggle, the position, the new checked
 * state and the cell's choose button to the listener. The adapter never edits selectedDataList
 * itself, so the listener must keep it current.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvitra.app.R;

import java.util.ArrayList;

/**
 * Picture grid of the picker: a tap on a cell toggles it and is reported to the listener, which
 * keeps the selection.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	/**
	 * Membership uses ImageItem.equals, which compares paths, so a different item object with the
	 * same path still shows as checked.
	 */
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		mContext = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItem item = dataList.get(position);
		// The checked state is read again on each bind, so a change the listener makes to
		// selectedDataList appears only after the grid rebinds.
		return bindCell(mContext, convertView, parent, item.imagePath, selectedDataList.contains(item), position, mOnItemClickListener);
	}

	/** Fills an R.layout.album_grid_item cell; shared with ui.AlbumAdapter. */
	public static View bindCell(Context context, View convertView, ViewGroup parent, String path, boolean checked, final int position, final OnItemClickListener l) {
		if (convertView == null) {
			// The parent is passed so the cell gets proper layout params, and attachToRoot is
			// false because the AdapterView attaches the cell itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false);
		}
		ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.album_image));
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.album_toggle);
		final Button choose = (Button) convertView.findViewById(R.id.album_choose);
		// The checked state, the button visibility and the click listener are all reset on every
		// bind, because a recycled cell still carries the values of the position it showed before.
		toggle.setChecked(checked);
		choose.setVisibility(checked ? View.VISIBLE : View.GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					// ToggleButton flips its state before it calls onClick, so isChecked() here is
					// already the new state after the tap.
					l.onItemClick(toggle, position, toggle.isChecked(), choose);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
