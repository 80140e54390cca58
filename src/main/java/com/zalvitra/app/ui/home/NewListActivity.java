/*
 * Shows a paged list of articles fetched with task 1007, 12 per page. On page 1 it puts headline
 * items ahead of the regular items and fills the header with an ad carousel and an unread-message
 * banner. Later pages are appended. The adapter asks for more pages through nextPage, and
 * pull-to-refresh or a returning detail or message screen restarts at page 1. Each fetch is
 * started by getData and answered asynchronously in onTaskComplete or onTaskErr. Both read
 * mPageIndex, the state they share, to decide between replacing and appending.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.Msg;
import com.zalvitra.app.model.New;
import com.zalvitra.app.model.TouTiao;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.me.NewsListActivity;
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
 * Serves as the row source for BaseListAdapter, through getView and nextPage, and as the
 * pull-to-refresh listener of the list.
 */
@ContentView(R.layout.new_list_activity)
public class NewListActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<New>, PullDownListView.OnRefreshListener {
    @ViewInject(R.id.nodata)
    private View nodata;
    @ViewInject(R.id.list)
    private PullDownListView mListView;
    BaseListAdapter<New> mAdapter;
    /**
     * Holds the 1-based page last requested. onTaskComplete reads it when the response arrives, so
     * it must still hold that request's page then; page 1 replaces the rows and any other page
     * appends to them.
     */
    private int mPageIndex = 1;
    /**
     * Inflated once and kept, so pocessAdResult, setMsg and onActivityResult can find the carousel
     * and banner views inside it.
     */
    LinearLayout mListHeadViewLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mPageIndex = 1;
        // The first load may be served from cache; refreshes and later pages pass false.
        getData(true);
    }

    private void initView() {
        // The 12 matches the PageSize sent in getData. This activity supplies the row views and
        // the page loading.
        mAdapter = new BaseListAdapter<New>(activity, this, 12, R.layout.new_list_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the parent's adapter at the clicked position; the null check
                // skips positions that hold no article.
                New vNew = ((New) parent.getAdapter().getItem(position));
                if (vNew != null) {
                    Bundle vB = putTitle("示例社区");
                    vB.putInt("ArticleId", vNew.getArticleId());
                    // Request code 1 makes onActivityResult reload page 1 when the detail screen
                    // returns RESULT_OK.
                    overlay(NewDetailActivity_1.class, vB, 1);
                }
            }

        });
        mListHeadViewLayout = (LinearLayout) getLayout(R.layout.new_list_head);
        mListView.addHeaderView(mListHeadViewLayout);
        mListView.setonRefreshListener(this);
    }

    @OnClick({R.id.home_select_city})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_select_city:
                forward(CityListActivity.class);
                break;
            default:
                break;
        }
    }

    private void getData(boolean isGetCache) {
        // A first-page load that is not a pull-refresh hides the list until the response comes.
        // onTaskComplete or onTaskErr show it again.
        if ((mPageIndex == 1) && !mListView.isLoading())
            mListView.setVisibility(View.GONE);
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Numbers are sent as decimal strings; for example, community id 5 and page 2 give "5" and
        // "2".
        urlParams.put("VillageId", new StringBuilder().append(BaseApp.community.getId()).toString());
        urlParams.put("PageIndex", new StringBuilder().append(mPageIndex).toString());
        urlParams.put("PageSize", "12");
        // onTaskComplete does not check the task id, so every completed task is parsed as a list
        // response.
        doTaskAsync(1007, "/imagetext/AppApi/NewList_1", urlParams, isGetCache);
    }

    /**
     * Fills the header carousel. A null or empty list returns before the ad area is made visible.
     */
    public void pocessAdResult(List<AD> pAdList) {
        if (pAdList == null || pAdList.size() == 0)
            return;
        View view = mListHeadViewLayout.findViewById(R.id.ad_guide);
        view.setVisibility(View.VISIBLE);
        ViewFlow viewFlow = (ViewFlow) mListHeadViewLayout.findViewById(R.id.viewflow);
        viewFlow.setAdapter(new HomeImageAdapter(this, pAdList));
        // The side buffer is the ad count capped at 6: 4 ads give 4, 9 ads give 6.
        viewFlow.setmSideBuffer(pAdList.size() <= 6 ? pAdList.size() : 6);
        CircleFlowIndicator indic = (CircleFlowIndicator) mListHeadViewLayout.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setSelection(3000);
        // Only more than one ad starts auto-scrolling; a single ad hides the dot indicator
        // instead.
        if (pAdList.size() > 1)
            viewFlow.startAutoFlowTimer();
        else indic.setVisibility(View.GONE);
        viewFlow.setParentView(mSildingFinishLayout, mListView);
    }

    /**
     * Shows the header message banner. Tapping it opens the message list with request code 16, and
     * onActivityResult then hides the banner and reloads.
     */
    private void setMsg(final Msg pMsg) {
        View vMsgll = mListHeadViewLayout.findViewById(R.id.msg_ll);
        vMsgll.setVisibility(View.VISIBLE);
        vMsgll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = putTitle("消息");
                bundle.putInt("MsgType", 1);
                bundle.putInt("source", 1);
                overlay(NewsListActivity.class, bundle, 16);

            }
        });
        ImageView vImg = (ImageView) vMsgll.findViewById(R.id.img);
        TextView vText = (TextView) vMsgll.findViewById(R.id.notification);
        imageLoader.displayImage(pMsg.getHeadImgUrl(), vImg, options);
        // A count of 3 gives the text "3条消息".
        vText.setText(new StringBuilder().append(pMsg.getCount()).append("条消息").toString());
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        JSONObject vTmpJson = message.getJsonObject();
        try {
            List<New> vNewTmps = new ArrayList<New>();
            if (vTmpJson.optJSONArray("NewList") != null) {
                vNewTmps = (List<New>) message.getResultList("New",
                        vTmpJson.optJSONArray("NewList"));
            }
            List<New> vTouTiaoTmps = new ArrayList<New>();
            if (vTmpJson.optJSONArray("TouTiaoList") != null) {
                vTouTiaoTmps = (List<New>) message.getResultList("New",
                        vTmpJson.optJSONArray("TouTiaoList"));
            }
            if (mPageIndex == 1) {
                if (vTouTiaoTmps.size() > 0) {
                    // Headlines go in front of the regular items. For example, 2 headlines and 12
                    // items give 14 rows, with the headlines at positions 0 and 1.
                    vNewTmps.addAll(0, vTouTiaoTmps);
                }
                // Ends the pull-refresh state before the list is shown again.
                if (mListView.isLoading())
                    mListView.onRefreshComplete();
                mListView.setVisibility(View.VISIBLE);
                List<AD> vADTmps = new ArrayList<AD>();
                // Ads are only parsed when the AdList key is present. Otherwise the carousel keeps
                // its current state.
                if (vTmpJson.optJSONArray("AdList") != null) {
                    vADTmps = (List<AD>) message.getResultList("AD",
                            vTmpJson.optJSONArray("AdList"));
                    pocessAdResult(vADTmps);
                }
                if (vTmpJson.optJSONObject("Msg") != null) {
                    Msg vMsg = (Msg) message.getResult("Msg", vTmpJson.optJSONObject("Msg"));
                    if (vMsg != null) {
                        // The banner is only shown for a count above 0. A zero count leaves it as
                        // it was.
                        if (vMsg.getCount() > 0) {
                            setMsg(vMsg);
                        }
                    }
                }
                if (vNewTmps.size() > 0) {
                    try {
                        // setInitData replaces the adapter's rows with this first page.
                        mAdapter.setInitData(vNewTmps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty first page still resets the adapter to no rows, so old rows do not
                    // stay after a refresh, and a toast is shown.
                    vNewTmps.clear();
                    if (mAdapter != null) {
                        mAdapter.setInitData(vNewTmps);
                        mAdapter.notifyDataSetChanged();
                    }
                    toast("没有数据");
                }

            } else {
                if (vNewTmps.size() > 0) {
                    // A later page with no items adds nothing.
                    mAdapter.addData(vNewTmps);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans linearly for an article with the same id and stops at the first match. An empty list
     * gives false.
     */
    public boolean find(List<New> news, TouTiao tt) {
        boolean isContain = false;
        for (New n : news) {
            if (n.getArticleId() == tt.getArticleId()) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        if (mListView.isLoading())
            mListView.onRefreshComplete();
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public List<New> nextPage(int start, int end) {
        mPageIndex = start;
        getData(false);
        return null;
    }

    /**
     * Holds the row's views; a new one is built for each getView call.
     */
    class ItemView {
        TextView type;
        TextView title;
        TextView time;
        TextView intro;
        TextView hot;
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, New value) {
        View view;
        if (value.getType() == 3) {
            view = getLayout(R.layout.new_list_item_ad);
        } else {
            if (StringUtil.isEmpty(value.getImgUrl()))
                view = getLayout(R.layout.new_list_item_text);
            else
                view = getLayout(R.layout.new_list_item);
        }
        ItemView vItemView = new ItemView();
        vItemView.type = (TextView) view.findViewById(R.id.type);
        vItemView.title = (TextView) view.findViewById(R.id.title);
        vItemView.time = (TextView) view.findViewById(R.id.time);
        vItemView.hot = (TextView) view.findViewById(R.id.hot);
        vItemView.img = (ImageView) view.findViewById(R.id.img);
        vItemView.intro = (TextView) view.findViewById(R.id.intro);
        vItemView.title.setText(value.getTitle());
        vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
        vItemView.hot.setText(new StringBuilder().append(value.getHot()).toString());
        // The intro text is only set when a subtitle is present.
        if (!StringUtil.isEmpty(value.getFu_title()))
            vItemView.intro.setText(new StringBuilder(value.getFu_title()).toString());
        // Only some layouts have a type label. It is hidden by default and shown green for type 1
        // or blue for type 2; other types leave it invisible.
        if (vItemView.type != null) {
            vItemView.type.setVisibility(View.INVISIBLE);
            if (value.getType() == 1) {
                vItemView.type.setVisibility(View.VISIBLE);
                vItemView.type.setBackground(getResources().getDrawable(R.color.main_green));
                vItemView.type.setText("头条");
            } else if (value.getType() == 2) {
                vItemView.type.setVisibility(View.VISIBLE);
                vItemView.type.setBackground(getResources().getDrawable(R.color.main_blue));
                vItemView.type.setText("通知");
            }
        }
        // The image view is only shown and loaded when the URL is non-empty.
        if (!StringUtil.isEmpty(value.getImgUrl())) {
            vItemView.img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(value.getImgUrl(), vItemView.img, options);
        }
        return view;
    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        mAdapter.setStartPosition(mPageIndex);
        getData(false);

    }

    @Override
    public void onLoading(int taskId) {
        super.onLoading(taskId);
        mListView.onLoding();

    }

    @Override
    public void onBack(View view) {
        Intent intent = new Intent();
        intent.setAction("intent.red_point");
        intent.putExtra("type", 1);
        sendBroadcast(intent);
        doFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mPageIndex = 1;
            mAdapter.setStartPosition(mPageIndex);
            getData(false);
        }
        if (requestCode == 16 && resultCode == RESULT_OK) {
            mListHeadViewLayout.findViewById(R.id.msg_ll).setVisibility(View.GONE);
            mPageIndex = 1;
            mAdapter.setStartPosition(mPageIndex);
            getData(false);
        }
    }
}
