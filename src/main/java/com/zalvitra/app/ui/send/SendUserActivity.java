/*
 * Lists the delivery staff of the current customer's shop and lets the user add, edit, delete or
 * pick one. getData, addSendUser and deleteSendUser each send an async request under its own task
 * id (1099, 1100, 1101). onTaskComplete branches on that id: 1099 replaces the list, 1100 reloads
 * it, and 1101 drops the deleted rows locally. The adapter reads the shared fields mSendUserList,
 * delCache, changeCache and iseditState on every getView, so changes made outside a row's own
 * listeners appear only after notifyDataSetChanged. Row clicks act only when the screen was opened
 * with isSelect, either opening the detail screen or returning the chosen item.
 */
package com.zalvitra.app.ui.send;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.SendUser;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 配送员管理
 * 
 */
@ContentView(R.layout.activity_senduser)
public class SendUserActivity extends BaseFinishActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.nodata)
	private View nodata;
	@ViewInject(R.id.edit)
	private Button editText;

	private SendUserAdapter mSendUserAdapter;
	/**
	 * Null until the first successful load and set back to null at the start of each 1099 result;
	 * getCount treats null as zero rows.
	 */
	private List<SendUser> mSendUserList;
	// 是否处于编辑状态
	private boolean iseditState = false;
	// 存储选中待删除的配送员
	private List<SendUser> delCache = new ArrayList<SendUser>();
	// 存储正在修改的配送员
	private List<SendUser> changeCache = new ArrayList<SendUser>();

	/**
	 * Set by addSendUser just before the request, so the 1100 result can pick between the edit and
	 * add message; a second request sent before the first returns overwrites it.
	 */
	private boolean isChange = false;
	/**
	 * Built lazily on the first createPop and reused after that; onDestroy dismisses it and sets
	 * it back to null.
	 */
	private PopupWindow window = null;

	/**
	 * pName, pPhone, pOk and pCancle live inside the popup and stay null until the first
	 * createPop.
	 */
	private TextView pName; // 姓名
	private TextView pPhone; // 电话
	private Button pOk, pCancle;
	//是否为选择配送员模式
	private boolean isSelect = false;
	//是否跳转到详情页
	private boolean isEnterDetail = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isEnter and isSelect both come from the starting intent; together they decide what a row
		// click does in CustomOnItemClickListener.
		isEnterDetail = getIntent().getBooleanExtra("isEnter", false);
		init();
		getData();
	}

	private void init() {
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		mSendUserAdapter = new SendUserAdapter();

		// Only pull-from-start is enabled, so the empty onPullUpToRefresh is never reached.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mSendUserAdapter);
	}

	/**
	 * 获取配送员列表
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopId", String.valueOf(BaseAuth.getCustomer().getShopId()));
		// Task id 1099 routes the response to the list-refresh branch of onTaskComplete.
		doTaskAsync(1099, "/orderextend/AppApi/GetSendUser", urlParams,
				"正在获取数据...", false);
	}

	/**
	 * 删除
	 */
	private void deleteSendUser(String id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id);
		doTaskAsync(1101, "/orderextend/AppApi/DeleteSendUser", urlParams, "正在删除",
				false);
	}

	/**
	 * 新增或者修改
	 * 
	 * @param name
	 * @param phone
	 */
	private void addSendUser(String name, String phone, String id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopId", String.valueOf(BaseAuth.getCustomer().getShopId()));
		urlParams.put("Name", name);
		urlParams.put("Phone", phone);
		String task = "正在添加数据...";
		// An empty id means a new entry; a non-empty one sends Id and marks the call as an edit.
		// For example, finishing an edit on the row with id 7 sends Id "7" and later shows the
		// edit message.
		if (!CheckForm.getInstance().isEmpty(id)) {
			urlParams.put("Id", id);
			task = "正在修改数据...";
			isChange = true;
		} else {
			isChange = false;
		}
		doTaskAsync(1100, "/orderextend/AppApi/AddSendUser", urlParams,
				task, false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@OnClick({ R.id.edit, R.id.add, R.id.delete })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			// The button label flips between the two modes. Clearing delCache drops any selections
			// made before the mode change, and the notify redraws every row so the check marks and
			// edit icons swap.
			if (iseditState) {
				editText.setText("编辑");
			} else {
				editText.setText("完成");
			}
			iseditState = !iseditState;
			delCache.clear();
			mSendUserAdapter.notifyDataSetChanged();
			break;
		case R.id.add:
			createPop();
			break;
		case R.id.delete:
			// With nothing selected formarIds returns null; selections with ids 3 and 5 give
			// "3,5", sent as one delete request.
			String s = formarIds(delCache);
			if (CheckForm.getInstance().isEmpty(s)) {
				toast("请选择需要删除的快递员");
				return;
			}
			deleteSendUser(s);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// Stopped after every task, not only after pull refreshes, so the spinner also ends when
		// an add or delete returns.
		mListView.onRefreshComplete();
		try {
			JSONObject json = message.getJsonObject();
			switch (taskId) {
			case 1099:
				List<SendUser> tmpSendUsers = JsonUtils.readJson2List(
						json.getString("SendUserList"), SendUser.class);
				// If the server returns no rows, the list stays null and the list view is hidden
				// instead of notified; the edit button is hidden too.
				mSendUserList = null;
				if (tmpSendUsers.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					editText.setVisibility(View.VISIBLE);
					mSendUserList = tmpSendUsers;
					mSendUserAdapter.notifyDataSetChanged();
				} else {
					mListView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
				}
				break;
			case 1100:
				if (isChange) {
					toast("修改成功");
				} else {
					toast("添加成功");
				}
				// Reloads the whole list rather than patching it, so added or edited rows show the
				// server's values.
				getData();
				break;
			case 1101:
				toast("删除成功");
				// Removal uses List.remove(Object); delCache holds the same objects taken from
				// mSendUserList, so each selected row is matched and removed.
				for (int i = 0; i < delCache.size(); i++) {
					mSendUserList.remove(delCache.get(i));
				}
				delCache.clear();
				mSendUserAdapter.notifyDataSetChanged();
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
		// On error only the refresh spinner is stopped; the selection and edit caches keep their
		// state.
		mListView.onRefreshComplete();
	}

	private class SendUserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSendUserList == null ? 0 : mSendUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSendUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.list_item_senduser,
						null);

				holder.chosen = (ImageView) convertView
						.findViewById(R.id.chosen);
				holder.editor = (ImageView) convertView
						.findViewById(R.id.editor);
				holder.name = (EditText) convertView.findViewById(R.id.name);
				holder.phone = (EditText) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SendUser item = mSendUserList.get(position);
			// Both fields start out non-focusable; the changeCache branch below re-enables them
			// for rows being edited.
			holder.name.setFocusableInTouchMode(false);
			holder.name.setText(item.getName());
			holder.phone.setFocusableInTouchMode(false);
			holder.phone.setText(item.getPhone());
			// Recycled views keep the old selection state, so it is reset from delCache for this
			// item on every bind.
			if (delCache.contains(item)) {
				holder.chosen.setSelected(true);
			} else {
				holder.chosen.setSelected(false);
			}
			// The check box is hidden by default and is shown again only in edit state.
			holder.chosen.setVisibility(View.GONE);
			// The anonymous listeners below need a final reference to this row's holder.
			final ViewHolder holder1 = holder;
			holder.chosen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delCache.contains(item)) {
						delCache.remove(item);
						holder1.chosen.setSelected(false);
					} else {
						delCache.add(item);
						holder1.chosen.setSelected(true);
					}
				}
			});
			// Both branches set focus, background, icon and click handlers, because a recycled
			// view may come from a row in the other state.
			if (changeCache.contains(item)) {
				holder.name.setFocusableInTouchMode(true);
				holder.name.setBackgroundResource(R.drawable.green_hollow);
				holder.phone.setFocusableInTouchMode(true);
				holder.phone.setBackgroundResource(R.drawable.green_hollow);
				holder.editor.setImageResource(R.drawable.collect_check_chosen);
				holder.name.setOnClickListener(null);
				holder.phone.setOnClickListener(null);
			} else {
				holder.name.setFocusableInTouchMode(false);
				holder.name.setBackgroundColor(activity.getResources()
						.getColor(android.R.color.transparent));
				holder.phone.setFocusableInTouchMode(false);
				holder.phone.setBackgroundColor(activity.getResources()
						.getColor(android.R.color.transparent));
				holder.editor.setImageResource(R.drawable.bianji);
				holder.name.setOnClickListener(new CustomOnItemClickListener(
						item));
				holder.phone.setOnClickListener(new CustomOnItemClickListener(
						item));
			}
			
			holder.editor.setVisibility(View.VISIBLE);
			holder.editor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap ends editing: the fields are locked again and, if neither is
					// empty, an update is sent using the text typed in the row with the item's id.
					// The item object itself only changes when the 1100 reload replaces the list.
					// A first tap adds the item to changeCache and unlocks the fields.
					if (changeCache.contains(item)) {
						changeCache.remove(item);
						holder1.name.setFocusableInTouchMode(false);
						holder1.name
								.setBackgroundColor(activity.getResources()
										.getColor(android.R.color.transparent));
						holder1.phone.setFocusableInTouchMode(false);
						holder1.phone
								.setBackgroundColor(activity.getResources()
										.getColor(android.R.color.transparent));
						holder1.editor.setImageResource(R.drawable.bianji);
						if (!CheckForm.getInstance().isEmptys(holder1.name,
								holder1.phone)) {
							addSendUser(getText(holder1.name),
									getText(holder1.phone),
									String.valueOf(item.getId()));
						}
						holder1.name
								.setOnClickListener(new CustomOnItemClickListener(
										item));
						holder1.phone
								.setOnClickListener(new CustomOnItemClickListener(
										item));
					} else {
						changeCache.add(item);
						holder1.name.setFocusableInTouchMode(true);
						holder1.name.setBackgroundResource(R.drawable.green_hollow);
						holder1.phone.setFocusableInTouchMode(true);
						holder1.phone.setBackgroundResource(R.drawable.green_hollow);
						holder1.editor
								.setImageResource(R.drawable.collect_check_chosen);
						holder1.name.setOnClickListener(null);
						holder1.phone.setOnClickListener(null);
					}

				}
			});

			// In edit state the delete check box replaces the edit icon.
			if (iseditState) {
				holder.chosen.setVisibility(View.VISIBLE);
				holder.editor.setVisibility(View.GONE);
			}
			// The whole row also uses the select-mode click handler, not only the name and phone
			// fields.
			convertView
					.setOnClickListener(new CustomOnItemClickListener(item));
			return convertView;
		}

		class ViewHolder {
			ImageView chosen;
			ImageView editor;
			EditText name;
			EditText phone;
		}

		private class CustomOnItemClickListener implements View.OnClickListener {

			private SendUser mSendUser;

			public CustomOnItemClickListener(SendUser sendUser) {
				mSendUser = sendUser;
			}

			@Override
			public void onClick(View v) {
				// Does nothing unless the screen was opened in select mode.
				if(isSelect){
					if(isEnterDetail){
						Bundle vb = putTitle("配送员详情");
						// The id is passed as a string under "id", the key SendUserDetailActivity
						// reads.
						vb.putString("id", mSendUser.getId()+"");
						overlay(SendUserDetailActivity.class, vb);
					}else{
						Intent data = new Intent();
						// Returns the chosen item to the caller under "SendUser" with RESULT_OK
						// and then closes this screen.
						data.putExtra("SendUser", mSendUser);
						setResult(RESULT_OK, data);
						doFinish();
					}
				}
			}

		}
	}

	/**
	 * Joins the ids with commas and strips the trailing one: ids 3 and 5 build "3,5," and return
	 * "3,5". An empty or null list returns null instead.
	 */
	private String formarIds(List<SendUser> ids) {
		if (ids == null || ids.size() == 0) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < ids.size(); i++) {
			sb.append(ids.get(i).getId()).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

	private void createPop() {
		// The popup and its listeners are built only once; each later call just clears the fields
		// and shows it again.
		if (window == null) {
			View contentView = getLayout()
					.inflate(R.layout.pop_senduser, null);
			window = new PopupWindow(activity);
			window.setContentView(contentView);
			window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setAnimationStyle(R.style.AnimBottom);
			window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			pName = (TextView) contentView.findViewById(R.id.name);
			pPhone = (TextView) contentView.findViewById(R.id.phone);
			pOk = (Button) contentView.findViewById(R.id.ok);
			pCancle = (Button) contentView.findViewById(R.id.cancle);

			pOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed only after both fields pass the empty check; a null
					// id makes addSendUser send an add.
					if (!CheckForm.getInstance().isEmptys(pName, pPhone)) {
						addSendUser(getText(pName), getText(pPhone), null);
						window.dismiss();
					}

				}
			});
			pCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}
		// Clears the text left from the previous use before the reused popup is shown.
		pName.setText(null);
		pPhone.setText(null);
		window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed and cleared so the popup does not stay attached after the activity is gone.
		if(window!=null){
			window.dismiss();
			window = null;
		}
	}
}
