/*
 * Lists the orders requested with Source 3 in a pull-to-refresh list that supports both pull-down
 * refresh and pull-up loading. setupView builds the adapter with its row callbacks, wires the list
 * and makes the first getData call. Pulls and a RESULT_OK return from the logistics screen first
 * call the parent's UpdateIndicator and then call getData again. Every request goes out as task
 * 1067 and comes back in onTaskComplete, which replaces or extends mIndentList depending on
 * mPageIndex and switches between the list and the nodata view. Item clicks look their position up
 * in mIndentList, so that list and mPageIndex are the state the callbacks share.
 */
package com.zalvitra.app.ui.indent;

import android.app.Activity;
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
 * 类说明:  待收货的fragment
 */
public class MyIndentHasSend extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Supplied by the parent; update() runs before every reload, whether from a pull or from a
	 * successful return from the logistics screen.
	 */
	private MyIndent.UpdateIndicator mUpdateIndicator;
	/**
	 * Starts at 1 and is sent as PageIndex. It is reset to 1 on refresh, raised by one on pull-up,
	 * and lowered again when a later page comes back empty.
	 */
	private int mPageIndex = 1;
	
	private PullToRefreshListView mListView;
	private IndentParentAdapter parentAdapter;
	private View nodata;
	/**
	 * Sent unchanged as Type in every list request and passed to the detail screen under "type".
	 */
	private int type = 2;
	private int source = 3; //3:待收货
	/**
	 * Null until the first non-empty page arrives; after that it is always the list last passed to
	 * the adapter.
	 */
	private List<com.zalvitra.app.model.MyIndent> mIndentList;
	
	public MyIndentHasSend(MyIndent.UpdateIndicator mUpdateIndicator) {
		this.mUpdateIndicator = mUpdateIndicator;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_myindent_hassend, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		// The anonymous IMyIndent receives the row actions, so item clicks, logistics and contact
		// all route back into this fragment; deliver does nothing on this tab.
		parentAdapter = new IndentParentAdapter(activity, getLayout(),
				source, null, new IMyIndent() {

					@Override
					public void onItemClick(int position) {
						Bundle vB = new Bundle();
						vB.putString("top_title", "订单详情");
						// The position indexes mIndentList, which holds the loaded orders
						// handed to the adapter.
						vB.putInt("id", mIndentList.get(position).getId());	
						vB.putInt("type", type);
						overlay(IndentDetailActivity_1.class, vB);
					}

					//物流
					@Override
					public void logistics(com.zalvitra.app.model.MyIndent indent) {
						Bundle bundle = putTitle("物流信息");
						bundle.putSerializable("MyIndent", indent);
						// Request code 1 is the code onActivityResult checks, so a RESULT_OK
						// return from this screen reloads page 1.
						overlay(LogisticsActivity.class, bundle, 1);
					}

					//配送
					@Override
					public void deliver(com.zalvitra.app.model.MyIndent indent) {
						
					}

					@Override
					public void contact(String phone) {
						// Hands the row's phone number to AppUtil.call together with the host
						// activity.
						AppUtil.call(activity, phone);
					}
			
		});
		
		nodata = v.findViewById(R.id.nodata);
		mListView = (PullToRefreshListView) v.findViewById(R.id.list);
		// BOTH turns on pull-down, handled by onPullDownToRefresh, and pull-up, handled by
		// onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(parentAdapter);
		
		// The first request runs each time setupView builds the view.
		getData();
	}

	/**
	 * 获取订单数据
	 */
	private void getData(){
    	HashMap<String, String> urlParams = new HashMap<String,String>();
    	// The token is read from BaseApp when each request is built, so the next request picks up
    	// a changed token.
    	urlParams.put("Token", BaseApp.token);
    	urlParams.put("Type",String.valueOf(type));
    	urlParams.put("Source",String.valueOf(source));
    	urlParams.put("PageIndex", String.valueOf(mPageIndex));
    	urlParams.put("PageSize", String.valueOf(12));
    	// Task id 1067 routes the response to the list branch in onTaskComplete.
    	doTaskAsync(1067, "/order/AppApi/IndentList_1",urlParams,"正在获取数据...");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mUpdateIndicator.update();
		// Resetting before getData makes the response replace mIndentList instead of being
		// appended to it.
		mPageIndex = 1;
		getData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mUpdateIndicator.update();
		// There is no upper bound here. A page past the end comes back empty and the page index
		// is stepped back.
		mPageIndex++;
		getData();
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			// Stopped first, for any task id, so the pull indicator clears even if parsing below
			// throws.
			mListView.onRefreshComplete();
			JSONObject json = message.getJsonObject();
			switch (taskId) {
				case 1067:
					// A missing IndentList key makes getString throw; the catch below then leaves
					// the list, the views and mPageIndex as they were.
					List<com.zalvitra.app.model.MyIndent> tmpIndentList = JsonUtils
							.readJson2List(json.getString("IndentList"), com.zalvitra.app.model.MyIndent.class);
					//有数据
					if (tmpIndentList.size() > 0){
						mListView.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						 
						// The list is replaced on page 1 and extended on later pages. An empty
						// result keeps the previous mIndentList.
						if (mPageIndex > 1 && mIndentList != null) {
							// Building a new list leaves the list the adapter received earlier
							// unchanged.
							List<com.zalvitra.app.model.MyIndent> merged = new ArrayList<com.zalvitra.app.model.MyIndent>(mIndentList);
							merged.addAll(tmpIndentList);
							mIndentList = merged;
						} else {
							mIndentList = tmpIndentList;
						}
						parentAdapter.updateList(mIndentList);
					}else if (mPageIndex > 1){
						// Example: with 24 orders shown from pages 1 and 2, a pull-up asks for
						// page 3. An empty reply sets mPageIndex back to 2, and the 24 orders stay
						// visible.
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
		// On failure only the pull indicator is reset; mIndentList and the visible views keep
		// their state.
		mListView.onRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Any other result code leaves the list as it is.
			if(resultCode == Activity.RESULT_OK){
				try {
				mUpdateIndicator.update();
				mPageIndex = 1;
				getData();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;

		}
	}
	
	
	
}
