/*
 * Loads saved reply templates on a background thread and shows them in a pull-to-refresh list
 * whose first row is an input row for adding a template, while the other rows can be edited,
 * deleted or selected. Every add, edit or delete rewrites the whole list to one file through
 * saveTemplate. Tapping a row's title stores that template's content in the text field, and the
 * submit button posts it as a comment for the intent's "id" extra. When task 1011 completes, the
 * activity sets RESULT_OK and finishes. initView must run before initData, because the loader's
 * handler calls mCommentAdapter and mListView.
 */
package com.zalvitra.app.ui.indent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.base.C;
import com.zalvitra.app.model.CommentTemplate;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_reply_comments)
public class ReplyCommentsActivity extends BaseFinishActivity {
	private CommentsAdapter mCommentAdapter;
	/**
	 * Index 0 is the placeholder behind the input row, and real templates start at index 1. The
	 * placeholder is also written to the file, because saveTemplate always receives the whole
	 * list.
	 */
	private List<CommentTemplate> mCommentsData;
	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	private void initData() {
		// The handler is built on the UI thread, from onCreate or the refresh callback, so
		// handleMessage swaps mCommentsData on the UI thread and not on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCommentsData = (List<CommentTemplate>) msg.obj;
				// When the loader returns null, a new list is made with one placeholder at index 0
				// so that the input row still appears.
				if (mCommentsData == null) {
					mCommentsData = new ArrayList<CommentTemplate>();
					mCommentsData.add(0, new CommentTemplate(
							System.currentTimeMillis(), null));
				}
				mCommentAdapter.notifyDataSetChanged();
				// This ends the pull-down animation, and on the first load it is called too.
				mListView.onRefreshComplete();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<CommentTemplate> templates = getTemplate();
				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = templates;
				handler.sendMessage(message);
			}
		}).start();
	}
	private void initView() {
		mCommentAdapter = new CommentsAdapter();
		// Only pull-down refresh is enabled, and it reloads the file through initData.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
					}
				});
		mListView.setAdapter(mCommentAdapter);
	}
	private class CommentsAdapter extends BaseAdapter {
		/**
		 * selectView is the row view whose title is currently selected. tmpView is the edit button
		 * of the one row now in editing mode, and while it is set, edit buttons on other rows are
		 * ignored.
		 */
		private View selectView, tmpView;
		@Override
		public int getCount() {
			return mCommentsData == null ? 0 : mCommentsData.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.list_item_reply_comments, null);
				holder.editorView = convertView
						.findViewById(R.id.editorView);
				holder.itemView = convertView
						.findViewById(R.id.itemView);
				holder.edit = (EditText) convertView
						.findViewById(R.id.edit);
				holder.save = (Button) convertView
						.findViewById(R.id.save);
				holder.delete = (Button) convertView
						.findViewById(R.id.delete);
				holder.editor = (Button) convertView
						.findViewById(R.id.editor);
				holder.content = (EditText) convertView
						.findViewById(R.id.content);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled views are reset here so that content starts read-only and the edit label is
			// shown again.
			holder.content.setTag(String.valueOf(position));
			holder.content.setFocusableInTouchMode(false);
			holder.editor.setText("编辑");
			
			// row 0 is the input row for adding a new template
			if (position == 0) {
				holder.editorView.setVisibility(View.VISIBLE);
				holder.itemView.setVisibility(View.GONE);
				holder.save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CheckForm.getInstance().isEmpty(holder.edit))
							return;
						// The new template is inserted right after the input row, so [placeholder,
						// A] becomes [placeholder, new, A]. If the save fails, index 1 is removed
						// to restore the old list.
						mCommentsData.add(
								1,
								new CommentTemplate(System.currentTimeMillis(),
										getText(holder.edit)));
						boolean tag = saveTemplate(mCommentsData);
						if (tag){
							toast("保存成功");
							mCommentAdapter.notifyDataSetChanged();
						}else{
							toast("保存失败");
							mCommentsData.remove(1);
						}
					}
				});
			} else {
				holder.editorView.setVisibility(View.GONE);
				holder.itemView.setVisibility(View.VISIBLE);
				holder.content.setText(mCommentsData.get(position)
						.getContent());
				// Titles are numbered by list position, so the template at index 1 is shown as
				// number one, and numbers shift after each add or delete.
				holder.title.setText("模板" + StringUtil.transNumber(position));
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is removed by object, and if the save fails it is put back at
						// the same position.
						CommentTemplate temp = mCommentsData.get(position);
						mCommentsData.remove(temp);
						boolean tag = saveTemplate(mCommentsData);
						if (tag){
							toast("删除成功");
							mCommentAdapter.notifyDataSetChanged();
						}else{
							toast("删除失败");
							mCommentsData.add(position, temp);
						}
					}
				});
				holder.editor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Editing takes two clicks. The first click makes content editable,
						// switches the label and records this button. A second click on the same
						// button replaces the item with a new CommentTemplate that keeps the old
						// time and takes the edited text.
						if (tmpView != null && tmpView == v){
							CommentTemplate item = mCommentsData
									.get(position);
							mCommentsData.remove(position);
							mCommentsData.add(position, new CommentTemplate(
									item.getTime(), getText(holder.content)));
							boolean tag = saveTemplate(mCommentsData);
							if (tag){
								toast("编辑成功");
								mCommentAdapter.notifyDataSetChanged();
								holder.content.setClickable(true);
								holder.editor.setText("编辑");
								// Clearing tmpView lets another row enter editing mode.
								tmpView = null;
							}else{
								toast("编辑失败");
								mCommentsData.add(position, item);
								holder.content.setFocusableInTouchMode(false);
								holder.editor.setText("保存");
							}
						}else if (tmpView == null){
							holder.content.setFocusableInTouchMode(true);
							holder.editor.setText("保存");
							tmpView = v;
						}
					}
				});
				// The row view is captured here because views are recycled, so the selection is
				// tracked by view and not by position.
				final View curView = convertView;
				holder.title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The previously selected title is unselected and text is cleared before
						// this row becomes the selection.
						if (selectView != null) {
							ViewHolder holder = (ViewHolder) selectView
									.getTag();
							holder.title.setSelected(false);
							text = "";
						}
						selectView = curView;
						if (selectView != null) {
							ViewHolder holder = (ViewHolder) selectView
									.getTag();
							holder.title.setSelected(true);
							text = mCommentsData.get(position)
									.getContent();
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			View editorView, itemView;
			Button save, delete, editor;
			EditText edit, content;
			TextView title;
		}
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			sendComments();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Saving and loading are synchronized on the activity and use the same path, so the background
	 * load does not overlap a save made on the UI thread.
	 */
	private synchronized boolean saveTemplate(List<CommentTemplate> data) {
		return FileUtil.putObject(C.dirOrFile.sysfile + "/template", data);
	}

	private synchronized List<CommentTemplate> getTemplate() {
		return (List<CommentTemplate>) FileUtil.getObject(C.dirOrFile.sysfile
				+ "/template");
	}

	private String text;

	/**
	 * Without a selected template nothing is sent. Otherwise the source is 4, the id comes from
	 * the intent (default 0) and the reply id is -1.
	 */
	private void sendComments() {
		if (StringUtil.isEmpty(text)) {
			toast("请选择回复模板");
			return;
		}
		comment(4, getIntent().getIntExtra("id", 0), text, -1);
	}
	private void comment(int pSource, int pId, String pContent, int pReplyId) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", (pSource + ""));
		urlParams.put("Id", (pId + ""));
		urlParams.put("Content", pContent);
		// A reply id of -1 means no ReplyId parameter is sent.
		if (pReplyId != -1) {
			urlParams.put("ReplyId", (pReplyId + ""));
		}
		doTaskAsync(1011, "/comment/AppApi/Comment", urlParams, "正在提交", false);
	}
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		message.getJsonObject();
		switch (taskId) {
		case 1011:
			setResult(RESULT_OK);
			doFinish();
			break;
		}
	}
}
