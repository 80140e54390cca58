/*
 * Renders the sale commodities of one snap-up tab, each row showing image, title, sale price,
 * purchase limit and struck-through original price, plus a button whose text and background follow
 * the tab state and remaining stock. Data arrives through updateList, which replaces the list, and
 * appentToList, which extends it; both notify the list view. Rows are recycled through a
 * ViewHolder kept as the view tag.
 */
package com.zalvitra.app.ui.store.snapup;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.SaleCommodity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SnapUpLimitAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Tab position of this list; cases 0 to 2 below map mState to the button identically, so only
	 * mState and stock change the button, and any other index keeps the default set first in
	 * getView.
	 */
	private int mIndex = 0;
	private int mState = 1; // 标识按钮状态(1:即将开抢,2:进行中,3:已结束)
	/**
	 * Null until updateList runs; getCount then reports 0.
	 */
	private List<SaleCommodity> mListData;

	public SnapUpLimitAdapter(Activity activity, int index, int state) {
		mActivity = activity;
		mIndex = index;
		mState = state;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given; the holder stored as the tag lets
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_snapup_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.salePrice = (TextView) convertView
					.findViewById(R.id.salePrice);
			holder.saleCount = (TextView) convertView
					.findViewById(R.id.saleCount);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.submit = (Button) convertView.findViewById(R.id.submit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SaleCommodity pCommodity = mListData.get(position);
		// Reset to the default button on every call because rows are recycled and only state 1
		// sets red text; without this a reused row would keep the previous row's colour.
		holder.submit.setText("马上抢");
		holder.submit.setBackgroundResource(R.drawable.mashangqiang);
		holder.submit.setTextColor(mActivity.getResources().getColor(
				R.color.white));
		switch (mIndex) {
		case 0:
			switch (mState) {
			case 1:
				holder.submit.setText("即将开抢");
				holder.submit.setBackgroundResource(R.drawable.jijiangkaiqiang);
				holder.submit.setTextColor(mActivity.getResources().getColor(
						R.color.home_red));
				break;
			case 2:
				// Stock of zero or less shows the sold-out label in both the in-progress and ended
				// states; state 3 with stock left shows the ended text on the same sold-out
				// background.
				if (pCommodity.getSaleCount() <= 0) {
					holder.submit.setText("抢光了");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				} else {
					holder.submit.setText("马上抢");
					holder.submit.setBackgroundResource(R.drawable.mashangqiang);
				}
				break;
			case 3:
				if (pCommodity.getSaleCount() <= 0) {
					holder.submit.setText("抢光了");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				} else {
					holder.submit.setText("已结束");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				}
				break;
			}
			break;
		case 1:
			switch (mState) {
			case 1:
				holder.submit.setText("即将开抢");
				holder.submit.setBackgroundResource(R.drawable.jijiangkaiqiang);
				holder.submit.setTextColor(mActivity.getResources().getColor(
						R.color.home_red));
				break;
			case 2:
				if (pCommodity.getSaleCount() <= 0) {
					holder.submit.setText("抢光了");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				} else {
					holder.submit.setText("马上抢");
					holder.submit.setBackgroundResource(R.drawable.mashangqiang);
				}
				break;
			case 3:
				if (pCommodity.getSaleCount() <= 0) {
					holder.submit.setText("抢光了");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				} else {
					holder.submit.setText("已结束");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				}
				break;
			}
			break;
		case 2:
			switch (mState) {
			case 1:
				holder.submit.setText("即将开抢");
				holder.submit.setBackgroundResource(R.drawable.jijiangkaiqiang);
				holder.submit.setTextColor(mActivity.getResources().getColor(
						R.color.home_red));
				break;
			case 2:
				if (pCommodity.getSaleCount() <= 0) {
					holder.submit.setText("抢光了");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				} else {
					holder.submit.setText("马上抢");
					holder.submit.setBackgroundResource(R.drawable.mashangqiang);
				}
				break;
			case 3:
				if (pCommodity.getSaleCount() <= 0) {
					holder.submit.setText("抢光了");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				} else {
					holder.submit.setText("已结束");
					holder.submit.setBackgroundResource(R.drawable.qiangguangle);
				}
				break;
			}
			break;
		}
		ImageLoader.getInstance().displayImage(pCommodity.getImgUrl(),
				holder.image);
		holder.name.setText(pCommodity.getTitle());
		holder.salePrice.setText("￥" + pCommodity.getSalePrice());
		// Shows the purchase limit from getBuyCount, not the remaining stock; for a limit of 2 the
		// text reads 限购2件.
		holder.saleCount.setText("限购" + pCommodity.getBuyCount() + "件");
		holder.price.setText("￥" + pCommodity.getOriginalPrice());
		// setFlags replaces all paint flags with strike-through plus anti-aliasing, so the
		// original price appears crossed out.
		holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference, so appentToList later adds to that same list.
	 */
	public void updateList(List<SaleCommodity> data) {
		mListData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Requires updateList to have run first, since mListData is null until then.
	 */
	public void appentToList(List<SaleCommodity> data) {
		mListData.addAll(data);
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView salePrice;
		TextView saleCount;
		TextView price;
		Button submit;
	}

}
