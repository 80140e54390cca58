/*
 * Shows the signed-in user's second-hand goods as a paged, pull-to-refresh list, with an edit mode
 * for choosing items to delete and per-item actions to mark a trade done, modify or share.
 * onResume, onRefresh and the adapter's nextPage set mPageIndex and call getData, which starts
 * task 1048; onTaskComplete then replaces the adapter data for page 1 or appends it for later
 * pages. The isedit flag and delete_ids are shared by onClick, the checkbox listeners built in
 * getView and Delete, so every change to isedit is followed by notifyDataSetChanged to rebind the
 * rows. Tasks 1047 (state change) and 1069 (delete), and the matching activity results, end by
 * reloading page 1.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Used;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.home.UsedAddActivity;
import com.zalvitra.app.ui.home.UsedAddActivity_1;
import com.zalvitra.app.ui.home.UsedDetailActivity_1;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.used_manage_list_activity_1)
public class UsedManageListActivity_1 extends BaseFinishActivity implements
		IBaseListAdapter<Used>, OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;

	@ViewInject(R.id.edit)
	public Button edit;//编辑按钮
	@ViewInject(R.id.done)
	private Button done;

	@ViewInject(R.id.delete_bar)
	private LinearLayout delete_bar;

	@ViewInject(R.id.pull)
	private View pull;

	@ViewInject(R.id.delete_btn)
	private Button delete;

	@ViewInject(R.id.nodata)
	private View nodata;

	/**
	 * Built with a page size of 12, the same number getData sends as PageSize, so the adapter's
	 * paging lines up with the server's pages.
	 */
	BaseListAdapter<Used> mAdapter;
	LinearLayout mListHeadViewLayout;

	/**
	 * One-based page number: page 1 replaces the whole list, any higher page is appended.
	 */
	private int mPageIndex = 1;

	private boolean isedit = false;
	/**
	 * Ids of the rows ticked in edit mode; Delete sends them and the done button or a finished
	 * delete clears them.
	 */
	private List<Integer> delete_ids = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads from page 1; only this path passes true, letting the
		// request use a cached reply.
		mPageIndex = 1;
		getData(true);
	}

	private void initView() {
		edit.setText("编辑");
		mAdapter = new BaseListAdapter<Used>(activity, this, 12,
				R.layout.used_manage_list_item_1, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Used vUsed = (Used) ((Adapter) arg0.getAdapter())
						.getItem(arg2);
				Bundle vB = putTitle("详情");
				vB.putSerializable("Used", vUsed);
				// Request code 2 is matched in onActivityResult, which reloads the list when the
				// detail screen returns result code 2.
				overlay(UsedDetailActivity_1.class, vB, 2);
			}
		});
		mListHeadViewLayout = (LinearLayout) getLayout(R.layout.forum_list_head);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
	}

	@OnClick({ R.id.delete_btn, R.id.edit, R.id.done })
	public void onClick(View view) {

		switch (view.getId()) {
		// Entering edit mode swaps the edit button for a cancel button and relabels the bottom
		// button as delete.
		case R.id.edit:
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			done.setText("取消");
			delete.setText("删除");
			isedit = true;
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.delete_btn:

			// The bottom button does two jobs: in edit mode it deletes the ticked rows, otherwise
			// it opens the add screen.
			if (isedit) {
				if (delete_ids.size() > 0) {
					Delete();
					// The flag is cleared before the server replies; the buttons and labels are
					// reset when task 1069 completes.
					isedit = false;
				} else {

					toast("请选择要删除的商品！");
				}
			} else {
				// Request code 1 is matched in onActivityResult to reload after adding.
				overlay(UsedAddActivity.class, putTitle("添加二手"), 1);
			}

			break;

		case R.id.done:

			// Cancelling edit mode drops every selection, so rows rebind with their selection
			// boxes hidden.
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			delete.setText("发布商品");
			delete_ids.clear();
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	private void Delete() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The list's text form is trimmed of its brackets and spaces, e.g. [3, 7, 12] becomes "[3,
		// 7, 12]" and then "3,7,12". onClick only calls this when the list is not empty.
		urlParams.put(
				"Id",
				delete_ids.toString()
						.substring(1, delete_ids.toString().length() - 1)
						.replace(", ", ","));
		doTaskAsync(1069,
				"/goods/AppApi/DeleteUsedGoods", urlParams, false);
	}

	private void getData(boolean isGetCache) {
		// On a first-page load that is not a pull-to-refresh, the list is hidden until
		// onTaskComplete or onTaskErr shows it again.
		if (mPageIndex == 1)
			if (!mListView.isLoading())
				mListView.setVisibility(View.GONE);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", 12 + "");
		doTaskAsync(1048,
				"/goods/AppApi/UsedManageList", urlParams, isGetCache);
	}

	private void modifyState(int id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id + "");
		// State 1 is the value getView treats as traded: gray price, no action panel.
		urlParams.put("State", 1 + "");
		doTaskAsync(1047, "/goods/AppApi/modifyUsed",
				urlParams, "提交中", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1047:
			// Shows the refresh indicator, then reloads page 1 so the changed row reflects its new
			// state.
			mListView.onLoding();
			onRefresh();
			break;
		case 1048:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				List<Used> vUsedTmps = new ArrayList<Used>();
				// A reply without a UsedList array leaves the list empty, which on page 1 leads to
				// the no-data branch.
				if (!(vTmpJson.optJSONArray("UsedList") == null)) {
					vUsedTmps = (List<Used>) message.getResultList("Used",
							vTmpJson.optJSONArray("UsedList"));
				}
				if (mPageIndex == 1) {
					if (mListView.isLoading())
						mListView.onRefreshComplete();
					pull.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					if (vUsedTmps.size() > 0) {
						try {
							mAdapter.setInitData(vUsedTmps);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// No items on page 1: the adapter is emptied, the no-data view is shown
						// and edit mode is left, since there is nothing to select.
						vUsedTmps.clear();
						if (mAdapter != null) {
							mAdapter.setInitData(vUsedTmps);
							mAdapter.notifyDataSetChanged();
						}
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						delete.setText("发布商品");
						edit.setVisibility(View.GONE);
						isedit = false;
					}
				} else {
					// An empty later page adds nothing.
					if (vUsedTmps.size() > 0)
						mAdapter.addData(vUsedTmps);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1069:
			// After a delete the screen returns to its normal mode in the same way as the done
			// button does, then reloads page 1.
			delete_ids.clear();
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			isedit = false;
			delete.setText("发布商品");
			mListView.onLoding();
			onRefresh();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Closes any running refresh and shows the list again, since getData may have hidden it.
		if (mListView.isLoading())
			mListView.onRefreshComplete();
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public List<Used> nextPage(int start, int size) {
		// The adapter's start value is taken as the page number. Null is returned because the rows
		// arrive later, through addData in onTaskComplete.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final Used value) {
		// Sub-views are looked up and listeners set again on every bind, so a recycled row never
		// keeps the previous item's handlers.
		final ItemView vItemView = new ItemView();
		vItemView.choose = (CheckBox) convertView.findViewById(R.id.chosen);
		vItemView.price = (TextView) convertView.findViewById(R.id.price);
		vItemView.title = (TextView) convertView.findViewById(R.id.title);
		vItemView.time = (TextView) convertView.findViewById(R.id.time);
		vItemView.community = (TextView) convertView
				.findViewById(R.id.community);
		vItemView.hint = (TextView) convertView.findViewById(R.id.hint);
		vItemView.viewCount = (TextView) convertView
				.findViewById(R.id.viewCount);

		vItemView.controlCheck = (CheckBox) convertView
				.findViewById(R.id.control_check);
		vItemView.controlLl = convertView.findViewById(R.id.control_ll);
		vItemView.doneBtn = convertView.findViewById(R.id.done_btn);
		vItemView.modifyBtn = convertView.findViewById(R.id.modify_btn);
		vItemView.shareBtn = convertView.findViewById(R.id.share_btn);
		vItemView.done = convertView.findViewById(R.id.done);

		// In edit mode each row shows a selection box, ticked if its id is already in delete_ids,
		// and hides the action-panel toggle.
		if (isedit) {
			vItemView.choose.setVisibility(View.VISIBLE);
			if (findId(value.getId())) {
				vItemView.choose.setChecked(true);
			} else {
				vItemView.choose.setChecked(false);
			}
			vItemView.controlCheck.setVisibility(View.GONE);
		} else {
			vItemView.choose.setVisibility(View.GONE);
			vItemView.controlCheck.setVisibility(View.VISIBLE);
		}
		vItemView.title.setText(value.getTitle());

		vItemView.viewCount.setText(value.getViewCount() + "");
		vItemView.time.setText(DateUtil.getTimeFormatText(value.getTime()));
		if(value.getState()==1){
			vItemView.price.setTextColor(getResources().getColor(R.color.text_3));
		}
		vItemView.price.setText("￥" + value.getPrice());
		// Scope is a comma-separated list and only its first entry is shown, e.g. "A,B" shows "A";
		// a scope made only of commas splits to no entries and is shown whole.
		String[] vStrings = value.getScope().split(",");
		if (vStrings.length > 0)
			vItemView.community.setText(vStrings[0]);
		else
			vItemView.community.setText(value.getScope());

		vItemView.controlCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The action panel only opens for rows that are not yet traded.
							if (value.getState() != 1) {
								vItemView.controlLl.setVisibility(View.VISIBLE);
							}
						} else {
							vItemView.controlLl.setVisibility(View.GONE);
						}
					}
				});

		// State 0 rows get the done, modify and share actions; any other state is shown as traded,
		// with no actions and no view count.
		if (value.getState() == 0) {
			vItemView.viewCount.setVisibility(View.VISIBLE);
			vItemView.done.setVisibility(View.GONE);
			vItemView.hint.setText("次浏览");
			vItemView.doneBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog vDialog = new AlertDialog(
							UsedManageListActivity_1.this).create_2();
					vDialog.setMsg("确定交易完成吗？");
					vDialog.setOkOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts task 1047; its completion reloads the list.
							modifyState(value.getId());
							vDialog.dismiss();
						}
					});
					vDialog.show();
				}
			});
			vItemView.modifyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle vB = putTitle("修改信息");
					vB.putSerializable("used", value);
					// Request code 100 reloads the list when the edit screen returns result code
					// 100.
					overlay(UsedAddActivity_1.class, vB, 100);
				}
			});
			vItemView.shareBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					share(value.getTitle(), value.getLabel(),
							value.getShareUrl(),
							"http://203.0.113.10/images/logo.png", null);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the toggle's space, so traded rows keep the same
			// layout as active ones.
			vItemView.controlCheck.setVisibility(View.INVISIBLE);
			vItemView.viewCount.setVisibility(View.GONE);
			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.hint.setText("已交易");
		}
		vItemView.choose
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							delete_ids.add(value.getId());
						} else {
							// Boxing the id makes this call List.remove(Object), which removes the
							// value; with a plain int it would remove by index.
							delete_ids.remove(new Integer(value.getId()));
						}
					}
				});
		return convertView;
	}

	/**
	 * Linear scan of delete_ids; each element is unboxed for the comparison.
	 */
	private boolean findId(int id) {
		for (int i = 0; i < delete_ids.size(); i++) {
			if (id == delete_ids.get(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code triggers a reload only when the result code equals it; any other pair
		// is ignored.
		if (requestCode == 100 && resultCode == 100) {
			mListView.onLoding();
			onRefresh();
		}
		if (requestCode == 1 && resultCode == 1) {
			mListView.onLoding();
			onRefresh();
		}
		if (requestCode == 2 && resultCode == 2) {
			mListView.onLoding();
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		// Resets the adapter's paging to the first page so its later nextPage calls count on from
		// 1.
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	class ItemView {
		CheckBox choose;
		TextView title;
		TextView time;
		TextView price;
		TextView community;
		TextView hint;
		TextView viewCount;

		CheckBox controlCheck;
		View controlLl;
		View doneBtn;
		View modifyBtn;
		View shareBtn;
		View done;
	}
}
