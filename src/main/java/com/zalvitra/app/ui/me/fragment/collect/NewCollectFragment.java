/*
 * Lists the user's collected articles, built the same way as the house list but with source "3".
 * getData requests task 1038, and onTaskComplete turns the "NewList" array into New rows, gives
 * them to a BaseListAdapter and sends 102 or 101 on the activity's handler depending on whether
 * any rows exist. getView picks one of three row layouts per article; in edit mode it records
 * checked positions in state and sends each change as message 100 with the article id. Pulls, the
 * activity's refresh callback and a return from the detail screen reload the whole list.
 */
package com.zalvitra.app.ui.me.fragment.collect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.New;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.home.NewDetailActivity_1;
import com.zalvitra.app.ui.me.OtherCollectActivity;
import com.zalvitra.app.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewCollectFragment extends BaseFragment implements
        BaseListAdapter.IBaseListAdapter<New>, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView house_list;
    OtherCollectActivity activity;
    List<New> pNews;
    private View pull;
    private View nodata;
    private Button nodata_btn;
    private Handler handler;
    /**
     * Starts false, is read from the "isedit" argument on resume, and is then switched by the
     * activity's callback.
     */
    private boolean isEdit = false;
    /**
     * Checked positions in edit mode, each mapped to true; cleared whenever the activity switches
     * edit mode.
     */
    HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

    /**
     * Uses the same endpoint and task id as the house list, told apart only by the Source value;
     * the whole collection comes back in one reply.
     */
    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source", "3");
        doTaskAsync(1038, "/collect/AppApi/GetCollect_1", urlParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, R.layout.fragment_collect, container);
    }

    private BaseListAdapter<New> adapter;

    @Override
    public void onResume() {
        super.onResume();
        // getArguments() is not null-checked, so the fragment needs an arguments Bundle.
        isEdit = getArguments().getBoolean("isedit", false);
        adapter.notifyDataSetChanged();
        activity
                .setOnCollectSelectedListener(new OtherCollectActivity.OnCollectSelectedListener() {
                    @Override
                    public void onCollectSelected(boolean isedit,
                                                  boolean isrefresh) {
                        // Entering or leaving edit mode clears all selections and redraws every
                        // row.
                        NewCollectFragment.this.isEdit = isedit;
                        state.clear();
                        adapter.notifyDataSetChanged();
                        if (isrefresh) {
                            onRefresh(house_list);
                        }
                    }
                });

        // Resends the last load's outcome, 101 for empty and 102 for rows, read from the empty
        // view's visibility.
        if (nodata.getVisibility() == View.VISIBLE)
            handler.sendEmptyMessage(101);
        else
            handler.sendEmptyMessage(102);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        JSONObject vTmpJson = message.getJsonObject();
        switch (taskId) {
            case 1038:
                // Ends the pull indicator before parsing, so it stops even if parsing throws.
                house_list.onRefreshComplete();
                try {
                    // A reply without "NewList" yields an empty list, which shows the empty view.
                    pNews = new ArrayList<New>();
                    if (vTmpJson.optJSONArray("NewList") != null) {
                        pNews = (List<New>) message.getResultList("New",
                                vTmpJson.optJSONArray("NewList"));
                    }

                    if (pNews.size() == 0) {
                        ((View) house_list.getParent())
                                .setVisibility(View.GONE);
                    } else {
                        house_list.setVisibility(View.VISIBLE);
                        pull.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                    }
                    if (pNews.size() > 0) {
                        house_list.setAdapter(adapter);
                        adapter.setInitData(pNews);
                        handler.sendEmptyMessage(102);
                    } else {
                        handler.sendEmptyMessage(101);
                        pull.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void setupView(View v) {
        super.setupView(v);
        activity = (OtherCollectActivity) getActivity();
        handler = activity.handler;
        getData();
        // The adapter calls back into getView and nextPage on this fragment.
        adapter = new BaseListAdapter<New>(activity, this, 12,
                R.layout.house_manage_list_item, R.layout.list_loading);
        house_list = (PullToRefreshListView) v.findViewById(R.id.list);
        house_list.setAdapter(adapter);

        // 设置下拉 上拉刷新
        house_list.setMode(PullToRefreshBase.Mode.BOTH);
        // Both pull directions call getData, which replaces the list rather than loading another
        // page.
        house_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        pull = v.findViewById(R.id.pull);
        nodata = v.findViewById(R.id.nodata);
    }

    @Override
    public List nextPage(int start, int size) {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent,
                        final New value) {
        View layout;
        // Type 3 uses the ad layout. Other types use the text-only layout when the image URL is
        // null, the literal "null" or empty, and the image layout otherwise. The row comes from
        // getLayout rather than convertView.
        if (value.getType() == 3) {
            layout = getLayout(R.layout.new_list_item_ad_1);
        } else {
            if (value.getImgUrl() == null || value.getImgUrl().equals("null")
                    || value.getImgUrl().length() == 0)
                layout = getLayout(R.layout.new_list_item_text_1);
            else
                layout = getLayout(R.layout.new_list_item_1);
        }
        ItemView vItemView = new ItemView();
        vItemView.choose = (CheckBox) layout.findViewById(R.id.chosen);
        vItemView.type = (TextView) layout.findViewById(R.id.type);
        vItemView.title = (TextView) layout.findViewById(R.id.title);
        vItemView.time = (TextView) layout.findViewById(R.id.time);
        vItemView.hot = (TextView) layout.findViewById(R.id.hot);
        vItemView.img = (ImageView) layout.findViewById(R.id.img);
        vItemView.intro = (TextView) layout.findViewById(R.id.intro);

        vItemView.title.setText(value.getTitle());
        vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
        vItemView.hot.setText(value.getHot() + "");
        // findViewById returns null when a layout lacks the type view, so the badge is handled
        // only when the view exists. It stays INVISIBLE unless type 1 or type 2 selects a badge
        // drawable.
        if (vItemView.type != null) {
            vItemView.type.setVisibility(View.INVISIBLE);
            if (value.getType() == 1) {
                vItemView.type.setVisibility(View.VISIBLE);
                vItemView.type.setBackground(getResources().getDrawable(
                        R.drawable.collect_toutiao));
            } else if (value.getType() == 2) {
                vItemView.type.setVisibility(View.VISIBLE);
                vItemView.type.setBackground(getResources().getDrawable(
                        R.drawable.collect_notice));
            }
        }

        // In edit mode the checkbox takes the badge's place, and the badge is removed with GONE.
        if (isEdit) {
            vItemView.choose.setVisibility(View.VISIBLE);
            // The check is restored before the listener is attached, so restoring it sends no
            // message.
            vItemView.choose.setChecked(state.get(position) == null ? false
                    : true);
            vItemView.type.setVisibility(View.GONE);
        } else {
            vItemView.choose.setVisibility(View.GONE);
        }

        imageLoader.displayImage(value.getImgUrl(), vItemView.img, options);
        vItemView.choose
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked)
                            state.put(position, isChecked);
                        else
                            state.remove(position);
                        // Message 100 carries the checked flag in obj and the article id in arg1,
                        // for the activity to collect.
                        Message msg = handler.obtainMessage();
                        msg.what = 100;
                        msg.obj = isChecked;
                        msg.arg1 = value.getArticleId();
                        handler.sendMessage(msg);
                    }
                });

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title means "details". Request code 1 makes onActivityResult reload the list
                // when the detail screen returns.
                Bundle vB = putTitle("详情");
                vB.putInt("ArticleId", value.getArticleId());
                overlay(NewDetailActivity_1.class, vB, 1);
            }
        });
        return layout;
    }

    class ItemView {
        CheckBox choose;
        TextView hot;
        TextView title;
        TextView type;
        TextView time;
        TextView intro;
        ImageView img;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 1, whatever the result code.
        if (requestCode == 1) {
            getData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getData();
    }
}
