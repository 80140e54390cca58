/*
 * Lists the user's collected houses and lets the host activity's edit mode select them. getData
 * posts the token with source "4" as task 1038. onTaskComplete turns the "HouseList" array into
 * HouseInfo rows, hands them to a BaseListAdapter and switches between the list and the empty
 * view, then sends 102 or 101 on the activity's handler to say which is showing. getView binds
 * each row, since this fragment is the adapter's callback; it records checked positions in state
 * and sends each check change as message 100 with the house id. Pull gestures, the activity's
 * refresh callback and a return from the detail screen all reload the whole list through getData.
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
import com.zalvitra.app.model.HouseInfo;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.house.HouseDetailActivity;
import com.zalvitra.app.ui.me.OtherCollectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HouseCollectFragment extends BaseFragment implements
        BaseListAdapter.IBaseListAdapter<HouseInfo>, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView house_list;
    OtherCollectActivity activity;
    List<HouseInfo> pHouseInfos;
    private View pull;
    private View nodata;
    private Button nodata_btn;
    private Handler handler;
    /**
     * Whether rows show their selection checkbox; read from the "isedit" argument on resume and
     * then set by the activity's callback.
     */
    private boolean isEdit = false;
    /**
     * Positions checked in edit mode, each mapped to true. An unchecked position is removed rather
     * than set to false, so absence means unchecked.
     */
    HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

    /**
     * Requests the whole collection in one call with no page or offset parameter, so every refresh
     * replaces the list rather than appending to it; the reply arrives in onTaskComplete under
     * task id 1038.
     */
    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source", "4");
        doTaskAsync(1038, "/collect/AppApi/GetCollect_1", urlParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, R.layout.fragment_collect, container);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        JSONObject vTmpJson = message.getJsonObject();
        switch (taskId) {
            case 1038:
                // Stops the pull indicator before parsing, so it ends even when the parse below
                // throws.
                house_list.onRefreshComplete();
                try {
                    // Starts from an empty list, so a reply with no "HouseList" array is handled
                    // like an empty collection.
                    pHouseInfos = new ArrayList<HouseInfo>();
                    if (vTmpJson.optJSONArray("HouseList") != null) {
                        pHouseInfos = (List<HouseInfo>) message.getResultList(
                                "HouseInfo", vTmpJson.optJSONArray("HouseList"));
                    }

                    if (pHouseInfos.size() == 0) {
                        ((View) house_list.getParent())
                                .setVisibility(View.GONE);
                    } else {
                        house_list.setVisibility(View.VISIBLE);
                        pull.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                    }
                    // 102 goes out when rows are present and 101 when the collection is empty;
                    // onResume sends the same pair based on the current empty-view state.
                    if (pHouseInfos.size() > 0) {
                        house_list.setAdapter(adapter);
                        adapter.setInitData(pHouseInfos);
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

    private BaseListAdapter<HouseInfo> adapter;

    @Override
    public void onResume() {
        super.onResume();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        isEdit = getArguments().getBoolean("isedit", false);
        adapter.notifyDataSetChanged();
        // Registers again on each resume, so the activity's single listener points at this
        // fragment while it is showing.
        activity
                .setOnCollectSelectedListener(new OtherCollectActivity.OnCollectSelectedListener() {

                    @Override
                    public void onCollectSelected(boolean isedit,
                                                  boolean isrefresh) {
                        // Switching edit mode drops every selection and redraws, so checkboxes
                        // appear or disappear with all of them unchecked.
                        HouseCollectFragment.this.isEdit = isedit;
                        state.clear();
                        adapter.notifyDataSetChanged();
                        if (isrefresh)
                            onRefresh(house_list);
                    }
                });

        // Resends the outcome of the last load, read back from the empty view's visibility, each
        // time the fragment resumes.
        if (nodata.getVisibility() == View.VISIBLE)
            handler.sendEmptyMessage(101);
        else
            handler.sendEmptyMessage(102);
    }

    @Override
    protected void setupView(View v) {
        super.setupView(v);
        activity = (OtherCollectActivity) getActivity();
        // The handler belongs to the activity, so every message this fragment sends is handled
        // there.
        handler = activity.handler;
        getData();
        // Passing this as the callback means rows are built by getView and page requests go to
        // nextPage.
        adapter = new BaseListAdapter<HouseInfo>(activity, this,
                12, R.layout.house_collect_list_item,
                R.layout.list_loading);
        house_list = (PullToRefreshListView) v.findViewById(R.id.list);
        house_list.setAdapter(adapter);
        // 设置下拉 上拉刷新
        house_list.setMode(PullToRefreshBase.Mode.BOTH);
        // Both pull directions reload the complete collection, because getData sends no paging
        // parameter.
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

    class ItemView {
        CheckBox choose;
        TextView price;
        TextView tag;
        TextView village_name;
        TextView room;
        ImageView img;
        TextView viewCount;
        TextView title_txt;
    }

    @Override
    public List<HouseInfo> nextPage(int start, int size) {
        getData();
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent,
                        final HouseInfo value) {
        ItemView vItemView = new ItemView();
        vItemView.choose = (CheckBox) convertView.findViewById(R.id.chosen);
        vItemView.price = (TextView) convertView.findViewById(R.id.price);
        vItemView.tag = (TextView) convertView.findViewById(R.id.tag);
        vItemView.village_name = (TextView) convertView
                .findViewById(R.id.village_name);
        vItemView.room = (TextView) convertView.findViewById(R.id.room);
        vItemView.img = (ImageView) convertView.findViewById(R.id.img);
        vItemView.viewCount = (TextView) convertView
                .findViewById(R.id.viewCount);
        vItemView.title_txt = (TextView) convertView
                .findViewById(R.id.title_txt);

        if (isEdit) {
            vItemView.choose.setVisibility(View.VISIBLE);
            // The check is restored from state before the listener below is attached, so restoring
            // it does not reach this binding's listener or send a message.
            vItemView.choose.setChecked(state.get(position) == null ? false
                    : true);
        } else {
            vItemView.choose.setVisibility(View.GONE);
        }

        vItemView.title_txt.setText(value.getTitle());
        vItemView.village_name.setText(value.getRoadName());
        // Room counts arrive as a comma list whose first four slots get the suffixes for bedroom,
        // living room, kitchen and bathroom, and zero slots are skipped. For example, "3,2,0,1"
        // gives "3室2厅1卫". A fifth slot would be appended with no suffix.
        String[] room = value.getRoom().split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < room.length; i++) {
            if (!"0".equals(room[i])) {
                sb.append(room[i]);
                switch (i) {
                    case 0:
                        sb.append("室");
                        break;
                    case 1:
                        sb.append("厅");
                        break;
                    case 2:
                        sb.append("厨");
                        break;
                    case 3:
                        sb.append("卫");
                        break;
                }
            }
        }
        vItemView.room.setText(sb.toString());
        // Shows "viewed N times".
        vItemView.viewCount.setText("已浏览" + value.getViewCount() + "次");
        // The tag counts as absent when it is empty, the literal "null" or null; calling equals on
        // the literals keeps a null tag from throwing before the null check. INVISIBLE keeps the
        // tag's space in the row.
        if (!"".equals(value.getTag()) && !"null".equals(value.getTag())
                && value.getTag() != null) {
            vItemView.tag.setVisibility(View.VISIBLE);
            vItemView.tag.setText(tagLabels(value.getTag()));
        } else {
            vItemView.tag.setVisibility(View.INVISIBLE);
        }
        // Type 1 prices are shown in units of ten thousand yuan and type 2 as yuan per month; any
        // other type leaves the price text untouched.
        if (value.getHouseType() == 1) {
            vItemView.price.setText("￥" + value.getRent() + "万元");
        } else if (value.getHouseType() == 2) {
            vItemView.price.setText("￥" + value.getRent() + "元/月");
        }
        imageLoader.displayImage(value.getImageUrls(), vItemView.img, options);
        vItemView.choose
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked)
                            state.put(position, isChecked);
                        else
                            state.remove(position);
                        // Message 100 carries the checked flag in obj and the house id in arg1, so
                        // the activity tracks selections by id while state tracks them by
                        // position.
                        Message msg = handler.obtainMessage();
                        msg.what = 100;
                        msg.obj = isChecked;
                        msg.arg1 = value.getId();
                        handler.sendMessage(msg);
                    }
                });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle vB = putTitle("房源详情");
                vB.putInt("id", value.getId());
                vB.putInt("type", value.getHouseType());
                // The title means "listing details". Request code 1 makes onActivityResult reload
                // the list when the detail screen returns, whatever its result code.
                overlay(HouseDetailActivity.class, vB, 1);
            }
        });
        return convertView;
    }

    /**
     * Turns a comma list of numeric tag codes 1 to 14 into labels joined by " · ". For example,
     * "1,5" gives "学区房 · 地铁房". A code outside 1 to 14 adds no label but still gets a separator, so
     * "99,1" gives " · 学区房". A non-numeric entry makes Integer.parseInt throw
     * NumberFormatException out of getView.
     */
    private String tagLabels(String tag) {
        String[] tags = tag.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tags.length; i++) {
            int t = Integer.parseInt(tags[i]);
            switch (t) {
                case 1:
                    sb.append("学区房");
                    break;
                case 2:
                    sb.append("单位房");
                    break;
                case 3:
                    sb.append("公园旁");
                    break;
                case 4:
                    sb.append("商业中心");
                    break;
                case 5:
                    sb.append("地铁房");
                    break;
                case 6:
                    sb.append("湖景房");
                    break;
                case 7:
                    sb.append("江景房");
                    break;
                case 8:
                    sb.append("海景房");
                    break;
                case 9:
                    sb.append("交通便捷");
                    break;
                case 10:
                    sb.append("南北通透");
                    break;
                case 11:
                    sb.append("独立电梯");
                    break;
                case 12:
                    sb.append("配套成熟");
                    break;
                case 13:
                    sb.append("品牌物业");
                    break;
                case 14:
                    sb.append("低价急推");
                    break;
            }
            if (i != tags.length - 1)
                sb.append(" · ");
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            getData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getData();
    }
}
