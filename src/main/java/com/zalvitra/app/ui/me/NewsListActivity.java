/*
 * Shows a paged list of messages of the type named by the launching intent, optionally narrowed by
 * a source filter, and lets the user clear them. getData sends a page request as task 1057, and
 * onTaskComplete either replaces the list (page 1) or appends to it, keeping every loaded item in
 * msg as well. The clear button sends the distinct comment IDs from msg as task 1058, and on
 * success onRefresh reloads page 1. Tapping a row opens a detail screen chosen by the message's
 * source code.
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
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.ForumDetailActivity_1;
import com.zalvitra.app.ui.home.NewDetailActivity_1;
import com.zalvitra.app.ui.home.UsedDetailActivity_1;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

@ContentView(R.layout.news_list_activity)
public class NewsListActivity extends BaseFinishActivity implements
		BaseListAdapter.IBaseListAdapter<Message>, PullDownListView.OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;

	@ViewInject(R.id.submit)
	private Button mSubmit;

	@ViewInject(R.id.nodata)
	private View nodata;

	@ViewInject(R.id.pull)
	private View pull;

	private BaseListAdapter mAdapter;
	/**
	 * The page the pending request asks for. onTaskComplete reads it to choose between replacing
	 * the list (1) and appending, so it must be set before getData runs.
	 */
	private int mPageIndex = 1;
	private int mMsgType = 1;
	/**
	 * Optional source filter from the intent. Bundle.getInt yields 0 when the extra is absent, and
	 * any value of 0 or less sends no Source parameter.
	 */
	private int source = 0;
	/**
	 * Every message loaded so far, and the source of the IDs sent when clearing.
	 */
	private List<Message> msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing MsgType extra reads as 0 and replaces the default of 1.
		mMsgType = getIntent().getExtras().getInt("MsgType");
		source = getIntent().getExtras().getInt("source");
		initView();
		getData(true);
		// The result is set at creation, so the caller receives RESULT_OK whenever this screen
		// finishes.
		setResult(RESULT_OK);
	}

	private void initView() {
		mSubmit.setText("清空");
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
					// The source code picks the detail screen and how the message ID is packed:
					// "1" as an int ArticleId, "2" inside a TextImgInfo, "3" inside a Used.
					if (message.getSource().equals("1")) {
						Bundle bundle = putTitle("K米生活");
						bundle.putInt("ArticleId",
								Integer.valueOf(message.getId()));
						overlay(NewDetailActivity_1.class, bundle);
					} else if (message.getSource().equals("2")) {
						Bundle bundle = putTitle("详情");
						TextImgInfo info = new TextImgInfo();
						info.setTextImgId(Integer.parseInt(message.getId()));
						bundle.putSerializable("TextImgInfo", info);
						overlay(ForumDetailActivity_1.class, bundle);
					} else if (message.getSource().equals("3")) {
						Used used = new Used();
						used.setId(Integer.parseInt(message.getId()));
						Bundle bundle = putTitle("详情");
						bundle.putSerializable("Used", used);
						overlay(UsedDetailActivity_1.class, bundle);
					} else if (message.getSource().equals("4")) {

					}
				}
			}
		});
	}

	/**
	 * Builds the page request from the shared mPageIndex and mMsgType. isGetCache is passed
	 * through to doTaskAsync and is true only for the first load in onCreate.
	 */
	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", "12");
		urlParams.put("MsgType", mMsgType + "");
		if (source > 0) {
			urlParams.put("Source", source + "");
		}
		// Task ID 1057 routes the reply to the list branch of onTaskComplete.
		doTaskAsync(1057, "/imagetext/AppApi/GetMsgList", urlParams, "正在获取...",
				isGetCache);
	}

	private void delMsg(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// Turns the bracketed list text into a comma-separated value. For IDs 3 and 7, "[3, 7]"
		// loses its brackets and becomes "3,7".
		urlParams.put("CommentId", getCommentId().substring(1,
				getCommentId().length() - 1).replace(", ", ","));
		doTaskAsync(1058, "/imagetext/AppApi/EmptyMsg", urlParams, "正在清除...",
				isGetCache);
	}

	/* 获取CommentId */
	private String getCommentId() {
		// Collects each distinct comment ID in msg order, so comment IDs 5, 5, 9 give "[5, 9]".
		// This runs only after onClick has checked that msg is non-null and non-empty.
		List<Integer> ids = new ArrayList<Integer>();
		for (Message msgItem : msg) {
			if (findId(msgItem.getCommentId(), ids)) {
				ids.add(msgItem.getCommentId());
			}
		}
		return ids.toString();
	}

	/**
	 * Returns true when commentId is not yet in ids, which tells the caller to add it. The check
	 * id == commentId unboxes id, so values are compared rather than references.
	 */
	private boolean findId(int commentId, List<Integer> ids) {
		for (Integer id : ids) {
			if (id == commentId) {
				return false;
			}
		}
		return true;
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// msg is only assigned once a first page with data arrives; before that there is
			// nothing to clear.
			if (msg != null && msg.size() > 0) {
				delMsg(false);
			} else {
				toast("暂无消息！");
			}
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
				JSONArray mMsgList = message.getJsonObject().optJSONArray(
						"MsgList");
				List<Message> msgs = new ArrayList<Message>();
				// A reply without MsgList is treated as an empty page.
				if (mMsgList != null) {
					msgs = (List<Message>) message.getResultList("Message",
							mMsgList);
				}
				if (mPageIndex == 1) { /* 从新加载 */
					// On page 1 the refresh indicator is stopped. The pull area, the no-data view
					// and the clear button are then shown or hidden by whether any items came
					// back.
					if (mListView.isLoading())
						mListView.onRefreshComplete();
					mListView.setVisibility(View.VISIBLE);
					if (msgs.size() > 0) { /* 有数据 */
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mSubmit.setVisibility(View.VISIBLE);
						try {
							// msg is pointed at this first page's list, so later pages extend it.
							msg = msgs;
							mAdapter.setInitData(msgs);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else { /* 没有数据 */
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						mSubmit.setVisibility(View.GONE);
						msgs.clear();
						if (mAdapter != null) {
							mAdapter.setInitData(msgs);
							mAdapter.notifyDataSetChanged();
						}
						toast("没有数据");
					}
				} else { /* 加载更多的数据 */
					if (msgs.size() > 0) {
						// Later pages are added to msg too, so a clear covers every page shown.
						msg.addAll(msgs);
						mAdapter.addData(msgs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1058:
			// After a successful clear, the list is reloaded from page 1 instead of being emptied
			// locally. It then shows whatever the server still returns, and an empty reply
			// switches to the no-data view.
			onRefresh();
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
		// Resets paging to page 1 on both the adapter and the activity and bypasses the cache, so
		// the reply replaces the list.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	@Override
	public List<Message> nextPage(int start, int size) {
		// The data arrives later through onTaskComplete, so null is returned here. start becomes
		// the page index that is sent.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Message value) {
		// Child views are looked up once per row view and kept in its tag. A null tag marks a row
		// that is not yet set up.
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
		ImageLoader.getInstance().displayImage(value.getHeadImgUrl(),
				itemView.photo, optionsUser);
		// The image view is hidden for an item with no image, so a recycled row does not keep
		// showing the previous picture.
		if (!isEmpty(value.getImgUrl())) {
			itemView.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(value.getImgUrl(),
					itemView.image);
		} else {
			itemView.image.setVisibility(View.GONE);
		}
		itemView.title.setText(value.getNickname());
		itemView.message.setText(value.getContent());
		itemView.date.setText(value.getTime());
		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as that row view's tag.
	 */
	class ItemView {
		ImageView photo;
		ImageView image;
		TextView title;
		TextView message;
		TextView date;
	}
}
