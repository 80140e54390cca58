/*
 * Adapts a list of ImgFile to the same grid cell that AlbumGridViewAdapter.bindCell draws, so
 * layout, checked display and click reporting match that grid. A cell is checked when a file with
 * an equal path sits in the static AlbumActivity_1.tempSelectBitmap.
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.imageBrowser.AlbumGridViewAdapter;

import java.util.List;

/**
 * Picture grid of AlbumActivity_1; a cell is checked when AlbumActivity_1.tempSelectBitmap holds a
 * file with its path.
 */
public class AlbumAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImgFile> dataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumAdapter(Context context, List<ImgFile> dataList) {
		mContext = context;
		this.dataList = dataList;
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
		String path = dataList.get(position).path;
		boolean checked = false;
		// The whole selection is scanned on every bind without stopping early, and a null path is
		// never checked. Paths are compared directly, not ImgFile objects.
		for (ImgFile f : AlbumActivity_1.tempSelectBitmap) {
			checked |= path != null && path.equals(f.path);
		}
		return AlbumGridViewAdapter.bindCell(mContext, convertView, parent, path, checked, position, mOnItemClickListener);
	}

	/**
	 * Extends the grid's listener type so that bindCell accepts it unchanged.
	 */
	public interface OnItemClickListener extends AlbumGridViewAdapter.OnItemClickListener {
	}
}
