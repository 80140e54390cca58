/*
 * Shows a paged list of subsidy records for the signed-in shop, with the total amount from the
 * "money" intent extra shown above it. Pull-down reloads page 1 and pull-up asks for the next
 * page, and both go through getData. onTaskComplete then either replaces or extends
 * subsidymsgList, which SubsidyAdapter reads directly. The page counter mPageIndex is shared by
 * the request and the response handler, so each response is read against the page that was last
 * requested.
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
import com.zalvitra.app.model.Subsidy;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.wallet_allowance)
public class WalletAllowanceActivity extends BaseActivity {

    @ViewInject(R.id.list)
    private PullToRefreshListView mListView;

    /**
     * Page number of the most recent request. A value of 1 means the list is rebuilt, and any
     * higher value means results are appended.
     */
    private int mPageIndex = 1;

    @ViewInject(R.id.all_money)
    private TextView all_money;

    private SubsidyAdapter adapter;
    /**
     * Null until the first non-empty page arrives; the adapter treats null as zero rows.
     */
    private List<Subsidy> subsidymsgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is only shown when it is present and non-empty; otherwise the layout's own
        // text stays.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("money"))) {
            all_money.setText("￥：" + getIntent().getStringExtra("money"));

            System.out.println("￥：" + getIntent().getStringExtra("money"));
        }

        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the next response replace the list instead of appending to
                // it.
                mPageIndex = 1;
                getData();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex += 1;
                getData();
            }
        });
        getData();


        adapter = new SubsidyAdapter();
        mListView.setAdapter(adapter);
    }

    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // shopId comes from the current customer, and pageSize 10 fixes how many records each page
        // holds.
        urlParams.put("shopId", "" + BaseAuth.getCustomer().shopId);
        urlParams.put("pageIndex", "" + mPageIndex);
        urlParams.put("pageSize", "10");
        doTaskAsync(1136, "/orderextend/AppApi/GetSubsidy", urlParams, "正在加载...", false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1136:
                // The pull indicator is stopped first, so it ends even when the page is empty or
                // parsing below throws.
                mListView.onRefreshComplete();
                try {
                    List<Subsidy> subsidies = JsonUtils.readJson2List(message.getJsonObject().getString("subsidyList"), Subsidy.class);
                    // An empty page changes nothing: the current list and mPageIndex stay as they
                    // are. For example, after two full pages, an empty page 3 leaves the 20 rows
                    // shown while mPageIndex stays at 3.
                    if (subsidies.size() > 0) {
                        switch (mPageIndex) {
                            case 1:
                                // Page 1 replaces the list with the parsed one and drops earlier
                                // pages, so pulling down after three pages leaves only the fresh
                                // ten records.
                                subsidymsgList = subsidies;
                                break;
                            default:
                                subsidymsgList.addAll(subsidies);
                                break;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    class SubsidyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null check covers the time before any non-empty page has arrived.
            return subsidymsgList == null ? 0 : subsidymsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return subsidymsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when none is recycled. The holder stored as the tag keeps
            // its views, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayout(R.layout.wallet_allowance_list);

                holder.allowance_time = (TextView) convertView.findViewById(R.id.allowance_time);
                holder.allowance_money = (TextView) convertView.findViewById(R.id.allowance_money);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.allowance_time.setText(DateUtil.getTimeFormat(subsidymsgList.get(position).getDateTime()));
            holder.allowance_money.setText("￥：" + subsidymsgList.get(position).getSubsidy());

            return convertView;
        }

        class ViewHolder {
            TextView allowance_time, allowance_money;

        }
    }
}
