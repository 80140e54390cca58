/*
 * Shows one forum post with its comments and their replies, and lets the user comment, reply,
 * praise, report or delete it. onCreate reads the post from the intent and requests its detail as
 * task 1021. onTaskComplete rebuilds the model from the response, groups replies under their
 * comments and calls setTextImag, which draws the post and every comment and reply row into the
 * list header view. showImm stores the target of the next comment in mSource, mCommentId and
 * mReplyId, and the send button reads them later. After a comment, praise or delete returns, the
 * handler either calls invalid(1021) or closes the screen.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.zalvitra.app.ui.me.LoginActivity;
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

/**
 * The activity is its own list adapter callback, pull-to-refresh listener and click listener;
 * comments are drawn into the header view rather than through the adapter rows.
 */
@ContentView(R.layout.forum_list_activity)
public class ForumDetailActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<Comment>,
		PullDownListView.OnRefreshListener, View.OnClickListener {
	/**
	 * This button is hidden in initView, so comments are sent from the input bar instead.
	 */
	@ViewInject(R.id.submit)
	private Button mAdd;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	/**
	 * Delete button in the header; setTextImag shows it only when the post's isDelet flag is
	 * nonzero.
	 */
	private Button mDelet;
	/**
	 * mSource, mCommentId and mReplyId describe where the next comment goes; showImm overwrites
	 * all three before the input bar opens, and a reply id of -1 leaves ReplyId out of the
	 * request.
	 */
	private int mSource=1;
	private int mCommentId=1;
	private int mReplyId=1;

	/**
	 * Starts as the intent extra and is replaced by every detail response that carries a
	 * TextImgInfo object.
	 */
	private TextImgInfo mTextImgInfo;
	/**
	 * Sent as PageIndex; reset to 1 on create and refresh, and set from the adapter's start value
	 * in nextPage.
	 */
	private int mPageIndex = 1;
	int mPageSize = 100;
	BaseListAdapter<Comment> mAdapter;
	RelativeLayout mListHeadViewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a TextImgInfo under this key, because getData reads its id right
		// away.
		mTextImgInfo = (TextImgInfo) getIntent().getSerializableExtra(
				"TextImgInfo");
		initView();
		mPageIndex = 1;
		// Only this first load passes true for isGetCache; refreshes and paging pass false.
		getData(true);
	}

	/** 评论本体 **/
	ImageView imgHead;
	TextView nickname;
	CheckBox praiseCount;
	TextView communityName;
	TextView content;
	TextView time;
	View report;
	Button comment;
	LinearLayout commentLL;
	NoScrollGridView imgs;
	LinearLayout imageContainer;

	private void initView() {
		// The header is inflated and added before the adapter is set below, which is the order
		// older ListView versions require for header views.
		mListHeadViewLayout = (RelativeLayout) getLayout(R.layout.forum_detail_head_item);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);

		imgHead = (ImageView) mListHeadViewLayout.findViewById(R.id.img_head);
		report = mListHeadViewLayout.findViewById(R.id.report);
		comment = (Button) mListHeadViewLayout.findViewById(R.id.comment);
		nickname = (TextView) mListHeadViewLayout.findViewById(R.id.nickname);
		communityName = (TextView) mListHeadViewLayout
				.findViewById(R.id.communityName);
		content = (TextView) mListHeadViewLayout.findViewById(R.id.content);
		time = (TextView) mListHeadViewLayout.findViewById(R.id.time);
		praiseCount = (CheckBox) mListHeadViewLayout
				.findViewById(R.id.praise_count);
		commentLL = (LinearLayout) mListHeadViewLayout
				.findViewById(R.id.comment_ll);
		imgs = (NoScrollGridView) mListHeadViewLayout.findViewById(R.id.imgs);
		imageContainer = (LinearLayout) mListHeadViewLayout
				.findViewById(R.id.imageContainer);
		mDelet = (Button) mListHeadViewLayout.findViewById(R.id.delet);
		// The delete button goes through onClick and its R.id.delet case, because the annotation
		// only binds the comment and send buttons.
		mDelet.setOnClickListener(this);

		mAdd.setVisibility(View.GONE);
		// The adapter calls back into nextPage and getView on this activity and uses mPageSize as
		// its page length.
		mAdapter = new BaseListAdapter<Comment>(activity, this, mPageSize,
				R.layout.forum_detail_comment_item, R.layout.list_loading);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		((MyLayout) findViewById(R.id.root))
				.setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
					@Override
					public void onResize(int w, int h, int oldw, int oldh) {
						// When the root layout shrinks (keyboard shown) message 0 shows the input
						// bar, and when it grows message 1 hides it, e.g. h=800, oldh=1500 gives
						// 0. Posting through the handler runs the change as a later main-thread
						// message instead of inside the resize callback.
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

	/**
	 * Created with the activity, so it runs on the main thread; codes other than 0 and 1 are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mInputBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				mInputBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	@OnClick({ R.id.comment_btn, R.id.send_btn })
	public void onClick(View view) {
		// R.id.comment_btn has no case of its own and falls to default.
		switch (view.getId()) {
		case R.id.send_btn:
			// Sends only non-empty text: it closes the keyboard, then posts to the target that
			// showImm last stored; empty text only shows a toast.
			if (!StringUtil.isEmpty(getText(mCommentEt))) {
				AppUtil.closeIMM(activity, mCommentEt);
				comment(mSource, mCommentId, getText(mCommentEt),mReplyId);
			} else {
				toast("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
			}

			break;
			case R.id.delet:
				// The delete request runs only after the user confirms, and the dialog is
				// dismissed once the request is queued.
				final AlertDialog  vDialog=new AlertDialog(this).create_2();
				vDialog.setMsg("\u786e\u5b9a\u5220\u9664\u8be5\u6587\u7ae0\uff1f");
				vDialog.setOkOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delet();
						vDialog.dismiss();
					}
				});
				vDialog.show();
				break;
		default:
			break;
		}
	}

	@ViewInject(R.id.comment_et)
	private EditText mCommentEt;

	/**
	 * Records the comment target, opens the input bar and keyboard, and clears any previous draft.
	 * A non-null nickname puts that name in the hint for a reply; null gives the generic hint.
	 */
	private void showImm(int id,int source,int replyId,String nikeName) {
		mReplyId=replyId;
		mSource=source;
		mCommentId=id;
		mInputBar.setVisibility(View.VISIBLE);
		AppUtil.toggleSoftIMM(activity, mCommentEt);
		mCommentEt.requestFocus();
		mCommentEt.setText("");
		if (nikeName!=null) {
			mCommentEt.setHint("\u56de\u590d"+nikeName+":");
		}else {
			mCommentEt.setHint("\u8bf4\u70b9\u4ec0\u4e48\u5427...");
		}
		
	}

	@ViewInject(R.id.input_bar)
	private View mInputBar;

	/**
	 * On page 1 the list stays hidden until the response arrives, unless a pull-to-refresh is
	 * running; the 1021 handler and setTextImag make it visible again.
	 */
	private void getData(boolean isGetCache) {
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ArticleId", mTextImgInfo.getTextImgId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");
		doTaskAsync(1021, "/forum/AppApi/TextImgDetail", urlParams, isGetCache);
	}
	/**
	 * Source is fixed at "1" with the post id; the 1023 result closes the screen.
	 */
	private void delet(){
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "1");
		urlParams.put("Id", mTextImgInfo.getTextImgId() + "");
		doTaskAsync(1023, "/forum/AppApi/Delete", urlParams,"\u6b63\u5728\u5220\u9664", false);
	}

	/**
	 * A pReplyId of -1 omits ReplyId; the header comment button and comment rows pass -1, and
	 * reply rows pass the reply id. The 1011 result merges the new item locally.
	 */
	private void comment(int pSource, int pId,String pContent,int pReplyId) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource + "");
		urlParams.put("Id", pId + "");
		urlParams.put("Content", pContent);
		if (pReplyId!=-1) {
			urlParams.put("ReplyId", pReplyId + "");
		}
		doTaskAsync(1011, "/comment/AppApi/Comment", urlParams,"\u6b63\u5728\u63d0\u4ea4", false);
	}

	/**
	 * The listeners send operation "1" when a box becomes checked and "0" when it becomes
	 * unchecked; the 1012 result only calls invalid(1021).
	 */
	private void praise(String pSource, int pId,String operation) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Id", pId + "");
		urlParams.put("operation", operation);
		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams, false);
	}

	/**
	 * Rebuilds the whole header from mTextImgInfo. imageContainer is cleared first, and commentLL
	 * is cleared before it is refilled, so calling this after every response does not duplicate
	 * rows.
	 */
	private void setTextImag() {
		mListView.setVisibility(View.VISIBLE);
		nickname.setText(mTextImgInfo.getNickname());
		// The post content is parsed as HTML, so markup in it renders as styled text.
		Spanned text = Html.fromHtml(mTextImgInfo.getContent());
		content.setText(text);
		time.setText(DateUtil.getTimeFormat(mTextImgInfo.getTime()));
		praiseCount.setText(mTextImgInfo.getPraiseCount()+"");
		communityName.setText(mTextImgInfo.getCommunityName());
		comment.setText(mTextImgInfo.getCommentCount() + "");
if (mTextImgInfo.getIsDelet()==0) {
	mDelet.setVisibility(View.GONE);
}else {
	mDelet.setVisibility(View.VISIBLE);
}
		imageContainer.removeAllViews();
		if (mTextImgInfo.getImgUrls() != null
				&& mTextImgInfo.getImgUrls().length() > 0) {
			// Image URLs are comma-separated, e.g. "a,b" gives two full-width ImageViews. With no
			// URLs the grid is hidden and the container stays empty after the clear above.
			String[] vImgs = mTextImgInfo.getImgUrls().split( "," );
			for (int i = 0; i < vImgs.length; i++) {
				ImageView image = new ImageView(this);
				imageLoader.displayImage(vImgs[i], image, options2);
				imageContainer.addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			imgs.setVisibility(View.GONE);
		}

		// Opens the input for a top-level comment on the post: source 3, post id, no reply id and
		// the generic hint. Without login it opens the login screen instead.
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BaseAuth.isLogin()) {
					showImm(mTextImgInfo.getTextImgId(),3,-1,null);
				}else {
					overlay(LoginActivity_1.class);
				}
			}
		});
		// The listener is detached while the saved praise state is applied, so restoring the box
		// sends no praise request; it is attached again just below.
		praiseCount.setOnCheckedChangeListener(null);
		if (mTextImgInfo.getIsPraise() == 1) {
			praiseCount.setChecked(true);
		}else {
			praiseCount.setChecked(false);
		}
		praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (BaseAuth.isLogin()) {
					if (isChecked) {
						praise("4", mTextImgInfo.getTextImgId(),"1");
						// The new count comes from the displayed text, e.g. "12" becomes 13, and
						// is written into the model so a later rebuild shows the same value. The
						// text must parse as an integer.
						int count = Integer.parseInt(getText(buttonView)) + 1;
						buttonView.setText(count + "");
						mTextImgInfo.setIsPraise(1);
						mTextImgInfo.setPraiseCount(count);
					} else {
						praise("4", mTextImgInfo.getTextImgId(),"0");
						int count = Integer.parseInt(getText(buttonView)) - 1;
						buttonView.setText(count + "");
						mTextImgInfo.setIsPraise(0);
						mTextImgInfo.setPraiseCount(count);
					}
				} else {
					// Without login the toggle is reverted and the login screen opens, so the box
					// keeps its last real state.
					buttonView.setChecked(!isChecked);
					overlay(LoginActivity_1.class);
				}
			}
		});
		// Reports the post itself with Source 1 and the post id.
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle vB = putTitle("\u4e3e\u62a5");
				vB.putInt("Source", 1);
				vB.putInt("Id", mTextImgInfo.getTextImgId());
				overlay(ReportListActivity.class, vB);
			}
		});
		imageLoader.displayImage(mTextImgInfo.getHeadImgUrl(), imgHead,
				optionsRounded);
		// Each comment row is followed by its replies as flat rows, and every row is followed by a
		// 1-pixel divider.
		List<Comment> vComments = mTextImgInfo.getCommentList();
		
		if (vComments != null && !vComments.equals("null")
				&& vComments.size() > 0) {
			commentLL.setVisibility(View.VISIBLE);
			commentLL.removeAllViews();
			// One LayoutParams with 5dp top and bottom margins is shared by all divider lines.
			LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			vLp.setMargins(0, AppUtil.dip2px(activity, 5.0F), 0, AppUtil.dip2px(activity, 5.0F));
			
			for (Comment vComment : vComments) {
				TextView vLine = new TextView(activity);
				vLine.setLayoutParams(vLp);
				vLine.setBackgroundResource(R.color.list_divider);
				View vChild = getLayout(R.layout.new_reply_item);
				vChild.setBackgroundResource(android.R.color.transparent);
				commentLL.addView(vChild);
				commentLL.addView(vLine);
				
				
				
				ImageView	imgHeadComment = (ImageView) vChild.findViewById(R.id.img_head);
				View	reportComment = vChild.findViewById(R.id.report);
				TextView	contentComment = (TextView) vChild.findViewById(R.id.content);
				CheckBox	praiseCountComment = (CheckBox) vChild
							.findViewById(R.id.praise_count);
					imageLoader.displayImage(vComment.getHeadImgUrl(),
							imgHeadComment, optionsRounded);
					praiseCountComment.setText(vComment.getPraiseCount() + "");
					// The text is the nickname, one separator character, then the content. The
					// span runs from 0 to nickname length + 1, so for "Ann" it colors indexes 0
					// through 3: the name and the separator.
					String contentStr = vComment.getNickname() + "\uff1a"
							+ vComment.getContent();
					SpannableStringBuilder style = new SpannableStringBuilder(
							contentStr);
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.text_4)), 0, vComment.getNickname()
									.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentComment.setText(style);
					// The listener is detached here too, so the saved state does not fire a
					// request.
					praiseCountComment.setOnCheckedChangeListener(null);
					if (vComment.getIsPraise() == 1) {
						praiseCountComment.setChecked(true);
					}else {
						praiseCountComment.setChecked(false);
					}
					
					praiseCountComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if (BaseAuth.isLogin()) {
								if (isChecked) {
									// Comment praise uses Source "2" with the comment id.
									praise("2", vComment.getCommentId(),"1");
									int count = Integer.parseInt(getText(buttonView)) + 1;
									buttonView.setText(count + "");
									vComment.setIsPraise(1);
									vComment.setPraiseCount(count);
								} else {
									praise("2", vComment.getCommentId(),"0");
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
					reportComment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle vB = putTitle("\u4e3e\u62a5");
							vB.putInt("Source", 2);
							vB.putInt("Id", vComment.getCommentId());
							overlay(ReportListActivity.class, vB);
						}
					});
					// Tapping a comment row starts a reply to it: source 4, the comment id, no
					// reply id, and the commenter's nickname in the hint.
					vChild.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (BaseAuth.isLogin()) {
								showImm(vComment.getCommentId(), 4,-1,vComment.getNickname());
							}else {
								overlay(LoginActivity.class);
							}
							
						}
					});
				
				// Replies are added right after their comment in the same container, so all rows
				// stay at one indent level.
				List<Reply> vReplys = vComment.getReplys();
				if (vReplys != null && !vReplys.equals("null")
						&& vReplys.size() > 0) {
					for (Reply vReply : vReplys) {
						TextView vLineReply = new TextView(activity);
						vLineReply.setLayoutParams(vLp);
						vLineReply.setBackgroundResource(R.color.list_divider);
						View vChildReply = getLayout(R.layout.new_reply_item);
						vChildReply.setBackgroundResource(android.R.color.transparent);
						commentLL.addView(vChildReply);
						commentLL.addView(vLineReply);
						
						
						
						ImageView	imgHeadReply = (ImageView) vChildReply.findViewById(R.id.img_head);
						View	reportReply = vChildReply.findViewById(R.id.report);
						TextView	contentReply = (TextView) vChildReply.findViewById(R.id.content);
						CheckBox	praiseCountReply = (CheckBox) vChildReply
									.findViewById(R.id.praise_count);
							imageLoader.displayImage(vReply.getHeadImgUrl(),
									imgHeadReply, optionsRounded);
							praiseCountReply.setText(vReply.getPraiseCount() + "");
							// The text is the replier, a four-character marker with spaces, the
							// target's nickname, the separator, then the target's content. The
							// first span colors the replier. The second starts at the marker index
							// + 4, which is the target nickname, and ends at the separator. For
							// replier "Bo" and target "Al", the marker sits at 2, so indexes 6 and
							// 7 are colored.
							String contentReplyStr = vReply.getReplyNickname() + " \u56de\u590d "+vReply.getByNickName()+"\uff1a"
									+ vReply.getByContent();
							SpannableStringBuilder styleReply = new SpannableStringBuilder(
									contentReplyStr);
							styleReply.setSpan(
									new ForegroundColorSpan(getResources().getColor(
											R.color.text_4)), 0,
											vReply.getReplyNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styleReply.setSpan(
									new ForegroundColorSpan(getResources().getColor(
											R.color.text_4)), contentReplyStr.indexOf(" \u56de\u590d ")+4,
											contentReplyStr.indexOf("\uff1a"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentReply.setText(styleReply);
							
							// The freshly inflated row has no listener yet, so applying the state
							// here sends nothing.
							if (vReply.getIsPraise() == 1) {
								praiseCountReply.setChecked(true);
							}else {
								praiseCountReply.setChecked(false);
							}
							
							praiseCountReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
									if (BaseAuth.isLogin()) {
										if (isChecked) {
											// Reply praise uses Source "5" with the reply id.
											praise("5", vReply.getReplayId(),"1");
											int count = Integer.parseInt(getText(buttonView)) + 1;
											buttonView.setText(count + "");
											vReply.setIsPraise(1);
											vReply.setPraiseCount(count);
										} else {
											praise("5", vReply.getReplayId(),"0");
											int count = Integer.parseInt(getText(buttonView)) - 1;
											buttonView.setText(count + "");
											vReply.setIsPraise(0);
											vReply.setPraiseCount(count);
										}
									} else {
										buttonView.setChecked(!isChecked);
										overlay(LoginActivity.class);
									}
								}
							});
							reportReply.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Bundle vB = putTitle("\u4e3e\u62a5");
									vB.putInt("Source", 3);
									vB.putInt("Id", vReply.getReplayId());
									overlay(ReportListActivity.class, vB);
								}
							});
							// Tapping a reply row starts a reply under the same parent comment,
							// passing that comment's id, this reply's id and the replier's
							// nickname for the hint.
							vChildReply.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (BaseAuth.isLogin()) {
										showImm(vReply.getCommentId(), 4,vReply.getReplayId(),vReply.getReplyNickname());
									}else {
										overlay(LoginActivity.class);
									}
									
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
	 * Grid adapter over image URLs. It reuses convertView and sets FIT_XY only on new views;
	 * getItem returns null, so callers must work by position.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(ForumDetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}

			imageLoader.displayImage(mImgs[position], imageView, options);
			return imageView;
		}
	}

	class ItemView {
		ImageView imgHead;
		CheckBox praiseCount;
		TextView content;
		View report;
		LinearLayout commentLL;
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		
		case 1011:
			// After a comment succeeds, the bar is hidden and the returned Comment or Reply is
			// merged into the local model, and the header is then rebuilt from it.
			mInputBar.setVisibility(View.GONE);
			invalid(1021);
			if (vTmpJson.optJSONObject("Comment") != null) {
				try {
					Comment vComment = (Comment) message.getResult("Comment",
							vTmpJson.optJSONObject("Comment"));
					List<Comment> vComments = mTextImgInfo.getCommentList();
					// The comment count rises only for a new top-level comment, not for a reply.
					mTextImgInfo.setCommentCount(mTextImgInfo.getCommentCount()+1);
					if (vComments == null ) {
						List<Comment> vComments1=new ArrayList<Comment>();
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
					Reply vReply = (Reply) message.getResult("Reply",
							vTmpJson.optJSONObject("Reply"));
					// The reply is added to every comment whose id matches. Any exception in the
					// merge is printed, and the header is still rebuilt below.
					for (Comment pComment : mTextImgInfo.getCommentList()) {
						if (vReply.getCommentId() == pComment.getCommentId()) {
							List<Reply> vTmps = pComment.getReplys();
							
							if (vTmps == null) {
								List<Reply> vTmps1=new ArrayList<Reply>();
								vTmps1.add(vReply);
								pComment.setReplys(vTmps1);
							}else {
								vTmps.add(vReply);
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			setTextImag();
			// This uses the same result code that a delete sets before the screen closes.
			setResult(100);
			toast("\u8bc4\u8bba\u6210\u529f");
			break;

		case 1012:
			invalid(1021);
			break;

		case 1021:
			try {
				// The model is replaced only when the response carries a TextImgInfo object;
				// otherwise the previous post stays.
				JSONObject vDataTmp = vTmpJson.optJSONObject("TextImgInfo");
				if (vDataTmp != null) {
					mTextImgInfo = (TextImgInfo) message.getResult(
							"TextImgInfo", vDataTmp);
				}
				if (mListView.isLoading()) {
					mListView.onRefreshComplete();
				}
				mListView.setVisibility(View.VISIBLE);
				if (mTextImgInfo != null) {
					TextImgInfo 	vTextImgInfo= mTextImgInfo;
					List<Comment> vCommentTmps = new ArrayList<Comment>();
					// Comments and replies are rebuilt only when CommentList is present; without
					// it the header is not redrawn here.
					if (vTmpJson.optJSONArray("CommentList") != null) {
						vCommentTmps = (List<Comment>) message.getResultList(
								"Comment", vTmpJson.optJSONArray("CommentList"));
						List<Reply> vReplyTmps = new ArrayList<Reply>();

						if (vTmpJson.optJSONArray("ReplyList") != null) {
							vReplyTmps = (List<Reply>) message.getResultList(
									"Reply", vTmpJson.optJSONArray("ReplyList"));
							if (vReplyTmps.size() > 0) {
								// attach each reply to its comment
								for (Comment vComment : vCommentTmps) {
									if (vReplyTmps.size() > 0) {
										List<Reply> vReplyTmps2 = new ArrayList<Reply>();
										for (Reply vReply : vReplyTmps) {
											if (vReply.getCommentId() == vComment
													.getCommentId()) {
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

						// An empty CommentList leaves the model's previous comments in place.
						if (vCommentTmps.size() > 0) {
							vTextImgInfo.setCommentList(vCommentTmps);
						}
						setTextImag();
					}
				} else {
					toast("\u6ca1\u6709\u6570\u636e");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1023:
			// After a delete, the server message is shown, result 100 is set and the screen
			// closes.
			toast(message.getMessage());
			setResult(100);
			doFinish();
			break;

		case 1013:
			toast(message.getMessage());
			// Shows the server message and calls invalid(1021).
			invalid(1021);
			break;

		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		// Only task 1008 is handled here: it stops the refresh indicator, shows the list and
		// passes null to the adapter's addData.
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1008:
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			mListView.setVisibility(View.VISIBLE);
			mAdapter.addData(null);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 下一页/刷新
	 */
	@Override
	public List<Comment> nextPage(int start, int size) {
		// Stores the requested page and fetches it without cache. Results arrive asynchronously in
		// onTaskComplete, so null is returned here.
		mPageIndex = start;
		getData(false);
		return null;
	}

	/**
	 * 列表每项的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Comment value) {
		// Returns convertView unchanged; row content is built in the header instead.
		return convertView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back with the input bar open only closes the bar and the keyboard, and returns false
		// without calling super, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mInputBar.getVisibility() == View.VISIBLE) {
			mInputBar.setVisibility(View.GONE);
			AppUtil.closeIMM(activity, mCommentEt);
		}else handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 in both the activity and the adapter, then reloads without cache.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	class ViewHolder {
		ImageView img;
	}
}
