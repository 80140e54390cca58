/*
 * Lists the orders requested with Source 2 and lets a row's deliver action change an order's state
 * on the server. setupView wires the adapter callbacks and the pull-to-refresh list, then calls
 * getData. Pulls, returns from started screens and a finished state change all reload through
 * getData after calling the parent's UpdateIndicator. onTaskComplete tells the two requests apart
 * by task id: 1042, the state change, restarts at page 1, while 1067, the order list, rebuilds or
 * extends mIndentList and switches between the list and the nodata view. Item clicks look their
 * position up in mIndentList.
 */
package com.zalvitra.app.ui.indent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.indent.adapter.IndentParentAdapter;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明:待发货的fragment
 */
public class MyIndentToSend extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Set only by the one-argument constructor; update() runs before every reload, including the
	 * one after a state change.
	 */
	private MyIndent.UpdateIndicator mUpdateIndicator;
	/**
	 * 1-based page sent as PageIndex. It is reset to 1 by refreshes, state changes and returning
	 * screens, raised by pull-up, and lowered after an empty later page.
	 */
	private int mPageIndex = 1;
	
	private PullToRefreshListView mListView;
	private IndentParentAdapter parentAdapter;
	private View nodata;
	private int type = 2;
	private int source = 2; //2:待发货
	/**
	 * Null until the first non-empty page arrives; after that it is the list last handed to the
	 * adapter.
	 */
	private List<com.zalvitra.app.model.MyIndent> mIndentList;
	//临时变量
	private com.zalvitra.app.model.MyIndent mTmpMyIndent = null;
	
	public MyIndentToSend (){}
	
	public MyIndentToSend (MyIndent.UpdateIndicator mUpdateIndicator) {
		this.mUpdateIndicator = mUpdateIndicator;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_myindent_tosend, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		parentAdapter = new IndentParentAdapter(activity, getLayout(),
				source, null, new IMyIndent() {

					@Override
					public void onItemClick(int position) {
						Bundle vB = new Bundle();
						vB.putString("top_title", "订单详情");
						// The adapter position is read against mIndentList, the list last given to
						// the adapter.
						vB.putInt("id", mIndentList.get(position).getId());	
						vB.putInt("type", type);
						// Request code 2 makes onActivityResult reload page 1 when the detail
						// screen returns, whatever its result code.
						overlay(IndentDetailActivity_1.class, vB, 2);
					}

					//物流
					@Override
					public void logistics(com.zalvitra.app.model.MyIndent indent) {
					
					}

					//配送
					@Override
					public void deliver(com.zalvitra.app.model.MyIndent indent) {
						// Sends the fixed operation "2" with the order id as a string and the
						// order's type and payment type; the reply comes back as task 1042.
						modifyIndentState("2",indent.getId()+"",indent.getOrderType(),indent.getPayType());
					}

					@Override
					public void contact(String phone) {
						AppUtil.call(activity, phone);
					}
			
		});
		
		nodata = v.findViewById(R.id.nodata);
		mListView = (PullToRefreshListView) v.findViewById(R.id.list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(parentAdapter);
		
		getData();
	}
	
	
	/**
	 * 订单状态修改Post
	 */
	private void modifyIndentState(String operation, String id,int orderType,String payType){
    	HashMap<String, String> urlParams = new HashMap<String,String>();
    	urlParams.put("Token", BaseApp.token);
    	urlParams.put("Operation",operation);
    	urlParams.put("Id", id);
    	urlParams.put("OrderType", String.valueOf(orderType));
    	urlParams.put("PayType", payType);
    	
    	// The reply is handled in onTaskComplete case 1042, which reloads from page 1. A failure
    	// only stops the pull indicator.
    	doTaskAsync(1042, "/order/AppApi/ModifyIndentState", urlParams,"正在提交...");
	}
	
	
	/**
	 * 获取订单数据
	 */
	private void getData(){
    	HashMap<String, String> urlParams = new HashMap<String,String>();
    	urlParams.put("Token", BaseApp.token);
    	urlParams.put("Type",String.valueOf(type));
    	urlParams.put("Source",String.valueOf(source));
    	urlParams.put("PageIndex", String.valueOf(mPageIndex));
    	urlParams.put("PageSize", String.valueOf(12));
    	
    	// PageSize is fixed at 12, and task id 1067 routes the reply to the list branch.
    	doTaskAsync(1067, "/order/AppApi/IndentList_1",urlParams,"正在获取数据...");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mUpdateIndicator.update();
		// Resetting before getData makes the reply replace mIndentList instead of being appended
		// to it.
		mPageIndex = 1;
		getData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mUpdateIndicator.update();
		// There is no upper bound. A page past the end comes back empty and the index is stepped back.
		mPageIndex++;
		getData();
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			// Runs for both task ids before any parsing, so the pull indicator clears even when
			// parsing throws.
			mListView.onRefreshComplete();
			JSONObject json = message.getJsonObject();
			switch (taskId) {
				case 1042:
					mUpdateIndicator.update();
					// After a state change the list is fetched again from page 1, so the reply
					// replaces what is shown.
					mPageIndex = 1;
					getData();
					break;
				case 1067:
						// A missing IndentList key makes getString throw; the catch then keeps the
						// list, the views and mPageIndex as they were.
						List<com.zalvitra.app.model.MyIndent> tmpIndentList = JsonUtils
								.readJson2List(json.getString("IndentList"), com.zalvitra.app.model.MyIndent.class);
						//有数据
						if (tmpIndentList.size() > 0){
							mListView.setVisibility(View.VISIBLE);
							nodata.setVisibility(View.GONE);
							 
							// A non-empty first page replaces mIndentList and later pages are
							// appended. An empty first page shows the placeholder.
							if (mPageIndex == 1 || mIndentList == null) {
								// Page 1 takes the parsed list as it is. Later pages build a fresh
								// merged copy, so this fragment never adds to that list in place.
								mIndentList = tmpIndentList;
							} else {
								List<com.zalvitra.app.model.MyIndent> merged = new ArrayList<com.zalvitra.app.model.MyIndent>(mIndentList);
								merged.addAll(tmpIndentList);
								mIndentList = merged;
							}
							parentAdapter.updateList(mIndentList);
						}else if (mPageIndex > 1){
							// Example: with pages 1 and 2 shown, a pull-up requests page 3. An
							// empty reply steps mPageIndex back to 2 and the shown orders stay.
							mPageIndex--;
						}else{
							// Only an empty first page hides the list and shows the nodata view.
							mListView.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
						
						break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		try {
		// On failure, including a failed state change, only the pull indicator is reset.
		mListView.onRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Codes 1 and 2 both reload page 1 without checking resultCode; other request codes are
		// ignored.
		case 1: 
			mUpdateIndicator.update();
			mPageIndex = 1;
			getData();
			break;
		case 2:
			mUpdateIndicator.update();
			mPageIndex = 1;
			getData();
			break;
		}
	}
	
	
}
