/*
 * Shows a paged list of second-hand goods for the current community, with an optional ad carousel
 * and an unread-message banner above it. getData sends each page request as task 1015, and
 * onTaskComplete parses UsedList, AdList and Msg from the reply. The reply replaces the adapter's
 * rows when mPageIndex is 1 and is appended otherwise. The adapter asks for later pages through
 * nextPage, which stores the page number before fetching, and pull-to-refresh resets it to 1, so
 * mPageIndex must still match the request in flight when its reply arrives. Coming back from the
 * add or detail screen with result 1, or from the message list with RESULT_OK, reloads the first
 * page.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.Msg;
import com.zalvitra.app.model.Used;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ui.me.NewsListActivity;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.used_list_activity)
public class UsedListActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<Used>,PullDownListView.OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;
	
	/**
	 * Rows are drawn by this activity's getView, and more rows are requested through nextPage; the
	 * 12 passed at construction is the same number sent as PageSize in getData.
	 */
	BaseListAdapter<Used> mAdapter;
	
	@ViewInject(R.id.head)
	LinearLayout mListHeadViewLayout;
	
	@ViewInject(R.id.nodata)
	private View nodata;
	
	@ViewInject(R.id.list_loading)
	private View list_loading;
	
	/**
	 * Page most recently requested; 1 marks a first-page load whose reply replaces the list
	 * instead of appending to it.
	 */
	private int mPageIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		mPageIndex = 1;//初始页
		// Only this first load passes true, letting doTaskAsync use a cached reply; refreshes and
		// later pages pass false.
		getData(true);
	}
	
	private void initView()
	{
		mAdapter =new BaseListAdapter<Used>(activity, this, 12, R.layout.used_list_item,R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //点击二手商品查看商品详情
					private long lastClickTime = 0;
					public static final int MIN_CLICK_DELAY_TIME = 1000;
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
					{
						long currentTime = Calendar.getInstance().getTimeInMillis(); 
						// Clicks within 1000 ms of the last accepted one are dropped: after a
						// click accepted at 5000 ms, one at 5800 ms is ignored and lastClickTime
						// stays 5000, so a click at 6001 ms is accepted.
						if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
							 lastClickTime = currentTime; 
						} else { return; }
						// The item is read through the parent's adapter, so position is resolved
						// by whatever adapter the list view reports; null items open nothing.
						Used vUsed= (Used) ((Adapter) parent.getAdapter()).getItem(position);
						if(vUsed !=null){
							Bundle vB=putTitle("详情");
							vB.putSerializable("Used",vUsed );
							// Request code 1 shares the case in onActivityResult with the add
							// screen.
							overlay(UsedDetailActivity_1.class, vB, 1);
						}
					}
				});
		mListView.setonRefreshListener(this);
	}
	
	@OnClick({  R.id.edit })
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.edit:
			if(BaseAuth.isLogin()){
				// A result code of 1 from this screen clears the cached reply and reloads the
				// first page.
				overlay(UsedAddActivity.class,putTitle("添加二手"),1);
			}else{
				overlay(LoginActivity_1.class);
			}
			break;

		default:
			break;
		}
	}
	
	private void getData(boolean isGetCache)
	{
		if(mPageIndex == 1)
		{
			// During a pull refresh the list stays visible; otherwise it is hidden until
			// onTaskComplete or onTaskErr shows it again.
			if(!mListView.isLoading())
			{
				mListView.setVisibility(View.GONE);
			}
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", BaseApp.community.getId()+"");
		urlParams.put("PageIndex", mPageIndex+"");
		urlParams.put("PageSize", 12+"");
		// Task id 1015 is also the key that delCache clears in onActivityResult.
		doTaskAsync(1015, "/goods/AppApi/UsedList", urlParams, isGetCache);
	}
	
	private void setMsg(Msg pMsg)
	{
		// The banner is shown only for a reply whose Msg count is above 0, and it is hidden again
		// when the message list returns RESULT_OK.
		View vMsgll = mListHeadViewLayout.findViewById(R.id.msg_ll);
		vMsgll.setVisibility(View.VISIBLE);
		vMsgll.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Bundle bundle = putTitle("消息");
				bundle.putInt("MsgType", 1);
				bundle.putInt("source", 3);
		        // Request code 16 is the case onActivityResult checks to hide this banner.
		        overlay(NewsListActivity.class,bundle,16);
			}
		});
		ImageView vImg = (ImageView) vMsgll.findViewById(R.id.img);
		TextView vText = (TextView) vMsgll.findViewById(R.id.notification); 
		imageLoader.displayImage(pMsg.getHeadImgUrl(),vImg,options);
		vText.setText(new StringBuilder(String.valueOf(pMsg.getCount())).append("条消息"));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1://添加二手商品
				if(resultCode == 1){
					// Drops the stored reply for task 1015 before reloading, so a later cached
					// load does not bring back a list without the new item.
					delCache(1015);
					onRefresh();
				}
				break;
			case 16:
				if(resultCode == RESULT_OK)
				{
					mListHeadViewLayout.findViewById(R.id.msg_ll).setVisibility(View.GONE);
					onRefresh();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message)
	{
		super.onTaskComplete(taskId, message);
		// taskId is not checked, so every completed task is parsed as a used-goods reply.
		JSONObject vTmpJson = message.getJsonObject();
		try
		{
			List<Used> vUsedTmps = new ArrayList<Used>();
			// A reply without UsedList leaves the list empty, which on the first page shows the
			// nodata view.
			if(vTmpJson.optJSONArray("UsedList")!=null){
			 vUsedTmps = (List<Used>) message.getResultList(
					"Used",vTmpJson.optJSONArray("UsedList"));
			}
			List<AD> vADTmps = new ArrayList<AD>();
			if(vTmpJson.optJSONArray("AdList")!=null){
			vADTmps = (List<AD>) message.getResultList(
					"AD",vTmpJson.optJSONArray("AdList"));
		    pocessAdResult(vADTmps);
			}else{
				// An AdList that is present but empty is hidden in pocessAdResult instead.
				findViewById(R.id.ad_guide).setVisibility(View.GONE);
			}
			// Later pages append only non-empty results; an empty later page leaves the rows
			// unchanged.
			if(mPageIndex == 1){
				if(mListView.isLoading()){
					mListView.onRefreshComplete();
				}
				mListView.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				if(vTmpJson.optJSONObject("Msg")!=null){
					Msg vMsg=(Msg) message.getResult("Msg", vTmpJson.optJSONObject("Msg"));
				 	if(vMsg!=null&&vMsg.getCount()>0){
				    setMsg(vMsg);
				   }
				}
				if(vUsedTmps.size()>0){
					try{
					 mAdapter.setInitData(vUsedTmps);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// An empty first page swaps the list for the nodata view and clears the
					// adapter, so rows from an earlier load are not left behind.
					mListView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					vUsedTmps.clear();
					if(mAdapter !=null){
						mAdapter.setInitData(vUsedTmps);
						mAdapter.notifyDataSetChanged();
					}
					toast("没有数据");
				}
			}else{
				if(vUsedTmps.size()>0){
					mAdapter.addData(vUsedTmps);
				}     
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
    public void pocessAdResult(List<AD> pAdList)
    {
        View view = findViewById(R.id.ad_guide);
        if (pAdList != null && pAdList.size() != 0)
        {
            view.setVisibility(View.VISIBLE);
            //幻灯片
            ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
            HomeImageAdapter imageAdapter = new HomeImageAdapter(UsedListActivity.this,pAdList);
            viewFlow.setAdapter(imageAdapter);
            // The side buffer is the ad count capped at 6: 4 ads give 4, 9 ads give 6.
            viewFlow.setmSideBuffer(pAdList.size()<=6?pAdList.size():6 ); // 实际图片张数 
            CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
            viewFlow.setFlowIndicator(indic);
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
	
	@Override
	public void onTaskErr(int taskId, BaseMessage message)
	{
		super.onTaskErr(taskId, message);
		// Ends any pull refresh and shows the list again, since getData hides it for a first-page
		// request.
		if(mListView.isLoading()){
			mListView.onRefreshComplete();
		}
		mListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBack(View view)
	{
		doFinish();
		/****发送二手消息******/
		Intent intent = new Intent();
		// After finishing, sends the app-wide broadcast with action intent.red_point and type 2 to
		// any registered receiver.
		intent.setAction("intent.red_point");
		intent.putExtra("type", 2);
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Row holder stored in each row's tag, so child views are looked up once per row view.
	 */
	class ItemView
	{
		public TextView price;
		public TextView originalPrice;
		public TextView title;
		public TextView time;
		public TextView community;
		public ImageView img;
	};
	/**
	 * Returns null because rows arrive later: the start value becomes the page number, and the
	 * reply is appended in onTaskComplete.
	 */
	@Override
	public List<Used> nextPage(int start, int size)
	{
		mPageIndex = start;
		getData(false);
		return null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Used value)
	{
		// A fresh row has no tag yet, so its child views are found and cached here.
		ItemView vItemView = (ItemView) convertView.getTag();  
		if(vItemView == null)
		{   
			vItemView = new ItemView();
			vItemView.price = (TextView) convertView.findViewById(R.id.price);
			vItemView.originalPrice = (TextView) convertView.findViewById(R.id.originalPrice);
			vItemView.title = (TextView) convertView.findViewById(R.id.title);
			vItemView.time = (TextView) convertView.findViewById(R.id.time);
			vItemView.community = (TextView) convertView.findViewById(R.id.community);
			vItemView.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(vItemView);
		}
		vItemView.title.setText(value.getTitle());
		vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
		vItemView.originalPrice.setText("￥"+value.getOriginalPrice());
		// setFlags replaces the paint's flags as a whole, leaving strike-through as the only flag.
		vItemView.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价格中加 删除线
		vItemView.price.setText("￥"+value.getPrice());
		vItemView.community.setText(value.getCommunityName());
		imageLoader.displayImage(value.getImgurl(), vItemView.img,options);
		return convertView;
	}

	@Override
	public void onRefresh()
	{
		mPageIndex = 1;
		// Resets the adapter's paging to page 1 as well, so its next nextPage call continues from
		// the reloaded first page.
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
}
