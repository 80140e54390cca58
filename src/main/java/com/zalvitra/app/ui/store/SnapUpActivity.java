/*
 * Shows a flash-sale screen with three timed sessions, a header of three tabs with a countdown,
 * and a paged, pull-to-refresh list of sale goods for the chosen session. onCreate reads the
 * session list from the intent, initViews builds the header and list, and initState compares the
 * current time with the three session start times to give each session a state (1 upcoming, 2
 * ongoing, 3 ended) and pick the first tab. Choosing a tab goes through selectTab and showUI,
 * which set curIndex and curId, reset paging, restart the countdown and request goods.
 * onTaskComplete fills the adapter, whose row buttons read the same curIndex and per-session state
 * fields.
 */
package com.zalvitra.app.ui.store;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.SaleCommodity;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.CountDownView;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_store_snapup)
public class SnapUpActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Allows both pull directions; the inflated header is attached to its inner ListView so the
	 * tabs and countdown scroll with the goods.
	 */
	@ViewInject(R.id.list)                      private PullToRefreshListView mListView;
	@ViewInject(R.id.share_btn)                 private ImageButton share_btn;//分享
	@ViewInject(R.id.edit)                      private ImageButton btnEdit;

	/**
	 * Header inflated from include_snapup_top holding the three tabs, their time and state texts,
	 * the ended label and the countdown.
	 */
	private LinearLayout							mListHeadView;

	/**
	 * 1-based page number sent as pageIndex: showUI and pull-down reset it to 1, pull-up
	 * increments it, onTaskErr rolls it back, and onTaskComplete uses it to choose between
	 * replacing and appending rows.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	/**
	 * Sessions from the "SaleTimeList" extra; initState and setCountDown read indices 0, 1 and 2,
	 * so it needs at least three entries, and initState writes each entry's type.
	 */
	private List<SaleTime> mSaleTimeList = null;

	private SnapListAdapter							mAdapter;
	private LinearLayout							btnEnd,btnOngoing,btnBegin;//头部的三个按钮
	private TextView								time1,time2,time3,desc1,desc2,desc3,tv_is_end,tv_message;
	private LinearLayout lly_not_end;//距离本场结束／距离本场开始 
	private CountDownView 						mCountDownView;



	/**
	 * Stays -1 until showUI picks a session; both refresh listeners skip the request while it is
	 * -1.
	 */
	int curId=-1;//当前场次的id
	/**
	 * Per-session state (1 upcoming, 2 ongoing, 3 ended) mirroring the types set in initState; the
	 * adapter reads the one matching curIndex.
	 */
	int mOneState=1,mTwoState=1,mThreeState=1;
	int curIndex=0;//当前场次的索引、0、1、2
	boolean isFirst=false;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unchecked cast of the serializable extra; the list is held by reference and its entries
		// are mutated by initState.
		mSaleTimeList=(List<SaleTime>)getIntent().getSerializableExtra("SaleTimeList");		
		// initViews must run first because initState calls selectTab and showUI, which use the
		// header views and the adapter.
		initViews();
		initState();
		share_btn.setVisibility(View.GONE);
	}

	/**
	 * Linear search by exact saleTime string; on a match it also sets curIndex as a side effect,
	 * e.g. times "10:00","14:00","20:00" and "14:00" give curIndex 1 and that entry's id; no match
	 * returns -1 and leaves curIndex alone.
	 */
	private int getId(String time){
		for(int i=0;i<mSaleTimeList.size();i++){
			if(mSaleTimeList.get(i).getSaleTime().equals(time)){
				curIndex=i;
				return mSaleTimeList.get(i).getId();
			}
		}
		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once: the flag is cleared after reselecting the first tab.
		if(isFirst){			
			selectTab(btnEnd);
			showUI(0);
			isFirst=false;			
		}
	}

	private void initViews() {
		btnEdit.setVisibility(View.GONE);

		mListHeadView=(LinearLayout) getLayout().inflate(R.layout.include_snapup_top, null);
		btnEnd=(LinearLayout) mListHeadView.findViewById(R.id.btnEnd);
		btnEnd.setOnClickListener(this);
		btnOngoing=(LinearLayout) mListHeadView.findViewById(R.id.btnOngoing);
		btnOngoing.setOnClickListener(this);
		btnBegin=(LinearLayout) mListHeadView.findViewById(R.id.btnBegin);
		btnBegin.setOnClickListener(this);
		time1=(TextView) mListHeadView.findViewById(R.id.time1);
		time2=(TextView) mListHeadView.findViewById(R.id.time2);
		time3=(TextView) mListHeadView.findViewById(R.id.time3);
		desc1=(TextView) mListHeadView.findViewById(R.id.desc1);
		desc2=(TextView) mListHeadView.findViewById(R.id.desc2);
		desc3=(TextView) mListHeadView.findViewById(R.id.desc3);

		tv_is_end=(TextView)mListHeadView.findViewById(R.id.is_end);
		lly_not_end=(LinearLayout)mListHeadView.findViewById(R.id.not_end);
		tv_message=(TextView)mListHeadView.findViewById(R.id.message);
		mCountDownView=(CountDownView)mListHeadView.findViewById(R.id.countDown);

		mAdapter = new SnapListAdapter();
		// Pull-down reloads page 1 and pull-up loads the next page of the current session.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(curId!=-1){
					mPageIndex = 1;
					getData(curId);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(curId!=-1){
					mPageIndex++;
					getData(curId);
				}

			}
		});
		mListView.setAdapter(mAdapter);
		ListView view = mListView.getRefreshableView();
		view.addHeaderView(mListHeadView);
	}

	private void initState(){
		if(mSaleTimeList!=null&&mSaleTimeList.size()>0){
			//场次时间显示
			time1.setText(mSaleTimeList.get(0).getSaleTime());
			time2.setText(mSaleTimeList.get(1).getSaleTime());
			time3.setText(mSaleTimeList.get(2).getSaleTime());
		}
		// 86,400,000 is the number of milliseconds in a day, used as the upper bound of the last
		// session in the branch chain below.
		long todayStopSaleTime=1000*60*60*24;
		String curTimeStr = DateUtil.getTimeFormat3(System.currentTimeMillis());
		long curTime=DateUtil.getStringToDate2(curTimeStr);//获取当前时间
		long salTime1=DateUtil.getStringToDate(mSaleTimeList.get(0).getSaleTime());
		long salTime2=DateUtil.getStringToDate(mSaleTimeList.get(1).getSaleTime());
		long salTime3=DateUtil.getStringToDate(mSaleTimeList.get(2).getSaleTime());
		// The chain assumes the three start times increase; each branch sets the tab texts, the
		// SaleTime types and the state ints together, then selects the tab to show. Example: with
		// starts at 10:00, 14:00 and 20:00 and the time 15:00, the third branch runs, so session 0
		// is ended, session 1 is ongoing and tab 1 is shown.
		if(curTime<salTime1){
			desc1.setText("即将开始");
			desc2.setText("即将开始");
			desc3.setText("即将开始");
			mSaleTimeList.get(0).setType(1);
			mSaleTimeList.get(1).setType(1);
			mSaleTimeList.get(2).setType(1);
			mOneState=1;
			mTwoState=1;
			mThreeState=1;
			selectTab(btnEnd);//初始状态选中第一个
			showUI(0);//显示第一个
		}else if(curTime>=salTime1&&curTime<salTime2){
			desc1.setText("进行中");
			desc2.setText("即将开始");
			desc3.setText("即将开始");
			mSaleTimeList.get(0).setType(2);
			mSaleTimeList.get(1).setType(1);
			mSaleTimeList.get(2).setType(1);
			mOneState=2;
			mTwoState=1;
			mThreeState=1;
			selectTab(btnEnd);//初始状态选中第一个
			showUI(0);//显示第一个
		}else if(curTime>=salTime2&&curTime<salTime3){
			desc1.setText("已结束");
			desc2.setText("进行中");
			desc3.setText("即将开始");
			mSaleTimeList.get(0).setType(3);
			mSaleTimeList.get(1).setType(2);
			mSaleTimeList.get(2).setType(1);
			mOneState=3;
			mTwoState=2;
			mThreeState=1;
			selectTab(btnOngoing);//初始状态选中第二个
			showUI(1);
		}else if(curTime>=salTime3&&curTime<todayStopSaleTime){
			desc1.setText("已结束");
			desc2.setText("已结束");
			desc3.setText("进行中");
			mSaleTimeList.get(0).setType(3);
			mSaleTimeList.get(1).setType(3);
			mSaleTimeList.get(2).setType(2);
			mOneState=3;
			mTwoState=3;
			mThreeState=2;
			selectTab(btnBegin);//初始状态选中第三个
			showUI(2);
		}else if(curTime>=todayStopSaleTime){
			desc1.setText("已结束");
			desc2.setText("已结束");
			desc3.setText("已结束");
			mSaleTimeList.get(0).setType(3);
			mSaleTimeList.get(1).setType(3);
			mSaleTimeList.get(2).setType(3);
			mOneState=3;
			mTwoState=3;
			mThreeState=3;
			selectTab(btnEnd);//初始状态选中第一个
			showUI(0);
		}

	}

	@Override
	@OnClick(R.id.titlebar_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			toast(">>>>>>>>>>> " + "分享");
			break;
		case R.id.btnEnd:
			selectTab(btnEnd);
			showUI(0);
			break;
		case R.id.btnOngoing:
			selectTab(btnOngoing);
			showUI(1);
			break;
		case R.id.btnBegin:
			selectTab(btnBegin);
			showUI(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all three before selecting one, so exactly one tab stays highlighted.
	 */
	private void selectTab(LinearLayout view){
		btnEnd.setSelected(false);
		btnOngoing.setSelected(false);
		btnBegin.setSelected(false);
		view.setSelected(true);
	}

	/**
	 * Order matters: curIndex and the lly_not_end visibility must be set before setCountDown,
	 * which switches on curIndex and only runs when that view is visible; mPageIndex is reset so
	 * the reply replaces the list.
	 */
	private void showUI(int index){
		if(mSaleTimeList!=null){
			curIndex=index;
			mPageIndex=1;
			SaleTime pSaleTime=mSaleTimeList.get(index);
			// The type comes from initState; a value outside 1 to 3 leaves the header visibility
			// from the previously shown tab.
			switch(pSaleTime.getType()){
			case 1:
				//距离本场开始
				lly_not_end.setVisibility(View.VISIBLE);
				tv_is_end.setVisibility(View.GONE);
				tv_message.setText("距离本场开始");
				break;
			case 2:
				//距离本场结束
				lly_not_end.setVisibility(View.VISIBLE);
				tv_is_end.setVisibility(View.GONE);
				tv_message.setText("距离本场结束");
				break;
			case 3:
				lly_not_end.setVisibility(View.GONE);
				tv_is_end.setVisibility(View.VISIBLE);
				break;
			}
			curId=pSaleTime.getId();
			setCountDown();
			getData(curId);
		}
	}
	/**
	 * Stops any running countdown first so switching tabs never leaves the old one ticking; for
	 * the current tab it counts to the session's own start if still ahead, else to the next
	 * session's start, or "24:00" for the last session.
	 */
	private void setCountDown(){
		mCountDownView.stopCountDown();
		if(lly_not_end.getVisibility()==View.VISIBLE){			
			long todayStopSaleTime=DateUtil.getStringToDate("24:00");
			String curTimeStr = DateUtil.getTimeFormat3(System.currentTimeMillis());
			long curTime=DateUtil.getStringToDate2(curTimeStr);//获取当前时间
			long salTime1=DateUtil.getStringToDate(mSaleTimeList.get(0).getSaleTime());
			long salTime2=DateUtil.getStringToDate(mSaleTimeList.get(1).getSaleTime());
			long salTime3=DateUtil.getStringToDate(mSaleTimeList.get(2).getSaleTime());
			long minus=0;
			switch (curIndex){
			case 0:
				if(curTime<salTime1){						
					minus=salTime1-curTime;//这个场次的开始时间-当前时间
				}else{
					minus=salTime2-curTime;//下个场次的开始时间-当前时间
				}
				break;
			case 1:
				if(curTime<salTime2){						
					minus=salTime2-curTime;
				}else{
					minus=salTime3-curTime;
				}
				break;
			case 2:
				if(curTime<salTime3){		
					minus=salTime3-curTime;
				}else{
					minus=todayStopSaleTime-curTime;
				}
				break;
			}
			// Splits the millisecond gap into hours, minutes and seconds, e.g. 5,025,000 gives
			// h=1, then 1,425,000 left gives m=23, then 45,000 left gives s=45.
			int h=(int) (minus/(60*60*1000));
			int m=(int) ((minus-h*60*60*1000)/(60*1000));
			int s=(int) ((minus-h*60*60*1000-m*60*1000)/1000);

			mCountDownView.setTimes(new int[] {h,m,s});
			// The completion callback is empty, so reaching zero does not recompute session states
			// or refresh the list.
			mCountDownView.setCountDownOnCLickListener(new CountDownView.CountDownOnClickListener() {

				@Override
				public void onComplete() {
				}
			});
			mCountDownView.startCountDown();
		}
	}

	/**
	 * Uses the current mPageIndex, so callers set it before calling; shopId is sent only when the
	 * intent carries a non-empty one, and task id 1106 is what onTaskErr checks.
	 */
	private void getData(int id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("saleId", String.valueOf(id));
		urlParams.put("source", "1");
		urlParams.put("pageIndex", String.valueOf(mPageIndex));
		urlParams.put("pageSize", String.valueOf(mPageSize));

		if(!StringUtil.isEmpty(getIntent().getStringExtra("shopId"))){
			urlParams.put("shopId", getIntent().getStringExtra("shopId"));
		}

		doTaskAsync(1106, "/salegoods/AppApi/GetSaleGoodsList", urlParams, "正在加载...");
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// Ends the pull indicator first, before any parsing that might throw.
		mListView.onRefreshComplete();
		try {
			JSONObject vTmpJson = message.getJsonObject();
			List<SaleCommodity> vCommodityList=null;
			// A missing CommodityList leaves the list null, which on page 1 clears the adapter to
			// zero rows.
			if(vTmpJson.optJSONArray("CommodityList")!=null){
				vCommodityList = (List<SaleCommodity>) message.getResultList("SaleCommodity", vTmpJson.optJSONArray("CommodityList"));
			}
			// 如果是第一页
			if (mPageIndex == 1) {
				mAdapter.updateList(vCommodityList);
			} else {
				mAdapter.appentToList(vCommodityList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		// Undoes the pull-up increment so the next pull-up retries the same page, e.g. page 3
		// failing drops back to 2 and the next pull requests 3 again.
		super.onTaskErr(taskId, message);
		mListView.onRefreshComplete();
		if (taskId == 1106 && mPageIndex > 1) {
			mPageIndex--;
		}
	}

	/**
	 * Copies the sale goods fields into a Commodity for the detail screen and cart dialog, always
	 * marking shopType as 2.
	 */
	private Commodity toCommodity(SaleCommodity saleCommodity){
		Commodity commodity=new Commodity();
		commodity.imgurl=saleCommodity.getImgUrl();
		commodity.saleEndTime=saleCommodity.getSaleEndTime();
		commodity.name=saleCommodity.getTitle();
		commodity.buyCount=saleCommodity.getBuyCount();
		commodity.id=saleCommodity.getGoodsId();
		commodity.originalPrice=saleCommodity.getOriginalPrice();
		commodity.specification=saleCommodity.getSpecification();
		commodity.price=saleCommodity.getPrice();
		commodity.salePrice=saleCommodity.getSalePrice();
		commodity.saleCount=saleCommodity.getSaleCount();
		commodity.saleStartTime=saleCommodity.getSaleStartTime();
		commodity.saleTime=saleCommodity.getSaleTime();
		commodity.shopId=saleCommodity.getShopId();
		commodity.shopName=saleCommodity.getShopName();
		commodity.payType=saleCommodity.getPayType();
		commodity.specificationId=saleCommodity.getSpecificationId();
		commodity.shopType=2;
		commodity.freight=saleCommodity.getFreight();
		return commodity;
	}

	/**
	 * type is the session state; saletime is the next session's start time, or "24:00" when
	 * curIndex is the last session, e.g. curIndex 1 of three sends index 2's time.
	 */
	private void gotoCommodityDetail(SaleCommodity saleCommodity,int type) {
		Commodity c=toCommodity(saleCommodity);
		Bundle vB = putTitle("商品详情");
		vB.putSerializable("Commodity", c);
		vB.putInt("source", 1);
		vB.putInt("type", type);//当前处于秒杀状态,1即将开始,2进行中,3已结束
		String time;
		if(curIndex==mSaleTimeList.size()-1){
			time="24:00";
		}else{
			time=mSaleTimeList.get(curIndex+1).getSaleTime();
		}
		vB.putString("saletime", time);//下一个场次开始时间,当前为最后一个场次显示24:00
		overlay(CommodityDetailActivity_1.class, vB);
	}


	/**
	 * mDataList is null until the first reply, so getCount reports 0 until then.
	 */
	private class SnapListAdapter extends BaseAdapter {
		private List<SaleCommodity> mDataList = null;

		@Override
		public int getCount() { return mDataList == null ? 0 : mDataList.size(); }
		@Override
		public Object getItem(int position) { return mDataList.get(position); }
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.list_snapup_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.salePrice = (TextView) convertView.findViewById(R.id.salePrice);
				holder.saleCount = (TextView) convertView.findViewById(R.id.saleCount);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.submit = (Button) convertView.findViewById(R.id.submit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SaleCommodity pCommodity = mDataList.get(position);
			// Resets text, background and color on every bind because rows are recycled; only the
			// upcoming state sets the red text, and without this reset a reused row could keep it.
			holder.submit.setText("马上抢");			
			holder.submit.setBackgroundResource(R.drawable.mashangqiang);
			holder.submit.setTextColor(getResources().getColor(R.color.white));
			// The button follows the current tab's state: upcoming shows "即将开抢", ongoing shows
			// "抢光了" when saleCount is zero or less and otherwise "马上抢", and ended shows "抢光了" or
			// "已结束".
			switch (curIndex){
			case 0:
				switch(mOneState){
					case 1:
						holder.submit.setText("即将开抢");
						holder.submit.setBackgroundResource(R.drawable.jijiangkaiqiang);
						holder.submit.setTextColor(getResources().getColor(R.color.home_red));
						break;
					case 2:
						if(pCommodity.getSaleCount()<=0){
							holder.submit.setText("抢光了");		
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}else{
							holder.submit.setText("马上抢");			
							holder.submit.setBackgroundResource(R.drawable.mashangqiang);
						}	
						break;
					case 3:
						if(pCommodity.getSaleCount()<=0){
							holder.submit.setText("抢光了");		
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}else{
							holder.submit.setText("已结束");			
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}												
						break;	
				}
				break;
			case 1:
				switch(mTwoState){
					case 1:
						holder.submit.setText("即将开抢");
						holder.submit.setBackgroundResource(R.drawable.jijiangkaiqiang);
						holder.submit.setTextColor(getResources().getColor(R.color.home_red));
						break;
					case 2:
						if(pCommodity.getSaleCount()<=0){
							holder.submit.setText("抢光了");		
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}else{
							holder.submit.setText("马上抢");			
							holder.submit.setBackgroundResource(R.drawable.mashangqiang);
						}		
						break;
					case 3:
						if(pCommodity.getSaleCount()<=0){
							holder.submit.setText("抢光了");		
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}else{
							holder.submit.setText("已结束");			
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}					
					
						break;
				}
				break;
			case 2:
				switch(mThreeState){
					case 1:
						holder.submit.setText("即将开抢");
						holder.submit.setBackgroundResource(R.drawable.jijiangkaiqiang);
						holder.submit.setTextColor(getResources().getColor(R.color.home_red));
						break;
					case 2:
						if(pCommodity.getSaleCount()<=0){
							holder.submit.setText("抢光了");		
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}else{
							holder.submit.setText("马上抢");			
							holder.submit.setBackgroundResource(R.drawable.mashangqiang);
						}			
						break;
					case 3:
						if(pCommodity.getSaleCount()<=0){
							holder.submit.setText("抢光了");		
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}else{
							holder.submit.setText("已结束");			
							holder.submit.setBackgroundResource(R.drawable.qiangguangle);
						}				
						break;	
				
				}
				break;
			}
			imageLoader.displayImage(pCommodity.getImgUrl(), holder.image, options);
			holder.name.setText(pCommodity.getTitle());
			holder.salePrice.setText("￥" + pCommodity.getSalePrice());
			holder.saleCount.setText("限购" + pCommodity.getBuyCount() + "件");
			holder.price.setText("￥" + pCommodity.getOriginalPrice());
			// Sets strike-through and anti-alias as the paint's flags, marking the original price
			// as crossed out.
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			holder.submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For upcoming and ongoing sessions the button opens the detail screen with the
					// session's state. An ended session only shows a toast.
					switch (curIndex){
					case 0:
						switch(mOneState){
							case 1:
							case 2:
								gotoCommodityDetail(pCommodity,mOneState);
								break;
							case 3:
								toast("抢购已结束");							
							break;	
						}
						break;
					case 1:
						switch(mTwoState){
							case 1:
							case 2:
								gotoCommodityDetail(pCommodity,mTwoState);
								break;
							case 3:
								toast("抢购已结束");							
								break;
						}
						break;
					case 2:
						switch(mThreeState){
							case 1:
							case 2:
								gotoCommodityDetail(pCommodity,mThreeState);
								break;
							case 3:
								toast("抢购已结束");							
								break;	
						
						}
						break;
					}

				}
			});

			// A visible countdown area means the tab is upcoming or ongoing, so the row opens the
			// detail screen with that session's type; otherwise it only shows the ended toast.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { if(lly_not_end.getVisibility()==View.VISIBLE){gotoCommodityDetail(pCommodity,mSaleTimeList.get(curIndex).getType());}else{toast("抢购已结束");} }
			});

			return convertView;
		}

		/**
		 * 刷新数据
		 * @param data
		 */
		public void updateList(List<SaleCommodity> data) {
			// Replaces the reference rather than copying, so a null reply empties the list.
			this.mDataList = data;
			notifyDataSetChanged();
		}

		/**
		 * 追加数据
		 * @param data
		 */
		public void appentToList(List<SaleCommodity> data) {
			// Appends in place to the list set by an earlier updateList.
			this.mDataList.addAll(data);
			notifyDataSetChanged();
		}

		private void snapup(SaleCommodity saleCommodity) {
			// A logged-in user gets the add-to-cart dialog for the converted goods with mode 2;
			// anyone else is sent to the login screen.
			if(BaseAuth.isLogin()){
				Commodity commodity=toCommodity(saleCommodity);
				AddCartDailog dailog = new AddCartDailog(SnapUpActivity.this, commodity, 2);
				dailog.show();
			} else {
				overlay(LoginActivity_1.class);
			}
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView image;
			TextView name;
			TextView salePrice;
			TextView saleCount;
			TextView price;
			Button submit;
		}
	}
}
