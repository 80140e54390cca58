/*
 * Shows one article with its paged comments, and lets the user comment, reply, praise, collect,
 * share, and delete their own comments or replies. onCreate reads the article id and loads page 1
 * through getData. onTaskComplete then fills the list header via articleResult and gives the
 * adapter comments with their replies attached; later pages come from nextPage and pull-to-refresh
 * from onRefresh. Every server call goes through doTaskAsync with a task id (1008 detail, 1011
 * comment, 1012 praise, 1013 collect, 1084 delete) that onTaskComplete and onTaskErr switch on.
 * showImm sets mSource, mCommentId and mReplyId, and the send button reads them, so showImm must
 * run before a send.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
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
import com.zalvitra.app.model.Article;
import com.zalvitra.app.model.Comment;
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.MyLayout;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.new_detail_activity)
public class NewDetailActivity_1 extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<Comment>,PullDownListView.OnRefreshListener {
	/**
	 * The handler shows mInputBar and mOptionBar alternately when the layout height changes;
	 * showImm also shows the input bar directly.
	 */
	@ViewInject(R.id.input_bar)
	private View mInputBar;
	@ViewInject(R.id.option_bar)
	private View mOptionBar;
	@ViewInject(R.id.praise_btn)
	private CheckBox mPraiseBtn;
	@ViewInject(R.id.collect_btn)
	private CheckBox mCollectBtn;
	/**
	 * Not injected: it lives in the list header and is looked up in articleResult, so
	 * setCommentCount cannot run before an article has loaded.
	 */
	private TextView vCommentCount;
	@ViewInject(R.id.comment_et)
	private EditText mCommentEt;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	BaseListAdapter<Comment> mAdapter;
	private int mSource = 1; // 评论类型（1-文章，4-回复）
	private int mCommentId = 1; // 评论文章或者评论的ID
	private int mReplyId = 1; // 回复ID，回复传-1，回复回复传咱回复的回复Id
	/**
	 * The page the next getData asks for; onCreate and onRefresh reset it to 1 and nextPage sets
	 * it.
	 */
	private int mPageIndex = 1;// 当前页码
	/**
	 * Used both as the adapter page size and as the PageSize request parameter, so the two stay in
	 * step.
	 */
	int mPageSize = 5;
	Article mArticle;
	int mArticleId;
	LinearLayout mListHeadViewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent vIntent = getIntent();
		// Falls back to -1 when the launching intent has no ArticleId extra; that value is still
		// sent to the server.
		mArticleId = vIntent.getIntExtra("ArticleId", -1);
		initView();
		mPageIndex = 1;
		// The first load passes true for isGetCache; refresh and paging pass false.
		getData(true);

	}

	private void initView() {
		mAdapter = new BaseListAdapter<Comment>(activity, this, mPageSize, R.layout.new_comment_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The code treats positions 0 and 1 as header rows, so a comment sits at position
				// minus 2. Tapping position 2 opens a reply to the first comment with source 4 and
				// replyId -1.
				if (arg2 > 1) {
					final Comment vComment = (Comment) mAdapter.getItem(arg2 - 2);
					if (BaseAuth.isLogin()) {
						showImm(vComment.getCommentId(), 4, -1, vComment.getNickname());
					} else
						overlay(LoginActivity_1.class);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the click handler, this reads the list's own adapter at the raw position,
				// so the null check below is what keeps header rows out.
				final Comment vComment = (Comment) parent.getAdapter().getItem(position);
				// 列表头部没有对应的评论
				if (vComment != null && vComment.getUserId() == BaseAuth.getCustomer().userId) {
					final AlertDialog dialog=new AlertDialog(NewDetailActivity_1.this).create_2();
					dialog.setMsg("是否删除这条评论？");
					dialog.setMsgSize(16);
					dialog.setOkOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Source 1 tells Delete_Comment this is a comment; its success (task
							// 1084) reloads page 1.
							Delete_Comment(1, vComment.getCommentId()+"");
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				return false;
			}
		});

		// The article header is added as a list header so it scrolls with the comments;
		// articleResult fills it in later.
		mListHeadViewLayout = (LinearLayout) getLayout(R.layout.new_detail_head);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
		((MyLayout) findViewById(R.id.root)).setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// A smaller new height is taken as the soft keyboard opening (what 0) and any
				// other change as closing (what 1). Posting to handler defers the visibility
				// change until after this resize callback returns.
				Message message = handler.obtainMessage();
				if (h < oldh) {
					message.what = 0;
				} else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		});
	}

	@OnClick({ R.id.share_btn, R.id.send_btn, R.id.comment_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_btn:
			if (mArticle != null) {
				// The share description is the article HTML reduced to plain text by trimHtml2Txt,
				// sent together with a fixed logo image address.
				String describe = trimHtml2Txt(mArticle.getContent(), null);
				share(mArticle.getTitle(), describe, mArticle.getShareUrl(), "http://203.0.113.10/images/logo.png",
						null);
			}
			break;
		case R.id.send_btn:
			// Sends to whatever target the last showImm call stored; empty text only shows a
			// toast.
			if (!StringUtil.isEmpty(getText(mCommentEt))) {
				AppUtil.closeIMM(activity, mCommentEt);

				comment(mSource, mCommentId, getText(mCommentEt), mReplyId);
			} else {
				toast("内容不能为空");
			}
			break;
		case R.id.comment_btn:
			// Comments on the article itself: source 1, the article id, and no reply id.
			if (BaseAuth.isLogin())
				showImm(mArticleId, 1, -1, null);
			else
				overlay(LoginActivity_1.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBack() {
		super.onBack();
		setResult(RESULT_OK);
	}

	/**
	 * Created with the activity, so it handles the resize messages from initView on that thread,
	 * toggling between the input bar and the option bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
		}
	};

	/**
	 * Prepares the input bar for a new comment or reply: it stores the target for the later send,
	 * clears old text, and sets a hint naming the person replied to when nikeName is given.
	 * Example: tapping a reply row passes the parent comment id, source 4 and the reply's own id,
	 * so comment() then adds ReplyId.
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
		} else
			mCommentEt.setHint("说点什么吧...");
	}

	/**
	 * 获取数据的函数
	 */
	private void getData(boolean isGetCache) {
		// On a page-1 load that is not a pull refresh, the list is hidden until task 1008
		// completes or fails; both paths show it again.
		if (mPageIndex == 1 && !mListView.isLoading())
			mListView.setVisibility(View.GONE);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The token is attached only for logged-in users; the rest of the request is the same
		// either way.
		if (BaseAuth.isLogin())
			urlParams.put("Token", BaseApp.token);
		urlParams.put("ArticleId", mArticleId + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");// 每页数量
		// BaseApp.community must already be set, or this line throws before the request is sent.
		urlParams.put("VillageId", BaseApp.community.getId()+"");
		doTaskAsync(1008, "/imagetext/AppApi/ArticleDetail", urlParams, isGetCache);
	}

	/**
	 * Posts a comment (source 1) or a reply (source 4) as task 1011. ReplyId is left out when
	 * pReplyId is -1, which is how a reply to a comment differs from a reply to a reply.
	 */
	private void comment(int pSource, int pId, String pContent, int pReplyId) {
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

	/**
	 * Sends praise as task 1012, with operation "1" to add and "0" to remove. In this class,
	 * Source is "1" for the article, "2" for a comment and "5" for a reply.
	 */
	private void praise(String pSource, int pId, String operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Id", pId + "");
		urlParams.put("operation", operation);
		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams, false);
	}

	/**
	 * Collect toggle for the article (task 1013); onTaskErr undoes a failure by flipping the
	 * checkbox back.
	 */
	private void collect(int pSource, int pId, int operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource + "");
		urlParams.put("Id", pId + "");
		urlParams.put("operation", operation + "");
		doTaskAsync(1013, "/collect/AppApi/Collect", urlParams, false);
	}

	/**
	 * Formats the count into the comment_count string and colours the text between the first "("
	 * and the first ")". The string must contain both, because a missing ")" gives an end index of
	 * -1. Example: if the formatted text were "Comments(12)", the span would cover indices 9 to
	 * 11, the digits 12.
	 */
	private void setCommentCount() {
		String contentStr = getString(R.string.comment_count,mArticle.getCommentCount());
		SpannableStringBuilder style=new SpannableStringBuilder(contentStr);  
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_5)), contentStr.indexOf("(")+1, contentStr.indexOf(")"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色  
		vCommentCount.setText(style);
	}

	/**
	 * Fills the list header from a loaded article and rebinds the collect and praise checkboxes.
	 * It must run before setCommentCount or the 1011 handling, since both use mArticle and
	 * vCommentCount.
	 */
	public void articleResult(Article pArticle) {
		mArticle = pArticle;
		TextView vTitle = (TextView) mListHeadViewLayout.findViewById(R.id.title);
		TextView vIntro = (TextView) mListHeadViewLayout.findViewById(R.id.intro);
		TextView vCommunity = (TextView) mListHeadViewLayout.findViewById(R.id.community);
		TextView vTime = (TextView) mListHeadViewLayout.findViewById(R.id.time);
		vCommentCount = (TextView) mListHeadViewLayout.findViewById(R.id.comment_count);
		WebView vContent = (WebView) mListHeadViewLayout.findViewById(R.id.content);
		vTitle.setText(pArticle.getTitle());
		if(!StringUtil.isEmpty(pArticle.getFu_title()))
			vIntro.setText(pArticle.getFu_title()+"");
		vCommunity.setText(pArticle.getCommunityName());
		vTime.setText(DateUtil.getTimeFormat(pArticle.getTime()));
		setCommentCount();
		vContent.getSettings().setJavaScriptEnabled(true);
		vContent.getSettings().setSupportZoom(false);
		vContent.getSettings().setBuiltInZoomControls(false);
		// Colour 0 is fully transparent, so the header background shows through behind the article
		// HTML.
		vContent.setBackgroundColor(0);
		// With a null base URL, the HTML is loaded as given and relative links in it have no page
		// address to resolve against.
		vContent.loadDataWithBaseURL(null, pArticle.getContent(), "text/html", "utf-8", null);
		// The listener is removed before the stored state is applied, so restoring it sends no
		// collect request; the praise box below follows the same pattern.
		mCollectBtn.setOnCheckedChangeListener(null);
		if (pArticle.getIsCollect() == 1)
			mCollectBtn.setChecked(true);
		else
			mCollectBtn.setChecked(false);

		mCollectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (BaseAuth.isLogin()) {
					if (isChecked)
						collect(1, mArticleId, 1);
					else
						collect(1, mArticleId, 0);
				} else {
					// When the user is not logged in, the box is set back to its previous state
					// and the login screen opens, so nothing is sent.
					buttonView.setChecked(isChecked ? false : true);
					overlay(LoginActivity_1.class);
				}
			}
		});
		mPraiseBtn.setOnCheckedChangeListener(null);
		if (pArticle.getIsPraise() == 1)
			mPraiseBtn.setChecked(true);
		else
			mPraiseBtn.setChecked(false);
		mPraiseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (BaseAuth.isLogin()) {
					if (isChecked)
						praise("1", mArticleId, "1");
					else
						praise("1", mArticleId, "0");
				} else {
					buttonView.setChecked(isChecked ? false : true);
					overlay(LoginActivity_1.class);
				}
			}
		});
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// The JSON body is read once here and shared by every case below.
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		case 1008:
			try {
				Article vArticleTmp = null;
				// ArticleInfo is optional; without it, page 1 leaves the header unfilled and shows
				// a load-failure toast.
				if (vTmpJson.optJSONObject("ArticleInfo") != null) {
					vArticleTmp = (Article) message.getResult("Article", vTmpJson.optJSONObject("ArticleInfo"));
				}
				// Page 1 (first load or pull refresh) rebuilds the header and replaces the list;
				// any other page only appends comments.
				if (mPageIndex == 1) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					if (vArticleTmp != null) {
						articleResult(vArticleTmp);
						// Set after each successful article load, so the caller receives
						// RESULT_OK.
						setResult(RESULT_OK);
					} else
						toast("加载失败");
					List<Comment> vCommentTmps = new ArrayList<Comment>();
					List<Reply> vReplyTmps = new ArrayList<Reply>();
					// Replies arrive as a flat ReplyList and are attached to comments by
					// CommentId. Each matched group is removed from the pool, and the loop stops
					// once the pool is empty. Example: replies pointing to comments 7, 7, 9 with
					// comments 7, 8, 9 give comment 7 two replies, comment 8 none and comment 9
					// one. Replies matching no comment are dropped.
					if (vTmpJson.optJSONArray("CommentList") != null) {
						vCommentTmps = (List<Comment>) message.getResultList("Comment", vTmpJson.optJSONArray("CommentList"));
						if (vTmpJson.optJSONArray("ReplyList") != null) {
							vReplyTmps = (List<Reply>) message.getResultList("Reply", vTmpJson.optJSONArray("ReplyList"));
							if (vReplyTmps.size() > 0) {
								for (Comment vComment : vCommentTmps) {
									if (vReplyTmps.size() <= 0)
										break;
									List<Reply> vReplyTmps2 = new ArrayList<Reply>();
									for (Reply vReply : vReplyTmps) {
										if (vReply.getCommentId() == vComment.getCommentId())
											vReplyTmps2.add(vReply);
									}
									if (vReplyTmps2.size() > 0) {
										vComment.setReplys(vReplyTmps2);
										vReplyTmps.removeAll(vReplyTmps2);
									}
								}
							}
						}
						if (vCommentTmps.size() > 0) {
							try {
								mAdapter.setInitData(vCommentTmps);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// An empty result still replaces the old data, so a refresh that
							// returns no comments clears the list.
							vCommentTmps.clear();
							if (mAdapter != null) {
								mAdapter.setInitData(vCommentTmps);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					List<Comment> vCommentTmps = new ArrayList<Comment>();
					List<Reply> vReplyTmps = new ArrayList<Reply>();
					// Later pages repeat the same reply matching and then append through addData;
					// if CommentList is absent, nothing is appended.
					if (vTmpJson.optJSONArray("CommentList") != null) {
						vCommentTmps = (List<Comment>) message.getResultList("Comment", vTmpJson.optJSONArray("CommentList"));
						if (vTmpJson.optJSONArray("ReplyList") != null) {
							vReplyTmps = (List<Reply>) message.getResultList("Reply", vTmpJson.optJSONArray("ReplyList"));
							if (vReplyTmps.size() > 0) {
								for (Comment vComment : vCommentTmps) {
									if (vReplyTmps.size() <= 0)
										break;
									List<Reply> vReplyTmps2 = new ArrayList<Reply>();
									for (Reply vReply : vReplyTmps) {
										if (vReply.getCommentId() == vComment.getCommentId())
											vReplyTmps2.add(vReply);
									}
									if (vReplyTmps2.size() > 0) {
										vComment.setReplys(vReplyTmps2);
										vReplyTmps.removeAll(vReplyTmps2);
									}
								}
							}
						}
						try {
							mAdapter.addData(vCommentTmps);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1011:
			// After a successful post, the input bar closes and the new item is added locally
			// instead of reloading the list.
			mInputBar.setVisibility(View.GONE);
			invalid(1008);
			List<Comment> vComments = mAdapter.getList();
			// The response holds either a Comment, appended to the end of the loaded list, or a
			// Reply, added to each loaded comment whose id matches. Both raise the header count by
			// 1.
			if (vTmpJson.optJSONObject("Comment") != null) {
				try {
					Comment vComment = (Comment) message.getResult("Comment", vTmpJson.optJSONObject("Comment"));
					// If the adapter has no list yet, a new one-item list is given to setInitData
					// instead.
					if (vComments == null) {
						vComments = new ArrayList<Comment>();
						vComments.add(vComment);
						mAdapter.setInitData(vComments);
					} else
						vComments.add(vComment);
					mAdapter.notifyDataSetChanged();
					mArticle.setCommentCount(mArticle.getCommentCount() + 1);
					setCommentCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (vTmpJson.optJSONObject("Reply") != null) {
				try {
					Reply vReply = (Reply) message.getResult("Reply", vTmpJson.optJSONObject("Reply"));
					for (Comment vComment : vComments) {
						if (vReply.getCommentId() == vComment.getCommentId()) {
							List<Reply> vTmps = vComment.getReplys();
							if (vTmps == null) {
								vTmps = new ArrayList<Reply>();
								vTmps.add(vReply);
								vComment.setReplys(vTmps);
							} else
								vTmps.add(vReply);
						}
					}
					mArticle.setCommentCount(mArticle.getCommentCount() + 1);
					mAdapter.notifyDataSetChanged();
					setCommentCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The success toast shows for any 1011 response, even one that carries neither object.
			toast("评论成功");
			break;
		case 1012:
			invalid(1008);
			break;
		case 1013:
			toast(message.getMessage());
			invalid(1008);
			break;
		// A deletion reloads page 1, so the removed comment or reply disappears and the counts
		// refresh.
		case 1084:
			onRefresh();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		// A failed collect reverses the checkbox with the listener detached, so the reversal sends
		// no new request. It then attaches a listener that behaves like the one in articleResult.
		case 1013:
			mCollectBtn.setOnCheckedChangeListener(null);
			mCollectBtn.setChecked(mCollectBtn.isChecked() ? false : true);
			mCollectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (BaseAuth.isLogin()) {
						if (isChecked)
							collect(1, mArticleId, 1);
						else
							collect(1, mArticleId, 0);
					} else {
						buttonView.setChecked(isChecked?false:true);
						overlay(LoginActivity_1.class);
					}
				}
			});
			break;
		// A failed detail load still ends any pull refresh and shows the list again.
		case 1008:
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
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

	/**
	 * 获取下一页的内容 start为页码 size为数量
	 */
	@Override
	public List<Comment> nextPage(int start, int size) {
		// Only starts the request: onTaskComplete (1008) receives the page later and appends it,
		// so null is returned here.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final Comment value) {
		// A new holder is built on every call and is not stored on the view.
		ItemView vItemView = new ItemView();
		vItemView.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
		vItemView.nickname = (TextView) convertView.findViewById(R.id.nickname);
		vItemView.content = (TextView) convertView.findViewById(R.id.content);
		vItemView.time = (TextView) convertView.findViewById(R.id.time);
		vItemView.praiseCount = (CheckBox) convertView.findViewById(R.id.praise_count);
		vItemView.replyLL = (LinearLayout) convertView.findViewById(R.id.replys);
		vItemView.nickname.setText(value.getNickname());
		vItemView.content.setText(value.getContent());
		vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
		vItemView.praiseCount.setText(value.getPraiseCount() + "");
		if (value.getIsPraise() == 1)
			vItemView.praiseCount.setChecked(true);
		else
			vItemView.praiseCount.setChecked(false);
		vItemView.praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (BaseAuth.isLogin()) {
					// Praise is applied optimistically: the request is sent, the shown number
					// changes by 1 from the button's current text, and the result is written back
					// to the Comment so a rebind keeps it. Example: text "3" becomes "4" on check
					// and "2" on uncheck.
					if (isChecked) {
						praise("2", value.getCommentId(), "1");
						int count = Integer.parseInt(getText(buttonView)) + 1;
						buttonView.setText(count + "");
						value.setIsPraise(1);
						value.setPraiseCount(count);

					} else {
						praise("2", value.getCommentId(), "0");
						int count = Integer.parseInt(getText(buttonView)) - 1;
						buttonView.setText(count + "");
						value.setIsPraise(0);
						value.setPraiseCount(count);

					}
				} else {
					buttonView.setChecked(isChecked ? false : true);
					overlay(LoginActivity_1.class);
				}
			}
		});
		imageLoader.displayImage(value.getHeadImgUrl(), vItemView.imgHead, optionsRounded);
		// ----------------回复------------------------
		final List<Reply> vReplys = value.getReplys();
		// Rows with no replies hide the reply area. Otherwise the area is emptied first, because a
		// reused row may still hold rows from another comment.
		if (vReplys == null || vReplys.equals("null") || vReplys.size() <= 0) {
			vItemView.replyLL.setVisibility(View.GONE);
		} else {
			vItemView.replyLL.setVisibility(View.VISIBLE);
			vItemView.replyLL.removeAllViews();

			for (final Reply vReply : vReplys) {
				// Each reply adds a 1-pixel divider with 5dp top and bottom margins, followed by
				// an inflated reply row.
				TextView vLine = new TextView(activity);
				LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
				vLp.setMargins(0, AppUtil.dip2px(activity, 5), 0, AppUtil.dip2px(activity, 5));
				vLine.setLayoutParams(vLp);
				vLine.setBackgroundResource(R.color.list_divider);
				View vChild = getLayout(R.layout.new_reply_item);
				vItemView.replyLL.addView(vLine);
				vItemView.replyLL.addView(vChild);
				ImageView imgHead = (ImageView) vChild.findViewById(R.id.img_head);
				TextView content = (TextView) vChild.findViewById(R.id.content);
				CheckBox praiseCount = (CheckBox) vChild.findViewById(R.id.praise_count);
				imageLoader.displayImage(vReply.getHeadImgUrl(), imgHead, optionsRounded);
				praiseCount.setText(vReply.getPraiseCount() + "");
				// The text reads as replier name, " 回复 ", target name, a full-width colon, then
				// the getByContent text; both names are coloured below.
				String contentStr = vReply.getReplyNickname() + " 回复 " + vReply.getByNickName() + "："
						+ vReply.getByContent();
				SpannableStringBuilder style=new SpannableStringBuilder(contentStr);  
				// The first span colours the replying nickname from index 0; the second starts 4
				// characters after " 回复 ", the length of that separator, and ends at the
				// first full-width colon after it, colouring the replied-to nickname.
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)), 0, (vReply.getReplyNickname()+"").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)), contentStr.indexOf(" 回复 ")+4, contentStr.indexOf("：", contentStr.indexOf(" 回复 ")+4),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色  
				content.setText(style);
				if (vReply.getIsPraise() == 1)
					praiseCount.setChecked(true);
				else
					praiseCount.setChecked(false);
				praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (BaseAuth.isLogin()) {
							if (isChecked) {
								// Same optimistic praise as for comments, but with source "5" and
								// the reply's id.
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
						} else {
							buttonView.setChecked(isChecked ? false : true);
							overlay(LoginActivity_1.class);
						}
					}
				});

				// Tapping a reply starts a reply to that reply: the id stays the parent comment's,
				// and ReplyId becomes this reply's id.
				vChild.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (BaseAuth.isLogin())
							showImm(vReply.getCommentId(), 4, vReply.getReplayId(), vReply.getReplyNickname());
						else
							overlay(LoginActivity_1.class);
					}
				});
				vChild.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Only the reply's author gets the delete dialog. Returning true consumes
						// the long press either way, so no click follows it.
						if (vReply.getReplyUserid() == BaseAuth.getCustomer().userId) {
							final AlertDialog dialog=new AlertDialog(NewDetailActivity_1.this).create_2();
							dialog.setMsg("是否删除这条回复？");
							dialog.setMsgSize(16);
							dialog.setOkOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Source 2 marks a reply for Delete_Comment.
									Delete_Comment(2, vReply.getReplayId()+"");
								}
							});
							dialog.show();
						}
						return true;
					}
				});
			}

		}
		return convertView;
	}

	/**
	 * 删除评论
	 * @param source
	 * @param id
	 */
	private void Delete_Comment(int source,String id) {
		// Deletes a comment (source 1) or a reply (source 2) of this article as task 1084; Type is
		// always "1" in this method.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopOrImgId", mArticleId+"");
		urlParams.put("Id", id);
		urlParams.put("Type", "1");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", source+"");
		doTaskAsync(1084, "/comment/AppApi/DeleteComment", urlParams);
	}

	/**
	 * Holds one comment row's views, filled in getView.
	 */
	class ItemView {
		ImageView imgHead;
		TextView nickname;
		TextView content;
		TextView time;
		CheckBox praiseCount;
		LinearLayout replyLL;
		View report;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back while the input bar is open only closes the bar and the keyboard;
		// super.onKeyDown is skipped for that press.
		if (keyCode == KeyEvent.KEYCODE_BACK && mInputBar.getVisibility() == View.VISIBLE) {
			mInputBar.setVisibility(View.GONE);
			AppUtil.closeIMM(activity, mCommentEt);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Pull refresh resets both this page index and the adapter's start page to 1 before
		// reloading.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
	/**
	 * Turns HTML into plain text for the share description. Whole blocks are removed first, then
	 * tags are stripped at the end. Example: "<p>Hi<br>there</p>\n<script>x</script>" ends as
	 * "Hi\nthere". html must not be null, because replaceAll is called on it.
	 */
	public static String trimHtml2Txt(String html, String[] filterTags) {
		String s = html.replaceAll("\\<head>[\\s\\S]*?</head>(?i)", "");// 过滤head标签
		s = s.replaceAll("\\<!--[\\s\\S]*?-->", "");// 过滤注释
		s = s.replaceAll("\\<![\\s\\S]*?>", "");// 过滤cdata
		s = s.replaceAll("\\<style[^>]*>[\\s\\S]*?</style>(?i)", "");// 过滤样式
		s = s.replaceAll("\\<script[^>]*>[\\s\\S]*?</script>(?i)", "");// 过滤js
		s = s.replaceAll("\\<w:[^>]+>[\\s\\S]*?</w:[^>]+>(?i)", "");// 过滤word标签
		s = s.replaceAll("\\<xml>[\\s\\S]*?</xml>(?i)", "");
		s = s.replaceAll("\\<html[^>]*>|<body[^>]*>|</html>|</body>(?i)", "");
		// Runs before the <br> and </p> conversions, so the only newlines left in the result come
		// from those tags.
		s = s.replaceAll("\\\r\n|\n|\r", " ");
		s = s.replaceAll("\\<br[^>]*>(?i)", "\n");// 把br转换为换行
		final List<String> tags = new ArrayList<String>();
		final List<String> s_tags = new ArrayList<String>();
		final List<String> halfTag = Arrays
				.asList(new String[] { "img", "table", "thead", "th", "tr", "td" });// 这些标签只需要第一个"/>"即可
		if (filterTags != null && filterTags.length > 0) {
			for (final String tag : filterTags) {
				tags.add("<" + tag + (halfTag.contains(tag) ? "" : ">"));// 存放开始标签
				if (!"img".equals(tag)) // 替换img自身需考虑
					tags.add("</" + tag + ">");// 存放结束标签
				s_tags.add("#REPLACETAG" + tag
						+ (halfTag.contains(tag) ? "" : "REPLACETAG#"));// 存放临时的开始标签
				if (!"img".equals(tag)) // 替换img自身需考虑
					s_tags.add("#REPLACETAG/" + tag + "REPLACETAG#");// 存放临时的结束标签
			}

		}
		s = s.replaceAll("\\</p>(?i)", "\n"); // 把p转换为换行
		// Strips every remaining tag and drops &nbsp; entities; only the newlines added above
		// survive, and trim removes the outer whitespace.
		s = s.replaceAll("\\<[^>]+>", "").replaceAll("\\ ", " ").replaceAll("&nbsp;", ""); // 过滤所有标签
		s = s.trim(); // 去掉前后空格
		return s;
	}
}
