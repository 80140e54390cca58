/*
 * Lists the user's orders in a pull-to-refresh grid, with a radio group switching between a buyer
 * view (type 1) and a seller view (type 2). Every load is task 1039 with the current type.
 * onResume triggers a cached load each time the screen comes back, while pull-to-refresh reloads
 * without the cache. When a response arrives on page 1, an empty list hides the grid's parent and
 * a non-empty one replaces the adapter's data. Tapping a row opens an order detail screen with
 * that order's id and the current type.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.IndentList;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshGridView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.indent_list_activity)
public class IndentListActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<IndentList>, PullToRefreshBase.OnRefreshListener
{
	// UI
	@ViewInject(R.id.list)
	private PullToRefreshGridView mPullToRefreshGridView;
	@ViewInject(R.id.indent_rg)
	private RadioGroup mIndetRg;

	// Data
	BaseListAdapter<IndentList> mIndentListAdapter;
	List<IndentList> mIndentLists;

	// Param
	private GridView mListView;
	/**
	 * Every shown code path sets this to 1 before loading; onTaskComplete applies results only
	 * when it is 1.
	 */
	private int mPageIndex = 1;
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Sent as Type in the list request and forwarded with each tapped order.
	 */
	int type = 1;// 1.I'm buy 2. I'm sell

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No data is loaded here; onResume follows onCreate and does the first load, and it loads
		// again whenever the screen returns to the foreground.
		initView();
		mPageIndex = 1;

	}

	@Override
	public void onResume()
	{
		super.onResume();

		getData(true);
	}

	private void initView()
	{
		mIndentListAdapter = new BaseListAdapter<IndentList>(activity, this,
				100000, R.layout.indent_list_item, R.layout.list_loading);

		mListView = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setOnRefreshListener(this);
		mListView.setAdapter(mIndentListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Object vObj = parent.getAdapter().getItem(position);
				// A null item is ignored, so no detail screen opens for it.
				if (vObj != null)
				{
					IndentList vIndentList = (IndentList)vObj;
					Bundle vB = putTitle("订单详情");
					// putSerializable boxes the int id and type as Integer values in the Bundle.
					vB.putSerializable("id", vIndentList.id);
					vB.putSerializable("type", type);
					overlay(IndentDetailActivity.class, vB);
				}
			}
		});

		// The buyer tab is checked before the listener is attached below, so setting the initial
		// tab does not fire onCheckedChanged and start a second load.
		mIndetRg.check(R.id.shopping_rb);

		lp.setMargins(AppUtil.dip2px(this, 5), 0, 0, 0);

		mIndetRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						// Both tabs reset paging and the adapter start to 1 and reload with the
						// cache allowed; only type differs.
						switch (checkedId)
						{
						case R.id.shopping_rb:
							try
							{
								type = 1;
								mPageIndex = 1;
								mIndentListAdapter
										.setStartPosition(mPageIndex);
								getData(true);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
						case R.id.receive_rb:
							try
							{
								type = 2;
								mPageIndex = 1;
								mIndentListAdapter
										.setStartPosition(mPageIndex);
								getData(true);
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
				});
	}

	@OnClick(R.id.accomplish_rb)
	public void onClick(View v)
	{
		switch (v.getId())
		{
		}
	}

	/**
	 * On page 1, when no pull is in progress, the grid scrolls to the top and is hidden until the
	 * response arrives. Its parent is re-shown every time because an earlier empty result may have
	 * hidden it.
	 */
	private void getData(boolean isGetCache)
	{
		// 首次展示加载中页面
		if (mPageIndex == 1 && !mPullToRefreshGridView.isRefreshing())
		{
			mListView.smoothScrollToPosition(0);
			mPullToRefreshGridView.setVisibility(View.GONE);

		}

		((View)mPullToRefreshGridView.getParent()).setVisibility(View.VISIBLE);

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", type + "");
		doTaskAsync(1039, "/order/AppApi/IndentList", urlParams, isGetCache);
	}

	@Override
	public void onTaskComplete(int what, BaseMessage msg)
	{
		super.onTaskComplete(what, msg);
		// Every completed task is treated as the order list; the what code is not checked.
		JSONObject vTmpJson = msg.getJsonObject();
		try
		{
			// Starts empty so an absent IndentList array counts as zero orders.
			mIndentLists = new ArrayList<IndentList>();
			if (vTmpJson.optJSONArray("IndentList") != null)
			{
				mIndentLists = (List<IndentList>)msg.getResultList("IndentList",

				vTmpJson.optJSONArray("IndentList"));

			}

			if (mPageIndex == 1)
			{
				// An empty first page hides the grid's whole parent container, not just the grid.
				if (mIndentLists.size() == 0)
				{
					((View)mPullToRefreshGridView.getParent())
							.setVisibility(View.GONE);
				}
				else
				{
					if (mPullToRefreshGridView.isRefreshing())
						mPullToRefreshGridView.onRefreshComplete();
					mPullToRefreshGridView.setVisibility(View.VISIBLE);

					// Replaces the adapter's rows with this response; earlier rows are not kept.
					mIndentListAdapter.setInitData(mIndentLists);
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public List<IndentList> nextPage(int start, int size)
	{
		// No further pages are fetched; the whole list comes from one 1039 response.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndentList value)
	{
		// The holder is stored in the view's tag, so the findViewById lookups run once per
		// recycled view.
		ItemView vItemView = (ItemView)convertView.getTag();

		if (vItemView == null)
		{
			vItemView = new ItemView();
			vItemView.time = (TextView)convertView.findViewById(R.id.time);
			vItemView.name = (TextView)convertView.findViewById(R.id.name);
			vItemView.state = (TextView)convertView.findViewById(R.id.state);
			vItemView.img = (ImageView)convertView.findViewById(R.id.img);
			vItemView.done = (ImageView)convertView.findViewById(R.id.done);

			convertView.setTag(vItemView);
		}

		vItemView.name.setText(value.shopName);
		vItemView.time.setText(DateUtil.getTimeFormat(value.time));

		// Reset before the switch because a recycled view may still show the done marker from a
		// state-3 order.
		vItemView.done.setVisibility(View.INVISIBLE);
		switch (value.state)
		{
		case 1:
			vItemView.state.setText("待发货");
			vItemView.state.setBackgroundResource(R.color.text_4);
			vItemView.img.setImageResource(R.drawable.deliver_goods_icon);
			break;
		case 2:
			vItemView.state.setText("待收货");
			vItemView.state.setBackgroundResource(R.color.main_blue);
			vItemView.img
					.setImageResource(R.drawable.take_delivery_of_goods_icon);
			break;
		case 3:
			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.state.setText("已完成");
			vItemView.state.setBackgroundResource(R.color.text_7);
			vItemView.img.setImageResource(R.drawable.accomplish_icon);
			break;
		case 4:
			vItemView.state.setText("已关闭");
			vItemView.state.setBackgroundResource(R.color.text_7);
			vItemView.img.setImageResource(R.drawable.accomplish_icon);
			break;
		}

		return convertView;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// Resets paging and the adapter start position, then reloads without the cache.
		mPageIndex = 1;
		mIndentListAdapter.setStartPosition(mPageIndex);

		getData(false);
	}

	class ItemView
	{
		TextView time, name, state;
		ImageView img, done;
	}

}
