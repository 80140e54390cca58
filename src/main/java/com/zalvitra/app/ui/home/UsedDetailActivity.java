/*
 * Shows the detail screen of a second-hand listing. A list header holds the listing's fields and
 * an image carousel, and below it sits a paged list of comments with their replies nested inside.
 * The screen also has actions to comment, reply, praise, collect, share, call or text the seller.
 * onCreate takes the listing from the intent and requests page 1, and every server answer comes
 * back through onTaskComplete, switched on the task id given to doTaskAsync. Page 1 fills the
 * header and replaces the comments, while later pages, asked for by the adapter through nextPage,
 * are appended.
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
 * The activity is both the adapter's callback and the pull-down list's refresh listener, so the
 * list calls back into this class for row binding (getView), paging (nextPage) and refresh
 * (onRefresh).
 */
@ContentView(R.layout.used_detail_activity)
public class UsedDetailActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<Comment>,
        PullDownListView.OnRefreshListener {

    @ViewInject(R.id.list)
    private PullDownListView mListView;
    @ViewInject(R.id.optionbar)
    private View mOptionBar;
    @ViewInject(R.id.input_bar)
    private View mInputBar;
    @ViewInject(R.id.share_btn)
    private ImageButton mShareBtn;
    @ViewInject(R.id.praise_btn)
    private CheckBox mPraiseBtn;
    @ViewInject(R.id.collect_btn)
    private CheckBox mCollectBtn;
    @ViewInject(R.id.comment_et)
    private EditText mCommentEt;
    
    /**
     * Starts as the copy passed in the "Used" intent extra and is replaced by the server copy in
     * usedResult. getData reads its id on the first call, so the extra must be present when the
     * screen opens.
     */
    private Used mUsed;

    BaseListAdapter<Comment> mAdapter;

    /**
     * 评论来源：2-二手评论，4-回复评论
     */
    private int mSource = 2;

    /**
     * 评论对象的Id
     */
    private int mCommentId = 1;

    /**
     * 被回复的Id，-1 表示不是回复
     */
    private int mReplyId = 1;

    /**
     * 页码
     */
    private int mPageIndex = 1;
    
    /**
     * Given both to the adapter and to each UsedDetail request as PageSize, so the page size the
     * adapter expects matches the page size the server is asked for.
     */
    int mPageSize = 5;

    private boolean isHidden = true;

    /**
     * Inflated once in initView and added as a list header. usedResult, imgResult and
     * setCommentCount look up their views inside it, so they only work after initView has run.
     */
    LinearLayout mListHeadViewLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUsed = (Used) getIntent().getSerializableExtra("Used");
        initView();
        mPageIndex = 1;
        // The first load passes true so a cached answer may be used; refresh and paging pass false
        // to force a fresh request.
        getData(true);
    }

    private void initView() {
        // Built with the page size and a loading layout. The adapter calls getView for each
        // comment row and nextPage when it needs another page.
        mAdapter = new BaseListAdapter<Comment>(activity, this, mPageSize, R.layout.new_comment_item,
                R.layout.list_loading);
        mListHeadViewLayout = (LinearLayout) getLayout(R.layout.used_detail_head);

        mListView.setonRefreshListener(this);
        mListView.addHeaderView(mListHeadViewLayout);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are rows ahead of the comments, so position 2 is adapter item
                // 0, reached through position - 2. Taps on those first rows are ignored.
                if (position > 1) {
                    Comment vComment = (Comment) mAdapter.getItem(position - 2);
                    if (BaseAuth.isLogin()) {
                        // Opens the input to reply to the tapped comment, using source 4 and the
                        // comment's id. A reply id of -1 makes comment leave out ReplyId, and the
                        // hint names the comment's author.
                        showImm(vComment.getCommentId(), 4, -1, vComment.getNickname());
                    } else {
                        overlay(LoginActivity_1.class);
                    }
                }
            }
        });

        ((MyLayout) findViewById(R.id.root)).setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                Message message = handler.obtainMessage();
                // A smaller new height means the root layout shrank, as it does when the soft
                // keyboard opens, so message 0 shows the input bar. Any other resize sends 1,
                // which brings back the option bar.
                if (h < oldh) {
                    message.what = 0;
                } else {
                    message.what = 1;
                }
                // The visibility switch is sent through the handler, so it happens in a later
                // message instead of inside the resize callback itself.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created together with the activity, so its messages run on the main thread's looper. Only
     * what codes 0 and 1 do anything; other codes are ignored.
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
     * One click handler for the buttons bound through the annotation. The phone, text and comment
     * cases read fields of mUsed, which onCreate has set from the intent extra.
     */
    @OnClick({ R.id.share_btn, R.id.send_btn, R.id.comment_btn, R.id.shortMsg_btn, R.id.phone_btn })
    public void onClick(View value) {
        switch (value.getId()) {
            case R.id.share_btn:
                if (mUsed != null) {
                    // Shares the listing's title, info and share URL with a fixed logo image.
                    // Nothing happens while mUsed is null.
                    share(mUsed.getTitle(), mUsed.getInfo(), mUsed.getShareUrl(), "http://203.0.113.10/images/logo.png", null);
                }
                break;
            case R.id.send_btn:
                // Sends to whatever target showImm stored last. If getText reports empty, only a
                // toast is shown and the keyboard stays open.
                if (!StringUtil.isEmpty(getText(mCommentEt))) {
                    AppUtil.closeIMM(activity, mCommentEt);
                    comment(mSource, mCommentId, getText(mCommentEt), mReplyId);
                } else {
                    toast("内容不能为空");
                }
                break;
            case R.id.phone_btn:
                AppUtil.call(activity,mUsed.getPhone());
                break;
            case R.id.shortMsg_btn:
                // Formats the listing title into the message template. The result is passed to the
                // text-message helper with the seller's phone number.
                String shortMessageContent = getString(R.string.short_message_content, mUsed.getTitle());
                if (shortMessageContent == null) {
                    shortMessageContent = "";
                }
                AppUtil.sendShortMessage(activity,mUsed.getPhone(),shortMessageContent);
                break;
            case R.id.comment_btn:
                if (BaseAuth.isLogin()) {
                    // Comments on the listing itself: source 2, the listing id and no reply id.
                    // The null nickname gives the generic hint instead of a "reply to" hint.
                    showImm(mUsed.getId(), 2, -1, null);
                } else {
                    overlay(LoginActivity_1.class);
                }
                break;
        }
    }

    /**
     * Stores the target that the send button will use, then shows the input bar, toggles the
     * keyboard and clears old text. Callers pass either source 2 with the listing id, or source 4
     * with a comment id, plus a reply id or -1.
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
            mCommentEt.setHint("回复"+nikeName+":");
        } else {
            mCommentEt.setHint("说点什么吧...");
        }
    }

    /**
     * Only hides the bar. The send handler closes the keyboard separately before posting.
     */
    private void hideImm() {
        mInputBar.setVisibility(View.GONE);
    }

    /**
     * 获取单页数据
     */
    private void getData(boolean isGetCache) {
        // On page 1 the list is hidden until the answer arrives, unless the list reports it is
        // loading, in which case it stays visible during a pull refresh.
        if (mPageIndex == 1 && !mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
        }
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("UsedId", mUsed.getId() + "");
        urlParams.put("PageIndex", mPageIndex + "");
        urlParams.put("PageSize", mPageSize + "");
        // The answer comes back to onTaskComplete or onTaskErr under task id 1016, and mPageIndex
        // decides whether it replaces or extends the comments. isGetCache is passed through
        // unchanged.
        doTaskAsync(1016, "/goods/AppApi/UsedDetail", urlParams, isGetCache);
    }

    /**
     * 评论
     */
    private void comment(int pSource, int pId, String pContent, int pReplyId) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source", pSource + "");
        urlParams.put("Id", pId + "");
        urlParams.put("Content", pContent);
        // -1 marks a plain comment, so ReplyId is left out of the request. Any other value is sent
        // as the reply being answered.
        if (pReplyId != -1) {
            urlParams.put("ReplyId", pReplyId + "");
        }
        doTaskAsync(1011, "/comment/AppApi/Comment", urlParams, "正在提交", false);
    }
    
    /**
     * 点赞
     * 
     * @param operation	1-增加，0-删除
     */
    private void praise( String pSource, int pId ,String operation) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source",pSource);
        urlParams.put("Id", pId + "");
        urlParams.put("operation", operation);
        // The answer (task 1012) only leads to invalid(1016). The praise count on screen has
        // already been updated locally by the checkbox listener.
        doTaskAsync(1012, "/comment/AppApi/Praise", urlParams, false);
    }
    
    /**
     * 收藏
     * 
     * @param operation	1-增加，0-删除
     */
    private void collect(int pSource, int pId,int operation) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source",pSource + "");
        urlParams.put("Id", pId + "");
        urlParams.put("operation", operation + "");
        doTaskAsync(1013, "/collect/AppApi/Collect", urlParams, false);
    }
    
    /**
     * Assigned in usedResult, so setCommentCount may only run after a detail answer has filled the
     * header.
     */
    private TextView vCommentCount;
    private void setCommentCount(){
        String contentStr = getString(R.string.consult_count,mUsed.getCommentCount());
        SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
        // Colours the text between the first "(" and the first ")". For example, if the formatted
        // text were "ab(12)", indexOf("(") is 2, so the span runs from index 3 up to 5 and covers
        // just "12".
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_5)), contentStr.indexOf("(") + 1,
                contentStr.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vCommentCount.setText(style);
    }
    
    /**
     * Fills the list header from the server copy of the listing and keeps that copy in mUsed, so
     * later actions and the comment counter use the server's values.
     */
    public void usedResult(Used pUsed){
        mUsed = pUsed;
        TextView vTitle = (TextView) mListHeadViewLayout.findViewById(R.id.title);
        TextView vPrice = (TextView) mListHeadViewLayout.findViewById(R.id.price);
        TextView vOriginalPrice = (TextView) mListHeadViewLayout.findViewById(R.id.originalPrice);
        TextView vTime = (TextView) mListHeadViewLayout.findViewById(R.id.time);
        TextView vInfo = (TextView) mListHeadViewLayout.findViewById(R.id.info);
        // Looked up in the activity's whole layout, not in the header like the other views here.
        TextView vIssuer = (TextView) findViewById(R.id.issuer);
        TextView vViewCount = (TextView) mListHeadViewLayout.findViewById(R.id.viewCount);
        TextView vLable = (TextView) mListHeadViewLayout.findViewById(R.id.label);
        ImageView vDealComplete = (ImageView) mListHeadViewLayout.findViewById(R.id.deal_complete);
        vCommentCount = (TextView) mListHeadViewLayout.findViewById(R.id.comment_count);
        
        // State 1 shows the deal-complete badge, and any other state hides it, so a reload can
        // also clear the badge.
        if(pUsed.getState() == 1){
            vDealComplete.setVisibility(View.VISIBLE);
        }else{
            vDealComplete.setVisibility(View.GONE);
        }
        vTitle.setText(pUsed.getTitle());
        vTime.setText("发布时间  " + DateUtil.getTimeFormat(pUsed.getTime()));
        vPrice.setText("￥"+pUsed.getPrice());
        vOriginalPrice.setText("￥"+pUsed.getOriginalPrice());
        // setFlags replaces the paint's flags with strike-through alone, crossing out the original
        // price.
        vOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        vInfo.setText(pUsed.getInfo());
        // Shows the issuer's name and phone on two lines.
        vIssuer.setText(pUsed.getIssuerName()+"\n"+pUsed.getPhone());
        vViewCount.setText(getString(R.string.view_count, pUsed.getViewCount()));
        vLable.setText(pUsed.getLabel());
        setCommentCount();
        
        // The box is only ever checked here, never cleared, and this happens with the listener
        // detached so that restoring state does not send a collect request.
        mCollectBtn.setOnCheckedChangeListener(null);
        if(pUsed.getIsCollect() == 1){
            mCollectBtn.setChecked(true);
        }
        
        // Attached after the initial state is set, so only a change made by the user calls
        // collect.
        mCollectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    collect(2, mUsed.getId(), 1);
                else
                    collect(2, mUsed.getId(), 0);
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    public void imgResult(String[] pImgUrls){
        // A null or empty array leaves the carousel area untouched.
        if (pImgUrls != null && pImgUrls.length != 0) {
            mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
            ViewFlow viewFlow = (ViewFlow) mListHeadViewLayout.findViewById(R.id.viewflow);
            viewFlow.setAdapter(new UsedImageAdapter(this, -1, viewFlow, pImgUrls));
            // The side buffer is the image count, capped at 6. For example, 4 images give 4, and
            // 10 images give 6.
            viewFlow.setmSideBuffer(pImgUrls.length <= 6 ? pImgUrls.length : 3 * 2);

            // 加载圆点指示器
            CircleFlowIndicator indic = (CircleFlowIndicator) mListHeadViewLayout.findViewById(R.id.viewflowindic);
            viewFlow.setFlowIndicator(indic);
            viewFlow.setSelection(3000);
            // Auto-scrolling starts only when there is more than one image. A single image also
            // hides the dot indicator.
            if (pImgUrls.length > 1) {
                viewFlow.startAutoFlowTimer();
            } else {
                indic.setVisibility(View.GONE);
            }

            viewFlow.setParentView(mSildingFinishLayout, mListView);
        }
    }

    // 返回数据
    @Override
    @SuppressWarnings("unchecked")
    public void onTaskComplete(int taskId, BaseMessage message) {
        // The base class handles the message first, then the task id selects which request this
        // answer belongs to.
        super.onTaskComplete(taskId, message);
        JSONObject vTmpJson = message.getJsonObject();
        switch (taskId) {
            case 1011:
                // After a post, a "Comment" object in the answer means a new top-level comment,
                // and a "Reply" object means an answer to an existing comment.
                mInputBar.setVisibility(View.GONE);
                invalid(1016);
                List<Comment> vComments = (List<Comment>) mAdapter.getList();
                if (vTmpJson.optJSONObject("Comment") != null) {// 评论
                    try {
                        Comment vComment = (Comment) message
                                .getResult("Comment", vTmpJson.optJSONObject("Comment"));
                        if (vComments == null) {
                            List<Comment> vComments1 = new ArrayList<>();
                            vComments1.add(vComment);
                            mAdapter.setInitData(vComments1);
                        } else {
                            // The new comment is added to the adapter's own list, so
                            // notifyDataSetChanged below shows it. When there is no list yet, a
                            // one-item list becomes the initial data.
                            vComments.add(vComment);
                        }
                        // Position 2 is the first comment row, the same offset used for item
                        // clicks.
                        mListView.smoothScrollToPosition(2);
                        mAdapter.notifyDataSetChanged();
                        // The header count goes up by one locally instead of reloading the detail.
                        mUsed.setCommentCount(mUsed.getCommentCount() + 1);
                        setCommentCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (vTmpJson.optJSONObject("Reply") != null) {// 回复
                    try {
                        Reply vReply = (Reply) message.getResult("Reply", vTmpJson.optJSONObject("Reply"));
                        // The reply is attached to each loaded comment with the same comment id,
                        // creating the reply list when a comment has none yet.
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

                        mAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after either branch, and also when neither object is in the answer, so the
                // input bar is hidden and the success toast shows in each of these cases.
                hideImm();
                toast("评论成功");
                break;
            case 1012:
                // A praise answer only calls invalid with the detail task's id. Nothing on screen
                // changes here.
                invalid(1016);
                break;
            case 1013:
                // Shows the server's message for the collect request before calling invalid with
                // the detail task's id.
                toast(message.getMessage());
                invalid(1016);
                break;
            case 1016:
                try {
                    Used vUsedTmp = null;
                    // The listing is read from "UsedInfo" and parsed under the type name "Used".
                    // If it is absent, vUsedTmp stays null.
                    if (vTmpJson.optJSONObject("UsedInfo") != null) {
                        vUsedTmp = (Used) message.getResult("Used", vTmpJson.optJSONObject("UsedInfo"));
                    }
                    // Page 1 (the first load or a pull refresh) ends any refresh, shows the list,
                    // refills the header and replaces the comments. Later pages only append.
                    if (mPageIndex == 1) {
                        if (mListView.isLoading()) {
                            mListView.onRefreshComplete();
                        }
                        mListView.setVisibility(View.VISIBLE);
                        if (vUsedTmp != null) {
                            // Sets result code 2 for the calling screen each time a listing is
                            // loaded.
                            setResult(2);
                            usedResult(vUsedTmp);
                        } else {
                            toast("加载失败");
                        }

                        // 展示图片Url结果处理
                        if (vUsedTmp.getImgUrls() != null && vUsedTmp.getImgUrls().length() > 0) {
                            // ImgUrls is a comma-separated string. For example, "a.jpg,b.jpg"
                            // splits into two URLs, which gives an auto-scrolling carousel with
                            // dots.
                            String[] vImgs = vUsedTmp.getImgUrls().split(",");
                            imgResult(vImgs);
                        }

                        // 评论结果处理
                        List<Comment> vCommentTmps = new ArrayList<>();
                        // Comments are replaced only when CommentList is present. Without it, the
                        // adapter keeps its current rows.
                        if (vTmpJson.optJSONArray("CommentList") != null) {
                            vCommentTmps = (List<Comment>) message.getResultList("Comment",
                                    vTmpJson.optJSONArray("CommentList"));
                            List<Reply> vReplyTmps = new ArrayList<>();
                            if (vTmpJson.optJSONArray("ReplyList") != null) {
                                vReplyTmps = (List<Reply>) message.getResultList("Reply",
                                        vTmpJson.optJSONArray("ReplyList"));
                                if (vReplyTmps.size() > 0) {
                                    // Groups the flat reply list under its comments. For example,
                                    // with replies for comments [7, 7, 9] and comments [7, 9, 11],
                                    // comment 7 gets two replies and the pool drops to [9].
                                    // Comment 9 then gets one, the pool is empty, and the loop
                                    // breaks before comment 11.
                                    for (Comment vComment : vCommentTmps) {
                                        if (vReplyTmps.size() > 0) {
                                            // 按评论Id把回复归到对应评论下
                                            List<Reply> vReplyTmps2 = new ArrayList<>();
                                            for (Reply vReply : vReplyTmps) {
                                                if (vReply.getCommentId() == vComment.getCommentId()) {
                                                    vReplyTmps2.add(vReply);
                                                }
                                            }
                                            if (vReplyTmps2.size() > 0) {
                                                vComment.setReplys(vReplyTmps2);
                                                // Matched replies leave the pool so later comments
                                                // scan fewer of them. A reply whose comment id
                                                // matches no comment on this page is never attached.
                                                vReplyTmps.removeAll(vReplyTmps2);
                                            }
                                        } else {
                                            break;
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
                                // An empty CommentList still replaces the rows with an empty list,
                                // so a refresh clears comments that are gone.
                                vCommentTmps.clear();
                                if (mAdapter != null) {
                                    mAdapter.setInitData(vCommentTmps);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        // 评论结果处理
                        if (vTmpJson.optJSONArray("CommentList") != null) {
                            List<Comment> vCommentTmps = new ArrayList<>();
                            vCommentTmps = (List<Comment>) message.getResultList("Comment",
                                    vTmpJson.optJSONArray("CommentList"));
                            List<Reply> vReplyTmps = new ArrayList<>();
                            if (vTmpJson.optJSONArray("ReplyList") != null) {
                                vReplyTmps = (List<Reply>) message.getResultList("Reply",
                                        vTmpJson.optJSONArray("ReplyList"));
                                if (vReplyTmps.size() > 0) {
                                    for (Comment vComment : vCommentTmps) {
                                        if (vReplyTmps.size() > 0) {
                                            // 按评论Id把回复归到对应评论下
                                            List<Reply> vReplyTmps2 = new ArrayList<>();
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
        }
    }

    // 出错或失败
    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        switch (taskId) {
            case 1016:
                // A failed detail load also ends a running refresh and shows the list again, so
                // the list is not left hidden by getData.
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                mListView.setVisibility(View.VISIBLE);
                mAdapter.addData(null);
                break;
            case 1013:
                // Reverts a failed collect with the listener detached, so no second request goes
                // out. For example, if the user checks the box and the request fails, it is
                // unchecked again; the listener is then rebuilt the same way as in usedResult.
                mCollectBtn.setOnCheckedChangeListener(null);
                mCollectBtn.setChecked(!mCollectBtn.isChecked() ? true : false);
                mCollectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            collect(2, mUsed.getId(), 1);
                        else
                            collect(2, mUsed.getId(), 0);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ------------------------------------------list
    @Override
    public List<Comment> nextPage(int start, int size) {
        // The adapter passes the page it wants as start. The rows arrive later, when
        // onTaskComplete calls addData.
        mPageIndex = start;
        getData(false);
        // Returns null because the page is loaded asynchronously, not returned from this call.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final Comment value) {
        // A new holder is filled on each call and is not stored on the row. convertView is bound
        // in place and returned.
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
        
        // The checked state comes from the comment's own praise flag.
        if(value.getIsPraise() == 1){
            vItemView.praiseCount.setChecked(true);
        }else{
            vItemView.praiseCount.setChecked(false);
        }
        
        vItemView.praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without login, the box is set back to its previous state and the login screen
                // opens, so no praise request is sent.
                if (!BaseAuth.isLogin()) {
                    buttonView.setChecked(!isChecked);
                    overlay(LoginActivity_1.class);
                } else if (isChecked){
                    praise("2", value.getCommentId(),"1");
                    // The new count is read from the button's current text, then written back to
                    // both the button and the comment. For example, "4" becomes 5 when the box is
                    // checked, and 3 when it is unchecked, so a rebound row shows the same number.
                    int count = Integer.parseInt(getText(buttonView)) + 1;
                    buttonView.setText(count + "");
                    value.setIsPraise(1);
                    value.setPraiseCount(count);
                }else{
                    praise("2", value.getCommentId(),"0");
                    int count = Integer.parseInt(getText(buttonView)) - 1;
                    buttonView.setText(count + "");
                    value.setIsPraise(0);
                    value.setPraiseCount(count);
                }
            }
        });

        // Opens the report list titled "举报" with Source 2 and this comment's id.
        vItemView.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle vB = putTitle("举报");
                vB.putInt("Source", 2);
                vB.putInt("Id", value.getCommentId());
                overlay(ReportListActivity.class,vB);
            }
        });

        imageLoader.displayImage(value.getHeadImgUrl(), vItemView.imgHead, optionsRounded);
        final List<Reply> vReplys = value.getReplys();
        if (vReplys != null && !vReplys.equals("null") && vReplys.size() > 0) {
            vItemView.replyLL.setVisibility(View.VISIBLE);
            // Old reply views are removed first, so a reused row does not collect duplicates.
            vItemView.replyLL.removeAllViews();
            for (final Reply vReply : vReplys) {
                TextView vLine =  new TextView(activity);
                // Each reply is preceded by a divider one pixel tall with 5 dp margins above and
                // below.
                LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                vLp.setMargins(0,
                        AppUtil.dip2px(activity, 5.0F), 0,
                        AppUtil.dip2px(activity, 5.0F));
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
                // Builds text of the form "A 回复 B：content". The first span colours A, running from
                // 0 to the length of A's nickname.
                String contentStr = vReply.getReplyNickname() + " 回复 " + vReply.getByNickName()
                        + "：" + vReply.getByContent();
                SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)), 0,
                        vReply.getReplyNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Highlights the name of the person being replied to: it starts 4 characters after
                // " 回复 " (a space, two characters, a space) and ends at the first full-width
                // colon after it.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_4)),
                        contentStr.indexOf(" 回复 ") + 4, contentStr.indexOf("：", contentStr.indexOf(" 回复 ") + 4),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(style);
                
                
                if(vReply.getIsPraise() == 1){
                    praiseCount.setChecked(true);
                }else{
                    praiseCount.setChecked(false);
                }
                
                praiseCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!BaseAuth.isLogin()) {
                            buttonView.setChecked(!isChecked);
                            overlay(LoginActivity_1.class);
                        } else if (isChecked){
                            // Reply praise uses source "5" and the reply's own id, with the same
                            // local count update as for comments.
                            praise("5", vReply.getReplayId(),"1");
                            int count = Integer.parseInt(getText(buttonView)) + 1;
                            buttonView.setText(count + "");
                            vReply.setIsPraise(1);
                            vReply.setPraiseCount(count);
                        }else{
                            praise("5", vReply.getReplayId(),"0");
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
                        // Reports on a reply use Source 3 and the reply's id.
                        vB.putInt("Source", 3);
                        vB.putInt("Id", vReply.getReplayId());
                        overlay(ReportListActivity.class,vB);
                    }
                });

                vChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseAuth.isLogin()) {
                            // Tapping a reply answers it: source 4 with the parent comment's id,
                            // the reply's id as ReplyId, and a hint naming the reply's author.
                            showImm(vReply.getCommentId(), 4, vReply.getReplayId(), vReply.getReplyNickname());
                        } else {
                            overlay(LoginActivity_1.class);
                        }
                    }
                });
            }
        } else {
            // Hides the reply area when the list is null, empty, or equals "null".
            vItemView.replyLL.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the views of one comment row while getView binds them.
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

    @Override
    public void onRefresh() {
        // Resets to page 1 in both this class and the adapter, then fetches without the cache, so
        // the page-1 branch in onTaskComplete replaces the header and the comments.
        mPageIndex = 1;
        mAdapter.setStartPosition(mPageIndex);
        getData(false);
    }

}
