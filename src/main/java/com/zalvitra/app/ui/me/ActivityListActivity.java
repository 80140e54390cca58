/*
 * Shows a paged, pull-to-refresh list of activity items fetched from "/forum/AppApi/ActivityList"
 * under task id 1046, with a header holding the signed-in user's image and nickname. mPageIndex is
 * the state that links the paths: onCreate and onRefresh set it to 1, nextPage sets it to the
 * start the adapter asks for, getData sends it, and onTaskComplete reads it to choose between
 * replacing and appending rows. Item taps and the header's add button open other screens with
 * request code 100, and a result of 100 reloads the list from page 1. Page 1 hides the list while
 * its first load runs, and the completion and error paths make it visible again.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ActivityItem;
import com.zalvitra.app.model.TextImgInfo;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.home.ForumAddActivity;
import com.zalvitra.app.ui.home.ForumDetailActivity;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_list_activity)
public class ActivityListActivity extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<ActivityItem>,
        PullDownListView.OnRefreshListener, View.OnClickListener {
    @ViewInject(R.id.list)
    private PullDownListView mListView;
    @ViewInject(R.id.submit)
    private Button mSubmit;

    /**
     * Page 1 replaces the adapter's data; any higher page is appended to it.
     */
    private int mPageIndex = 1;
    BaseListAdapter<ActivityItem> mAdapter;
    LinearLayout mListHeadViewLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        this.mPageIndex = 1;
        getData(true);
    }

    private void initView() {
        mSubmit.setText("消息");
        // The 12 passed to the adapter matches the "PageSize" of 12 sent in getData.
        this.mAdapter = new BaseListAdapter<ActivityItem>(this.activity, this, 12, R.layout.activity_list_item,
                R.layout.list_loading);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through parent.getAdapter() rather than mAdapter, so the
                // position also counts the header row; the null check skips taps that don't
                // resolve to an item.
                ActivityItem vActivityItem = ((ActivityItem) parent.getAdapter().getItem(position));
                if (vActivityItem != null) {
                    // Only the id, content and time are copied into the TextImgInfo handed to the
                    // detail screen under the key "TextImgInfo".
                    TextImgInfo vTextImgInfo = new TextImgInfo();
                    vTextImgInfo.setTextImgId(vActivityItem.textImgId);
                    vTextImgInfo.setContent(vActivityItem.content);
                    vTextImgInfo.setTime(vActivityItem.time);
                    Bundle vB = ActivityListActivity.this.putTitle("详情");
                    vB.putSerializable("TextImgInfo", vTextImgInfo);
                    ActivityListActivity.this.overlay(ForumDetailActivity.class, vB, 100);
                }

            }
        });

        mListHeadViewLayout = (LinearLayout) getLayout(R.layout.activity_list_head);
        mListView.addHeaderView(mListHeadViewLayout);

        ImageView vHeadImg = (ImageView) mListHeadViewLayout.findViewById(R.id.head_img);
        ImageView vAddImgText = (ImageView) mListHeadViewLayout.findViewById(R.id.add_img_text);
        TextView vNickName = (TextView) mListHeadViewLayout.findViewById(R.id.nickname);
        // The customer is read once here, so the header keeps this image and nickname until the
        // screen is rebuilt.
        UserInfo vUserInfo = BaseAuth.getCustomer();
        imageLoader.displayImage(vUserInfo.headImgUrl, vHeadImg, optionsRounded);
        vNickName.setText(vUserInfo.nickname);

        // add_img_text sits in the header layout and is missing from the @OnClick list, so this
        // manual listener is the only thing that sends taps on it to onClick.
        vAddImgText.setOnClickListener(this);
        mListView.setonRefreshListener(this);
    }

    @Override
    @OnClick({ R.id.home_select_city, R.id.submit })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.home_select_city:
            this.forward(CityListActivity.class);
            break;
        case R.id.submit:
            Bundle vB = putTitle("消息");
            vB.putInt("MsgType", 2);
            this.overlay(NewsListActivity.class, vB);
            break;
        // This case is reached only through the listener set on the header image in initView.
        case R.id.add_img_text:
            this.overlay(ForumAddActivity.class, putTitle("发贴"), 100);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 100 for request 100 reloads the list. Calling onLoding first matters
        // because getData hides the list on page 1 only while isLoading is false.
        if (requestCode == 100 && resultCode == 100) {
            mListView.onLoding();
            onRefresh();
        }
    }

    private void getData(boolean isGetCache) {
        // The first page hides the list unless a pull-to-refresh is in progress, so a refresh
        // keeps the old rows on screen.
        if (mPageIndex == 1 && !mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
        }
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("PageIndex", mPageIndex + "");
        urlParams.put("PageSize", "12");

        // isGetCache is true only on the first load from onCreate; refresh and paging pass false.
        this.doTaskAsync(1046, "/forum/AppApi/ActivityList", urlParams, isGetCache);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        JSONObject vTmpJson = message.getJsonObject();
        try {
            List<ActivityItem> vActivityItemTmps = new ArrayList<ActivityItem>();
            // A missing "ActivityList" array leaves the list empty, which takes the no-data branch
            // on page 1.
            if (vTmpJson.optJSONArray("ActivityList") != null) {
                vActivityItemTmps = (List<ActivityItem>) message.getResultList("ActivityItem",
                        vTmpJson.optJSONArray("ActivityList"));
            }
            if (mPageIndex == 1) {
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                mListView.setVisibility(View.VISIBLE);
                if (vActivityItemTmps.size() > 0) {
                    try {
                        this.mAdapter.setInitData(vActivityItemTmps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    vActivityItemTmps.clear();
                    // Setting the empty list clears rows from earlier loads. For example, a
                    // refresh that returns nothing empties the list before the toast is shown.
                    if (mAdapter != null) {
                        mAdapter.setInitData(vActivityItemTmps);
                        mAdapter.notifyDataSetChanged();
                    }
                    this.toast("没有数据");
                }
            } else {
                // On later pages an empty result adds nothing and shows no message.
                if (vActivityItemTmps.size() > 0) {
                    this.mAdapter.addData(vActivityItemTmps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails on page 1, the list is still made visible and any refresh is ended,
            // so it is not left hidden. Failures on later pages change nothing.
            if (mPageIndex == 1) {
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        // Every error path, whatever the page, ends the refresh state and shows the list.
        if (mListView.isLoading()) {
            mListView.onRefreshComplete();
        }
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public List<ActivityItem> nextPage(int start, int size) {
        // The adapter's start value becomes the page index. null is returned because the rows come
        // in later, when onTaskComplete calls addData.
        this.mPageIndex = start;
        getData(false);
        return null;
    }

    /**
     * This is a view holder, cached in each row's tag so that findViewById runs only once per
     * recycled row.
     */
    class ItemView {
        TextView address;
        TextView content;
        TextView date;
        TextView time;
        ImageView img;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent, ActivityItem value) {
        ItemView vItemView = (ItemView) convertView.getTag();
        if (vItemView == null) {
            vItemView = new ItemView();
            vItemView.address = (TextView) convertView.findViewById(R.id.address);
            vItemView.content = (TextView) convertView.findViewById(R.id.content);
            vItemView.date = (TextView) convertView.findViewById(R.id.date);
            vItemView.time = (TextView) convertView.findViewById(R.id.time);
            vItemView.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(vItemView);
        }
        vItemView.content.setText(value.content);
        vItemView.address.setText(value.address);
        // The date view shows the item's time formatted by DateUtil; nothing is written to the
        // time view.
        vItemView.date.setText(DateUtil.getTimeFormatText(value.time));
        imageLoader.displayImage(value.imgUrl, vItemView.img, options);
        return convertView;
    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        // The adapter's start position is reset to 1 together with mPageIndex, so paging after a
        // refresh starts again from the first page.
        this.mAdapter.setStartPosition(mPageIndex);
        getData(false);
    }

    @Override
    public void onLoading(int taskId) {
        super.onLoading(taskId);
        // Putting the list into its loading state here is what lets getData skip hiding it on page
        // 1.
        mListView.onLoding();
    }
}
