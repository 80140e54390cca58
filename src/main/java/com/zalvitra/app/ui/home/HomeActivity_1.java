/*
 * Builds the home screen from a single request to /first/AppApi/Home, sent on create and again on
 * each pull-down refresh. The reply is handled in onTaskComplete under task id 1004. It fills two
 * ad carousels, a notification line, red-dot states on four icons and a grid of convenience items.
 * A broadcast receiver, registered in onCreate and unregistered in onDestroy, switches those icons
 * back to their plain drawables. onResume updates the community label and opens HomeGuideActivity
 * the first time the stored guide flag is unset.
 */
package com.zalvitra.app.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.Convenience;
import com.zalvitra.app.model.Notification;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.ui.house.HouseListActivity;
import com.zalvitra.app.util.PreferencesUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_home)
public class HomeActivity_1 extends BaseActivity {
	@ViewInject(R.id.notification)
	private TextView notification;
	@ViewInject(R.id.refreshScroll)
	private PullToRefreshScrollView mRefreshScroll;
	@ViewInject(R.id.home_select_community)
	private TextView home_select_community;
	/**
	 * home_new, home_used, home_forum and home_house are the icons that setRedPoint and
	 * RedPointBroadcastReceiver switch between plain and red drawables.
	 */
	@ViewInject(R.id.home_new)
	private ImageView home_new;
	@ViewInject(R.id.home_used)
	private ImageView home_used;
	@ViewInject(R.id.home_forum)
	private ImageView home_forum;
	@ViewInject(R.id.home_house)
	private ImageView home_house;
	/**
	 * Stored boolean flag; once it is true, onResume no longer launches HomeGuideActivity.
	 */
	private static final String PREFERENCE_KEY_HOME_GUIDE = "preference_key_home_guide";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Sends the first home request; later requests come only from pull-down refresh.
		getData();
		
