/*
 * Shows first-level categories in a list and the chosen one's second-level categories in a grid
 * beside it. Tapping a grid cell reports both choices through the callback and closes the window.
 * The constructor stores the categories, the preselected first id and the callback, then init
 * wires both adapters and fills the list. When the row whose id matches mFirstSelectId is drawn or
 * clicked, it turns white, becomes lastView and loads its second-level list into the grid.
 * mFirstSelectId and mFirstClassifyName are shared between the two adapters, so a grid tap reports
 * whichever first category is current.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.util.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassifyPopupWindow_1 extends PopupWindow {

	private Context mContext;
	private ListView mlvFirst;
	private GridView mgvSecond;
	private SecondCategoryAdapter mSecondCategoryAdapter;
	private FirstCategoryAdapter mFirstCategoryAdapter;

	private LayoutInflater inflater;
	private List<FirstClassify> mClassifys;
	private ClassifyPopupWindow.IClassifyWindowSelect mIClassifyWindowSelect;
	/**
	 * Id of the first-level category to highlight. It starts as the caller's preselection and is
	 * replaced on each row click that changes the highlight.
	 */
	private int mFirstSelectId;
	private int mSecondSelectId;

	/**
	 * Name paired with mFirstSelectId. The grid only receives items in the same two places that
	 * set this name, so it is filled whenever a grid cell can be tapped.
	 */
	private String mFirstClassifyName;

	/**
	 * Row view currently painted white. A row click repaints it with main_bg before highlighting
	 * the new row.
	 */
	private View lastView = null;

	/**
	 * 异步加载商品Image Loader
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display Image Options for ImageLoader
	 */
	public DisplayImageOptions options;

	public ClassifyPopupWindow_1(Context context, List<FirstClassify> pClassifys,
			int pFirstSelectId, int pSecondSelectId,
			ClassifyPopupWindow.IClassifyWindowSelect pIcClassifyWindowSelect) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mClassifys = pClassifys;
		mFirstSelectId = pFirstSelectId;
		mSecondSelectId = pSecondSelectId;
		mIClassifyWindowSelect = pIcClassifyWindowSelect;

		// Every grid icon shows default_setting_two while loading, for an empty URL and on
		// failure; icons are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_setting_two)
				.showImageForEmptyUri(R.drawable.default_setting_two)
				.showImageOnFail(R.drawable.default_setting_two)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Runs after the fields above are set, because init hands mClassifys to the first adapter.
		init();

		// Focusable and outside-touchable, together with a transparent background drawable, let a
		// tap outside the window close it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));

		lastView = null;

	}

	private void init() {

		View contentView = inflater.inflate(R.layout.classify_window_1, null);
		setContentView(contentView);

		mFirstCategoryAdapter = new FirstCategoryAdapter();
		mlvFirst = (ListView) contentView.findViewById(R.id.firstCategory);
		mlvFirst.setAdapter(mFirstCategoryAdapter);
		mlvFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mFirstCategoryAdapter.updateClickList(view, position);
			}
		});

		mSecondCategoryAdapter = new SecondCategoryAdapter();
		mgvSecond = (GridView) contentView.findViewById(R.id.secondCategory);
		mgvSecond.setAdapter(mSecondCategoryAdapter);

		// Setting the list only schedules a redraw; the grid stays empty until the row matching
		// mFirstSelectId is drawn.
		mFirstCategoryAdapter.updateList(mClassifys);

		// The width is the intrinsic width of the root layout's background drawable, and the
		// height fills the parent.
		setWidth(contentView.getBackground().getIntrinsicWidth());
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private class FirstCategoryAdapter extends BaseAdapter {

		private List<FirstClassify> mList = null;

		@Override
		public int getCount() {

			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_category_first_item, null);
				holder.btnFirst = (TextView) convertView
						.findViewById(R.id.first);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset to main_bg first, because a recycled view may be the row that was painted
			// white earlier.
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.main_bg));
			// Matched by id rather than position, so the highlight follows the category whichever
			// view draws it.
			if (mList.get(position).id == mFirstSelectId) {
				// Every matching draw records its row as lastView, since a recycled row view may
				// now show another category.
				mFirstClassifyName = mList.get(position).name;
				if (lastView == null) {
					lastView = convertView;
					lastView.setBackgroundColor(mContext.getResources()
							.getColor(R.color.white));
					mSecondCategoryAdapter.updateList(mList.get(position).seconds);
				} else {
					lastView = convertView;
					lastView.setBackgroundColor(mContext.getResources()
							.getColor(R.color.white));
					mSecondCategoryAdapter.updateList(mList.get(position).seconds);
				}
			}
			FirstClassify item = mList.get(position);
			holder.btnFirst.setText(item.name);
			return convertView;
		}

		public void updateList(List<FirstClassify> list) {
			mList = list;
			notifyDataSetChanged();
		}

		public void updateClickList(View view, int position) {
			// Clicking the row that is already highlighted does nothing, so the grid is not
			// reloaded.
			if (lastView != view) {
				if (lastView != null) {
					lastView.setBackgroundColor(mContext.getResources().getColor(
							R.color.main_bg));
				}

				lastView = view;
				lastView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				
				mSecondCategoryAdapter.updateList(mList.get(position).seconds);
				
				// Saving the id makes later redraws highlight this row again and reload the grid
				// with its seconds.
				mFirstSelectId = mList.get(position).id;
				// mFirstClassifyName is also set when the preselected row is drawn.
				mFirstClassifyName = mList.get(position).name;
				
			}
		}

		class ViewHolder {
			TextView btnFirst;
		}
	}

	private class SecondCategoryAdapter extends BaseAdapter {

		private List<SecondClassify> mList = null;

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_category_second_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SecondClassify item = mList.get(position);
			// 设置Imageview的大小
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			// Icon height is fixed at 85 dp converted to pixels; the width wraps the image.
			para.height = AppUtil.dip2px(mContext, 85);
			para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.image.setLayoutParams(para);

			if (position == getCount() - 1) {// 如果是最后一项，则显示“全部分类”
				holder.image.setImageResource(R.drawable.quanbufenlei);
			} else {
				// Every cell except the last loads its iconUrl asynchronously; the last cell shows
				// a fixed drawable whatever its iconUrl is.
				imageLoader.displayImage(item.iconUrl, holder.image, options);
			}
			holder.name.setText(item.name);

			// A new listener is attached on each bind, so a recycled cell reports its current
			// position. It reads mList at tap time.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mIClassifyWindowSelect
							.selectClassify(mFirstSelectId, mFirstClassifyName,
									mList.get(position).id,
									mList.get(position).name);
					// The popup closes itself after reporting, so callers only handle the
					// selection.
					dismiss();
				}
			});

			return convertView;
		}

		public void updateList(List<SecondClassify> list) {
			mList = list;
			notifyDataSetChanged();
		}

		class ViewHolder {

			ImageView image;
			TextView name;
		}
	}

}
