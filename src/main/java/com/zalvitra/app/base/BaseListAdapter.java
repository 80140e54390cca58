/*
 * Paged list adapter. It shows the loaded items plus one loading row while more pages may exist.
 * Drawing that row asks the callback for the next page, and the mLoading guard keeps that to one
 * request at a time. The callback hands the page back through addData, which posts it to mHandler.
 * There the page is appended, mStart advances, mHasLeft is set by whether the page was full, and
 * news items are re-sorted.
 */
package com.zalvitra.app.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.New;
import com.zalvitra.app.util.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class BaseListAdapter<T> extends BaseAdapter {
	private static final int NOTIFYTOCHANGE = 0x0B;
	public boolean mHasLeft = true;
	protected Vector<T> mResult = null;
	protected LayoutInflater mInflater;
	protected Context mContext = null;
	/**
	 * 1-based page number passed to nextPage. setInitData advances it, so after clearList then
	 * setInitData the first nextPage call asks for page 2.
	 */
	protected int mStart = 1;
	protected int mPageSize;
	protected int mRes;
	protected int mLoadingRes;
	protected IBaseListAdapter<T> mCallback;
	protected Object mLock = new Object();
	private boolean mLoading = false;
	/**
	 * Bound to the looper of the thread that constructs the adapter, so appends and
	 * notifyDataSetChanged run there.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(Message msg) {
			if (msg.what == NOTIFYTOCHANGE) {
				mLoading = false;
				List<T> tmps = (List<T>) msg.obj;
				if (tmps != null && mResult != null) {
					mResult.addAll((List) tmps);
					// With page size 10, a page of 7 ends paging and a page of 10 keeps the
					// loading row. After an exactly full last page, one more request returns fewer
					// items and ends it.
					if (tmps.size() < mPageSize) {
						mHasLeft = false;
					} else {
						mHasLeft = true;
					}
					mStart++;
				} else {
					// A null page, or a list never initialized, stops further loading.
					mHasLeft = false;
				}
				sortNew();
				notifyDataSetChanged();
			}
		};
	};

	public interface IBaseListAdapter<T> {
		public List<T> nextPage(int start, int pagesize);

		public View getView(int position, View convertView, ViewGroup parent,
				T item);
	}

	public BaseListAdapter(Context context, IBaseListAdapter<T> pCallback,
			int pagesize, int res, int loadingRes) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mCallback = pCallback;
		this.mPageSize = pagesize;
		this.mRes = res;
		this.mLoadingRes = loadingRes;
		this.mHasLeft = true;
	}

	public void clearList() {
		this.mResult = new java.util.Vector<T>();
		this.mStart = 1;
		this.mLoading = false;
		notifyDataSetChanged();
	}

	public void delete(int position) {
		if (this.mResult != null && this.mResult.size() > position) {
			this.mResult.remove(position);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置初始化数据
	 */
	public void setInitData(List<T> iniData) throws Exception {
		if (iniData == null) {
			throw new Exception("BaseAdapter.setInitData()--->iniData =null");
		}
		this.mResult = new java.util.Vector<T>();
		this.mResult.addAll(iniData);
		this.mLoading = false;
		sortNew();
		sortStore();
		this.mStart++;
		if (iniData.size() < mPageSize) {
			this.mHasLeft = false;
		} else {
			this.mHasLeft = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置加载的开始位置
	 * 
	 * @param idx
	 */
	public void setStartPosition(int idx) {
		this.mStart = idx;
	}

	/**
	 * 获取当前加载好的数据
	 */
	public List<T> getList() {
		return this.mResult;
	}

	/**
	 * 结果总数 
	 */
	@Override
	public int getCount() {
		// An empty list shows no loading row, so paging can start only after setInitData supplies
		// items.
		if (this.mResult == null || this.mResult.size() == 0) {
			return 0;
		}
		// E.g. 10 items with more left gives 11 rows, and row 10 is the loading row.
		return this.mHasLeft ? this.mResult.size() + 1 : this.mResult.size();
	}

	/**
	 * 根据索引位置 获取相应的result
	 */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= this.mResult.size()) {
			// The loading row's position returns null.
			return null;
		}
		return this.mResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 最后一行显示加载视图并请求下一页
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view;
		// 通过接口的实现类 触发接口的方法
		if (position == this.mResult.size()) {
			convertView = mInflater.inflate(this.mLoadingRes, parent, false);
			convertView.setTag(null);
			// The lock plus mLoading keep repeated draws of the loading row from requesting the
			// same page twice. mLoading is cleared when a page arrives or the list is reset.
			synchronized (this.mLock) {
				if (!this.mLoading) {
					this.mLoading = true;
					this.mCallback.nextPage(mStart, mPageSize);
				}
			}
			view = convertView;
		} else {
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater
						.inflate(this.mRes, parent, false);
			}
			view = mCallback.getView(position, convertView, parent,
					this.mResult.get(position));
		}
		return view;
	}

	/**
	 * 载入下一页
	 * 
	 * @param items
	 */
	public void addData(List<T> items) {
		// A null page is handled at once on the calling thread. A real page is appended later on
		// the handler's thread.
		if (items == null) {
			this.mLoading = false;
			this.mHasLeft = false;
			notifyDataSetChanged();
			return;
		}
		Message msg = new Message();
		msg.obj = items;
		msg.what = NOTIFYTOCHANGE;
		this.mHandler.sendMessage(msg);
	}

	
	/**
	 * 按营业时间排序
	 */
	private void sortStore(){
		// Runs only from setInitData and only when the first item is a FirstClassify. Items whose
		// shop hours say open move first, and the stable sort keeps the order within each group.
		if(mResult!=null&&mResult.size()>0&&mResult.get(0) instanceof FirstClassify){
		Collections.sort(mResult, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				FirstClassify n1=(FirstClassify)lhs;
				FirstClassify n2=(FirstClassify)rhs;
				if(DateUtil.IsShopTime(n1.shopHours)&&!DateUtil.IsShopTime(n2.shopHours)){
					return -1;
				}else if(!DateUtil.IsShopTime(n1.shopHours)&&DateUtil.IsShopTime(n2.shopHours)){
					return 1;
				}
				return 0;
			}
		});}
	}
	
	/**
	 * 按时间排序
	 */
	private void sortNew() {
		// Two stable passes: newest first, then type 1 first. E.g. A(t5,type1), B(t9,type0),
		// C(t7,type1) become B,C,A, then C,A,B.
		if (mResult!=null&&mResult.size()>0&&mResult.get(0) instanceof New) {
			Collections.sort(mResult, new Comparator<T>() {

				@Override
				public int compare(T lhs, T rhs) {
					New n1 = (New) lhs;
					New n2 = (New) rhs;
					if (n1.getTime() > n2.getTime())
						return -1;
					else if (n1.getTime() == n2.getTime())
						return 0;
					else if (n1.getTime() < n2.getTime())
						return 1;
					return 0;
				}
			});
			Collections.sort(mResult, new Comparator<T>() {

				@Override
				public int compare(T lhs, T rhs) {
					New n1 = (New) lhs;
					New n2 = (New) rhs;
					if (n1.getType() == 1 && n2.getType() != 1) {
						return -1;
					} else if (n1.getType() != 1 && n2.getType() == 1) {
						return 1;
					}
					return 0;
				}
			});
		}
	}
}
