/*
 * Shows one article, picked by the "ArticleId" intent extra, as a list header (title, community,
 * time, comment count and HTML body in a WebView) above a paged, pull-to-refresh list of comments,
 * each with its replies nested under it. onCreate reads the id, initView wires the adapter, header
 * and keyboard listener, and getData sends task 1008. onTaskComplete and onTaskErr then branch on
 * the task id: 1008 loads the article and comments, 1011 merges a posted comment or reply, 1012
 * handles praise and 1013 handles collect. showImm stores the reply target in mSource, mCommentId
 * and mReplyId, which the send button later reads, so a target must be set before sending.
 */
package com.zalvitra.app.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Article;
import com.zalvitra.app.model.Comment;
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.ui.custom.MyLayout;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.me.LoginActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.new_detail_activity)
public class NewDetailActivity extends BaseFinishActivity implements
		IBaseListAdapter<Comment>,OnRefreshListener {
	/**
	 * Rows come from mAdapter, which calls back into this activity through nextPage and getView.
	 */
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	/**
	 * Built in initView with mPageSize as its page size, so paging requests and the adapter agree
	 * on rows per page.
	 */
	BaseListAdapter<Comment> mAdapter;

	/**
	 * mOptionBar and mInputBar are shown as alternatives: the handler, showImm and onKeyDown
	 * switch between them.
	 */
	@ViewInject(R.id.option_bar)
	private View mOptionBar;
	@ViewInject(R.id.input_bar)
	private View mInputBar;
	@ViewInject(R.id.comment_et)
	private EditText mCommentEt;
	
	@ViewInject(R.id.praise_btn)
	private CheckBox mPraiseBtn;
	@ViewInject(R.id.collect_btn)
	private CheckBox mCollectBtn;
	
	/** source为评论 填1，source为回复 填4 **/
	private int mSource = 1;

	/**
	 * Sent as "Id" when posting. showImm sets it to the article id for a top-level comment (source
	 * 1) and to a comment id for a reply (source 4).
	 */
	private int mCommentId = 1;

	/**回复的Id**/
	private int mReplyId = 1;

	/**
	 * Looked up in articleResult, so it stays null until the first article result arrives, and
	 * setCommentCount depends on that.
	 */
	private TextView commentCountView;

	/** 开始页 **/
	private int mPageIndex = 1;
	/**
	 * Five rows per request, sent as "PageSize" and also given to the adapter.
	 */
	int mPageSize = 5;

	/**
	 * Inflated once in initView and added as the list header; articleResult finds its child views
	 * by id.
	 */
	LinearLayout mListHeadViewLayout;

	/**
	 * Holds -1 when the intent carries no "ArticleId" extra.
	 */
	int mArticleId;
	/**
	 * Stays null until a first-page 1008 response includes "ArticleInfo"; the share button checks
	 * for null before using it.
	 */
	Article mArticle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the id before getData, because the request sends it.
		mArticleId = getIntent().getIntExtra("ArticleId", -1);
		initView();
		// Page 1 makes getData hide the list and sends the response down the first-page branch,
		// which fills the header.
		mPageIndex = 1;
		// Only this first load passes true, allowing a cached response; refresh and paging pass
		// false.
		getData(true);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mAdapter = new BaseListAdapter<Comment>(activity, this, mPageSize,
				R.layout.new_comment_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		// Tapping a comment row opens the input bar to reply to that comment: source 4, the
		// comment's id, and replyId -1, so no ReplyId is sent.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Comment comment = (Comment) parent.getAdapter().getItem(
						position);
				// A row with no Comment item, such as a header row, gives null and is ignored.
				if (comment == null) {
					return;
				}
				showImm(comment.getCommentId(),
						4, -1,comment.getNickname());
			}
		});
		mListHeadViewLayout = (LinearLayout) getLayout(R.layout.new_detail_head);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);

		((MyLayout) findViewById(R.id.root))
				.setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {

					// A smaller new height counts as the keyboard opening (what 0); an equal or
					// larger height counts as it closing (what 1). The handler applies the change
					// in a later message, outside this resize callback.
					@Override
					public void onResize(int w, int h, int oldw, int oldh) {
						Message message = NewDetailActivity.this.handler
								.obtainMessage();
						if (h < oldh) {
							message.what = 0;
						} else {
							message.what = 1;
						}
						NewDetailActivity.this.handler.sendMessage(message);
					}
				});
	}

	// 软键盘弹出时显示输入栏，收起时显示操作栏
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any other what value is ignored.
			switch (msg.what) {
			case 0:
				mInputBar.setVisibility(View.VISIBLE);
				mOptionBar.setVisibility(View.GONE);
				break;
			case 1:
				mInputBar.setVisibility(View.GONE);
				mOptionBar.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@OnClick({ R.id.share_btn, R.id.send_btn, R.id.comment_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_btn:
			// Share does nothing until the article has loaded.
			if (mArticle != null) {
				share(mArticle.getTitle(), mArticle.getCommunityName(),
						mArticle.getShareUrl(), "http://203.0.113.1/images/logo.png", null);
			}
			break;
		case R.id.send_btn:
			// Blank text only shows a toast. Otherwise the keyboard closes and the text goes to
			// whatever target showImm stored last.
			if (!StringUtil.isEmpty(getText(mCommentEt))) {
				AppUtil.closeIMM(activity, mCommentEt);
				comment(mSource, mCommentId, getText(mCommentEt),mReplyId);
			} else {
				toast("内容不能为空");
			}
			break;
		case R.id.comment_btn:
			// A top-level comment targets the article itself, with source 1 and no ReplyId. Users
			// who are not logged in are sent to login.
			if (BaseAuth.isLogin()) {
				showImm(mArticleId, 1, -1,null);
			} else {
				overlay(LoginActivity.class);
			}
			break;
		}
	}

	/**
	 * Stores the target for the next send, then shows the input bar at once rather than waiting
	 * for the resize callback. It clears any old text and sets a hint naming the nickname when one
	 * is given.
	 */
	private void showImm(int id, int source,int replyId, String nikeName) {
		mReplyId = replyId;
		mSource = source;
		mCommentId = id;
		mInputBar.setVisibility(View.VISIBLE);
		AppUtil.toggleSoftIMM(activity, mCommentEt);
		mCommentEt.requestFocus();
		mCommentEt.setText("");
		if (nikeName != null) {
			mCommentEt.setHint("回复" + nikeName + ":");
		}else {
			mCommentEt.setHint("说点什么吧...");
		}
	}

	/**
	 * 获取评论
	 */
	private void getData(boolean isGetCache) {
		// On page 1 the list is hidden unless a pull-to-refresh is running, so a refresh keeps the
		// old rows visible. Both the result and the error path for 1008 make the list visible
		// again.
		if (mPageIndex == 1) {
			if (!mListView.isLoading()) {
				mListView.setVisibility(View.GONE);
			}
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ArticleId", mArticleId + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");
		// 1008 is the id that onTaskComplete and onTaskErr switch on; isGetCache is passed through
		// unchanged.
		doTaskAsync(1008,
				"/imagetext/AppApi/ArticleDetail", urlParams, isGetCache);
	}

	/**
	 * Token Source:1表示评论4表示回复 Id Content ReplyId
	 */
	private void comment(int source, int id, String content, int replyId) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", source + "");
		urlParams.put("Id", id + "");
		urlParams.put("Content", content);
		// -1 means no ReplyId parameter. Only a tap on a reply row passes a real reply id, through
		// showImm.
		if (replyId != -1) {
			urlParams.put("ReplyId", replyId + "");
		}
		// Task 1011 is sent with a progress text and no cache.
		doTaskAsync(1011,
				"/comment/AppApi/Comment", urlParams, "正在提交", false);
	}
	
	/**点赞**/
	private void praise(String source,int id,String operation){
		 HashMap<String,String> urlParams=new HashMap<String,String>();
		 urlParams.put("Token", BaseApp.token);
		 urlParams.put("Source", source);
		 urlParams.put("Id", id + "");
		 urlParams.put("operation", operation);
		 doTaskAsync(1012, "/comment/AppApi/Praise",urlParams,false);
	}
	
	/**收藏**/
	private void collect(int source,int id,int operation){
		 HashMap<String,String> urlParams=new HashMap<String,String>();
		 urlParams.put("Token", BaseApp.token);
		 urlParams.put("Source", source+"");
		 urlParams.put("Id", id + "");
		 urlParams.put("operation", operation+"");
		 doTaskAsync(1013, "/collect/AppApi/Collect", urlParams,false);
	}
	
	/**
	 * Formats the count into the comment_count string and colours the text between the first "("
	 * and the next ")". For example, if it formatted to "Comments (12)", "(" is at 9 and ")" at
	 * 12, so the span covers indices 10 and 11, which is "12". The string must contain both
	 * brackets.
	 */
	private void setCommentCount(){
		String contentStr = getString(R.string.comment_count, mArticle.getCommentCount());
		SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.text_5)),
				contentStr.indexOf("(") + 1, contentStr.indexOf(")"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		commentCountView.setText(style);
	}

	/**
	 * Fills the header from a parsed article and syncs the praise and collect checkboxes with its
	 * flags.
	 */
	public void articleResult(Article article) {
		mArticle = article;
		TextView title = (TextView) mListHeadViewLayout
				.findViewById(R.id.title);
		TextView community = (TextView) mListHeadViewLayout
				.findViewById(R.id.community);
		TextView time = (TextView) mListHeadViewLayout.findViewById(R.id.time);
		commentCountView = (TextView) mListHeadViewLayout
				.findViewById(R.id.comment_count);

		WebView webContent = (WebView) mListHeadViewLayout
				.findViewById(R.id.content);

		title.setText(article.getTitle());
		community.setText(article.getCommunityName());
		time.setText(DateUtil.getTimeFormat(article.getTime()));

		setCommentCount();

		webContent.getSettings().setJavaScriptEnabled(true);
		webContent.getSettings().setSupportZoom(false);// 缩放
		webContent.getSettings().setBuiltInZoomControls(false);
		webContent.setBackgroundColor(0); // 设置背景色透明
		// The HTML body is loaded with no base URL, so the WebView resolves relative links against
		// no page.
		webContent.loadDataWithBaseURL(null, article.getContent(), "text/html",
				"utf-8", null);

		// The listener is removed first so that setting the saved state does not send a collect
		// request.
		mCollectBtn.setOnCheckedChangeListener(null);
		if (article.getIsCollect() == 1) {
			mCollectBtn.setChecked(true);
		} else {
			mCollectBtn.setChecked(false);
		}
		// When the user is not logged in, the tap is undone and login opens. The nested setChecked
		// does not call this listener again, because CompoundButton does not notify while it is
		// already notifying.
		mCollectBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (BaseAuth.isLogin()) {
					if (isChecked) {
						collect(1, mArticleId, 1);
					} else {
						collect(1, mArticleId, 0);
					}
				} else {
					buttonView.setChecked(!isChecked);
					overlay(LoginActivity.class);
				}
			}
		});
		
		// Uses the same detach, set and reattach order as collect, so loading the saved praise
		// state sends nothing.
		mPraiseBtn.setOnCheckedChangeListener(null);
		if (article.getIsPraise() == 1) {
			mPraiseBtn.setChecked(true);
		} else {
			mPraiseBtn.setChecked(false);
		}
		mPraiseBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						if (BaseAuth.isLogin()) {
							if (isChecked) {
								praise("1",mArticleId, "1");
							} else {
								praise("1",mArticleId, "0");
							}
						} else {
							buttonView.setChecked(!isChecked);
							overlay(LoginActivity.class);
						}
					}
				});
	}
	

	/**
	 * Each branch reads fields of the response object fetched just below.
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject tmpJson = message.getJsonObject();
		switch (taskId) {
		case 1008:
			try {
				Article articleTmp = null;
				// The article is parsed only when "ArticleInfo" is present; without it the
				// first-page branch shows a load-failure toast.
				if (tmpJson.optJSONObject("ArticleInfo") != null) {
					articleTmp = (Article) message.getResult("Article", tmpJson
							.optJSONObject("ArticleInfo"));
				}
				if (mPageIndex == 1) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					if (articleTmp != null) {
						articleResult(articleTmp);
						// The result is set to RESULT_OK only after an article has loaded.
						setResult(Activity.RESULT_OK);
					}else {
						toast("加载失败");
					}
					// Replies arrive as one flat list and are grouped under comments by commentId.
					// Each matched group is removed from the pool, and the loop stops once the
					// pool is empty. For example, with comments 7 and 9 and replies [7, 9, 7],
					// comment 7 takes two, the pool drops to [9], then comment 9 takes the last
					// one. Replies with no matching comment are dropped.
					List<Comment> commentTmps = new ArrayList<Comment>();
					if (tmpJson.optJSONArray("CommentList") != null) {
						commentTmps = (List<Comment>) message
								.getResultList("Comment", tmpJson.optJSONArray("CommentList"));
						List<Reply> replyTmps = new ArrayList<Reply>();
						if (tmpJson.optJSONArray("ReplyList") != null) {
							replyTmps = (List<Reply>) message
									.getResultList("Reply", tmpJson.optJSONArray("ReplyList"));
							if (replyTmps.size() > 0) {
								for (Comment comment : commentTmps) {
									if (replyTmps.size() > 0) {
										List<Reply> matchedReplys = new ArrayList<Reply>();
										for (Reply reply : replyTmps) {
											if (reply.getCommentId() == comment
													.getCommentId()) {
												matchedReplys.add(reply);
											}
										}
										if (matchedReplys.size() > 0) {
											comment.setReplys(matchedReplys);
											replyTmps.removeAll(matchedReplys);
										}
									} else {
										break;
									}
								}
							}
						}
						// On page 1 the adapter's data is replaced; an empty list clears it. When
						// "CommentList" is absent, the adapter is left unchanged.
						if (commentTmps.size() > 0) {
							try {
								mAdapter.setInitData(commentTmps);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							commentTmps.clear();
							if (mAdapter != null) {
								mAdapter.setInitData(commentTmps);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					// Later pages use the same reply grouping, then addData appends the page
					// instead of replacing it.
					if (tmpJson.optJSONArray("CommentList") != null) {
						List<Comment> commentTmps = new ArrayList<Comment>();
						commentTmps = (List<Comment>) message
								.getResultList("Comment", tmpJson.optJSONArray("CommentList"));
						List<Reply> replyTmps = new ArrayList<Reply>();
						if (tmpJson.optJSONArray("ReplyList") != null) {
							replyTmps = (List<Reply>) message
									.getResultList("Reply", tmpJson.optJSONArray("ReplyList"));
							if (replyTmps.size() > 0) {
								for (Comment comment : commentTmps) {
									if (replyTmps.size() > 0) {
										List<Reply> matchedReplys = new ArrayList<Reply>();
										for (Reply reply : replyTmps) {
											if (reply.getCommentId() == comment
													.getCommentId()) {
												matchedReplys.add(reply);
											}
										}
										if (matchedReplys.size() > 0) {
											comment.setReplys(matchedReplys);
											replyTmps.removeAll(matchedReplys);
										}
									} else {
										break;
									}
								}
							}
						}
						try {
							mAdapter.addData(commentTmps);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Hides the input bar. invalid(1008) runs after every successful comment, praise or
		// collect.
		case 1011:
			mInputBar.setVisibility(View.GONE);
			invalid(1008);
			List<Comment> comments = mAdapter.getList();
			// The response carries either a new "Comment" or a new "Reply". A new comment starts
			// the list when the adapter has none. Otherwise it is appended only while the count is
			// under 10: at 9 it is shown and the count becomes 10, but at 10 only the count rises,
			// to 11.
			if (tmpJson.optJSONObject("Comment") != null) {
				try {
					Comment newComment = (Comment) message.getResult("Comment",
							tmpJson.optJSONObject("Comment"));
					if (comments == null) {
						List<Comment> newComments = new ArrayList<Comment>();
						newComments.add(newComment);
						mAdapter.setInitData(newComments);
					} else {
						if (mArticle.getCommentCount() < 10) {
							comments.add(newComment);
						}
					}
					mAdapter.notifyDataSetChanged();
					mArticle.setCommentCount(mArticle.getCommentCount() + 1);
					setCommentCount();;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tmpJson.optJSONObject("Reply") != null) {
				try {
					Reply newReply = (Reply) message.getResult("Reply",
							tmpJson.optJSONObject("Reply"));
					
					for (Comment comment : comments) {
						if (newReply.getCommentId() == comment.getCommentId()) {
							List<Reply> tmps = comment.getReplys();
							if (tmps == null) {
								tmps = new ArrayList<Reply>();
								tmps.add(newReply);
								comment.setReplys(tmps);
							} else {
								if (mArticle.getCommentCount() < 10) {
									tmps.add(newReply);
								}
							}
						}
					}
					mArticle.setCommentCount(mArticle.getCommentCount() + 1);
					mAdapter.notifyDataSetChanged();
					setCommentCount();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// The success toast shows even when the response has neither object.
			toast("评论成功");
			break;
		case 1012:
			invalid(1008);
			break;
		case 1013:
			// Shows the server's message text, then invalidates 1008 as praise does.
			toast(message.getMessage());
			invalid(1008);
			
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		// A failed load still ends the refresh and shows the list, and null is passed to addData
		// so the adapter can handle the empty page.
		case 1008:
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			mListView.setVisibility(View.VISIBLE);
			mAdapter.addData(null);
			break;
		// A failed collect restores the state from before the tap, with the listener detached so
		// the restore sends nothing. It then reattaches the same logged-in check used in
		// articleResult.
		case 1013:
			mCollectBtn.setOnCheckedChangeListener(null);
			mCollectBtn.setChecked(!mCollectBtn.isChecked());
			mCollectBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (BaseAuth.isLogin()) {
						if (isChecked) {
							collect(1, mArticleId, 1);
						} else {
							collect(1, mArticleId, 0);
						}
					} else {
						buttonView.setChecked(!isChecked);
						overlay(LoginActivity.class);
					}
				}
			});
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called by the adapter with the page to load. The rows come back later through onTaskComplete
	 * and addData, so it returns null.
	 */
	@Override
	public List<Comment> nextPage(int start, int size) {
		mPageIndex = start;
		getData(false);
		return null;
	}

	/**
	 * convertView is used without a null check, so it must already be inflated from the comment
	 * item layout. A new ItemView is built on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final Comment value) {
		ItemView itemView = new ItemView();
		itemView.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
		itemView.nickname = (TextView) convertView.findViewById(R.id.nickname);
		itemView.content = (TextView) convertView.findViewById(R.id.content);
		itemView.time = (TextView) convertView.findViewById(R.id.time);
		itemView.praiseCount = (CheckBox) convertView
				.findViewById(R.id.praise_count);
		itemView.replyLL = (LinearLayout) convertView.findViewById(R.id.replys);

		itemView.nickname.setText(value.getNickname());
		itemView.content.setText(value.getContent());
		itemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
		itemView.praiseCount.setText(value.getPraiseCount() + "");

		// The checked state is set before this row's listener is attached.
		if (value.getIsPraise() == 1) {
			itemView.praiseCount.setChecked(true);
		} else {
			itemView.praiseCount.setChecked(false);
		}
		itemView.praiseCount
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						// The new count is the button text plus or minus one, written back to the
						// Comment so a rebind shows the same value; text "3" becomes 4 when
						// checked. The text must be a plain integer, as set from getPraiseCount.
						if (BaseAuth.isLogin()) {
							if (isChecked) {
								praise("2", value.getCommentId(), "1");
								int count = Integer.parseInt(getText(buttonView)) + 1;
								buttonView.setText(count + "");
								value.setIsPraise(1);
								value.setPraiseCount(count);
							} else {
								praise("2",value.getCommentId(), "0");
								int count = Integer.parseInt(getText(buttonView)) - 1;
								buttonView.setText(count + "");
								value.setIsPraise(0);
								value.setPraiseCount(count);
							}
						} else {
							buttonView.setChecked(!isChecked);
							overlay(LoginActivity.class);
						}
					}
				});
		imageLoader.displayImage(value.getHeadImgUrl(), itemView.imgHead,
				optionsRounded);

		final List<Reply> replys = value.getReplys();
		// With no replies the reply area is hidden; otherwise it is rebuilt from scratch.
		if (replys == null || replys.equals("null") || replys.size() <= 0) {
			itemView.replyLL.setVisibility(View.GONE);
		} else {
			itemView.replyLL.setVisibility(View.VISIBLE);
			// Clearing first keeps a reused row from keeping another comment's replies.
			itemView.replyLL.removeAllViews();
			for (final Reply reply : replys) {
				// Each reply is preceded by a one-pixel divider with 5dp margins above and below.
				TextView line = new TextView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 1);
				lp.setMargins(0, AppUtil.dip2px(activity, 5), 0,
						AppUtil.dip2px(activity, 5));
				line.setLayoutParams(lp);
				line.setBackgroundResource(R.color.list_divider);

				View child = getLayout(R.layout.new_reply_item);
				itemView.replyLL.addView(line);
				itemView.replyLL.addView(child);

				ImageView imgHead = (ImageView) child
						.findViewById(R.id.img_head);
				TextView content = (TextView) child.findViewById(R.id.content);
				final CheckBox praiseCount = (CheckBox) child
						.findViewById(R.id.praise_count);

				imageLoader.displayImage(reply.getHeadImgUrl(), imgHead,
						optionsRounded);
				praiseCount.setText(reply.getPraiseCount() + "");
				// The text has the form "replier 回复 target：content".
				String contentStr = new StringBuilder()
						.append(reply.getReplyNickname()).append(" 回复 ")
						.append(reply.getByNickName()).append("：")
						.append(reply.getByContent()).toString();
				SpannableStringBuilder style = new SpannableStringBuilder(
						contentStr);

				// Colours the replier's nickname from 0 to its length. For example, "Ann 回复 Bo：hi"
				// colours indices 0–2 ("Ann"), and the second span runs from 3+4=7 to the colon at
				// 9, colouring "Bo".
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.text_4)),
						0,
						new StringBuilder().append(reply.getReplyNickname())
								.toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Colours the replied-to nickname: it begins 4 characters after " 回复 " starts,
				// past its two spaces and two characters, and ends at the first full-width colon
				// after it.
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.text_4)),
						contentStr.indexOf(" 回复 ") + 4,
						contentStr.indexOf("：", contentStr.indexOf(" 回复 ") + 4),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(style);

				if (reply.getIsPraise() == 1) {
					praiseCount.setChecked(true);
				} else {
					praiseCount.setChecked(false);
				}
				// Same counting as comment praise, but sent with source "5" and the reply's id.
				praiseCount
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (BaseAuth.isLogin()) {
									if (isChecked) {
										praise("5", reply.getReplayId(), "1");
										int count = Integer.parseInt(getText(buttonView)) + 1;
										buttonView.setText(count + "");
										reply.setIsPraise(1);
										reply.setPraiseCount(count);
									} else {
										praise("5", reply.getReplayId(), "0");
										int count = Integer.parseInt(getText(buttonView)) - 1;
										buttonView.setText(count + "");
										reply.setIsPraise(0);
										reply.setPraiseCount(count);
									}
								} else {
									buttonView.setChecked(!isChecked);
									overlay(LoginActivity.class);
								}
							}
						});
				
				// Tapping a reply replies to its parent comment and passes this reply's id, so the
				// post includes ReplyId.
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImm(reply.getCommentId(),4,reply.getReplayId(),reply.getReplyNickname());
					}
				});
			}
		}
		// Returns the same view that was passed in, now filled for this comment.
		return convertView;
	}

	/**
	 * Holds the views of one comment row for the current getView call only; it is not kept with
	 * the row.
	 */
	class ItemView {
		View report;
		ImageView imgHead;
		TextView nickname;
		TextView content;
		TextView time;
		CheckBox praiseCount;
		LinearLayout replyLL;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = true;
		// Back first closes an open input bar and keyboard and consumes the key; only otherwise
		// does it reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& mInputBar.getVisibility() == View.VISIBLE) {
			mInputBar.setVisibility(View.GONE);
			isSuper = false;
			AppUtil.closeIMM(activity, mCommentEt);
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}


	/**
	 * Resets to page 1 in both this activity and the adapter, then loads without cache, so the
	 * first-page branch replaces the list.
	 */
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
}
