/*
 * Lists the buckets held in the static AlbumActivity.contentList, so that list must be filled
 * before the adapter is shown. Each row shows the bucket's first picture as its cover and its name
 * with the picture count, for example "Camera(12)". A tap copies the bucket's pictures into the
 * static ShowFilePhotoActivity.dataList and then starts that activity for a result. Because of the
 * cast when starting it, mContext must be an Activity.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.imageBrowser.ui.AlbumActivity;
import com.zalvitra.app.ui.custom.imageBrowser.ui.ShowFilePhotoActivity;

import java.util.ArrayList;

/**
 * Albums read by AlbumActivity; a tap opens the album's pictures in ShowFilePhotoActivity
 * (request 17, so the result closes the picker chain).
 */
public class FolderAdapter extends BaseAdapter {
	private Context mContext;

	public FolderAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows, so getItem and getView are not reached for it.
		return AlbumActivity.contentList == null ? 0 : AlbumActivity.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return AlbumActivity.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_folder_item, parent, false);
		}
		final ImageBucket bucket = AlbumActivity.contentList.get(position);
		// A bucket with no pictures loads no cover.
		if (bucket.imageList.size() > 0) {
			ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath, (ImageView) convertView.findViewById(R.id.folder_cover));
		}
		((TextView) convertView.findViewById(R.id.folder_name)).setText(bucket.bucketName + "(" + bucket.count + ")");
		// The listener is replaced on each bind so that it captures this row's bucket rather than
		// the bucket of a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy, so changes made through dataList leave the bucket's own list unchanged;
				// it is set before the activity starts.
				ShowFilePhotoActivity.dataList = new ArrayList<ImageItem>(bucket.imageList);
				Intent intent = new Intent(mContext, ShowFilePhotoActivity.class);
				intent.putExtra("folderName", bucket.bucketName);
				((Activity) mContext).startActivityForResult(intent, 17);
			}
		});
		return convertView;
	}
}
