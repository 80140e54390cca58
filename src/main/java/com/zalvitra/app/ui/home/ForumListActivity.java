/*
 * Shows a paged, pull-to-refresh list of forum posts for the current community, with each row's
 * comments, first reply, praise boxes, report and delete actions, plus an input bar for writing a
 * comment. getData sends task 1020 for the current page index, and onTaskComplete parses that
 * JSON, attaches replies to their comments and comments to their posts, then either replaces the
 * adapter data (page 1) or appends to it (later pages). The adapter calls back into this activity
 * through nextPage and getView, so paging and row binding both run here. showImm stores the
 * comment target in mSource, mCommentId and mReplyId, and the send button reads those fields when
 * it calls comment. The task ids 1011, 1012, 1020 and 1023 link each request to its branch in
 * onTaskComplete, and results for request codes 100 and 16 start a reload from page 1.
 */
package com.zalvitra.app.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Comment;
import com.zalvitra.app.model.Msg;
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.model.TextImgInfo;
import com.zalvitra.app.ui.adapter.ImageBrowserAdapter;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.MyLayout;
import com.zalvitra.app.ui.custom.NoScrollGridView;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ui.me.NewsListActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is both the adapter's item source (nextPage and getView) and the pull-down list's
 * refresh listener, so the list callbacks all land in this class.
 */
