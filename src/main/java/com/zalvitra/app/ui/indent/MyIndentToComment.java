/*
 * Lists the orders requested with Source 4 in a pull-to-refresh list that is loaded one page at a
 * time. setupView wires the adapter callbacks and the list, then calls getData. A pull-down
 * restarts at page 1 and a pull-up asks for the next page; each first calls the parent's
 * UpdateIndicator. Responses to task 1067 arrive in onTaskComplete, which rebuilds or extends
 * mIndentList according to mPageIndex and switches between the list and the nodata view. The
 * logistics action copies an order's goods into an IndentBean for the logistics detail screen.
 */
package com.zalvitra.app.ui.indent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.indent.adapter.IndentParentAdapter;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明:代评价的fragment
 */
public class MyIndentToComment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Set only by the one-argument constructor; update() runs before each reload triggered by a
	 * pull.
	 */
	private MyIndent.UpdateIndicator mUpdateIndicator;
	/**
	 * 1-based page sent as PageIndex. It is reset on pull-down, raised on pull-up, and lowered
	 * when a later page comes back empty.
	 */
	private int mPageIndex = 1;
	
	private PullToRefreshListView mListView;
	private IndentParentAdapter parentAdapter;
	private View nodata;
	private int type = 2;
	/**
	 * Sent as Source in every list request and also given to the adapter.
	 */
	private int source = 4;
	/**
	 * Null until the first non-empty page arrives. After that it is an ArrayList this fragment
	 * creates, and later pages extend it in place.
	 */
	private List<com.zalvitra.app.model.MyIndent> mIndentList;
	
	public MyIndentToComment (){}
	
	public MyIndentToComment (MyIndent.UpdateIndicator mUpdateIndicator) {
		this.mUpdateIndicator = mUpdateIndicator;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_myindent_tocomment, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		// Only onItemClick and logistics do anything here; deliver and contact are empty on this
		// tab.
		parentAdapter = new IndentParentAdapter(activity, getLayout(),
				source, null, new IMyIndent() {
					@Override
					public void onItemClick(int position) {
						Bundle vB = new Bundle();
						vB.putString("top_title", "订单详情");
						// The position indexes mIndentList, the orders shown by the
						// adapter.
						vB.putInt("id", mIndentList.get(position).getId());	
						vB.putInt("type", type);
						overlay(IndentDetailActivity_1.class, vB);
					}

					//物流
					@Override
					public void logistics(com.zalvitra.app.model.MyIndent indent) {
						// Unlike the item click, this action builds an IndentBean rather than
						// passing the MyIndent itself.
						Bundle vB = putTitle("物流详情");
						IndentBean bean = new IndentBean();
						bean.setId(indent.getId());// 订单Id
						List<CommodityBean> list = new ArrayList<CommodityBean>();
						// Only the five fields set below are carried over; nothing else on a
						// Commodity reaches the logistics screen.
						for (Commodity commodity : indent.getCommodityList()) {
							CommodityBean commodityBean = new CommodityBean();
							commodityBean.setId(commodity.id);// 商品Id
							commodityBean.setName(commodity.name);// 商品名称
							commodityBean.setImgurl(commodity.imgurl);// 商品图片
							commodityBean.setCount(commodity.count);// 商品数量
							commodityBean.setPrice(commodity.price);//商品价格
							list.add(commodityBean);
						}
						bean.setCommodityList(list);//商品列表
						vB.putSerializable("indent", bean);
						vB.putInt("source", 1);
						// No request code is passed here, unlike the logistics action on the
						// awaiting-receipt tab.
						overlay(LogisticsDetailActivity.class, vB);
						
					}

					//配送
					@Override
					public void deliver(com.zalvitra.app.model.MyIndent indent) {
						
					}

					@Override
					public void contact(String phone) {
						
					}
			
		});
		
		nodata = v.findViewById(R.id.nodata);
		mListView = (PullToRefreshListView) v.findViewById(R.id.list);
		// BOTH turns on pull-down and pull-up, which map to onPullDownToRefresh and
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
    	urlParams.put("Token", BaseApp.token);
    	urlParams.put("Type",String.valueOf(type));
    	urlParams.put("Source",String.valueOf(source));
    	urlParams.put("PageIndex", String.valueOf(mPageIndex));
    	urlParams.put("PageSize", String.valueOf(12));
    	// PageSize is fixed at 12. Task id 1067 routes the reply to the list branch in
    	// onTaskComplete.
    	doTaskAsync(1067, "/order/AppApi/IndentList_1",urlParams,"正在获取数据...");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mUpdateIndicator.update();
		// Resetting first makes the reply replace mIndentList rather than being appended to it.
		mPageIndex = 1;
		getData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mUpdateIndicator.update();
		// There is no upper bound. Once past the end, an empty page keeps the shown orders.
		mPageIndex++;
		getData();
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			// Runs before parsing and for any task id, so the pull indicator clears even if
			// parsing throws.
			mListView.onRefreshComplete();
			JSONObject json = message.getJsonObject();
			switch (taskId) {
				case 1067:
					// A missing IndentList key makes getString throw; the catch below then leaves
					// the list, the views and mPageIndex unchanged.
					List<com.zalvitra.app.model.MyIndent> tmpIndentList = JsonUtils
							.readJson2List(json.getString("IndentList"), com.zalvitra.app.model.MyIndent.class);
					//有数据
					if (tmpIndentList.size() > 0){
						mListView.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						 
						// The first page replaces the list and later pages are appended. On an
						// empty first page the previous mIndentList stays behind the placeholder.
						if (mPageIndex == 1 || mIndentList == null) {
							// Copying into a new list gives this fragment a list of its own, so
							// the addAll below changes only that list.
							mIndentList = new ArrayList<com.zalvitra.app.model.MyIndent>(tmpIndentList);
						} else {
							// The adapter already holds this same list, and updateList is then
							// called with it again.
							mIndentList.addAll(tmpIndentList);
						}
						parentAdapter.updateList(mIndentList);
					}else if (mPageIndex > 1){
						// Example: with pages 1 and 2 shown, a pull-up requests page 3. An empty
						// reply steps mPageIndex back to 2 and leaves the shown orders and views
						// as they are.
						mPageIndex--;
					}else{
						mListView.setVisibility(View.GONE);
						// Reached only when page 1 is empty.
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
		// On failure only the pull indicator is reset; mIndentList, the views and mPageIndex keep
		// their current values.
		mListView.onRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	
}
