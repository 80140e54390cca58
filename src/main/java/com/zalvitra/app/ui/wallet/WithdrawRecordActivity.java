/*
 * Lists the shop's withdrawal records in pages, grouped into dated sections. Each response
 * replaces or extends cashmsgList depending on mPageIndex, then getMapData regroups the whole
 * accumulated list into maps and rebuilds keys from it. CashMsgAdapter draws one row per key, each
 * holding a nested ListView filled by a fresh CashMsgChildAdapter for that key's records. Tapping
 * a record opens RecordDetailActivity with it. The pull and nodata views swap to an empty state
 * when page 1 comes back empty.
 */
package com.zalvitra.app.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CashMsg;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@ContentView(R.layout.withdraw_record)
public class WithdrawRecordActivity extends BaseActivity {

    @ViewInject(R.id.list)
    private PullToRefreshListView mListView;

    @ViewInject(R.id.pull)
    private View pull;

    @ViewInject(R.id.nodata)
    private View nodata;

    /**
     * Page last requested; the response handler reads it to decide between replacing and
     * appending.
     */
    private int mPageIndex = 1;
    private CashMsgAdapter adapter;
    /**
     * All records loaded so far across pages. maps and keys are derived from it after every
     * non-empty page.
     */
    private List<CashMsg> cashmsgList;
    /**
     * The instance is a LinkedHashMap, so iteration follows insertion order, which getKeys relies
     * on.
     */
    private HashMap<String, List<CashMsg>> maps = new LinkedHashMap<String, List<CashMsg>>();
    /**
     * Section order for the outer adapter: position n shows keys.get(n) and the records stored in
     * maps under that key.
     */
    private List<String> keys = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                getData();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex += 1;
                getData();
            }
        });
        getData();
        adapter = new CashMsgAdapter();
        mListView.setAdapter(adapter);
    }

    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("shopId", "" + BaseAuth.getCustomer().shopId);
        urlParams.put("pageIndex", "" + mPageIndex);
        urlParams.put("pageSize", "10");
        doTaskAsync(1130, "/cashmsg/AppApi/GetCashMsgList", urlParams, "正在加载...", false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1130:
                // The pull indicator is stopped before parsing, so it ends even if parsing fails.
                mListView.onRefreshComplete();
                try {
                    List<CashMsg> cashMsgs = JsonUtils.readJson2List(message.getJsonObject().getString("CashMsgList"), CashMsg.class);
                    if (cashMsgs.size() > 0) {
                        pull.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        // Page 1 replaces the records and later pages append, but the full list is
                        // regrouped either way. After two pages, all twenty records are grouped
                        // again, not just the newest ten.
                        switch (mPageIndex) {
                            case 1:
                                cashmsgList = cashMsgs;
                                break;
                            default:
                                cashmsgList.addAll(cashMsgs);
                                break;
                        }
                        getMapData(cashmsgList);
                        adapter.notifyDataSetChanged();
                    } else if (mPageIndex == 1) {
                        // An empty later page only means there is nothing more to load
                        pull.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse failure or a missing "CashMsgList" key is only printed, and the
                    // shown sections stay as they were.
                    e.printStackTrace();
                }
                break;
        }
    }

    // Groups the records by the date string of their relevant time, one section per key
    private void getMapData(List<CashMsg> cashs) {
        String time;
        // Cleared first because every call rebuilds the grouping from the full list passed in.
        maps.clear();
        for (CashMsg cash : cashs) {
            long time1 = 0;
            // Status 1 groups by creation time, and statuses 2 and 3 group by dotime. Any other
            // status leaves time1 at 0, so all such records share whatever key DateUtil gives for
            // 0.
            switch (cash.getStatue()) {
                case 1:
                    time1 = cash.getCreateTime();
                    break;
                case 2:
                    time1 = cash.getDotime();
                    break;
                case 3:
                    time1 = cash.getDotime();
                    break;
            }
            time = DateUtil.getStringRecordToDate(time1);
            // Records with the same date string join an existing list in load order. Two status 3
            // records whose dotime values format to the same string end up in one section.
            if (maps.containsKey(time)) {
                maps.get(time).add(cash);
            } else {
                List<CashMsg> Cash = new ArrayList<CashMsg>();
                Cash.add(cash);
                maps.put(time, Cash);
            }
        }
        getKeys();
    }

    private void getKeys(){
        // Keys come in insertion order, so groups follow the order of the loaded records and stay
        // stable as pages are added.
        keys.clear();
        for (String key : maps.keySet()){
            keys.add(key);
        }
    }

    class CashMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // keys is created with the field and is never reassigned, so this returns its size.
            return keys == null ? 0 : keys.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is the section's key string, not its list of records.
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayout(R.layout.record_list);
                holder.record_month = (TextView) convertView.findViewById(R.id.record_month);
                holder.list = (ListView) convertView.findViewById(R.id.record_list);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.record_month.setText(keys.get(position));
            // A new child adapter is built on every bind, so a recycled row always shows the
            // records of its current key.
            holder.list.setAdapter(new CashMsgChildAdapter(maps.get(keys.get(position))));
            // Runs after setAdapter so it works on the new child adapter's rows.
            AppUtil.setListViewHeightBasedOnChildren(holder.list);

            return convertView;
        }

        class ViewHolder {
            TextView record_month;
            ListView list;
        }
    }

    class CashMsgChildAdapter extends BaseAdapter {
        private List<CashMsg> cashmsgChildList;

        public CashMsgChildAdapter(List<CashMsg> cashmsgChildList) {
            this.cashmsgChildList = cashmsgChildList;
        }

        @Override
        public int getCount() {
            return cashmsgChildList == null ? 0 : cashmsgChildList.size();
        }

        @Override
        public Object getItem(int position) {
            return cashmsgChildList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayout(R.layout.record_list_item);
                holder.cash_type = (TextView) convertView.findViewById(R.id.cash_type);
                holder.cash_state = (TextView) convertView.findViewById(R.id.cash_state);
                holder.cash_time = (TextView) convertView.findViewById(R.id.cash_time);
                holder.cash_money = (TextView) convertView.findViewById(R.id.cash_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The status also picks the time shown: statuses 1 and 2 show creation time, and
            // status 3 shows dotime. Any other value leaves the state and time text as the
            // recycled view had them.
            switch (cashmsgChildList.get(position).getStatue()) {
                case 1:
                    holder.cash_state.setText("提现申请");
                    holder.cash_time.setText(DateUtil.getStringRecord(cashmsgChildList.get(position).getCreateTime()));
                    break;
                case 2:
                    holder.cash_state.setText("提现失败");
                    holder.cash_time.setText(DateUtil.getStringRecord(cashmsgChildList.get(position).getCreateTime()));
                    break;
                case 3:
                    holder.cash_state.setText("提现已到账");
                    holder.cash_time.setText(DateUtil.getStringRecord(cashmsgChildList.get(position).getDotime()));
                    break;
            }
            holder.cash_money.setText("￥" + cashmsgChildList.get(position).getMoney());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle title = putTitle("银行卡提现");
                    // position is final, so the listener opens the record bound at this position.
                    // CashMsg must be Serializable for this cast to succeed.
                    title.putSerializable("cashmsg", (Serializable) cashmsgChildList.get(position));
                    overlay(RecordDetailActivity.class, title);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView cash_type, cash_state, cash_time, cash_money;
        }
    }
}
