/*
 * Shows sales figures per village for the current customer's shop in a pull-to-refresh list, where
 * each row can expand a detail section. getData sends the token and shop id as request 1097.
 * onTaskComplete parses the "VillageSaleList" array into the activity-level data list, which
 * BillListAdapter reads on every getCount and getView call. A row tap calls changeImageVisable,
 * which collapses the row tapped before and toggles the tapped one. A pull-down refresh first
 * collapses the last expanded row and then refetches.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AccountInfo;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_community_bill_detail)
public class CommunityBillDetailActivity extends BaseFinishActivity {
    @ViewInject(R.id.list)
    private PullToRefreshListView mListView;
    private BillListAdapter mAdapter;
    /**
     * Stays null until the first successful response, and is replaced as a whole on each later
     * one. The adapter reads it directly.
     */
    private List<AccountInfo> data = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        getData(false);
    }
    private void init(){
        mAdapter = new BillListAdapter();
        // Only the pull-down gesture is enabled, so onPullUpToRefresh below is never reached.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passing a null view with position -1 runs only the collapse branch of
                // changeImageVisable. The expanded row is closed before reload, because new data
                // is bound into the same reused row views.
                mAdapter.changeImageVisable(null, -1);
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's view is passed so that its ViewHolder tag can be fetched and
                // its detail section toggled.
                mAdapter.changeImageVisable(view, position);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Both callers pass false. The flag is handed to doTaskAsync unchanged.
     */
    private void getData(boolean isGetCache){
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("ShopId", String.valueOf(BaseAuth.getCustomer().getShopId()));
        // The task id 1097 is the key that onTaskComplete and onTaskErr switch on to recognise
        // this response.
        doTaskAsync(1097, "/orderextend/AppApi/VillageSale", urlParams, "正在获取数据...",isGetCache);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1097:
                // The refresh indicator is stopped before parsing, so it also ends when parsing
                // throws. In that case data keeps its previous list and the adapter is not
                // notified.
                mListView.onRefreshComplete();
                try {
                    data = JsonUtils.readJson2List(message.getJsonObject().getString("VillageSaleList"), AccountInfo.class);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        // A failed request must also end the pull-to-refresh animation, or the indicator would
        // keep spinning.
        mListView.onRefreshComplete();
    }

    /**
     * Binds each AccountInfo to a row and tracks which row view was last tapped, so that only the
     * latest tapped row stays expanded.
     */
    private class BillListAdapter extends BaseAdapter{
        /**
         * Holds the row view itself, not a position. changeImageVisable reads its ViewHolder tag
         * to collapse it.
         */
        private View mLastView;// 上次被点击插入增长列表的view
        private int mLastVisibility;// 上次被点击插入增长列表的view的visibility状态
        /**
         * -1 means no row has been tapped yet. This keeps the first tap, or a refresh call with
         * position -1, from being taken as a repeat tap on the same row.
         */
        private int mLastPosition = -1;// 上次被点击插入view的位置

        public BillListAdapter(){
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();// 每个item后面都有下拉项
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The first pass inflates the layout and looks up every child once. Later passes reuse
            // the holder stored in the view's tag. changeImageVisable depends on that tag being
            // set.
            ViewHolder holder = null;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = getLayout().inflate(R.layout.list_item_bill, null);
                holder.detail = convertView.findViewById(R.id.detail);
                holder.toggle = (ImageView) convertView.findViewById(R.id.toggle);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
                holder.todayClosing = (TextView) convertView.findViewById(R.id.today_closing);
                holder.totalClosing = (TextView) convertView.findViewById(R.id.total_closing);
                holder.todayUnitprice = (TextView) convertView.findViewById(R.id.today_unitprice);
                holder.totalUnitprice = (TextView) convertView.findViewById(R.id.total_unitprice);
                holder.date_zaixian = (TextView) convertView.findViewById(R.id.today_zaixian);
                holder.date_xianjin = (TextView) convertView.findViewById(R.id.today_xianjin);
                holder.total_zaixian = (TextView) convertView.findViewById(R.id.total_zaixian);
                holder.total_xianjin = (TextView) convertView.findViewById(R.id.total_xianjin);
                holder.date_order = (TextView) convertView.findViewById(R.id.today_order);
                holder.total_order = (TextView) convertView.findViewById(R.id.total_order);
                holder.date_visitors = (TextView) convertView.findViewById(R.id.today_visitors);
                holder.date_buyer = (TextView) convertView.findViewById(R.id.today_buyer);
                holder.total_visitors = (TextView) convertView.findViewById(R.id.total_visitors);
                holder.total_buyer = (TextView) convertView.findViewById(R.id.total_buyer);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // 赋值
            AccountInfo item = data.get(position);
            holder.name.setText(item.getVillageName());// 门店名字
            holder.price.setText(String.valueOf(item.getDateInCome()));// 门店总进账
            holder.totalPrice.setText(String.valueOf(item.getTotalInCome()));
            holder.todayClosing.setText(String.valueOf(item.getDataRate()));// 日总下单转换率
            holder.totalClosing.setText(String.valueOf(item.getTotalRate()));
            // Amounts get a one-character unit appended so that setStyle can colour the number and
            // the unit differently.
            holder.date_zaixian.setText(setStyle(String.valueOf(item.getDateZaiXianCome())+"元"));
            holder.date_xianjin.setText(setStyle(String.valueOf(item.getDateXianJinCome())+"元"));
            holder.total_zaixian.setText(setStyle(String.valueOf(item.getTotalZaiXianCome())+"元"));
            holder.total_xianjin.setText(setStyle(String.valueOf(item.getTotalXianJinCome())+"元"));
            // Order counts are shown as plain numbers, with no unit and no styling.
            holder.date_order.setText(String.valueOf(item.getOrdersCount()));
            holder.total_order.setText(String.valueOf(item.getTotalOrderCount()));
            holder.date_visitors.setText(setStyle(String.valueOf(item.getAccessCount())+"人"));
            holder.date_buyer.setText(setStyle(String.valueOf(item.getBuyCount())+"人"));
            holder.total_visitors.setText(setStyle(String.valueOf(item.getTotalAccessCount())+"人"));
            holder.total_buyer.setText(setStyle(String.valueOf(item.getTotalBuyCount())+"人"));
            // The per-customer price may arrive with or without the 元 unit; any 元 is stripped and
            // one is appended, so "12元" and "12" both show as "12元". When the value is null the
            // field is cleared.
            if(item.getDataKeDanPrice()!=null)
                holder.todayUnitprice.setText(setStyle(String.valueOf(String.valueOf(item.getDataKeDanPrice().replace("元", "")))+"元"));
            else
                holder.todayUnitprice.setText("");
            // The total per-customer price follows the same unit handling as the daily value
            // above.
            if(item.getTotalkeDanPrice()!=null)
                holder.totalUnitprice.setText(setStyle(String.valueOf(String.valueOf(item.getTotalkeDanPrice().replace("元", "")))+"元"));
            else
                holder.totalUnitprice.setText("");
            return convertView;
        }

        /**
         * With a new position, the previously tapped view is collapsed if it is open, and then the
         * new view is toggled. Tapping the same position twice skips the first branch, so the
         * second tap simply closes the row. For example, tapping row 2 opens it and sets
         * mLastPosition to 2. Tapping row 5 then closes row 2 and opens row 5.
         */
        public void changeImageVisable(View v, int position){
            ViewHolder holder = null;
            if(mLastView != null && mLastPosition != position){// 去掉最后一个点击过的view的下拉
                holder = (ViewHolder) mLastView.getTag();
                switch (holder.detail.getVisibility()) {
                    case View.VISIBLE:
                        holder.detail.setVisibility(View.GONE);
                        holder.toggle.setSelected(false);
                        mLastVisibility = View.GONE;
                        break;
                    case View.GONE:
                        break;
                }
            }
            // When v is null, which is the refresh case, nothing is expanded and mLastView and
            // mLastPosition stay unchanged.
            if(v!=null){// 改变当前view的下拉
                mLastPosition = position;
                mLastView = v;
                holder= (ViewHolder) v.getTag();
                switch (holder.detail.getVisibility()) {
                    case View.VISIBLE:
                        holder.detail.setVisibility(View.GONE);
                        holder.toggle.setSelected(false);
                        mLastVisibility = View.GONE;
                        break;
                    case View.GONE:
                        holder.detail.setVisibility(View.VISIBLE);
                        holder.toggle.setSelected(true);
                        mLastVisibility = View.VISIBLE;
                        break;
                }
            }
        }

        /**
         * Caches the child views of a row so that getView and changeImageVisable avoid repeated
         * findViewById calls.
         */
        class ViewHolder{
            View detail;
            ImageView toggle;
            TextView name;
            TextView price;
            TextView totalPrice;
            TextView todayClosing;
            TextView totalClosing;
            TextView todayUnitprice;
            TextView totalUnitprice;
            TextView date_zaixian;
            TextView date_xianjin;
            TextView total_zaixian;
            TextView total_xianjin;
            TextView date_order;
            TextView total_order;
            TextView date_visitors;
            TextView date_buyer;
            TextView total_visitors;
            TextView total_buyer;
        }
    }

    // 数值用text_1颜色，最后一个字符（单位）用text_3颜色
    private SpannableStringBuilder  setStyle(String str){
        // The colours are split at len-1. For "12元" (length 3), characters 0 to 2 get text_1 and
        // character 2 to 3 (the unit) gets text_3.
        int len = str.length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_1)), 0, len-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_3)), len-1, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }
}