		// Listens for "intent.red_point" for the whole life of the activity; the matching
		// unregister is in onDestroy.
		mReceiver = new RedPointBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.red_point");
		registerReceiver(mReceiver, filter);

	}
	@Override
	public void onResume(){
		super.onResume();
		// Read on every resume, so the label shows BaseApp.community whenever the screen returns
		// to the front.
		home_select_community.setText(BaseApp.community.getName());
		
		PreferencesUtil preferencesUtil = new PreferencesUtil(activity);
		// The flag is set and committed before the guide starts, so the guide is launched at most
		// once while the preference stays stored.
		if (!preferencesUtil.getBooleanValue(PREFERENCE_KEY_HOME_GUIDE, false)) {
			preferencesUtil.setBooleanValue(PREFERENCE_KEY_HOME_GUIDE, true);
			preferencesUtil.commit();

			Intent intent = new Intent(activity, HomeGuideActivity.class);
			startActivity(intent);
		}
	}
	
	private void initView() {
		// Only pull-down is enabled, and it reissues the same request as onCreate.
		mRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshScroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<ScrollView> refreshView) {
						getData();

					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}

	/**
	 * Parameters come from session and location values held in BaseApp, with Type fixed at "1" and
	 * numeric ids turned into strings by concatenation.
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("DeviceID", BaseApp.deviceId);
		urlParams.put("Village_Id", BaseApp.community.getId() + "");
		urlParams.put("Type", "1");
		urlParams.put("City_Id", BaseApp.city.getId()+"");
		doTaskAsync(1004, "/first/AppApi/Home", urlParams, false);
	}

	@OnClick({R.id.home_select_community,R.id.notification,R.id.clickNews,R.id.clickWuye,R.id.clickHourse,R.id.clickForum,R.id.clickUsed,R.id.clickneighbor,R.id.clickKitchen,R.id.clickshop})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_select_community:
			overlay(CityListActivity.class);
			break;
		case R.id.notification:// 通知
			// The tag holds the Notification that onTaskComplete stored; it is null until a
			// notification has arrived, and a tap then does nothing.
			Notification vNotification = (Notification) v.getTag();
			if(vNotification != null){
			Bundle vB = putTitle("详情");
			vB.putInt("ArticleId", vNotification.getArticleId());
			overlay(NewDetailActivity_1.class, vB);
			}
			break;
		case R.id.clickNews:// 首页新鲜事
			overlay(NewListActivity.class, putTitle("新鲜事"));
			break;
		case R.id.clickWuye:// 首页我的物业
			overlay(WuYeInfoActivity.class, putTitle("联系物业"));
			break;
		case R.id.clickHourse:// 房屋
			overlay(HouseListActivity.class);
			break;
		case R.id.clickForum:// 首页社区论坛
			overlay(ForumListActivity.class, putTitle("邻里论坛"));
			break;
		case R.id.clickUsed:// 首页二手闲置
			overlay(UsedListActivity.class, putTitle("二手闲置"));	
			break;
	// Both shop entries open NeighborShopListActivity and differ only by title and by "type": 1
	// here, 3 for the brand entry below.
	case R.id.clickneighbor:// 首页邻居的店
			Bundle vb1 = putTitle("邻居的店");
			vb1.putInt("type", 1);
			overlay(NeighborShopListActivity.class,vb1);
			break;
		case R.id.clickKitchen:// 首页品牌微商
			Bundle vb = putTitle("品牌微商");
			vb.putInt("type", 3);
			overlay(NeighborShopListActivity.class,vb);
			break;
	case R.id.clickshop://商城按钮
			// Switches MainActivity's static tab host to tab index 1 instead of starting an
			// activity.
			MainActivity.mTabHost.setCurrentTab(1);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// Runs before any parsing, so the refresh indicator stops even when the parsing below
		// throws.
		mRefreshScroll.onRefreshComplete();
		try {
			JSONObject vTmpJson = message.getJsonObject();
		
			switch (taskId) {
	
			case 1004:
				
					// Ads with advert type 8 go to the lower carousel and all others to the top
					// one; for example, types [1, 8, 2] give the top two ads and the lower one ad.
					// An empty side makes its process method return without touching its views.
					if (vTmpJson.optJSONArray("AdList") != null) {
						List<AD> vADTmps = null;
						vADTmps = (List<AD>) message.getResultList("AD",
								vTmpJson.optJSONArray("AdList"));
						if (vADTmps != null && vADTmps.size() > 0) {
							List<AD> tmpAd_1 = new ArrayList<AD>();
							List<AD> tmpAd_2 = new ArrayList<AD>();
							for(AD ad : vADTmps){
								if(ad.getAdvertType() == 8){//类型为8时显示在下面的分区广告位
									tmpAd_2.add(ad);
								}else{//普通广告位
									tmpAd_1.add(ad);
								}
							}
							pocessAdResult(tmpAd_1);
							pocessSubAdResult(tmpAd_2);
						}
					}
					if(vTmpJson.optJSONObject("Notification")!=null){
					Notification vNotificationTmp=(Notification) message.getResult("Notification",
							vTmpJson.optJSONObject("Notification"));
					notification.setText(vNotificationTmp.getTitle());
					// Stored as the tag so onClick can open the article's detail page.
					notification.setTag(vNotificationTmp);
					}
					if(vTmpJson.optString("MsgCount")!=null||"".equals(vTmpJson.optString("MsgCount"))){
						String MsgCount = vTmpJson.optString("MsgCount");
						// MsgCount is expected as comma-separated counts such as "2,0,5,0"; a
						// value without a comma leaves every icon as it is.
						if(MsgCount.contains(",")){
							String[] counts = MsgCount.split(",");
							setRedPoint(counts);
						}
					}
					
					if(vTmpJson.optString("ConvenienceList")!=null){
					List<Convenience> tmpConvenienceList = (List<Convenience>) message.getResultList("Convenience",
							vTmpJson.optJSONArray("ConvenienceList"));
					if(tmpConvenienceList != null){
						setHomeservice(tmpConvenienceList);
						mRefreshScroll.getRefreshableView().smoothScrollBy(0, 0);
					}
					}
					break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// The refresh indicator is also stopped on failure, so a failed pull does not stay stuck
		// in the refreshing state.
		mRefreshScroll.onRefreshComplete();
	}

	// 显示广告
	public void pocessAdResult(List<AD> pAdList) {
		// A null or empty list returns before the container is made visible.
		if (pAdList == null || pAdList.size() == 0)
			return;
		View view = findViewById(R.id.ad_guide);
		view.setVisibility(View.VISIBLE);
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new HomeImageAdapter(this, pAdList));
		// The side buffer is the ad count capped at 6: nine ads give 6, four ads give 4.
		viewFlow.setmSideBuffer(pAdList.size() <= 6 ? pAdList.size() : 6); // 实际图片张数
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000); // 设置初始位置
		// Auto-play starts only with two or more ads; a single ad hides its indicator instead.
		if (pAdList.size() > 1) {
			viewFlow.startAutoFlowTimer(); // 启动自动播放
		} else {
			indic.setVisibility(View.GONE);
		}
		viewFlow.setParentView(MainActivity.mJazzyPager,mRefreshScroll.getRefreshableView());
	}
	
	//显示分区广告
	public void pocessSubAdResult(List<AD> pAdList) {
		// Repeats the top carousel's steps on the sub_ views, except that no time span is set.
		if (pAdList == null || pAdList.size() == 0)
			return;
		View view = findViewById(R.id.sub_ad_guide);
		view.setVisibility(View.VISIBLE);
		
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.sub_viewflow);
		viewFlow.setAdapter(new HomeImageAdapter(this, pAdList));
		viewFlow.setmSideBuffer(pAdList.size() <= 6 ? pAdList.size() : 6); // 实际图片张数
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.sub_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(3000); // 设置初始位置
		if (pAdList.size() > 1) {
			viewFlow.startAutoFlowTimer(); // 启动自动播放
		} else {
			indic.setVisibility(View.GONE);
		}
		viewFlow.setParentView(MainActivity.mJazzyPager,mRefreshScroll);
	}

	RedPointBroadcastReceiver mReceiver;
	
	/**
	 * Index 0 to 3 map to home_new, home_used, home_forum and home_house, and a count above zero
	 * picks the red drawable; "0,3,0,1" marks the used and house icons red. A non-numeric part or
	 * fewer than four parts throws into the catch in onTaskComplete, which then skips the
	 * convenience list.
	 */
	private void setRedPoint(String[] counts){
		int count1 = Integer.parseInt(counts[0]);
		int count2 = Integer.parseInt(counts[1]);
		int count3 = Integer.parseInt(counts[2]);
		int count4 = Integer.parseInt(counts[3]);
		if(count1 > 0){
			home_new.setImageResource(R.drawable.home_new_red);
		}else{
			home_new.setImageResource(R.drawable.home_new);
		}
		if(count2 > 0){
			home_used.setImageResource(R.drawable.home_used_red);
		}else{
			home_used.setImageResource(R.drawable.home_used);
		}
		if(count3 > 0){
			home_forum.setImageResource(R.drawable.home_forum_red);
		}else{
			home_forum.setImageResource(R.drawable.home_forum);
		}
		if(count4 > 0){
			home_house.setImageResource(R.drawable.home_house_red);
		}else{
			home_house.setImageResource(R.drawable.home_house);
		}
	}
	
	/**
	 * Only types 1 to 3 reset an icon, so the house icon is never cleared here; a broadcast
	 * without "type" defaults to 0 and changes nothing.
	 */
	private class RedPointBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if (intent.getAction().equals("intent.red_point"))  
            {   
            	int type = intent.getIntExtra("type", 0);
            	switch (type) {
    			case 1:
    				home_new.setImageResource(R.drawable.home_new);
    				break;
    			case 2:
    				home_used.setImageResource(R.drawable.home_used);
    				break;
    			case 3:
    				home_forum.setImageResource(R.drawable.home_forum);
    				break;
    			}
            }  
        }  
    } 

	
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        // Guard for the case where the receiver was never created and registered.
        if(mReceiver!=null){  
            unregisterReceiver(mReceiver);  
        }  
    } 
	@SuppressLint("NewApi")
	private void setHomeservice(final List<Convenience> convenienceList) {
		// Clearing first lets addItem's child-count check see an empty grid, and leaves the grid
		// empty when the list is null or empty.
		final GridLayout gridlayout = (GridLayout) findViewById(R.id.gridlayout);
		gridlayout.removeAllViews();
		// 判断是否有服务项
		if (convenienceList== null || convenienceList.size() == 0)
			return;
		// Item width comes from the grid width, which is known only after layout. The listener
		// removes itself after its first layout pass.
		gridlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				gridlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				addItem(gridlayout, convenienceList);
			}
		});
		
		
	}		
		/**
		 * Returns early when the grid already has children, so a second layout callback cannot add
		 * the items twice.
		 */
		private void addItem(GridLayout gridlayout,final List<Convenience> convenienceList) {
			if(gridlayout.getChildCount()>0)
				return;
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (int i = 0; i < convenienceList.size(); i++) {
				final Convenience convenience = convenienceList.get(i);
				View itemView = inflater.inflate(R.layout.grid_convenience_item,null);
				TextView tv_service_name = (TextView) itemView
						.findViewById(R.id.name);
				TextView tv_service_intro = (TextView) itemView
						.findViewById(R.id.desc);
				 ImageView iv_service_icon = (ImageView) itemView
						.findViewById(R.id.image);
				tv_service_name.setText(convenience.getName());
				tv_service_intro.setText(convenience.getDescribes());
				ImageLoader.getInstance().displayImage(
						convenience.getIconUrl(),
						iv_service_icon);
				itemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Isopen 1 with a link opens WebActivity with the URL and a string id;
						// isopen 1 without a link opens WashCarActivity with int Id and Type; any
						// other isopen value opens OpensActivity.
						switch(convenience.getIsopen()){
						case 1:
							if(!StringUtil.isEmpty(convenience.getLink())){
								Bundle bundle = putTitle(convenience.getName());
								bundle.putString("WebUrl", convenience.getLink());
								bundle.putString("id", convenience.getId()+"");
								overlay(WebActivity.class, bundle);
							}else{
								Bundle bundle = putTitle(convenience.getName());
								bundle.putInt("Id", convenience.getId());
								bundle.putInt("Type", convenience.getType());
								overlay(WashCarActivity.class, bundle);
							}
							break;
						default:
							overlay(OpensActivity.class, putTitle(convenience.getName()));
						}
					}
					
				});
				// Backgrounds alternate by index: items 0, 2 and 4 are white, items 1 and 3 are
				// ashen.
				if(i%2==0){
					itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
				}else{
					itemView.setBackgroundColor(activity.getResources().getColor(R.color.ashen));
				}
				// Each item takes one third of the grid width, for example 240 px each in a 720 px
				// grid, which is why this runs only after layout.
				gridlayout.addView(itemView, new ViewGroup.LayoutParams(gridlayout.getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		}
}
