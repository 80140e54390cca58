/*
 * Shows a paged list of messages of the type named by the launching intent and lets the user clear
 * them after a confirmation dialog. getData requests a page as task 1057, and onTaskComplete
 * replaces the list on page 1 or appends to it on later pages. The clear request, task 1058,
 * carries only the token. On success the adapter is emptied locally without a reload. Rows open a
 * detail screen chosen by the message's source code.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Message;
import com.zalvitra.app.model.TextImgInfo;
import com.zalvitra.app.model.Used;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.ForumDetailActivity;
import com.zalvitra.app.ui.home.NewDetailActivity;
import com.zalvitra.app.ui.home.UsedDetailActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

@ContentView(R.layout.news_list_activity)
public class NewsListActivity_1 extends BaseFinishActivity implements
		BaseListAdapter.IBaseListAdapter<Message>, PullDownListView.OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;

	@ViewInject(R.id.submit)
	private Button mSubmit;

	private BaseListAdapter mAdapter;
	/**
	 * The page the pending request asks for. onTaskComplete reads it to choose between replacing
	 * (1) and appending, so it is set before each getData call.
	 */
	private int mPageIndex = 1;
	private int mMsgType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt gives 0 for a missing MsgType, which overrides the default of 1.
		mMsgType = getIntent().getExtras().getInt("MsgType");
		initView();
		getData(true);
		// RESULT_OK is set at creation, so the caller gets it whenever this screen finishes.
		setResult(RESULT_OK);
	}

	private void initView() {
		mSubmit.setText("消空");
		// The page size 12 given here matches the PageSize that getData sends.
		mAdapter = new BaseListAdapter<Message>(activity, this, 12,
				R.layout.news_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					Message message = (Message) ((Adapter) parent
							.getAdapter()).getItem(position);
					// Source "1" passes the message ID as an int ArticleId, "2" wraps it in a
					// TextImgInfo and "3" wraps it in a Used, and each opens its own detail
					// screen.
					if (message.getSource().equals("1")) {
						Bundle bundle = putTitle("K米生活");
						bundle.putInt("ArticleId",Integer.valueOf(message.getId()));
						overlay(NewDetailActivity.class, bundle);
					} else if (message.getSource().equals("2")) {
						Bundle bundle = putTitle("详情");
						TextImgInfo info = new TextImgInfo();
						info.setTextImgId(Integer.parseInt(message.getId()));
						bundle.putSerializable("TextImgInfo", info);
						overlay(ForumDetailActivity.class, bundle);
					} else if (message.getSource().equals("3")) {
						Used used = new Used();
						used.setId(Integer.parseInt(message.getId()));
						Bundle bundle = putTitle("详情");
						bundle.putSerializable("Used", used);
						overlay(UsedDetailActivity.class, bundle);
					} else if (message.getSource().equals("4")) {

					}
				}
			}
		});
	}

	/**
	 * Builds the page request from mPageIndex and mMsgType. No Source parameter is sent.
	 */
	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", "12");
		urlParams.put("MsgType", mMsgType + "");
		doTaskAsync(1057, "/imagetext/AppApi/GetMsgList", urlParams, "正在获取...",
				isGetCache);
	}

	/**
	 * Only the token is sent, with no comment IDs. Task 1058 routes the reply to the clear branch
	 * of onTaskComplete.
	 */
	private void delMsg(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		doTaskAsync(1058, "/imagetext/AppApi/EmptyMsg", urlParams, "正在清除...",
				isGetCache);
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The clear request is sent only from the dialog's OK button, which also closes the
			// dialog.
			final AlertDialog vDialog = new AlertDialog(this).create_2();
			vDialog.setMsg("确定清空所有消息？");
			vDialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delMsg(false);
					vDialog.dismiss();
				}
			});
			vDialog.show();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1057:
			try {
				// A reply with no MsgList counts as an empty page.
				JSONArray mMsgList = message.getJsonObject().optJSONArray("MsgList");
				List<Message> msgs = new ArrayList<Message>();
				if (mMsgList != null) {
					msgs = (List<Message>) message.getResultList("Message",mMsgList);
				}
				if (mPageIndex == 1) { /* 从新加载 */
					// On page 1 the refresh indicator is stopped and the adapter's data is
					// replaced, and an empty page also shows a toast.
					if (mListView.isLoading())
						mListView.onRefreshComplete();
					mListView.setVisibility(View.VISIBLE);
					if (msgs.size() > 0) { /* 有数据 */
						try {
							mAdapter.setInitData(msgs);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else { /* 没有数据 */
						msgs.clear();
						if (mAdapter != null) {
							mAdapter.setInitData(msgs);
							mAdapter.notifyDataSetChanged();
						}
						toast("没有数据");
					}
				} else { /* 加载更多的数据 */
					// Later pages are appended only when they carry items, so an empty page
					// changes nothing.
					if (msgs.size() > 0) {
						mAdapter.addData(msgs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1058:
			// The list is emptied locally instead of reloaded, and the page index is not reset
			// here.
			mAdapter.clearList();
			toast("清除成功");
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// A failed request still stops the refresh indicator and shows the list, so the screen
		// leaves its loading state.
		if (mListView.isLoading()) {
			mListView.onRefreshComplete();
		}
		mListView.setVisibility(View.VISIBLE);
	}

	/* 刷新 */
	@Override
	public void onRefresh() {
		// Resets the adapter and the activity to page 1 and bypasses the cache, so the reply
		// replaces the list.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	@Override
	public List<Message> nextPage(int start, int size) {
		// Results come back later through onTaskComplete, so null is returned here. start becomes
		// the page index that is sent.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Message value) {
		// Child views are found once per row view and kept in its tag. A null tag marks a row that
		// is not yet set up.
		ItemView itemView = (ItemView) convertView.getTag();
		if (itemView == null) {
			itemView = new ItemView();
			itemView.photo = (ImageView) convertView.findViewById(R.id.photo);
			itemView.image = (ImageView) convertView.findViewById(R.id.image);
			itemView.title = (TextView) convertView.findViewById(R.id.title);
			itemView.message = (TextView) convertView.findViewById(R.id.message);
			itemView.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(itemView);
		}
		ImageLoader.getInstance().displayImage(value.getHeadImgUrl(), itemView.photo, optionsUser);
		// The image view is hidden for items without an image, so recycled rows show no earlier image.
		if (!isEmpty(value.getImgUrl())) {
			itemView.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(value.getImgUrl(),itemView.image);
		} else {
			itemView.image.setVisibility(View.GONE);
		}
		itemView.title.setText(value.getNickname());
		itemView.message.setText(value.getContent());
		itemView.date.setText(value.getTime());
		return convertView;
	}

	/**
	 * The child views of one row, stored as that row view's tag.
	 */
	class ItemView {
		ImageView photo;
		ImageView image;
		TextView title;
		TextView message;
		TextView date;
	}
}
