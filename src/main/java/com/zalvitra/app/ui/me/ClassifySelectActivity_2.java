/*
 * Shows a paged grid of goods for the incoming classifyId and lets the user toggle items into a
 * selection. getData requests page mPageIndex, 16 items at a time, as task 1081. Pulling down
 * resets to page 1, while pulling up requests the current index. onTaskComplete replaces the grid
 * for page 1 and appends for later pages, advancing the index. Adapter clicks add or remove goods
 * in tempCommodityQueue, keyed by id, and submit sends that map on to ClassifySelectActivity_3
 * with title, FirstClassifyId and shopName.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshGridView;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_classify_select_2)
public class ClassifySelectActivity_2 extends BaseActivity {
	@ViewInject(R.id.list)
	private PullToRefreshGridView gv_commoditys;
	@ViewInject(R.id.list_loading)
	private View isLoading;
	@ViewInject(R.id.pull)
	private View pull;
	@ViewInject(R.id.nodata)
	private View nodata;
	@ViewInject(R.id.btn_submit)
	private Button submit;
	private CommodityAdapter adapter;
	/**
	 * The next page to request, starting at 1. Only onTaskComplete advances it.
	 */
	private int 							mPageIndex = 1;
	/**
	 * Keyed by item id, so a second tap on the same item removes it. Refreshes never clear this
	 * map, so selections carry across reloads.
	 */
	public HashMap<Integer, SecondClassify> tempCommodityQueue = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	public void setupView() {
        tempCommodityQueue = new HashMap<Integer, SecondClassify>();
		// A null argument gives an empty list, so the grid can be set before the first response.
		adapter = new CommodityAdapter(null);
        gv_commoditys.setMode(PullToRefreshBase.Mode.BOTH);
        gv_commoditys.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isLoading.setVisibility(View.VISIBLE);
				// Resetting to 1 makes the response replace the grid instead of appending to it.
				mPageIndex = 1;
				getData();
			}
			
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Does not increment the page here. It relies on onTaskComplete having already
                // advanced mPageIndex after the previous page.
                getData();
			}
		});
        gv_commoditys.setAdapter(adapter);
		//加载是否有数据和更多数据
		getData();
		
	}

	@OnClick({ R.id.btn_submit})
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_submit:
			bundle = putTitle(getIntent().getStringExtra("title"));
			bundle.putInt("FirstClassifyId",getIntent().getIntExtra("FirstClassifyId",0));
			bundle.putString("shopName", getIntent().getStringExtra("shopName"));
			// The whole map is passed, including selections made on any page before a refresh.
			bundle.putSerializable("commodity_list", tempCommodityQueue);
			overlay(ClassifySelectActivity_3.class, bundle);
			break;
		}
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// A missing classifyId sends 0.
		urlParams.put("ClassId", String.valueOf(getIntent().getIntExtra("classifyId", 0)));
		urlParams.put("PageIndex", String.valueOf(mPageIndex));
		urlParams.put("PageSize", "16");
		doTaskAsync(1081, "/goodsextend/AppApi/GetSystemGoods",urlParams,"",false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1081:
			gv_commoditys.onRefreshComplete();
			isLoading.setVisibility(View.GONE);

			try {
				List<SecondClassify> secondClassifies = JsonUtils.readJson2List(message.getJsonObject().getString("GoodsList"), SecondClassify.class);
				if (secondClassifies != null) {
					// Example: page 1 returns 16 items, so the grid is set and the index becomes
					// 2. A pull-up then fetches page 2, appends it, and the index becomes 3. If
					// page 1 is empty, the no-data view shows, submit hides and the index stays 1.
					// An empty later page adds nothing, but the index still advances.
					if (mPageIndex == 1) {
						if (secondClassifies.size() > 0) {
							pull.setVisibility(View.VISIBLE);
							nodata.setVisibility(View.GONE);
							submit.setVisibility(View.VISIBLE);
							adapter.setInitData(secondClassifies);
							mPageIndex++;
						} else {
							submit.setVisibility(View.GONE);
							pull.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
					} else {
						adapter.addData(secondClassifies);
						mPageIndex++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Only stops the refresh indicator. mPageIndex is unchanged, so the next pull asks for the
		// same page again.
		gv_commoditys.onRefreshComplete();
	}


	public class CommodityAdapter extends BaseAdapter {
		private List<SecondClassify> mList = null;
		
		public CommodityAdapter(List<SecondClassify> data) {
			if (data != null) {
		    	mList = data;
		    } else {
		    	mList = new ArrayList<SecondClassify>();
		    }
		}
		
		public void setInitData(List<SecondClassify> data) {
			if (data != null) {
		    	// After this call mList is the response list itself, and addData later appends
		    	// into it in place.
		    	mList = data;
		    } else {
		    	mList = new ArrayList<SecondClassify>();
		    }
		    notifyDataSetChanged();
		}
		
		public void addData(List<SecondClassify> data) {
			if (data == null || data.size() == 0) return;
			mList.addAll(data);
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.commodify_from_system_item, null);
				holder.rly_commodity_item = (RelativeLayout) convertView.findViewById(R.id.rly_commodity_item);
				holder.iv_commodity_head = (ImageView) convertView.findViewById(R.id.iv_commodity_head);
				holder.iv_commodity_chosen = (ImageView) convertView.findViewById(R.id.iv_commodity_chosen);
				holder.tv_commodity_name  = (TextView) convertView.findViewById(R.id.tv_commodity_name);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final SecondClassify item = mList.get(position);
			final ViewHolder holder1 = holder;
			imageLoader.displayImage(item.imgurl, holder.iv_commodity_head, options);
			holder.tv_commodity_name.setText(item.name);

			// The listener is reattached on every bind because rows are recycled. It captures this
			// bind's item and holder.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the selection and restyles this row directly, without
					// notifyDataSetChanged.
					if (tempCommodityQueue.containsKey(item.id)) {
						tempCommodityQueue.remove(item.id);
						holder1.rly_commodity_item.setBackgroundResource(R.color.white);
						holder1.iv_commodity_chosen.setVisibility(View.INVISIBLE);
					} else {
						tempCommodityQueue.put(item.id, item);
						holder1.rly_commodity_item.setBackgroundResource(R.color.text_gray);
						holder1.iv_commodity_chosen.setVisibility(View.VISIBLE);
					}
				}
			});

			// Restores the selection look from the map on every bind, so a recycled view does not
			// keep the previous item's highlight.
			if(tempCommodityQueue.containsKey(item.id)){
				holder.rly_commodity_item.setBackgroundResource(R.color.text_gray);
				holder.iv_commodity_chosen.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.rly_commodity_item.setBackgroundResource(R.color.white);
				holder.iv_commodity_chosen.setVisibility(View.INVISIBLE);
			}

			return convertView;
		} 
		
		private final class ViewHolder {
			RelativeLayout rly_commodity_item;
			ImageView iv_commodity_head;
			ImageView iv_commodity_chosen;
			TextView tv_commodity_name;
		}
	}
	
}
