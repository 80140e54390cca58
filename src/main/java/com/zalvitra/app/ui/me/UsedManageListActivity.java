/*
 * Shows the user's second-hand listings for the current community in a pull-down paged list, and
 * lets the user add, edit, share or mark a listing as traded. getData sends the list request (task
 * 1048) with the page index and a page size of 12, and onTaskComplete replaces the adapter data
 * for page 1 or appends it for later pages. Paging runs through nextPage, which the adapter calls
 * with a page number, and onRefresh goes back to page 1. A successful state change (task 1047) and
 * a matching result from the add, edit or detail screens each show the loading state and reload
 * from page 1.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Used;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.UsedAddActivity;
import com.zalvitra.app.ui.home.UsedDetailActivity;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 二手管理
 */
@ContentView(R.layout.used_manage_list_activity)
public class UsedManageListActivity extends BaseFinishActivity implements
		BaseListAdapter.IBaseListAdapter<Used>, 
		PullDownListView.OnRefreshListener {
    /**
     * Shared by getData, nextPage, onRefresh and onTaskComplete; a value of 1 means the response
     * replaces the list instead of being appended.
     */
    private int mPageIndex = 1;
    BaseListAdapter<Used> mAdapter;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	LinearLayout mListHeadViewLayout;

	/**
	 * initView must run before getData, because getData reads mListView's loading state and
	 * changes its visibility.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		this.mPageIndex = 1;
		getData(true);
	}

	private void initView() {
		// The 12 here is the same number that getData sends as PageSize.
		mAdapter = new BaseListAdapter<Used>(activity, this, 12, R.layout.used_manage_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the item through the AdapterView's own adapter because a header view is
				// added, so the position counts the header; a null item, as for the header, is
				// ignored.
				Used vUsed = (Used)arg0.getAdapter().getItem(arg2);
				if(vUsed==null){
					return;
				}
				Bundle vB = putTitle("详情");
				vB.putSerializable("Used", vUsed);
				// Request code 2; onActivityResult reloads the list only when the detail screen
				// returns result code 2.
				overlay(UsedDetailActivity.class, vB,2);
			}
		});
		mListHeadViewLayout =  (LinearLayout) getLayout(R.layout.forum_list_head);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
	}

	@OnClick({R.id.edit})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit://发布
			// Request code 1 is matched in onActivityResult against result code 1.
			overlay(UsedAddActivity.class, putTitle("添加二手"),1);
			break;
		}
	}
	
	private void getData(boolean isGetCache){
		// On a first-page load the list is hidden unless a pull-to-refresh is already showing its
		// indicator; onTaskComplete and onTaskErr make it visible again.
		if(mPageIndex==1 && !mListView.isLoading()){
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", BaseApp.community.getId()+"");//小区ID 字符串
		urlParams.put("PageIndex", mPageIndex+""); 	//当前页
		urlParams.put("PageSize", 12+""); 		//一页多少
		// isGetCache is true only for the first load from onCreate; paging and refreshing pass
		// false.
		doTaskAsync(1048, "/goods/AppApi/UsedManageList", urlParams,isGetCache);		
	}
	
	private void modifyState(int id){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id+"");
		// Always sends State 1; getView shows the traded hint for any state other than 0 and hides
		// the action row when the state is 1.
		urlParams.put("State", "1");
		doTaskAsync(1047, "/goods/AppApi/modifyUsed", urlParams,"提交中",false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1048:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				List<Used> vUsedTmps = new ArrayList<Used>();
				// A missing UsedList leaves the list empty, so page 1 clears the adapter and shows
				// the no-data toast, while later pages add nothing.
				if(vTmpJson.optJSONArray("UsedList")!=null){
					vUsedTmps = (List<Used>) message.getResultList(
							"Used", vTmpJson.optJSONArray("UsedList"));
				}
				if (mPageIndex == 1) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					if (vUsedTmps.size() > 0) {
						try {
							mAdapter.setInitData(vUsedTmps);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						vUsedTmps.clear();
						if (mAdapter != null) {
							mAdapter.setInitData(vUsedTmps);
							mAdapter.notifyDataSetChanged();
						}
						toast("没有数据");
					}

				} else {
					if (vUsedTmps.size()>0) {
						mAdapter.addData(vUsedTmps);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case 1047:
			// After a successful state change the list is reloaded from page 1 so the row redraws
			// as traded.
			mListView.onLoding();
			onRefresh();
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// On error the refresh indicator is closed and the list is shown, so a failed first-page
		// load does not leave it hidden.
		if (mListView.isLoading()) {
			mListView.onRefreshComplete();
		}
		mListView.setVisibility(View.VISIBLE);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public List<Used> nextPage(int start, int size) {
		// start is used directly as the page number; returning null leaves the rows to arrive
		// later through addData in onTaskComplete.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final Used value) {
		// A fresh holder and new listeners are built on every call.
		final ItemView vItemView = new ItemView();
		vItemView.price = (TextView) convertView.findViewById(R.id.price);
		vItemView.title = (TextView) convertView.findViewById(R.id.title);
		vItemView.time = (TextView) convertView.findViewById(R.id.time);
		vItemView.community = (TextView) convertView.findViewById(R.id.community);
		vItemView.hint = (TextView) convertView.findViewById(R.id.hint);
		vItemView.viewCount = (TextView) convertView.findViewById(R.id.viewCount);
		vItemView.controlCheck = (CheckBox) convertView.findViewById(R.id.control_check);
		vItemView.controlLl = convertView.findViewById(R.id.control_ll);
		vItemView.doneBtn = convertView.findViewById(R.id.done_btn);
		vItemView.modifyBtn = convertView.findViewById(R.id.modify_btn);
		vItemView.shareBtn = convertView.findViewById(R.id.share_btn);
		vItemView.done = convertView.findViewById(R.id.done);
		vItemView.title.setText(value.getTitle());
		vItemView.viewCount.setText(value.getViewCount()+"");
		vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
		vItemView.price.setText("￥"+value.getPrice());
		vItemView.community.setText(value.getCommunityName());
		// Checking the box shows the action row only when the state is not 1; unchecking always
		// hides it.
		vItemView.controlCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(value.getState()!=1){
						vItemView.controlLl.setVisibility(View.VISIBLE);
					}
				}else{
					vItemView.controlLl.setVisibility(View.GONE);
				}
			}
		});
		// State 0 shows the view count and wires the done, modify and share actions; every other
		// state shows the traded marker, and this call attaches no button listeners.
		if(value.getState()==0){
			vItemView.viewCount.setVisibility(View.VISIBLE);
			vItemView.done.setVisibility(View.GONE);
			vItemView.hint.setText("次浏览");
			vItemView.doneBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// modifyState runs only when the user presses OK in the confirmation dialog,
					// which is then dismissed.
					final AlertDialog vDialog = new AlertDialog(UsedManageListActivity.this).create_2();
					vDialog.setMsg("确定交易完成吗？");
					vDialog.setOkOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							modifyState(value.getId());
							vDialog.dismiss();
						}
					});
					vDialog.show();			
				}
			});
			vItemView.modifyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("修改二手");
					vB.putSerializable("used", value);
					// Request code 100; onActivityResult reloads only when the edit screen returns
					// result code 100.
					overlay(UsedAddActivity.class, vB, 100);
				}
			});
			vItemView.shareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					share(value.getTitle(), value.getLabel(), value.getShareUrl(), "http://203.0.113.10/images/logo.png", null);
				}
			});
		}else{
			vItemView.viewCount.setVisibility(View.GONE);
			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.hint.setText("已交易");
		}
		return convertView;
	}
	/**
	 * Holds one row's views; a new instance is filled on every getView call and is not kept on the
	 * row.
	 */
	class ItemView {
		/**价格**/
		TextView price;
		/**标题**/
		TextView title;
		/**时间**/
		TextView time;
		/**发布小区**/
		TextView community;
		/**已交易或次浏览**/
		TextView hint;
		/**次数**/
		TextView viewCount;
		CheckBox controlCheck;
		View controlLl;
		View doneBtn;
		View modifyBtn;
		View shareBtn;
		View done;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each of the three request codes triggers a reload only when the result code equals the
		// request code.
		if(requestCode==100 && resultCode==100){
			mListView.onLoding();
			onRefresh();
		}
		if(requestCode==1 && resultCode==1){
			mListView.onLoding();
			onRefresh();
		}
		if(requestCode==2 && resultCode==2){
			mListView.onLoding();
			onRefresh();
		}
	}
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		// The adapter's start position is set to the same page value before page 1 is requested
		// without cache.
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
}
