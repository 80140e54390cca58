/*
 * Shows a shop's notices in a pull-to-refresh list with a publish button, and an edit mode for
 * choosing notices to delete together. Each load posts task 1137 for the page in mPageIndex, page
 * 1 replaces noticelist and later pages are appended to it, and onTaskErr rolls a failed page
 * back. In edit mode the adapter's checkboxes add article ids to delete_ids and list positions to
 * state. delete() sends those ids as task 1139, whose completion leaves edit mode and reloads page
 * 1. Returning from the publish screen with request code 1 also reloads page 1.
 */
package com.zalvitra.app.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Notice;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.home.OpensActivity;
import com.zalvitra.app.ui.me.AuthFailActivity;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_notice_manage)
public class NoticeManageActivity extends BaseActivity {

	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	@ViewInject(R.id.bottomView)
	private View bottomView;

	@ViewInject(R.id.nodata_pic)
	private ImageView nodata_pic;
	@ViewInject(R.id.nodata_btn)
	private Button nodata_btn;

	@ViewInject(R.id.nodata1)
	private View nodata1;

	@ViewInject(R.id.pull)
	private View pull;

	@ViewInject(R.id.done)
	private Button done;

	@ViewInject(R.id.edit)
	private Button edit;

	/**
	 * Reads noticelist directly, so replacing or extending that list must be followed by
	 * notifyDataSetChanged.
	 */
	private NoticeAdapter adapter;

	/**
	 * Switches rows between showing checkboxes and the submit button between publish and delete;
	 * edit, done, an empty first page and a finished delete all change it.
	 */
	private boolean isedit = false;

	/**
	 * Article ids of the checked notices, sent comma-joined by delete(); done and a finished
	 * delete clear it.
	 */
	private List<Integer> delete_ids = new ArrayList<Integer>();

	/**
	 * Checked rows keyed by list position, not by id; getView reads it through isCheck to restore
	 * a recycled row's checkbox.
	 */
	HashMap<Integer, Boolean> state = new HashMap<>();

	/**
	 * Null until the first non-empty first page arrives; getCount treats null as zero rows.
	 */
	private List<Notice> noticelist;