@ContentView(R.layout.forum_list_activity)
public class ForumListActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<TextImgInfo>,PullDownListView.OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;

	@ViewInject(R.id.input_bar)
	private View mInputBar;
	
	/**
	 * Built in initView with mPageSize as its page size, forum_list_item for rows and list_loading
	 * as the loading row.
	 */
	BaseListAdapter<TextImgInfo> mAdapter;

	@ViewInject(R.id.submit)
	private Button mAdd;
	
	@ViewInject(R.id.comment_et)
	private EditText mCommentEt;
	
	/**
	 * Header row added above the posts; its msg_ll part is the message banner that setMsg shows
	 * and onActivityResult hides.
	 */
	LinearLayout mListHeadViewLayout;

	/**
	 * These three fields are the target of the next comment: showImm sets them and the send button
	 * passes them to comment. A mReplyId of -1 makes comment leave out the ReplyId parameter.
	 */
	private int mSource = 1;
	private int mCommentId = 1;
	private int mReplyId = 1;
	
	/**
	 * 1-based page sent as PageIndex; onResume and onRefresh reset it to 1 and nextPage sets it to
	 * the adapter's start value, which decides whether a 1020 result replaces or appends.
	 */
	private int mPageIndex = 1;

	int mPageSize = 5;
	
	@ViewInject(R.id.nodata)
	private View nodata;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen reloads from page 1 with the cache allowed. Android calls
		// onActivityResult before onResume, so a result that triggers onRefresh is followed by
		// this request as well.
		mPageIndex = 1;
		getData(true);
	}

	private void initView() {
		mAdd.setText("发帖");
		mAdapter = new BaseListAdapter<TextImgInfo>(activity, this,	mPageSize, R.layout.forum_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The parent adapter includes the header row, whose item is null, so the null
				// check ignores taps on the header.
				final TextImgInfo vTextImgInfo = (TextImgInfo) parent.getAdapter().getItem(position);
				if (vTextImgInfo != null) {
					Bundle vB = putTitle("详情");
					vB.putSerializable("TextImgInfo", vTextImgInfo);
					// Request code 100 lets onActivityResult reload the list when the detail
					// screen returns result code 100.
					overlay(ForumDetailActivity_1.class, vB, 100);
				}
			}
		});

		mListHeadViewLayout = (LinearLayout) getLayout(R.layout.forum_list_head);
		mListView.addHeaderView(mListHeadViewLayout);
		
		mListView.setonRefreshListener(this);
		
		((MyLayout) findViewById(R.id.root)).setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				Message message = handler.obtainMessage();
				if (h < oldh) {
					message.what = 0;
				}
				else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		});
	}

	@OnClick({ R.id.submit, R.id.send_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// Posting needs a login: logged-in users get the post-adding screen under request code
			// 100, others go to the login screen.
			if (BaseAuth.isLogin()) {
				Bundle vB = putTitle("发帖");
				overlay(ForumAddActivity.class,vB,100);
				
			} else {
				overlay(LoginActivity_1.class);
			}
			
			break;
		case R.id.send_btn:
			// Sends the typed text to the target stored by showImm and closes the keyboard first;
			// empty input only shows a toast.
			if (!StringUtil.isEmpty(getText(mCommentEt))) {
				AppUtil.closeIMM(activity, mCommentEt);
				comment(mSource, mCommentId, getText(mCommentEt), mReplyId);
			} else {
				toast("内容不能为空");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new or changed post (result code 100) shows the loading state, empties the adapter and
		// reloads page 1.
		if (requestCode == 100 && resultCode == 100) {
			mListView.onLoding();
			mAdapter.clearList();
			onRefresh();
		}
		
		// Returning from the message list with RESULT_OK hides the header banner before reloading.
		if (requestCode == 16 && resultCode == RESULT_OK) {
			mListHeadViewLayout.findViewById(R.id.msg_ll).setVisibility(View.GONE);
			mListView.onLoding();
			onRefresh();
		}
	}

	/**
	 * Saves the comment target, shows the input bar and keyboard and clears old text. A non-null
	 * nikeName gives a reply-style hint, otherwise a generic prompt; the only caller in this class
	 * passes source 3, the post id, -1 and null.
	 */
	private void showImm(int id, int source, int replyId, String nikeName) {
		mReplyId = replyId;
		mSource = source;
		mCommentId = id;
		mInputBar.setVisibility(View.VISIBLE);
		AppUtil.toggleSoftIMM(activity, mCommentEt);
		mCommentEt.requestFocus();
		mCommentEt.setText("");
		if (nikeName != null) {
			mCommentEt.setHint("回复" + nikeName + ":");
		} else {
			mCommentEt.setHint("说点什么吧...");
		}
	}

	private void getData(boolean isGetCache) {
		// On page 1 the list is hidden while loading unless a pull-down refresh is already
		// running, so its pull header stays on screen. isGetCache is passed straight to
		// doTaskAsync.
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId",BaseApp.community.getId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");
		doTaskAsync(1020, "/forum/AppApi/ForumList", urlParams, isGetCache);
	}

	private void comment(int pSource, int pId, String pContent, int pReplyId) {
		// The result comes back as task 1011, which hides the input bar and adds the returned
		// comment to the matching post.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource + "");
		urlParams.put("Id", pId + "");
		urlParams.put("Content", pContent);
		if (pReplyId != -1) {
			urlParams.put("ReplyId", pReplyId + "");
		}
		doTaskAsync(1011, "/comment/AppApi/Comment", urlParams, "正在提交", false);
	}

	// operation 操作类型：发布1、取消0
	private void praise(String pSource, int pId, String operation) {
		// getView passes Source "4" for posts, "2" for comments and "5" for replies. The result,
		// task 1012, only calls invalid(1020), because the checkbox listener has already updated
		// the count on screen.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Id", pId + "");
		urlParams.put("operation", operation);
		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams, false);
	}

	private void delet(int pId) {
		// Source is always "1" here. A task 1023 result calls onRefresh, so the list reloads from
		// page 1.
		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "1");
		urlParams.put("Id", pId + "");
		doTaskAsync(1023, "/forum/AppApi/Delete", urlParams, "正在删除", false);
	}

	/***
	 * 消息
	 * */
	private void setMsg(final Msg pMsg)
	{
		// Shows the header banner with the sender image and the count, so a count of 3 reads
		// "3条消息". A tap opens the message list under request code 16, and its RESULT_OK hides this
		// banner again.
		View vMsgll = mListHeadViewLayout.findViewById(R.id.msg_ll);
		vMsgll.setVisibility(View.VISIBLE);
		
		vMsgll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=putTitle("消息");
				bundle.putInt("MsgType", 1);
				bundle.putInt("source", 2);
				overlay(NewsListActivity.class,bundle,16);
			}
		});
		
		ImageView vImg = (ImageView)vMsgll.findViewById(R.id.img);
		TextView vText = (TextView)vMsgll.findViewById(R.id.notification);
		
		imageLoader.displayImage(pMsg.getHeadImgUrl(),
				vImg, options);
		
		vText.setText(new StringBuilder().append(pMsg.getCount()).append("条消息").toString());
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// In the 1020 branch this variable is later reassigned to each post's own JSON object, so
		// the top-level Msg lookup must run before the post loop.
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		case 1012:
			invalid(1020);
			break;

		case 1013:
			toast(message.getMessage());
			invalid(1020);
			break;

		case 1023:
			onRefresh();
			break;
		case 1011:

			// After a successful comment, any post whose TextImgId equals the returned comment's
			// imagetext_id gets its count raised by one and the comment appended, making a new
			// list if it had none. The loop does not break, so every matching post is updated and
			// notifyDataSetChanged runs once per match.
			mInputBar.setVisibility(View.GONE);
			invalid(1020);
			// 评论成功后添加评论
			if (vTmpJson.optJSONObject("Comment")!= null)
			{
				try {
					Comment vComment = (Comment)message.getResult("Comment", vTmpJson.optJSONObject("Comment"));

					List<TextImgInfo> vTextImgInfos = mAdapter.getList();
					for(TextImgInfo vTextImgInfo:vTextImgInfos)
					{
						if (vTextImgInfo.getTextImgId() == vComment.getImagetext_id())
						{
							List<Comment> vComments = vTextImgInfo.getCommentList();
							vTextImgInfo.setCommentCount(vTextImgInfo.getCommentCount() + 1);
							if (vComments == null)
							{
								vComments = new ArrayList<Comment>();
								vComments.add(vComment);
								vTextImgInfo.setCommentList(vComments);
							}
							else
							{
								vComments.add(vComment);
							}
							
							mAdapter.notifyDataSetChanged();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			toast("评论成功");
			break;
		case 1020:
			// 返回结果 Data
			List<TextImgInfo> vTextImgInfoTmps = null;
			try {
				// Posts come from the TextImgInfoList array. When it is missing the list stays
				// null, which counts as "no data" on page 1 and as an empty page later.
				JSONArray vDataTmps = vTmpJson.optJSONArray("TextImgInfoList");
				if (vDataTmps != null)
					vTextImgInfoTmps = (List<TextImgInfo>) message.getResultList("TextImgInfo", vDataTmps);

				if (mPageIndex == 1) {
					
					// Ends a pull-down refresh only if one is running, then shows the list and
					// hides the empty view before the data is filled in.
					if (mListView.isLoading())
						mListView.onRefreshComplete();
					
					mListView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					
					if (vTmpJson.optJSONObject("Msg") != null)
					{
						Msg vMsg = (Msg)message.getResult("Msg", vTmpJson.optJSONObject("Msg"));
						// The banner is shown only for a Msg with a positive count.
						if (vMsg != null && vMsg.getCount() > 0)
						{
							setMsg(vMsg);
						}
					}
					
					if (vTextImgInfoTmps != null && vTextImgInfoTmps.size() > 0) {
						TextImgInfo vTextImgInfo ;
						// Index i is read from both the parsed list and the raw array, since both
						// come from the same TextImgInfoList array. Each post's commentList and
						// replyList are nested in its own JSON object.
						for (int i = 0; i < vDataTmps.length(); i++) {
							vTextImgInfo = vTextImgInfoTmps.get(i);
							{
								vTmpJson = vDataTmps.getJSONObject(i);
								List<Comment> vComments = new ArrayList<Comment>();
								if (vTmpJson!= null && vTmpJson
										.optJSONArray("commentList") != null) {
									List<Comment> vCommentTmps = (List<Comment>) message
											.getResultList(
													"Comment",
													vTmpJson.optJSONArray("commentList"));
									if (vCommentTmps.size() > 0) {
										List<Reply> vReplys = new ArrayList<Reply>();
										if (vTmpJson.optJSONArray("replyList") != null) {
											List<Reply> vReplyTmps = (List<Reply>) message
													.getResultList(
															"Reply",
															vTmpJson.optJSONArray("replyList"));
											// Each comment collects the replies whose CommentId
											// equals its own. Matched replies are removed from the
											// pool, and the loop stops once the pool is empty. For
											// example, reply CommentIds [7,7,9] and comments
											// [7,9,12]: comment 7 gets two replies, 9 gets one,
											// and the loop breaks before 12.
											if (vReplyTmps.size() > 0)
												for (Comment vComment : vCommentTmps) {
													if (vReplyTmps.size() > 0) {
														List<Reply> vReplys2 = new ArrayList<Reply>();
														for (Reply vReply : vReplyTmps) {
															if (vReply
																	.getCommentId() == vComment
																	.getCommentId()) {
																vReplys2.add(vReply);
															}
														}

														if (vReplys2.size() > 0) {
															vComment.setReplys(vReplys2);
															vReplyTmps.removeAll(vReplys2);
														}
													} else {
														break;
													}
												}
										}

										// The comment list is set on the post only when the parsed
										// list has at least one entry.
										if (vCommentTmps.size() > 0) {
											vTextImgInfo.setCommentList(vCommentTmps);
										}
									}
								}
							}
						}
						
						// Page 1 replaces the whole adapter list; a page with no posts shows the
						// empty view and a toast instead.
						mAdapter.setInitData(vTextImgInfoTmps);
					} else {
						mListView.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						toast("没有数据");
					}

				} else {
				
					// Later pages go through the same comment and reply matching, then are
					// appended with addData.
					if (vTextImgInfoTmps != null && vTextImgInfoTmps.size() > 0) {
						TextImgInfo vTextImgInfo ;
						for (int i = 0; i < vDataTmps.length(); i++) {
							vTextImgInfo = vTextImgInfoTmps.get(i);
							{
								vTmpJson = vDataTmps.getJSONObject(i);
								List<Comment> vComments = new ArrayList<Comment>();
								if (vTmpJson!= null && vTmpJson
										.optJSONArray("commentList") != null) {
									List<Comment> vCommentTmps = (List<Comment>) message
											.getResultList(
													"Comment",
													vTmpJson.optJSONArray("commentList"));
									if (vCommentTmps.size() > 0) {
										List<Reply> vReplys = new ArrayList<Reply>();
										if (vTmpJson.optJSONArray("replyList") != null) {
											List<Reply> vReplyTmps = (List<Reply>) message
													.getResultList(
															"Reply",
															vTmpJson.optJSONArray("replyList"));
											if (vReplyTmps.size() > 0)
												for (Comment vComment : vCommentTmps) {
													if (vReplyTmps.size() > 0) {
														List<Reply> vReplys2 = new ArrayList<Reply>();
														for (Reply vReply : vReplyTmps) {
															if (vReply
																	.getCommentId() == vComment
																	.getCommentId()) {
																vReplys2.add(vReply);
															}
														}

														if (vReplys2.size() > 0) {
															vComment.setReplys(vReplys2);
															vReplyTmps.removeAll(vReplys2);
														}
													} else {
														break;
													}
												}
										}

										if (vCommentTmps.size() > 0) {
											vTextImgInfo.setCommentList(vCommentTmps);
										}
									}
								}
							}
						}
						mAdapter.addData(vTextImgInfoTmps);
					} else {
						
						// An empty later page is passed to the adapter as null, as onTaskErr also
						// does for this task.
						mAdapter.addData(null);
						
					}
				}

			} catch (Exception e) {
				// A parse failure is only printed, so the adapter keeps the data it had.
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
	
		// Only task 1020 is handled here. It ends the refresh and gives the adapter a null page.
		case 1020:
			mListView.onRefreshComplete();
			mListView.setVisibility(View.VISIBLE);
			mAdapter.addData(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public List<TextImgInfo> nextPage(int start, int size) {
		mPageIndex = start;
		getData(false);
		return null;
	}

	/**
	 * Row view holder, stored in the convertView tag so the findViewById lookups run once per
	 * recycled row.
	 */
	class ItemView {
		ImageView imgHead;
		View report;
		Button comment;
		TextView nickname;
		TextView communityName;
		TextView content;
		TextView time;
		CheckBox praiseCount;

		LinearLayout commentLL;
		NoScrollGridView imgs;
		Button mDelet;
	}
		
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent, final TextImgInfo value) {
		// The tag is read without a null check on convertView, so this depends on the adapter
		// always passing an inflated row view.
		ItemView vItemView = (ItemView) convertView.getTag();
		if (vItemView == null) {
			vItemView = new ItemView();
			vItemView.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
			vItemView.report = convertView.findViewById(R.id.report);
			vItemView.comment = (Button) convertView.findViewById(R.id.comment);
			vItemView.nickname = (TextView) convertView.findViewById(R.id.nickname);
			vItemView.communityName = (TextView) convertView.findViewById(R.id.communityName);
			vItemView.content = (TextView) convertView.findViewById(R.id.content);
			vItemView.time = (TextView) convertView.findViewById(R.id.time);
			vItemView.praiseCount = (CheckBox) convertView.findViewById(R.id.praise_count);
			vItemView.commentLL = (LinearLayout) convertView.findViewById(R.id.comment_ll);
			vItemView.imgs = (NoScrollGridView) convertView.findViewById(R.id.imgs);
			vItemView.mDelet = (Button) convertView.findViewById(R.id.delet);
			convertView.setTag(vItemView);
		}

		vItemView.nickname.setText(value.getNickname());
		// fromHtml followed by toString drops the markup and keeps plain text. Adding an empty
		// string makes the argument a non-null String.
		Spanned text = Html.fromHtml(value.getContent()+"");
		vItemView.content.setText(text.toString());
		vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
		
		vItemView.praiseCount.setText(value.getPraiseCount() + "");
		
		vItemView.communityName.setText(value.getCommunityName());
		
		vItemView.comment.setText(value.getCommentCount()+"");

		if (value.getImgUrls() != null && value.getImgUrls().length() > 0) {
			vItemView.imgs.setVisibility(View.VISIBLE);
			String[] vImgs = value.getImgUrls().split(",");
			
			
	        // Column count by image count: 1 gives 1, 2 gives 2, 4 gives a 2x2 grid, and 3 or 5
	        // and more give 3 columns.
	        if(vImgs.length < 3){ //如果图片数量等于1或2，就显示一行，numColumns=图片数
	        	vItemView.imgs.setNumColumns(vImgs.length);
	        }else if(vImgs.length == 4){ //4张图显示2行，numColumns=2
	        	vItemView.imgs.setNumColumns(2);
	        }else{ //其它的三列就好，不管多少行
	        	vItemView.imgs.setNumColumns(3);
	        }
			// A new image adapter is made on every bind, because the recycled grid may have shown
			// another post's images.
			ImageBrowserAdapter vAdapter = new ImageBrowserAdapter(this,imageLoader, options2, vImgs, vItemView.imgs);
			vItemView.imgs.setAdapter(vAdapter);
		}
		else
		{
			vItemView.imgs.setVisibility(View.GONE);
		}

		// The delete button is shown only when the post's IsDelet flag is non-zero.
		if(value.getIsDelet()==0)
			vItemView.mDelet.setVisibility(View.GONE);
		else
			vItemView.mDelet.setVisibility(View.VISIBLE);

		vItemView.mDelet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting needs confirmation in a dialog; only its OK button sends the delete
				// request for this post's id.
				final AlertDialog vDialog = new AlertDialog(ForumListActivity.this).create_2();
				vDialog.setMsg("确定删除该文章？");
				vDialog.setOkOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delet(value.getTextImgId());
						vDialog.dismiss();
					}
				});
				vDialog.show();	
			}
		});
		
		vItemView.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseAuth.isLogin()) {
					// Commenting on the post itself: source 3, the post id, no reply id (-1) and
					// no nickname, so the generic hint is shown.
					showImm(value.getTextImgId(), 3, -1, null);
				} else {
					overlay(LoginActivity_1.class);
				}
			}
		});

		// The old listener is removed before the box is checked, so restoring a recycled row's
		// state does not send a praise request.
		vItemView.praiseCount.setOnCheckedChangeListener(null);
		if (value.getIsPraise() == 1) {
			vItemView.praiseCount.setChecked(true);
			
		} else {
			vItemView.praiseCount.setChecked(false);
		}
		vItemView.praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (BaseAuth.isLogin()) {
					if (isChecked) {
						praise("4", value.getTextImgId(), "1");
						// The new count comes from the box's current text, for example "12"
						// becomes 13. It is written back to the model so a later rebind shows the
						// same value.
						int count = Integer.parseInt(getText(buttonView)) + 1;
						buttonView.setText(count + "");
						value.setIsPraise(1);
						value.setPraiseCount(count);
					} else {
						praise("4", value.getTextImgId(), "0");
						int count = Integer.parseInt(getText(buttonView)) - 1;
						buttonView.setText(count + "");
						value.setIsPraise(0);
						value.setPraiseCount(count);
					}
				} else {
					// Undoes the toggle for a user who is not logged in. CompoundButton does not
					// call the listener again for a setChecked made inside its own callback, so
					// this revert does not re-enter, and the login screen opens.
					buttonView.setChecked(!isChecked);
					overlay(LoginActivity_1.class);
				}
			}
		});
		vItemView.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle vB = putTitle("举报");
				// Report sources used here are 1 for a post, 2 for a comment and 3 for a reply,
				// each sent with that item's id.
				vB.putInt("Source", 1);
				vB.putInt("Id", value.getTextImgId());
				overlay(ReportListActivity.class, vB);
			}
		});

		imageLoader.displayImage(value.getHeadImgUrl(),
				vItemView.imgHead, optionsRounded);

		// 评论数据
		List<Comment> vComments = value.getCommentList();
		if (vComments == null || vComments.equals("null")
				|| vComments.size() <= 0) {
			vItemView.commentLL.setVisibility(View.GONE);
		} else {
			vItemView.commentLL.setVisibility(View.VISIBLE);
			// Recycled rows may hold another post's comment views, so the area is cleared and
			// rebuilt on each bind.
			vItemView.commentLL.removeAllViews();
			
			// Shared layout for every 1-pixel divider, with 5dp above and below.
			LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			vLp.setMargins(0, AppUtil.dip2px(activity, 5), 0, AppUtil.dip2px(activity, 5));
			
			for (int i = 0; i < vComments.size();i++) {
				// At most two comments are shown, or only the first when it has replies. Each
				// comment adds two views, its row and a divider.
				if (vComments.get(0).getReplys() !=null && vComments.get(0).getReplys().size() >0 && i>0)
				{
					break;
				}
				if (i > 1)
				{
					break;
				}
				final Comment vComment = vComments.get(i);
				
				TextView vLine = new TextView(activity);
				vLine.setLayoutParams(vLp);
				vLine.setBackgroundResource(R.color.list_divider);
				
				View vChild = getLayout(R.layout.new_reply_item);
				vChild.setBackgroundResource(android.R.color.transparent);
				vItemView.commentLL.addView(vChild);
				vItemView.commentLL.addView(vLine);
				
				ImageView imgHead = (ImageView) vChild.findViewById(R.id.img_head);
				View report = vChild.findViewById(R.id.report);
				TextView content = (TextView) vChild.findViewById(R.id.content);
				CheckBox praiseCount = (CheckBox) vChild.findViewById(R.id.praise_count);
				
				imageLoader.displayImage(
						vComment.getHeadImgUrl(), imgHead,
						optionsRounded);
				praiseCount.setText(vComment.getPraiseCount() + "");
				
				String contentStr = vComment.getNickname() + "：" + vComment.getContent();
				SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
				if (vComment.getNickname() == null) vComment.setNickname("");
				// The colour runs from 0 to the nickname length plus one, covering the name and
				// the full-width colon, so "Ann：hi" colours "Ann：". A null nickname is set to
				// empty before its length is read.
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)) , 0, vComment.getNickname().length() +1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(style);

				praiseCount.setOnCheckedChangeListener(null);
				if (vComment.getIsPraise() == 1) {
					praiseCount.setChecked(true);
				} else {
					praiseCount.setChecked(false);
				}
				praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (BaseAuth.isLogin()) {
							if (isChecked) {
								// The comment praise box works like the post one but sends Source
								// "2" and the comment id.
								praise("2", vComment.getCommentId(), "1");
								int count = Integer.parseInt(getText(buttonView)) + 1;
								buttonView.setText(count + "");
								vComment.setIsPraise(1);
								vComment.setPraiseCount(count);
							} else {
								praise("2", vComment.getCommentId(), "0");
								int count = Integer.parseInt(getText(buttonView)) - 1;
								buttonView.setText(count + "");
								vComment.setIsPraise(0);
								vComment.setPraiseCount(count);
							}
						} else {
							buttonView.setChecked(!isChecked);
							overlay(LoginActivity_1.class);
						}
					}
				});

				report.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("举报");
						vB.putInt("Source", 2);
						vB.putInt("Id", vComment.getCommentId());
						overlay(ReportListActivity.class, vB);
					}
				});

				// 回复data

				List<Reply> vReplys = vComment.getReplys();
				if (vReplys == null || vReplys.equals("null")
						|| vReplys.size() <= 0) {
					
				} else {
					// A reply is added only while fewer than 4 views exist, and j <= 0 limits it
					// to the first reply. The first comment plus its reply therefore makes 4
					// views.
					if (vItemView.commentLL.getChildCount() < 4)
						for (int j = 0; j < vReplys.size() && j <= 0; j++) {
							final Reply vReply = vReplys.get(j);
							
							TextView vLineReply = new TextView(activity);
							vLineReply.setLayoutParams(vLp);
							vLineReply.setBackgroundResource(R.color.list_divider);
							
							View vChildReply = getLayout(R.layout.new_reply_item);
							vChildReply.setBackgroundResource(android.R.color.transparent);
							vItemView.commentLL.addView(vChildReply);
							vItemView.commentLL.addView(vLineReply);

							ImageView imgHeadReply = (ImageView) vChildReply.findViewById(R.id.img_head);
							View reportReply = vChildReply.findViewById(R.id.report);

							TextView contentReply = (TextView) vChildReply.findViewById(R.id.content);
							CheckBox praiseCountReply = (CheckBox) vChildReply.findViewById(R.id.praise_count);
							
							
							imageLoader.displayImage(
									vReply.getHeadImgUrl(),
									imgHeadReply, optionsRounded);
							praiseCountReply.setText(vReply.getPraiseCount() + "");
							
							String contentReplyStr = vReply.getReplyNickname() +" 回复 " + vReply.getByNickName() +"：" + vReply.getByContent();
							SpannableStringBuilder styleReply = new SpannableStringBuilder(contentReplyStr);
							// The first span colours only the replying user's nickname at the
							// start of the text.
							styleReply.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)) , 0, vReply.getReplyNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Adding 4 skips the four characters of " 回复 " (space, two characters,
							// space), so the second span colours only the replied-to nickname, up
							// to the first full-width colon after it.
							styleReply.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)), contentReplyStr.indexOf(" 回复 ") + 4, contentReplyStr.indexOf("：", contentReplyStr.indexOf(" 回复 ") + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentReply.setText(styleReply);

							if (vReply.getIsPraise() == 1) {
								praiseCountReply.setChecked(true);
							} else {
								praiseCountReply.setChecked(false);
							}
							// Unlike the post and comment boxes, the old listener is not cleared
							// before setChecked here. Like the other boxes, the reply box checks for
							// login before sending a praise request.
							praiseCountReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (!BaseAuth.isLogin()) {
										buttonView.setChecked(!isChecked);
										overlay(LoginActivity_1.class);
									} else if (isChecked) {
										// Reply praise uses Source "5" and the reply id, counting
										// up or down from the displayed text as the other boxes
										// do.
										praise("5", vReply.getReplayId(), "1");
										int count = Integer.parseInt(getText(buttonView)) + 1;
										buttonView.setText(count + "");
										vReply.setIsPraise(1);
										vReply.setPraiseCount(count);
									} else {
										praise("5", vReply.getReplayId(), "0");
										int count = Integer.parseInt(getText(buttonView)) - 1;
										buttonView.setText(count + "");
										vReply.setIsPraise(0);
										vReply.setPraiseCount(count);
									}
								}
							});

							reportReply.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle vB = putTitle("举报");
									vB.putInt("Source", 3);
									vB.putInt("Id", vReply.getReplayId());
									overlay(ReportListActivity.class, vB);
								}
							});
						}
				}
			}

			// Exactly 4 views means two entries (two comments, or one comment and its reply), so a
			// "查看全部留言" link is added after the last divider. Otherwise the trailing divider is
			// removed, for example 2 views become 1.
			if (vItemView.commentLL.getChildCount() > 0) {
				if (vItemView.commentLL.getChildCount() == 4) {
					TextView vTextView = new TextView(activity);
					vTextView.setText("查看全部留言");
					vTextView.setTextColor(getResources().getColor(R.color.text_4));
					vTextView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams vLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					vLp2.setMargins(0, AppUtil.dip2px(activity, 5), 0, AppUtil.dip2px(activity, 5));
					vItemView.commentLL.addView(vTextView, vLp2);
				}
				else
				{
					// 去掉末尾多余的分割线
					vItemView.commentLL.removeViewAt(vItemView.commentLL.getChildCount() - 1);
				}
			}

		}

		return convertView;
	}
	
	/**
	 * Chooses the img_item_3 layout when there are more than two images and img_item_2 otherwise,
	 * and inflates a new view on every call.
	 */
	public class ImageAdapter extends BaseAdapter {
		public String[] mImgs;

		public ImageAdapter(String[] pImgs) {
			mImgs = pImgs;
		}

		@Override
		public int getCount() {
			return mImgs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (mImgs.length > 2) {
				v = getLayoutInflater().inflate(R.layout.img_item_3,parent, false);
			} else {
				v = getLayoutInflater().inflate(R.layout.img_item_2,parent, false);
			}
			
			ViewHolder holder = new ViewHolder();

			holder.img = (ImageView) v;

			imageLoader.displayImage(mImgs[position], holder.img, options);

			return v;
		}
	}

	class ViewHolder {
		ImageView img;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open input bar and its keyboard, and returns without calling
			// super, so the activity stays open on that press.
			if (mInputBar.getVisibility()==View.VISIBLE) {
				mInputBar.setVisibility(View.GONE);
				AppUtil.closeIMM(activity, mCommentEt);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBack(View view) {
		// After finishing, sends an "intent.red_point" broadcast with type 3.
		doFinish();
		//发送红点广播
		Intent intent = new Intent();
		intent.setAction("intent.red_point");
		intent.putExtra("type", 3);
		sendBroadcast(intent);
	}
	
	/**
	 * Created during construction on the main thread, so its messages run there. what 0 shows the
	 * input bar and what 1 hides it, as posted by the keyboard listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mInputBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				mInputBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> textCache = new HashMap<Integer, Boolean>();
	
	@Override
	public void onRefresh() {
		// Used by pull-down, after a post result, after delete and from the message screen. It
		// resets the page and the adapter start position, then loads without the cache.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		
		getData(false);
	}
	
	int itemW;
}
