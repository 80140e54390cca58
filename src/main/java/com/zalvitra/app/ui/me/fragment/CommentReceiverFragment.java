/*
 * Shows the order list requested with Type 2 and Source 4 for the session token in BaseApp.token.
 * The list is fetched each time the fragment resumes and on pull-to-refresh, both through getData
 * (task 1067). The reply is parsed into IndentBean rows for an outer BaseListAdapter driven by
 * ReceiverAdapter, and each row fills its own nested list of CommodityBean items through a fresh
 * ShopChildAdapter. A row's button confirms and then sends a delete (task 1070), whose completion
 * re-fetches the list and broadcasts a badge-update intent. Tapping an order, or one of its items,
 * opens IndentDetailActivity_1 with the order id.
 */
package com.zalvitra.app.ui.me.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.me.IndentDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的评论==收货订单
 * 
 */
public class CommentReceiverFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Supplies row views to mBaseListShopAdapter and keeps no data of its own.
     */
    private ReceiverAdapter mAdapter;
    private PullDownListView mListView;
    /**
     * Outer adapter holding the current orders; onTaskComplete clears it before parsing a 1067
     * reply and then refills it.
     */
    private BaseListAdapter<IndentBean> mBaseListShopAdapter;
    /**
     * pull wraps the list and nodata is the empty-state view; a non-empty reply shows the first
     * and an empty reply shows the second.
     */
    private View pull, nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, R.layout.fragment_order, container);
    }

    @Override
    protected void setupView(View v) {
        super.setupView(v);
        nodata = v.findViewById(R.id.nodata);
        pull = v.findViewById(R.id.pull);
        mListView = (PullDownListView) v.findViewById(R.id.list);
        mAdapter = new ReceiverAdapter();
        mBaseListShopAdapter = new BaseListAdapter<IndentBean>(activity, mAdapter, 12,
                R.layout.list_indentlist_item_2_1, R.layout.list_loading);
        // The 20-pixel divider height separates the order cards.
        mListView.setDivider(new ColorDrawable(android.R.color.transparent));
        mListView.setDividerHeight(20);
        // Pull-to-refresh calls back into onRefresh, which reissues getData.
        mListView.setonRefreshListener(this);
        mListView.setAdapter(mBaseListShopAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter attached to the list, and the null check skips
                // positions that carry no order.
                Object vObj = parent.getAdapter().getItem(position);
                if (vObj != null) {
                    IndentBean bean = (IndentBean) vObj;
                    // The detail screen gets type 2 plus order type, number and URL; an item tap
                    // inside a card sends type 1 with only the id.
                    Bundle vB = putTitle("订单详情");
                    vB.putSerializable("id", bean.getId());
                    vB.putSerializable("type", 2);
                    vB.putInt("ordertype", bean.getOrderType());
                    vB.putString("ordernumber", bean.getNumber());
                    vB.putString("url", bean.getUrl());
                    overlay(IndentDetailActivity_1.class, vB);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches on every resume, so the list is current whenever the fragment comes back to
        // the front.
        getData();
    }

    /**
     * Both onResume and onRefresh go through here; task id 1067 routes the reply to the first case
     * of onTaskComplete.
     */
    private void getData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Type", String.valueOf(2));
        urlParams.put("Source", String.valueOf(4));
        // Unlike deleteOrder, this request passes no progress message.
        doTaskAsync(1067, "/order/AppApi/IndentList_1", urlParams);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1067:
                // The refresh header is closed only when the list reports it is loading; a load
                // started by onResume can arrive with no refresh in progress.
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                JSONObject jsonObject = message.getJsonObject();
                try {
                    // Clearing first means a null reply or a parse failure leaves the list empty,
                    // while pull and nodata keep whatever visibility they had.
                    mBaseListShopAdapter.clearList();
                    if (jsonObject != null) {
                        // getString throws if the IndentList key is missing; the catch below only
                        // logs, so the list stays cleared.
                        List<IndentBean> vIndentBeans = JsonUtils.readJson2List(
                                jsonObject.getString("IndentList"), IndentBean.class);
                        // An empty list hides the pull container and shows the no-order picture
                        // with its button hidden; a later non-empty reply restores those views.
                        if (vIndentBeans.size() > 0) {
                            pull.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            mBaseListShopAdapter.setInitData(vIndentBeans);

                        } else {
                            pull.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                            ImageView nodatapic = (ImageView) nodata.findViewById(R.id.nodata_pic);
                            Button nodatabtn = (Button) nodata.findViewById(R.id.nodata_btn);
                            nodatapic.setBackgroundResource(R.drawable.no_order);
                            nodatabtn.setVisibility(View.GONE);
                            mBaseListShopAdapter.setInitData(new ArrayList<IndentBean>());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1070:
                // A finished delete reloads through onRefresh and sends the
                // intent.update_badge_point broadcast so its receivers can update their badges.
                onRefresh();
                getActivity().sendBroadcast(new Intent("intent.update_badge_point"));
                break;

        }

    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        switch (taskId) {
        }
    }

    /**
     * Called only from the OK button of the delete dialog, with the order id as a string; the
     * progress message shows while the request runs.
     */
    private void deleteOrder(String id) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Id", id);
        urlParams.put("Source", "4");
        doTaskAsync(1070, "/order/AppApi/DeleteOrder", urlParams, "正在删除...");
    }

    /**
     * Binds one order card: consignee details, the nested item list, totals and a delete button.
     * It reads only the IndentBean passed in and keeps no per-row state.
     */
    private final class ReceiverAdapter implements IBaseListAdapter<IndentBean> {

        @Override
        public List<IndentBean> nextPage(int start, int size) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final IndentBean value) {
            // The holder lives in the view's tag; a null tag marks a view that has not been bound
            // yet, so its child lookups run once here and are cached.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();

                holder.consignee = (TextView) convertView.findViewById(R.id.consignee);
                holder.phoneNo = (TextView) convertView.findViewById(R.id.phoneNo);
                holder.address = (TextView) convertView.findViewById(R.id.address);

                holder.list = (PullDownListView) convertView.findViewById(R.id.list);
                holder.isloading = convertView.findViewById(R.id.list_loading);

                holder.totalCount = (TextView) convertView.findViewById(R.id.totalCount);
                holder.realityMoney = (TextView) convertView.findViewById(R.id.realityMoney);
                holder.btn_order_1 = (Button) convertView.findViewById(R.id.btn_order_1);

                holder.btn_receiver = (Button) convertView.findViewById(R.id.btn_receiver);
                convertView.setTag(holder);
            }

            // Visibility is reset on each bind because the view may be recycled from another row.
            holder.list.setVisibility(View.VISIBLE);
            holder.isloading.setVisibility(View.GONE);

            // A new child adapter is built on each bind so the nested list shows this order's
            // items and their clicks carry this order's id.
            ShopChildAdapter shopChildAdapter = new ShopChildAdapter(value);
            BaseListAdapter<CommodityBean> mBaseListShopAdapter = new BaseListAdapter<CommodityBean>(activity,
                    shopChildAdapter, 1200, R.layout.list_indent_item,
                    R.layout.list_loading);
            holder.list.setAdapter(mBaseListShopAdapter);

            try {
                // A failure here is only logged, so the rest of the card still binds.
                mBaseListShopAdapter.setInitData(value.getCommodityList());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the data is set so the nested list's height is computed from the items
            // just loaded, letting it sit inside the outer card.
            AppUtil.setListViewHeightBasedOnChildren(holder.list);

            // Each address field falls back to an empty string when the order has no shipping
            // address, so the consignee line then shows only its label.
            holder.consignee.setText("收货人：" + (value.getShippingAddress() == null ? "" : value.getShippingAddress().name));
            holder.phoneNo.setText(value.getShippingAddress() == null ? "" : value.getShippingAddress().phone);
            holder.address.setText(value.getShippingAddress() == null ? "" : value.getShippingAddress().address);

            holder.totalCount.setText(value.getTotalCount() + "");
            holder.realityMoney.setText(value.getRealityMoney() + "");

            // The listener is re-set on each bind so a recycled card deletes the order it now
            // shows, not the one it showed before.
            holder.btn_receiver.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the OK button is wired here; it sends the delete and then closes the
                    // dialog.
                    final AlertDialog dialog = new AlertDialog(activity).create_2();
                    dialog.setMsg("确定删除该订单？");
                    dialog.setMsgSize(14);
                    dialog.setOkOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            deleteOrder(value.getId() + "");
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            });

            return convertView;
        }

        /**
         * Caches the card's child views so a recycled view skips the findViewById calls.
         */
        private final class ViewHolder {
            private TextView consignee, phoneNo, address;

            private PullDownListView list;
            private View isloading;

            private TextView totalCount, realityMoney;
            private Button btn_receiver, btn_order_1;

        }

    }

    /**
     * Binds one commodity row inside an order card; the captured IndentBean lets an item tap open
     * its parent order.
     */
    private final class ShopChildAdapter implements IBaseListAdapter<CommodityBean> {

        private IndentBean indentBean;

        public ShopChildAdapter(IndentBean indentBean) {
            this.indentBean = indentBean;
        }

        @Override
        public List<CommodityBean> nextPage(int start, int size) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, CommodityBean value) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.count = (TextView) convertView.findViewById(R.id.count);

                convertView.setTag(holder);
            }

            // imageLoader is inherited from the fragment's base class and loads the image into the
            // possibly recycled ImageView.
            imageLoader.displayImage(value.getImgurl(), holder.image);
            holder.price.setText(value.getPrice() + "");
            holder.name.setText(value.getName());

            // The count colour is reapplied on each bind; a count of 3 shows as x3.
            holder.count.setTextColor(getResources().getColor(R.color.text_4));
            holder.count.setText("x" + value.getCount());
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Item taps open the detail screen with type 1 and only the parent order's id.
                    Bundle vB = putTitle("订单详情");
                    vB.putSerializable("id", indentBean.getId());
                    vB.putSerializable("type", 1);
                    overlay(IndentDetailActivity_1.class, vB);
                }
            });

            return convertView;
        }

        private final class ViewHolder {
            private ImageView image;
            private TextView price, name, count;
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and the reload after a delete both land here.
        getData();
    }
}