	/**
	 * 1-based page number sent as pageIndex; the result handler uses 1 to choose between replacing
	 * and appending.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetShopNotice();
		adapter = new NoticeAdapter();
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPageIndex = 1;
				GetShopNotice();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number goes up before the request, so a failed request must undo it in
				// onTaskErr.
				mPageIndex++;
				GetShopNotice();
			}
		});
		mListView.setAdapter(adapter);
	}

	private void GetShopNotice() {
		final HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", new StringBuilder().append(
				BaseAuth.getCustomer().shopId).toString());
		urlParams.put("pageIndex", new StringBuilder().append(mPageIndex)
				.toString());
		urlParams.put("pageSize", new StringBuilder().append(mPageSize)
				.toString());
		// 1137 is the id that routes this response to the list branches of onTaskComplete and
		// onTaskErr.
		doTaskAsync(1137,
				"/shopnotice/AppApi/GetShopNotice", urlParams, "正在提交...", false);
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		mListView.onRefreshComplete();
		// Rolls back the increment from pull-up so the next pull-up asks for the same page again;
		// for example, if page 3 fails, mPageIndex drops to 2 and the retry requests 3. Page 1 is
		// never lowered.
		if (taskId == 1137 && mPageIndex > 1) {
			mPageIndex--;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1137:
			mListView.onRefreshComplete();
			JSONObject jsonObject = message.getJsonObject();

			try {
				List<Notice> temp = JsonUtils.readJson2List(
						jsonObject.getString("noticeList"), Notice.class);
				// On page 1 a non-empty result replaces the whole list and an empty one shows the
				// empty state, hides edit, done and the bottom bar, and leaves edit mode.
				if (mPageIndex == 1) {
					if (temp.size() > 0) {
						pull.setVisibility(View.VISIBLE);
						nodata1.setVisibility(View.GONE);
						edit.setVisibility(View.VISIBLE);
						bottomView.setVisibility(View.VISIBLE);
						noticelist = temp;
						adapter.notifyDataSetChanged();
					} else {
						pull.setVisibility(View.GONE);
						nodata1.setVisibility(View.VISIBLE);
						nodata_btn.setText("发布");
						nodata_pic.setBackground(getResources().getDrawable(
								R.drawable.nodataall_pic));
						bottomView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						done.setVisibility(View.GONE);
						isedit = false;
					}
				} else {
					// An empty later page changes nothing, so reaching the end keeps the rows
					// already shown.
					if (temp.size() > 0) {
						noticelist.addAll(temp);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// After a delete succeeds, the screen resets as the done button does and reloads from page
		// 1, since the deleted rows and positions no longer match.
		case 1139:
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			btnSubmit.setText("发布");
			delete_ids.clear();
			state.clear();
			mPageIndex = 1;
			GetShopNotice();
			break;
		default:
			break;
		}
	}

	@OnClick({ R.id.btnSubmit, R.id.edit, R.id.done, R.id.nodata_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (isedit) {
				// With edit mode on, the submit button deletes; it asks for confirmation first and
				// refuses when nothing is checked, so delete() never gets an empty id list.
				if (delete_ids.size() > 0) {
					final AlertDialog dialog = new AlertDialog(this).create_2();
					dialog.setMsg("你确定删除这些商品吗？");
					dialog.setMsgSize(15);
					dialog.setOkOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete();
							dialog.dismiss();
						}
					});
					dialog.show();

				} else {
					toast("请选择要删除的商品！");
				}
			} else {
				// Request code 1 makes onActivityResult reload page 1 when the publish screen
				// returns.
				overlay(AddNoticeActivity.class, putTitle("发布通知"), 1);
			}
			break;
		// Leaving edit mode drops every selection, so entering it again starts with no boxes
		// checked.
		case R.id.done:
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			btnSubmit.setText("发布");
			adapter.notifyDataSetChanged();
			delete_ids.clear();
			state.clear();
			break;
		case R.id.edit:
			isedit = true;
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			btnSubmit.setText("删除");
			adapter.notifyDataSetChanged();
			break;
		case R.id.nodata_btn:
			Bundle vb = putTitle("发布通知");
			overlay(AddNoticeActivity.class, vb,1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reloads page 1 for request code 1 whatever the result code.
		case 1:
			mPageIndex = 1;
			GetShopNotice();
			break;
		}
	}

	private void delete() {
		final HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// Turns the list's toString into a comma list; for example, ids [3, 7, 12] print as "[3,
		// 7, 12]", the substring strips the brackets and the replace gives "3,7,12".
		urlParams.put(
				"id",
				delete_ids.toString()
						.substring(1, delete_ids.toString().length() - 1)
						.replace(", ", ","));
		urlParams.put("shopId", new StringBuilder().append(
				BaseAuth.getCustomer().shopId).toString());

		// 1139 routes this response to the post-delete reset in onTaskComplete.
		doTaskAsync(1139,
				"/shopnotice/AppApi/DeleteShopNotice", urlParams, "正在提交...", false);
	}

	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticelist == null ? 0 : noticelist.size();
		}

		@Override
		public Object getItem(int position) {
			return noticelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, matching the position keys in state.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.notice_list_item, null);
				holder.chosen = (CheckBox) convertView.findViewById(R.id.chosen);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tag = (TextView) convertView.findViewById(R.id.tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// detach the listener of a recycled row before restoring its check state
			holder.chosen.setOnCheckedChangeListener(null);
			// Only in edit mode is the checkbox shown and given its stored state.
			if (isedit) {
				holder.chosen.setVisibility(View.VISIBLE);
				holder.tag.setVisibility(View.GONE);
				holder.chosen.setChecked(isCheck(position));
			} else {
				holder.chosen.setVisibility(View.GONE);
				holder.tag.setVisibility(View.VISIBLE);
			}
			// This overrides the tag visibility set just above, so in both modes the tag shows
			// only for items of type 2.
			if (noticelist.get(position).getType() == 2) {// 顶置
				holder.tag.setVisibility(View.VISIBLE);
			} else {
				holder.tag.setVisibility(View.GONE);
			}
			holder.name.setText(noticelist.get(position).getTitle());
			holder.chosen
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking adds the article id and the position; unchecking removes
							// both.
							if (isChecked) {
								delete_ids.add(noticelist.get(position)
										.getArticleId());
								state.put(position, isChecked);
							} else {
								// Wrapping the id in an Integer makes List.remove drop the
								// matching value rather than the element at that index.
								delete_ids.remove(new Integer(noticelist.get(
										position).getArticleId()));
								state.remove(position);
							}
						}
					});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap opens a different screen by status: 3 shows the failure screen with
					// the notice, 4 shows the waiting screen with type 3, and any other status
					// opens the notice for editing.
					if (noticelist.get(position).getStatus() == 3) {// 审核失败
						Bundle b = putTitle("审核失败");
						b.putSerializable("notice", (Serializable) noticelist.get(position));
						overlay(AuthFailActivity.class, b);
					} else if (noticelist.get(position).getStatus() == 4) {// 待审核
						Bundle bundle = putTitle("等待审核");
						bundle.putInt("type", 3);
						overlay(OpensActivity.class, bundle);
					} else {
						Bundle vb = putTitle("修改通知");
						vb.putSerializable("notice", (Serializable) noticelist.get(position));
						overlay(AddNoticeActivity.class, vb);
					}
				}
			});

			return convertView;
		}

		public boolean isCheck(int position) {
			// Positions absent from state count as unchecked.
			return state.get(position) == null ? false : state.get(position);
		}

		class ViewHolder {
			CheckBox chosen;
			TextView name;
			TextView tag;
		}

	}

}
