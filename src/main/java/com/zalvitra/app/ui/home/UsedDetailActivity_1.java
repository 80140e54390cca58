/*
 * Shows one second-hand listing with its paged comments and lets the user comment, reply, praise,
 * collect, share, call, text or report. onCreate reads the listing from the intent, then getData
 * requests the detail (task 1016). onTaskComplete fills the list header, attaches each reply to
 * its comment, and replaces the rows (page 1) or appends them (later pages). The list adapter
 * calls back into nextPage and getView. showImm stores the comment target in mSource, mCommentId
 * and mReplyId, and the send button passes them to comment(); each completed write then reloads or
 * patches the list.
 */
package com.zalvitra.app.ui.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.model.Used;
import com.zalvitra.app.ui.adapter.UsedImageAdapter;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.MyLayout;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.ViewFlow;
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
 * 二手详情
 */
@ContentView(R.layout.used_detail_activity)
public class UsedDetailActivity_1 extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<Comment>,
		PullDownListView.OnRefreshListener {
	/**
	 * The header built in initView holds the item details; the rows below it are comments, each
	 * with its replies nested inside.
	 */
	@ViewInject(R.id.list)
	private PullDownListView mListView;


	@ViewInject(R.id.praise_btn)
	private CheckBox mPraiseBtn;
	@ViewInject(R.id.collect_btn)
	private CheckBox mCollectBtn;
	@ViewInject(R.id.share_btn)
	private ImageButton mShareBtn;

	@ViewInject(R.id.input_bar)
	private View mInputBar;
	@ViewInject(R.id.comment_et)
	private EditText mCommentEt;
	
	@ViewInject(R.id.optionbar)
	private View mOptionBar;

	/**
	 * Built with this activity as its callback, so paging goes through nextPage and row drawing
	 * goes through getView.
	 */
	BaseListAdapter<Comment> mAdapter;
	LinearLayout mListHeadViewLayout;
	private Used mUsed;

	private TextView vCommentCount;

	/**
	 * mSource, mCommentId and mReplyId are written by showImm and read when send is pressed. They
	 * keep these defaults until showImm first runs.
	 */
	private int mSource = 2;// 评论对象来源
	private int mCommentId = 1;// 评论ID
	private int mReplyId = 1;// 回复ID
	/**
	 * Page 1 means the response redraws the header and replaces the comment list; any higher page
	 * appends to it.
	 */
	private int mPageIndex = 1;
	int mPageSize = 5;
	private boolean isHidden = true;
	/**
	 * Runs on the main thread. What 0 shows the comment input bar and hides the option bar; what 1
	 * does the reverse. Only the soft-keyboard listener in initView posts these messages.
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before getData, which reads mUsed.getId() for the request.
		mUsed = (Used) getIntent().getSerializableExtra("Used");
		initView();
		mPageIndex = 1;
		getData(true);
	}

	private void initView() {
		mAdapter = new BaseListAdapter<Comment>(activity, this, mPageSize, R.layout.new_comment_item,
				R.layout.list_loading);
		mListHeadViewLayout = (LinearLayout) this.getLayout(R.layout.used_detail_head);

		mListView.setonRefreshListener(this);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Two list rows come before the first comment, so position 2 maps to adapter index
				// 0, and taps on positions 0 and 1 are ignored.
				if (position > 1) {
					final Comment vComment = (Comment) mAdapter.getItem(position - 2);// 减去列表头部
					// 回复
					if (BaseAuth.isLogin()) {
						// Source 4 with reply id -1 targets the comment itself, so comment() sends
						// no ReplyId.
						showImm(vComment.getCommentId(), 4, -1, vComment.getNickname());
					} else {
						overlay(LoginActivity_1.class);
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 评论
				final Comment vComment = (Comment) parent.getAdapter().getItem(position);
				// The delete dialog appears only for a non-null comment written by the logged-in
				// customer. The method returns false, so the long press is reported as not
				// consumed.
				if (vComment != null && vComment.getUserId() == BaseAuth.getCustomer().userId) {
					final AlertDialog dialog = new AlertDialog(UsedDetailActivity_1.this).create_2();
					dialog.setMsg("是否删除这条评论？");
					dialog.setMsgSize(16);
					dialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Source 1 marks a comment made on the detail page, not a reply.
							Delete_Comment(1, vComment.getCommentId() + "");
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				return false;
			}
		});
		
		
		((MyLayout)findViewById(R.id.root)).setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
			
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// A shrinking height is treated as the keyboard opening, which shows the input
				// bar; any other resize restores the option bar.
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
	 * 删除评论
	 * 
	 * @param source
	 * @param id
	 */
	private void Delete_Comment(int source, String id) {
		// Both comments and replies are deleted through this request; only the Source value tells
		// them apart. Completion arrives as task 1084, which reloads page 1 through onRefresh.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopOrImgId", mUsed.getId() + "");
		urlParams.put("Id", id);
		urlParams.put("Type", "2");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", source + "");// 1:用户对详情页的评论，2：用户对回复的评论
		doTaskAsync(1084, "/comment/AppApi/DeleteComment", urlParams);
	}

	@OnClick({ R.id.share_btn, R.id.send_btn, R.id.shortMsg_btn, R.id.phone_btn, R.id.comment_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_btn:
			// Sharing is skipped while no listing has been loaded.
			if (mUsed != null) {
				share(mUsed.getTitle(), mUsed.getInfo(), mUsed.getShareUrl(), "http://203.0.113.10/images/logo.png", null);
			}
			break;
		case R.id.send_btn:
			// Empty text only shows a toast. Otherwise the keyboard closes and the text is sent to
			// whatever target showImm last stored.
			if (!StringUtil.isEmpty(getText(mCommentEt))) {
				AppUtil.closeIMM(activity, mCommentEt);
				comment(mSource, mCommentId, getText(mCommentEt), mReplyId);
			} else {
				toast("内容不能为空");
			}
			break;
		case R.id.phone_btn:
			AppUtil.call(activity, mUsed.getPhone());
			break;
		case R.id.shortMsg_btn:
			// The listing title is formatted into the message template, and a null result falls
			// back to an empty body.
			String shortMessageContent = getString(R.string.short_message_content, mUsed.getTitle());
			AppUtil.sendShortMessage(activity, mUsed.getPhone(), shortMessageContent == null ? "" : shortMessageContent);
			break;
		case R.id.comment_btn:
			if (BaseAuth.isLogin()) {
				// Source 2 with the listing id posts a top-level comment on the item.
				showImm(mUsed.getId(), 2, -1, null);
			} else {
				overlay(LoginActivity_1.class);
			}
			break;
		}
	}

	/**
	 * Records the target for the next send, shows the input bar and keyboard, and clears any
	 * earlier draft. The hint names the person being replied to when a nickname is given.
	 */
	private void showImm(int id, int source, int replyId, String nikeName) {
		this.mReplyId = replyId;
		this.mSource = source;
		this.mCommentId = id;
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

	private void hideImm() {
		mInputBar.setVisibility(View.GONE);
	}

	private void getData(boolean isGetCache) {
		// On page 1 the list is hidden until data arrives, except during a pull-to-refresh, where
		// the list stays visible so the pull indicator remains shown.
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("UsedId", mUsed.getId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");
		doTaskAsync(1016, "/goods/AppApi/UsedDetail", urlParams, isGetCache);
	}

	/**
	 * 评论
	 * 
	 * @param pSource
	 * @param pId
	 * @param pContent
	 * @param pReplyId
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
	 * 赞
	 *
	 * @param pSource
	 * @param pId
	 * @param operation
	 */
	private void praise(String  pSource, int pId, String operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource );
		urlParams.put("Id", pId + "");
		urlParams.put("operation", operation);// 0取消赞，1赞
		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams, false);
	}

	/**
	 * 收藏
	 * 
	 * @param pSource
	 * @param pId
	 * @param operation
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
	 * 设置评论数
	 */
	private void setCommentCount() {
		// The formatted string must contain "(" and ")": the count between them is colored. For
		// example, "Comments (12)" colors "12".
		String contentStr = getString(R.string.consult_count, mUsed.getCommentCount());
		SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_5)),
				contentStr.indexOf("(") + 1, contentStr.indexOf(")"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vCommentCount.setText(style);
	}

	/**
	 * Replaces mUsed with the server copy, so later actions use fresh ids and counts. The issuer
	 * view is looked up in the activity layout, not in the list header.
	 */
	public void usedResult(Used pUsed) {
		mUsed = pUsed;
		TextView vTitle = (TextView) mListHeadViewLayout.findViewById(R.id.title);
		TextView vPrice = (TextView) mListHeadViewLayout.findViewById(R.id.price);
		TextView vOriginalPrice = (TextView) mListHeadViewLayout.findViewById(R.id.originalPrice);
		TextView vTime = (TextView) mListHeadViewLayout.findViewById(R.id.time);
		TextView vInfo = (TextView) mListHeadViewLayout.findViewById(R.id.info);
		TextView vIssuer = (TextView) findViewById(R.id.issuer);
		TextView vViewCount = (TextView) mListHeadViewLayout.findViewById(R.id.viewCount);
		TextView vLable = (TextView) mListHeadViewLayout.findViewById(R.id.label);
		ImageView vDealComplete = (ImageView) mListHeadViewLayout.findViewById(R.id.deal_complete);
		vCommentCount = (TextView) mListHeadViewLayout.findViewById(R.id.comment_count);

		if (pUsed.getState() == 1) {
			vDealComplete.setVisibility(View.VISIBLE);
		} else {
			vDealComplete.setVisibility(View.GONE);
		}
		vTitle.setText(pUsed.getTitle());
		vTime.setText("发布时间  " + DateUtil.getTimeFormat(pUsed.getTime()));
		vPrice.setText("￥" + pUsed.getPrice());
		vOriginalPrice.setText("￥" + pUsed.getOriginalPrice());
		// Strikes through the original price so it reads as the crossed-out price.
		vOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		vInfo.setText(pUsed.getInfo());
		vIssuer.setText(pUsed.getIssuerName() + "\n" + pUsed.getCommunityName());
		vViewCount.setText(getString(R.string.view_count, pUsed.getViewCount()));

		vLable.setText(pUsed.getLabel());
		setCommentCount();

		// 是否收藏：1已经收藏
		mCollectBtn.setOnCheckedChangeListener(null);
		// When IsCollect isn't 1, the checkbox keeps whatever state it already had.
		if (pUsed.getIsCollect() == 1) {
			mCollectBtn.setChecked(true);
		}

		// This listener is detached during the initial setChecked, so loading the saved state does
		// not send a collect request.
		mCollectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A logged-out user has the toggle undone and is sent to login, so no request is
				// made.
				if (BaseAuth.isLogin()) {
					if (isChecked) {
						collect(2, mUsed.getId(), 1);
					} else {
						collect(2, mUsed.getId(), 0);
					}
				} else {
					buttonView.setChecked(!isChecked);
					overlay(LoginActivity_1.class);
				}
			}
		});
	}

	public void imgResult(String[] pImgUrls) {
		// Null or empty input leaves the image area hidden.
		if (pImgUrls == null || pImgUrls.length == 0) {
			return;
		}
		mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
		final ViewFlow viewFlow = (ViewFlow) mListHeadViewLayout.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new UsedImageAdapter(this, -1, viewFlow, pImgUrls));
		int maxSideBuffer = 6;
		// Caps the side buffer at 6: 10 images give 6, and 3 images give 3.
		viewFlow.setmSideBuffer(pImgUrls.length <= maxSideBuffer ? pImgUrls.length : maxSideBuffer);

		CircleFlowIndicator indic = (CircleFlowIndicator) mListHeadViewLayout.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(3000); // 设置初始位置
		// Auto-play runs only with two or more images; a single image also hides the page
		// indicator.
		if (pImgUrls.length > 1) {
			viewFlow.startAutoFlowTimer(); // 启动自动播放
		} else {
			indic.setVisibility(View.GONE);
		}
		viewFlow.setParentView(mSildingFinishLayout, mListView);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		case 1016:
			try {
				Used vUsedTmp = null;
				// UsedInfo may be absent; vUsedTmp then stays null, and on page 1 a load-failure
				// toast is shown.
				if (vTmpJson.optJSONObject("UsedInfo") != null) {
					vUsedTmp = (Used) message.getResult("Used", vTmpJson.optJSONObject("UsedInfo"));
				}
				if (mPageIndex == 1) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					if (vUsedTmp != null) {
						// Result code 2 is set whenever the detail loads; after a posted comment,
						// the 1011 branch sets 1.
						setResult(2);
						usedResult(vUsedTmp);
					} else {
						toast("加载失败");
					}
					if (vUsedTmp != null && vUsedTmp.getImgUrls() != null && vUsedTmp.getImgUrls().length() > 0) {
						// ImgUrls is one comma-separated string, so "a.jpg,b.jpg" becomes two
						// images.
						String[] vImgs = vUsedTmp.getImgUrls().split(",");
						imgResult(vImgs);
					}
					List<Comment> vCommentTmps = new ArrayList<Comment>();
					if (vTmpJson.optJSONArray("CommentList") != null) {
						vCommentTmps = (List<Comment>) message.getResultList("Comment",
								vTmpJson.optJSONArray("CommentList"));
						List<Reply> vReplyTmps = new ArrayList<Reply>();
						if (vTmpJson.optJSONArray("ReplyList") != null) {
							vReplyTmps = (List<Reply>) message.getResultList("Reply",
									vTmpJson.optJSONArray("ReplyList"));
							// 根据评论获取回复
							if (vReplyTmps.size() > 0) {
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
						// An empty result is still passed to setInitData so rows from an earlier
						// load are cleared.
						if (vCommentTmps.size() > 0) {
							try {
								mAdapter.setInitData(vCommentTmps);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							vCommentTmps.clear();
							if (mAdapter != null) {
								mAdapter.setInitData(vCommentTmps);
								mAdapter.notifyDataSetChanged();
							}
						}
					} else {
						// With no CommentList in the response, the list is reset to empty.
						mAdapter.setInitData(vCommentTmps);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Later pages go through the same reply matching but append with addData. A
					// response without CommentList adds nothing.
					if (vTmpJson.optJSONArray("CommentList") != null) {
						List<Comment> vComments = new ArrayList<Comment>();
						vComments = (List<Comment>) message.getResultList("Comment",
								vTmpJson.optJSONArray("CommentList"));
						List<Reply> vReplyTmps = new ArrayList<Reply>();
						if (vTmpJson.optJSONArray("ReplyList") != null) {
							vReplyTmps = (List<Reply>) message.getResultList("Reply",
									vTmpJson.optJSONArray("ReplyList"));
							// 根据评论获取回复
							if (vReplyTmps.size() > 0) {
								for (Comment vComment : vComments) {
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
						try {
							mAdapter.addData(vComments);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1012:
			// A praise change calls invalid with the detail task id and does not redraw the list
			// here; the count was already updated locally in getView.
			invalid(1016);
			break;
		case 1013:
			toast(message.getMessage());
			invalid(1016);
			break;
		case 1011:
			setResult(1);
			mInputBar.setVisibility(View.GONE);
			invalid(1016);
			// The adapter's own list is changed in place. When it is null, a one-item list is
			// installed instead.
			List<Comment> vComments = mAdapter.getList();
			if (vTmpJson.optJSONObject("Comment") != null) {
				Comment vComment = null;
				try {
					vComment = (Comment) message.getResult("Comment", vTmpJson.optJSONObject("Comment"));

					if (vComments == null) {
						vComments = new ArrayList<Comment>();
						vComments.add(vComment);
						mAdapter.setInitData(vComments);
					} else {
						vComments.add(vComment);
					}
					// Position 2 is the first comment row, past the two leading rows.
					mListView.smoothScrollToPosition(2);
					mAdapter.notifyDataSetChanged();
					mUsed.setCommentCount(mUsed.getCommentCount() + 1);
					setCommentCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (vTmpJson.optJSONObject("Reply") != null) {
				try {
					Reply vReply = (Reply) message.getResult("Reply", vTmpJson.optJSONObject("Reply"));
					for (Comment pComment : vComments) {
						if (vReply.getCommentId() == pComment.getCommentId()) {
							List<Reply> vTmps = pComment.getReplys();
							if (vTmps == null) {
								vTmps = new ArrayList<Reply>();
								vTmps.add(vReply);
								pComment.setReplys(vTmps);
							} else {
								vTmps.add(vReply);
							}
						}
					}
					mUsed.setCommentCount(mUsed.getCommentCount() + 1);
					mAdapter.notifyDataSetChanged();
					setCommentCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hideImm();
			toast("评论成功");
			break;
		case 1084:
			// After a delete, the list reloads from page 1, so the removed row disappears.
			onRefresh();
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1016:
			// On a failed detail load the refresh is closed and the list is shown again.
			// addData(null) gives the adapter an empty page.
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			mListView.setVisibility(View.VISIBLE);
			mAdapter.addData(null);
			break;
		case 1013:
			// A failed collect flips the checkbox back with its listener detached, so the undo
			// sends no new request. The same listener as in usedResult is then reattached.
			mCollectBtn.setOnCheckedChangeListener(null);
			mCollectBtn.setChecked(!mCollectBtn.isChecked());
			mCollectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (BaseAuth.isLogin()) {
						if (isChecked) {
							collect(2, mUsed.getId(), 1);
						} else {
							collect(2, mUsed.getId(), 0);
						}
					} else {
						buttonView.setChecked(!isChecked);
						overlay(LoginActivity_1.class);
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

	@Override
	public List<Comment> nextPage(int start, int size) {
		// The adapter's start value becomes the page index. Data arrives later through
		// onTaskComplete and addData, so this returns null.
		mPageIndex = start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final Comment value) {
		// A fresh ItemView is built for every call. convertView must already be inflated, because
		// its children are looked up without a null check.
		ItemView vItemView = new ItemView();
		vItemView.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
		vItemView.report = convertView.findViewById(R.id.report);
		vItemView.nickname = (TextView) convertView.findViewById(R.id.nickname);
		vItemView.content = (TextView) convertView.findViewById(R.id.content);
		vItemView.time = (TextView) convertView.findViewById(R.id.time);
		vItemView.praiseCount = (CheckBox) convertView.findViewById(R.id.praise_count);
		vItemView.replyLL = (LinearLayout) convertView.findViewById(R.id.replys);

		vItemView.nickname.setText(value.getNickname());
		vItemView.content.setText(value.getContent());
		vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
		vItemView.praiseCount.setText(value.getPraiseCount() + "");
		if (value.getIsPraise() == 1) {
			vItemView.praiseCount.setChecked(true);
		} else {
			vItemView.praiseCount.setChecked(false);
		}

		vItemView.praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!BaseAuth.isLogin()) {
					buttonView.setChecked(!isChecked);
					overlay(LoginActivity_1.class);
				} else if (isChecked) {
					praise("2", value.getCommentId(), "1");
					// The new count comes from the checkbox text, not the model; for example, "3"
					// becomes 4. It is written back to the comment so a redraw keeps it.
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
			}
		});
		vItemView.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle vB = putTitle("举报");
				vB.putInt("Source", 2);
				vB.putInt("Id", value.getCommentId());
				overlay(ReportListActivity.class, vB);
			}
		});
		
		imageLoader.displayImage(value.getHeadImgUrl(), vItemView.imgHead, optionsRounded);

		final List<Reply> vReplys = value.getReplys();
		if (vReplys != null && !vReplys.equals("null") && vReplys.size() > 0) {
			vItemView.replyLL.setVisibility(View.VISIBLE);
			// Reply rows are cleared before being re-added, so a reused convertView doesn't
			// collect duplicates.
			vItemView.replyLL.removeAllViews();
			for (final Reply vReply : vReplys) {
				TextView vLine = new TextView(activity);
				// Each reply is preceded by a 1-pixel divider with 5 dp above and below.
				LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				vLp.setMargins(0, AppUtil.dip2px(activity, 5), 0, AppUtil.dip2px(activity, 5));
				vLine.setLayoutParams(vLp);
				vLine.setBackgroundResource(R.color.list_divider);

				View vChild = getLayout(R.layout.new_reply_item);
				vItemView.replyLL.addView(vLine);
				vItemView.replyLL.addView(vChild);
				ImageView imgHead = (ImageView) vChild.findViewById(R.id.img_head);
				View report = vChild.findViewById(R.id.report);
				TextView content = (TextView) vChild.findViewById(R.id.content);
				CheckBox praiseCount = (CheckBox) vChild.findViewById(R.id.praise_count);
				imageLoader.displayImage(vReply.getHeadImgUrl(), imgHead, optionsRounded);
				praiseCount.setText(vReply.getPraiseCount() + "");
				// Two spans color the nicknames: the first runs from 0 to the replier's nickname
				// length; the second starts 4 characters after " 回复 " and ends at the next "：".
				// For "Ann 回复 Bob：hi", the spans are 0–3 and 7–10, which color "Ann" and "Bob".
				String contentStr = vReply.getReplyNickname() + " 回复 " + vReply.getByNickName() + "：" + vReply.getByContent();
				SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
				// 回复者和被回复者昵称着色
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)),  0, vReply.getReplyNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.text_4)),
						contentStr.indexOf(" 回复 ") + 4, contentStr.indexOf("：", contentStr.indexOf(" 回复 ") + 4),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(style);

				if (vReply.getIsPraise() == 1) {// 已经赞
					praiseCount.setChecked(true);
				} else {
					praiseCount.setChecked(false);
				}
				praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!BaseAuth.isLogin()) {
							buttonView.setChecked(!isChecked);
							overlay(LoginActivity_1.class);
						} else if (isChecked) {
							// Reply praises use source "5" and the reply id, and they update the
							// Reply model the same way comment praises do.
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
				
				
				report.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("举报");
						// Reports from reply rows use source 3; comment rows use source 2.
						vB.putInt("Source", 3);
						vB.putInt("Id", vReply.getReplayId());
						overlay(ReportListActivity.class, vB);
					}
				});

				vChild.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (BaseAuth.isLogin()) {
							// Tapping a reply targets its parent comment with source 4 and
							// includes this reply's id, so comment() sends ReplyId.
							showImm(vReply.getCommentId(), 4, vReply.getReplayId(), vReply.getReplyNickname());
						} else {
							overlay(LoginActivity_1.class);
						}
					}
				});

				vChild.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Only the reply's author gets the delete dialog. The method returns true
						// in every case, so the long press never falls through to a click.
						if (vReply.getReplyUserid() == BaseAuth.getCustomer().userId) {
							// 删除
							final AlertDialog dialog = new AlertDialog(UsedDetailActivity_1.this).create_2();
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
			return convertView;
		} else {
			vItemView.replyLL.setVisibility(View.GONE);
			return convertView;
		}

	}

	@Override
	public void onRefresh() {
		// Resets both the page index and the adapter start to 1, then fetches page 1 without the
		// cache.
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	/**
	 * Holds the row views found in getView for one bind; it isn't stored on the row, so it is
	 * rebuilt on each call.
	 */
	class ItemView {
		ImageView imgHead;
		View report;
		TextView nickname;
		TextView content;
		TextView time;
		CheckBox praiseCount;
		LinearLayout replyLL;
	}
}
