/*
 * Each cell is an ImageView stretched with FIT_XY and loaded through the activity's shared
 * imageLoader and options.
 */
package com.zalvitra.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.model.AD;

import java.util.List;

/**
 * Ad images for a ViewFlow; the count is effectively endless and positions wrap onto the list.
 */
public class HomeImageAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List<AD> mList;

	public HomeImageAdapter(BaseActivity activity, List<AD> list) {
		mActivity = activity;
		mList = list;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Position modulo the list size, e.g. position 7 with 3 ads gives ad 1; the list must hold
		// at least one ad, since a size of zero makes the modulo throw.
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused; any other convertView is ignored and a new one is made.
		ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mActivity);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		mActivity.imageLoader.displayImage(((AD) getItem(position)).getImgUrl(), img, mActivity.options);
		return img;
	}
}
