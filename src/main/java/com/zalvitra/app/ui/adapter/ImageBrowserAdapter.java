/*
 * Shows one center-cropped ImageView per URL, loaded with the given ImageLoader and options, and
 * sizes each cell from the grid's current width and column count.
 */
package com.zalvitra.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvitra.app.ui.custom.NoScrollGridView;

/**
 * Square thumbnails of a post's images in the grid it is given.
 */
public class ImageBrowserAdapter extends BaseAdapter {
	private Activity mActivity;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private String[] mImgUrls;
	private NoScrollGridView mGrid;

	public ImageBrowserAdapter(Activity activity, ImageLoader imageLoader, DisplayImageOptions options,
			String[] imgUrls, NoScrollGridView grid) {
		mActivity = activity;
		mImageLoader = imageLoader;
		mOptions = options;
		mImgUrls = imgUrls;
		mGrid = grid;
	}

	@Override
	public int getCount() {
		// The URL array must not be null; an empty array gives an empty grid.
		return mImgUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return mImgUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(mActivity);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// cells are as tall as they are wide; before the grid is laid out the screen width is used
		int width = mGrid.getWidth() > 0 ? mGrid.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
		// Width divided by the column count, e.g. 1080 px over 3 columns gives 360 px tall cells;
		// the max with 1 keeps a count of 0 or -1, as reported before layout, from dividing by
		// zero or giving a negative size.
		int size = width / Math.max(mGrid.getNumColumns(), 1);
		// Layout params are reset on every call, recycled views included, so cell heights follow
		// the grid's current width.
		img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		mImageLoader.displayImage(mImgUrls[position], img, mOptions);
		return img;
	}
}
