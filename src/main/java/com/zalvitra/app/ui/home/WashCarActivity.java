/*
 * Shows a list of type 7 services for the current community and city, with an ad carousel in a
 * header above a pull-to-refresh list. getData sends task 1109; onTaskComplete fills the carousel
 * from AdList and replaces the adapter's rows with ServiceList. The adapter starts with one blank
 * WashCar so the list has a row before the first reply. Tapping an entry sends a view-count
 * request as task 1111 and opens WebActivity with the entry's link and id. Pulling down repeats
 * getData; pulling up does nothing.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.WashCar;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p><p><p>----洗车服务Activity </p></p></p>
 */
@ContentView(R.layout.activity_wash_car)
public class WashCarActivity extends BaseActivity
{
	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	/**
	 * Holds its rows in mListData, replaced whole by changeList.
	 */
	private WashCarAdapter mAdapter;
	private LinearLayout mListHeadView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		init();
		getData();
	}

	private void init()
	{
		mAdapter = new WashCarAdapter();
		// Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position counts the header added in init; reading through the parent's adapter
				// maps it back, and the header row returns null, which the check below skips.
				WashCar pWashCar = (WashCar) ((Adapter) parent.getAdapter()).getItem(position);

				if (pWashCar != null)
				{
					// The view-count reply under task 1111 is not parsed; onTaskComplete only ends
					// the refresh for it.
					viewCount(pWashCar.getId());
					Bundle bundle = putTitle(pWashCar.getTitle());
					bundle.putString("WebUrl", pWashCar.getLink());
					// The id lets WebActivity fetch the service details when the link is not an
					// http or https address.
					bundle.putString("id", pWashCar.getId());
					overlay(WebActivity.class, bundle);
				}
			}
		});
		mListView.setAdapter(mAdapter);
		
		mListHeadView = (LinearLayout) getLayout().inflate(R.layout.image_head_3, null);
		ListView view = mListView.getRefreshableView();
		// The header holds the carousel that pocessAdResult fills.
		view.addHeaderView(mListHeadView);
		
		List<WashCar> data = new ArrayList<WashCar>();
		// One blank entry so the list shows a row before the first reply replaces it.
		data.add(new WashCar());
		mAdapter.changeList(data);
	}
	
	private void getData()
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("token", BaseApp.token);
		// A missing Id extra is sent as 0.
		urlParams.put("id", getIntent().getIntExtra("Id", 0) + "");
		urlParams.put("Type", 7 + "");
		urlParams.put("VillageId", BaseApp.community.getId()+"");
		urlParams.put("CityId", BaseApp.city.getId()+"");
		doTaskAsync(1109, "/sysextend/AppApi/GetServiceHome", urlParams, "正在加载...", false);
	}
	
	private void viewCount(String id)
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("id", id);
		doTaskAsync(1111, "/sysextend/AppApi/GetServiceViewCount", urlParams);
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message)
	{
		super.onTaskComplete(taskId, message);
		// Called for every task, including the view count, so any reply ends the pull refresh.
		mListView.onRefreshComplete();
		switch (taskId)
		{
		case 1109:
			try
			{
				JSONObject vTmpJson = message.getJsonObject();
				List<AD> vADTmps = new ArrayList<AD>();
				// Without AdList the ad area is left as it was; an empty AdList hides it in
				// pocessAdResult.
				if(vTmpJson.optJSONArray("AdList") != null){
					vADTmps = (List<AD>) message.getResultList("AD", vTmpJson.optJSONArray("AdList"));
					pocessAdResult(vADTmps);
				}
				List<WashCar> vWashCarTmps = new ArrayList<WashCar>();
				if(vTmpJson.optJSONArray("ServiceList") != null){
					// ServiceList is read back as a JSON string and parsed by JsonUtils; without
					// it the previous rows, including the blank first entry, stay in place.
					vWashCarTmps = JsonUtils.readJson2List(vTmpJson.getString("ServiceList"), WashCar.class);
					mAdapter.changeList(vWashCarTmps);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	  
	@Override
	public void onTaskErr(int taskId, BaseMessage message)
	{
		super.onTaskErr(taskId, message);
		mListView.onRefreshComplete();
	}
	
	public void pocessAdResult(List<AD> pAdList)
    {
        View view = findViewById(R.id.ad_guide);
        if (pAdList != null && pAdList.size() != 0)
        {
            view.setVisibility(View.VISIBLE);
            //幻灯片
            ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
            HomeImageAdapter imageAdapter = new HomeImageAdapter(WashCarActivity.this,pAdList);
            viewFlow.setAdapter(imageAdapter);
            // The side buffer is the ad count capped at 6: 4 ads give 4, 9 ads give 6.
            viewFlow.setmSideBuffer(pAdList.size()<=6?pAdList.size():6 ); // 实际图片张数 
            CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
            viewFlow.setFlowIndicator(indic);
            viewFlow.setTimeSpan(3000);
            viewFlow.setSelection(3000); // 设置初始位置 
            if(pAdList.size()>1){
               viewFlow.startAutoFlowTimer(); // 启动自动播放
            }else{
              indic.setVisibility(View.GONE);//单张图不显示指示器
            }
            viewFlow.setParentView(mListView);        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }
	
	private class WashCarAdapter extends BaseAdapter
	{
		/**
		 * Null until the first changeList; getCount treats null as 0 rows.
		 */
		List<WashCar> mListData;
		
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
			ViewHolder holder;
			// Recycled row views carry their holder in the tag, so child views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = getLayout().inflate(R.layout.list_washcar_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			WashCar item = mListData.get(position);
			holder.name.setText(item.getTitle());
			holder.desc.setText(item.getDescribes());
			imageLoader.displayImage(item.getImgUrl(), holder.image, options);
			
			return convertView;
		}
		
		public void changeList(List<WashCar> data) {
			mListData = data;
			notifyDataSetChanged();
		}
		
		class ViewHolder{
			ImageView image;
			TextView name;
			TextView desc;
		}
	}
}
