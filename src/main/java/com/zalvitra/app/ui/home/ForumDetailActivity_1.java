/*
 * Shows one forum post, with its comments and nested replies, in the header of a pull-down list,
 * and lets the user comment, reply, praise, report and delete. onCreate reads the TextImgInfo
 * extra and calls getData, which issues task 1021; onTaskComplete parses the post, attaches each
 * reply to its comment, stores the result on mTextImgInfo and calls setTextImag to rebuild the
 * header views. Comment, praise and delete actions send tasks 1011, 1012, 1023 and 1084 through
 * doTaskAsync. Their completions either patch mTextImgInfo in place and redraw, reload the page or
 * close the screen. showImm writes the reply target into mSource, mCommentId and mReplyId, and the
 * send button reads them back.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Comment;
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.model.TextImgInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.MyLayout;
import com.zalvitra.app.ui.custom.NoScrollGridView;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.me.LoginActivity_1;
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

//下拉刷新的回复列表
@ContentView(R.layout.forum_list_activity)
public class ForumDetailActivity_1 extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<Comment>,
		PullDownListView.OnRefreshListener, android.view.View.OnClickListener {
	/**
	 * The header view of this list holds the whole post and all of its comments. Pull-down refresh
	 * reaches onRefresh through the listener set in initView.
	 */
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.submit)
	private Button mAdd;
	/**
	 * Found in the inflated header rather than injected. setTextImag shows it only when the post's
	 * isDelet flag is non-zero.
	 */
	private Button mDelet;
	/**
	 * Shown by the handler and by showImm. Hidden by the handler, by the back key and after a
	 * comment is submitted.
	 */
	@ViewInject(R.id.input_bar)
	private View mInputBar;
	@ViewInject(R.id.comment_et)
	private EditText mCommentEt;// 回复
	/**
	 * Starts as the intent extra and is replaced by the server copy in task 1021 when the response
	 * carries one. After a new comment or reply it is patched in place, so it is the single source
	 * that setTextImag draws from.
	 */
	private TextImgInfo mTextImgInfo;
	BaseListAdapter<Comment> mAdapter;
	/**
	 * The target of the next send: Source, Id and ReplyId for the comment API, where a mReplyId of
	 * -1 means no ReplyId parameter is sent. showImm overwrites all three; the initial 1 values
	 * are what go out if send is pressed before any showImm call.
	 */
	private int mSource = 1, mCommentId = 1, mReplyId = 1;
	/**
	 * One-based page number, reset to 1 by onCreate and onRefresh and set from the adapter's start
	 * by nextPage.
	 */
	private int mPageIndex = 1;
	/**
	 * Used both as the PageSize request parameter and as the page size handed to the adapter.
	 */
	int mPageSize = 100;
	RelativeLayout mListHeadViewLayout;
	/**
	 * Receives messages from the keyboard resize listener: what 0 shows the input bar, what 1
	 * hides it. Sending through the handler queues the change, so it runs after onResize returns
	 * rather than inside it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 软件盘弹起
				mInputBar.setVisibility(View.VISIBLE);
				break;
			case 1:// 软件盘隐藏
				mInputBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Header child views, looked up once by initView and rewritten by every setTextImag call.
	 */
	ImageView imgHead;
	View report;
	Button comment;
	TextView nickname, communityName, content, time;
	CheckBox praiseCount;
	LinearLayout commentLL;
	NoScrollGridView imgs;
	LinearLayout imageContainer;
	int itemW;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextImgInfo = (TextImgInfo) getIntent().getSerializableExtra("TextImgInfo");
		initView();
		mPageIndex = 1;
		// The first load passes true so that a cached detail response may be used.
		getData(true);
	}

	/**
	 * Inflates the detail header into the list, binds its views, builds the adapter with a
	 * loading-row layout and hooks the root layout's keyboard listener.
	 */
	private void initView() {
		mListHeadViewLayout = (RelativeLayout) getLayout(R.layout.forum_detail_head_item);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
		imgHead = (ImageView) mListHeadViewLayout.findViewById(R.id.img_head);
		report = mListHeadViewLayout.findViewById(R.id.report);
		comment = (Button) mListHeadViewLayout.findViewById(R.id.comment);
		nickname = (TextView) mListHeadViewLayout.findViewById(R.id.nickname);
		communityName = (TextView) mListHeadViewLayout.findViewById(R.id.communityName);
		content = (TextView) mListHeadViewLayout.findViewById(R.id.content);
		time = (TextView) mListHeadViewLayout.findViewById(R.id.time);
		praiseCount = (CheckBox) mListHeadViewLayout.findViewById(R.id.praise_count);
		commentLL = (LinearLayout) mListHeadViewLayout.findViewById(R.id.comment_ll);
		imgs = (NoScrollGridView) mListHeadViewLayout.findViewById(R.id.imgs);
		imageContainer = (LinearLayout) mListHeadViewLayout.findViewById(R.id.imageContainer);

		mDelet = (Button) mListHeadViewLayout.findViewById(R.id.delet);
		mDelet.setOnClickListener(this);
		// The layout's submit button stays hidden on this screen; sending goes through send_btn in
		// onClick.
		mAdd.setVisibility(View.GONE);
		// Passing this as the adapter callback makes the adapter call nextPage for paging and
		// getView for rows.
		mAdapter = new BaseListAdapter<Comment>(activity, this, mPageSize,
				R.layout.forum_detail_comment_item, R.layout.list_loading);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		((MyLayout) findViewById(R.id.root)).setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// A height smaller than before is taken as the keyboard opening (what 0); any
				// other change, including an equal height, is taken as closing (what 1). For
				// example, 1800 to 1000 gives 0, and 1000 to 1800 gives 1.
				Message message = handler.obtainMessage();
				if (h < oldh) {// 软键盘弹起
					message.what = 0;
				} else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}

		});
	}

	@Override
	@OnClick({ R.id.delet, R.id.send_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delet:
			final AlertDialog vDialog1 = new AlertDialog(this).create_2();
			vDialog1.setMsg("确定删除该文章？");
			vDialog1.setOkOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delet();
					vDialog1.dismiss();
				}
			});
			vDialog1.show();
			break;
		case R.id.send_btn:
			// Empty input only shows a toast and sends nothing. Otherwise the keyboard is closed
			// and the current target fields are sent with the text.
			if (!StringUtil.isEmpty(getText(mCommentEt))) {
				AppUtil.closeIMM(activity, mCommentEt);
				comment(mSource, mCommentId, getText(mCommentEt), mReplyId);
			} else {
				toast("内容不能为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Records the reply target, then shows the bar, toggles the keyboard and clears the field.
	 * Callers pass (post id, 3, -1, null) from the header button, (comment id, 4, -1, nickname)
	 * from a comment row, and (parent comment id, 4, reply id, replier nickname) from a reply row.
	 * A null name gives the generic hint.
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
		// Hides the list only for the first page when no pull-refresh is running, so an initial
		// load shows nothing until task 1021 makes it visible again.
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ArticleId", mTextImgInfo.getTextImgId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");
		// Task id 1021 routes the response to the matching case in onTaskComplete; isGetCache
		// decides whether a cached answer is allowed.
		doTaskAsync(1021, "/forum/AppApi/TextImgDetail", urlParams, isGetCache);
	}

	/**
	 * Source is fixed to "1" with the post id. Completion 1023 sets result 100 and closes the
	 * screen.
	 */
	private void delet() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "1");
		urlParams.put("Id", mTextImgInfo.getTextImgId() + "");
		doTaskAsync(1023, "/forum/AppApi/Delete", urlParams, "正在删除", false);
	}

	private void comment(int pSource, int pId, String pContent, int pReplyId) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource + "");
		urlParams.put("Id", pId + "");
		urlParams.put("Content", pContent);
		// A pReplyId of -1 leaves ReplyId out, which sends a plain comment rather than a reply.
		if (pReplyId != -1) {
			urlParams.put("ReplyId", pReplyId + "");
		}
		doTaskAsync(1011, "/comment/AppApi/Comment", urlParams, "正在提交", false);
	}

	/**
	 * Source values used by setTextImag are "4" for the post, "2" for a comment and "5" for a
	 * reply. Operation "1" adds a praise and "0" removes it. Completion 1012 only invalidates the
	 * cache, because counts are updated locally.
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
	 * Rebuilds the whole header from mTextImgInfo after a detail load and after a new comment or
	 * reply. The containers are emptied first so that repeated calls do not duplicate rows.
	 */
	private void setTextImag() {
		mListView.setVisibility(View.VISIBLE);
		nickname.setText(mTextImgInfo.getNickname());
		Spanned text = Html.fromHtml(mTextImgInfo.getContent());
		content.setText(text);
		time.setText(DateUtil.getTimeFormat(mTextImgInfo.getTime()));
		praiseCount.setText(mTextImgInfo.getPraiseCount() + "");
		communityName.setText(mTextImgInfo.getCommunityName());
		comment.setText(mTextImgInfo.getCommentCount() + "");
		// An isDelet value of 0 hides the delete button; any other value shows it.
		if (mTextImgInfo.getIsDelet() == 0) {
			mDelet.setVisibility(View.GONE);
		} else {
			mDelet.setVisibility(View.VISIBLE);
		}
		imageContainer.removeAllViews();

		// ImgUrls is comma-separated. Each URL adds an ImageView followed by an empty TextView 30
		// pixels high as a spacer, so "a.jpg,b.jpg" gives four children: image, spacer, image,
		// spacer. The imgs grid is hidden only when there are no URLs.
		if (mTextImgInfo.getImgUrls() != null && mTextImgInfo.getImgUrls().length() > 0) {
			String[] vImgs = mTextImgInfo.getImgUrls().split(",");
			for (int i = 0; i < vImgs.length; i++) {
				ImageView image = new ImageView(this);
				imageLoader.displayImage(vImgs[i], image, options2);
				imageContainer.addView(image);

				TextView view = new TextView(this);
				view.setHeight(30);
				imageContainer.addView(view);
			}
		} else {
			imgs.setVisibility(View.GONE);
		}
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseAuth.isLogin()) {
					showImm(mTextImgInfo.getTextImgId(), 3, -1, null);
				} else {
					overlay(LoginActivity_1.class);
				}
			}
		});
		// The listener is detached before setChecked so that restoring the server's praise state
		// does not send a praise request; a new one is attached afterwards.
		praiseCount.setOnCheckedChangeListener(null);
		if (mTextImgInfo.getIsPraise() == 1) {
			praiseCount.setChecked(true);
		} else {
			praiseCount.setChecked(false);
		}
		praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The count comes from the text shown on the checkbox, not from the model. For
				// example, "7" checked sends operation 1, shows 8, and stores 8 with isPraise 1.
				// When logged out, the check is reverted; that nested setChecked does not fire
				// this callback again, because CompoundButton skips notifying while it is already
				// notifying.
				if (BaseAuth.isLogin()) {
					if (isChecked) {
						praise("4", mTextImgInfo.getTextImgId(), "1");
						int count = Integer.parseInt(getText(buttonView)) + 1;
						buttonView.setText(count + "");
						mTextImgInfo.setIsPraise(1);
						mTextImgInfo.setPraiseCount(count);
					} else {
						praise("4", mTextImgInfo.getTextImgId(), "0");
						int count = Integer.parseInt(getText(buttonView)) - 1;
						buttonView.setText(count + "");
						mTextImgInfo.setIsPraise(0);
						mTextImgInfo.setPraiseCount(count);
					}
				} else {
					buttonView.setChecked(!isChecked ? true : false);
					overlay(LoginActivity_1.class);
				}

			}
		});

		// Reporting opens ReportListActivity with Source 1 and the post id; comment and reply rows
		// use Source 2 and 3.
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle vB = putTitle("举报");
				vB.putInt("Source", 1);
				vB.putInt("Id", mTextImgInfo.getTextImgId());
				overlay(ReportListActivity.class, vB);
			}
		});
		imageLoader.displayImage(mTextImgInfo.getHeadImgUrl(), imgHead, optionsRounded);
		List<Comment> vComments = mTextImgInfo.getCommentList();
		if (vComments != null && !vComments.equals("null") && vComments.size() > 0) {
			commentLL.setVisibility(View.VISIBLE);
			commentLL.removeAllViews();
			// One LayoutParams is shared by every divider: full width, 1 pixel high, with 5dp
			// above and below. commentLL ends up ordered as each comment, its divider, then each
			// of its replies with a divider.
			LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			vLp.setMargins(0, AppUtil.dip2px(activity, 5), 0, AppUtil.dip2px(activity, 5));
			for (final Comment vComment : vComments) {
				TextView vLine = new TextView(activity);
				vLine.setLayoutParams(vLp);
				vLine.setBackgroundResource(R.color.list_divider);
				View vChild = getLayout(R.layout.new_reply_item);
				vChild.setBackgroundResource(android.R.color.transparent);
				commentLL.addView(vChild);
				commentLL.addView(vLine);
				ImageView imgHeadComment = (ImageView) vChild.findViewById(R.id.img_head);
				View reportComment = vChild.findViewById(R.id.report);
				TextView contentComment = (TextView) vChild.findViewById(R.id.content);
				CheckBox praiseCountComment = (CheckBox) vChild.findViewById(R.id.praise_count);
				imageLoader.displayImage(vComment.getHeadImgUrl(), imgHeadComment, optionsRounded);
				praiseCountComment.setText(vComment.getPraiseCount() + "");
				// Text is "nickname：content". The span covers the nickname plus the full-width
				// colon, so "Li" colours indices 0 to 3 exclusive, which is "Li：".
				String contentStr = vComment.getNickname() + "：" + vComment.getContent();
				SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.text_4)),
						0,
						vComment.getNickname().length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentComment.setText(style);
				praiseCountComment.setOnCheckedChangeListener(null);
				if (vComment.getIsPraise() == 1) {
					praiseCountComment.setChecked(true);
				} else {
					praiseCountComment.setChecked(false);
				}
				// Same praise pattern as the post, using Source "2" and the comment id.
				praiseCountComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (BaseAuth.isLogin()) {
							if (isChecked) {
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
							buttonView.setChecked(!isChecked ? true : false);
							overlay(LoginActivity_1.class);
						}

					}
				});
				reportComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("举报");
						vB.putInt("Source", 2);
						vB.putInt("Id", vComment.getCommentId());
						overlay(ReportListActivity.class, vB);
					}
				});
				// Tapping a comment opens the input aimed at that comment with Source 4 and no
				// ReplyId.
				vChild.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (BaseAuth.isLogin()) {
							showImm(vComment.getCommentId(), 4, -1, vComment.getNickname());
						} else {
							overlay(LoginActivity_1.class);
						}
					}
				});
				vChild.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						// The delete prompt appears only for the current user's own comment.
						// Returning true consumes the long press.
						if (vComment.getUserId() == BaseAuth.getCustomer().userId) {
							final AlertDialog dialog = new AlertDialog(ForumDetailActivity_1.this)
									.create_2();
							dialog.setMsg("是否删除这条评论？");
							dialog.setMsgSize(16);
							// Confirming sends Delete_Comment with source 1; completion 1084
							// reloads the whole detail.
							dialog.setOkOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Delete_Comment(1, vComment.getCommentId() + "");
									dialog.dismiss();
								}
							});
							dialog.show();
						}
						return true;
					}
				});
				// Each reply row reads "replier 回复 target：content". The first span colours only
				// the replier's name, without the colon.
				List<Reply> vReplys = vComment.getReplys();
				if (vReplys != null && !vReplys.equals("null") && vReplys.size() > 0) {
					for (final Reply vReply : vReplys) {
						TextView vLineReply = new TextView(activity);
						vLineReply.setLayoutParams(vLp);
						vLineReply.setBackgroundResource(R.color.list_divider);
						View vChildReply = getLayout(R.layout.new_reply_item);
						vChild.setBackgroundResource(android.R.color.transparent);
						commentLL.addView(vChildReply);
						commentLL.addView(vLineReply);
						ImageView imgHeadReply = (ImageView) vChildReply.findViewById(R.id.img_head);
						View reportReply = vChildReply.findViewById(R.id.report);
						TextView contentReply = (TextView) vChildReply.findViewById(R.id.content);
						CheckBox praiseCountReply = (CheckBox) vChildReply
								.findViewById(R.id.praise_count);
						imageLoader.displayImage(vReply.getHeadImgUrl(), imgHeadReply, optionsRounded);
						praiseCountReply.setText(vReply.getPraiseCount() + "");
						String contentReplyStr = vReply.getReplyNickname() + " 回复 "
								+ vReply.getByNickName() + "：" + vReply.getByContent();
						SpannableStringBuilder styleReply = new SpannableStringBuilder(
								contentReplyStr);
						styleReply.setSpan(
								new ForegroundColorSpan(getResources().getColor(R.color.text_4)), 0,
								vReply.getReplyNickname().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The second span runs from just after " 回复 " to the first "：" after it.
						// For "A 回复 B：x", it colours "B", from index 5 to 6. A "：" inside the first
						// nickname does not affect the range.
						styleReply.setSpan(
								new ForegroundColorSpan(getResources().getColor(R.color.text_4)),
								contentReplyStr.indexOf(" 回复 ") + 4,
								contentReplyStr.indexOf("：", contentReplyStr.indexOf(" 回复 ") + 4),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentReply.setText(styleReply);
						// Nothing is detached first here because vChildReply was just inflated and
						// has no listener yet.
						if (vReply.getIsPraise() == 1) {
							praiseCountReply.setChecked(true);
						} else {
							praiseCountReply.setChecked(false);
						}
						// Same praise pattern, using Source "5" and the reply id.
						praiseCountReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (BaseAuth.isLogin()) {
									if (isChecked) {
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
									buttonView.setChecked(!isChecked ? true : false);
									overlay(LoginActivity_1.class);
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

						// The reply is sent against the parent comment's id, with this reply's id
						// as ReplyId and the replier's name in the hint.
						vChildReply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (BaseAuth.isLogin()) {
									showImm(vReply.getCommentId(), 4, vReply.getReplayId(),
											vReply.getReplyNickname());
								} else {
									overlay(LoginActivity_1.class);
								}
							}
						});
						vChildReply.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// Only the replier's own replies offer deletion; confirming
								// dismisses the dialog and then sends Delete_Comment with source 2
								// and the reply id.
								if (vReply.getReplyUserid() == BaseAuth.getCustomer().userId) {
									final AlertDialog dialog = new AlertDialog(
											ForumDetailActivity_1.this).create_2();
									dialog.setMsg("是否删除这条回复？");
									dialog.setMsgSize(16);
									dialog.setOkOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Delete_Comment(2, vReply.getReplayId() + "");
										}
									});
									dialog.show();
								}

								return true;
							}
						});
					}
				}

			}
		} else {
			commentLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Source 1 deletes a comment and 2 a reply; ShopOrImgId carries the post id and Type is fixed
	 * to "1". Task 1084 triggers onRefresh on success.
	 */
	private void Delete_Comment(int source, String id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopOrImgId", mTextImgInfo.getTextImgId() + "");
		urlParams.put("Id", id);
		urlParams.put("Type", "1");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", source + "");
		doTaskAsync(1084, "/comment/AppApi/DeleteComment", urlParams, "正在删除", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		// Drops the cached detail so that a later cache-allowed load fetches fresh data.
		case 1013:
			toast(message.getMessage());
			invalid(1021);
			break;
		case 1023:// 删除帖子
			toast(message.getMessage());
			// Result code 100 is set before finishing so that the calling screen receives it; a
			// new comment sets the same code.
			setResult(100);
			doFinish();
			break;
		case 1011:// 发表评论
			mInputBar.setVisibility(View.GONE);
			invalid(1021);// 清除TextTmgDetail缓存
			// The response carries either a Comment, which is appended to the post's list, or a
			// Reply, which is appended to the comment with the same id. The comment count goes up
			// by one in both cases, and setTextImag redraws without a refetch.
			if (vTmpJson.optJSONObject("Comment") != null) {
				try {
					Comment vComment = (Comment) message.getResult("Comment",
							vTmpJson.optJSONObject("Comment"));
					List<Comment> vComments = mTextImgInfo.getCommentList();
					mTextImgInfo.setCommentCount(mTextImgInfo.getCommentCount() + 1);
					if (vComments == null) {
						List<Comment> vComments1 = new ArrayList<Comment>();
						vComments1.add(vComment);
						mTextImgInfo.setCommentList(vComments1);
					} else {
						vComments.add(vComment);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (vTmpJson.optJSONObject("Reply") != null) {
				try {
					Reply vReply = (Reply) message.getResult("Reply", vTmpJson.optJSONObject("Reply"));
					mTextImgInfo.setCommentCount(mTextImgInfo.getCommentCount() + 1);
					// A null comment list makes this loop throw; the catch below prints the error
					// and the redraw still follows.
					for (Comment pComment : mTextImgInfo.getCommentList()) {
						if (vReply.getCommentId() == pComment.getCommentId()) {
							List<Reply> vTmps = pComment.getReplys();
							if (vTmps == null) {
								List<Reply> vTmps1 = new ArrayList<Reply>();
								vTmps1.add(vReply);
								pComment.setReplys(vTmps1);
							} else {
								vTmps.add(vReply);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setTextImag();
			setResult(100);
			toast("评论成功");
			break;
		case 1012:// 点赞
			invalid(1021);// 清除TextTmgDetail缓存
			break;
		case 1021:// 获取帖子详情
			try {
				// mTextImgInfo is replaced only when the response has a TextImgInfo object;
				// otherwise the current one is kept.
				JSONObject vDataTmp = vTmpJson.optJSONObject("TextImgInfo");
				if (vDataTmp != null) {
					mTextImgInfo = (TextImgInfo) message.getResult("TextImgInfo", vDataTmp);
				}
				if (mListView.isLoading()) {
					mListView.onRefreshComplete();
				}
				mListView.setVisibility(View.VISIBLE);
				if (mTextImgInfo != null) {
					List<Comment> vComments = new ArrayList<Comment>();
					TextImgInfo vTextImgInfo = mTextImgInfo;
					vComments = new ArrayList<Comment>();
					// Without a CommentList array, setTextImag is not called and the header keeps
					// whatever it showed before.
					if (vTmpJson.optJSONArray("CommentList") != null) {
						List<Comment> vCommentTmps = (List<Comment>) message.getResultList("Comment",
								vTmpJson.optJSONArray("CommentList"));
						List<Reply> vReplyTmps = new ArrayList<Reply>();
						if (vTmpJson.optJSONArray("ReplyList") != null) {
							vReplyTmps = (List<Reply>) message.getResultList("Reply",
									vTmpJson.optJSONArray("ReplyList"));
							// Each comment takes the replies whose commentId matches, and those
							// replies are removed from the pool; once the pool is empty the loop
							// stops. Replies for comments 5, 5 and 9 over comments 5, 9 and 12
							// give two to 5 and one to 9, and 12 hits the break. Replies matching
							// no comment are dropped.
							if (vReplyTmps.size() > 0) {
								// 把回复分配到各自的评论下
								for (Comment vComment : vCommentTmps) {
									if (vReplyTmps.size() > 0) {
										List<Reply> vReplyTmps2 = new ArrayList<Reply>();
										for (Reply vReply : vReplyTmps) {
											if (vReply.getCommentId() == vComment.getCommentId()) {
												vReplyTmps2.add(vReply);
											}
										}
										if (vReplyTmps2.size() > 0) {
											vComment.setReplys(vReplyTmps2);
											vReplyTmps.removeAll(vReplyTmps2);
										}
									} else {
										break;
									}

								}
							}
						}
						// An empty array leaves whatever comment list the TextImgInfo object
						// already holds.
						if (vCommentTmps.size() > 0) {
							vTextImgInfo.setCommentList(vCommentTmps);
						}
						setTextImag();
					}
				} else {
					// Reached only when neither the extra nor any response has supplied a post.
					toast("没有数据");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1084:// 删除评论
			// After a comment or reply is deleted, page 1 is reloaded without the cache.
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
		// Task 1008 stops the refresh spinner, shows the list and passes null to the adapter's
		// addData.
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

	@Override
	public List<Comment> nextPage(int start, int size) {
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Comment value) {
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}

	class ItemView {
		ImageView imgHead;
		View report;
		TextView content;
		CheckBox praiseCount;
		LinearLayout commentLL;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && mInputBar.getVisibility() == View.VISIBLE) {
			mInputBar.setVisibility(View.GONE);
			AppUtil.closeIMM(activity, mCommentEt);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Grid adapter over an array of image URLs: the count is the array length, getItem gives null
	 * and the id is the position.
	 */
	public class ImageAdapter extends BaseAdapter {

		public String[] mImgs;

		// references to our images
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view is reused as is; new ImageViews get FIT_XY, and each one then loads
			// mImgs[position].
			if (convertView == null) {
				imageView = new ImageView(ForumDetailActivity_1.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}
			imageLoader.displayImage(mImgs[position], imageView, options);
			return imageView;
		}

	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}
}
