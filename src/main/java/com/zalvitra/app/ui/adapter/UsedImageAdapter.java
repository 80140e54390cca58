/*
 * Each cell is a center-cropped ImageView filled by the global ImageLoader instance with its
 * default display options.
 */
package com.zalvitra.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvitra.app.ui.custom.ViewFlow;

/**
 * Image URLs for a ViewFlow; the count is effectively endless and positions wrap onto the array.
 */
public class UsedImageAdapter extends BaseAdapter {
	private Activity mActivity;
	private String[] mImgUrls;

	public UsedImageAdapter(Activity activity, int type, ViewFlow flow, String[] imgUrls) {
		mActivity = activity;
		mImgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Position modulo the array length, e.g. position 10 over 4 URLs shows index 2; the array
		// must hold at least one URL, since a length of zero makes the modulo throw.
		return mImgUrls[position % mImgUrls.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused; any other convertView is replaced by a new one.
		ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mActivity);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage((String) getItem(position), img);
		return img;
	}
}
