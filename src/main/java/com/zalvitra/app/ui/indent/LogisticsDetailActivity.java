/*
 * Shows one order's logistics timeline and its goods. The order arrives as a serialized extra and
 * is then refreshed from the order-list endpoint. init builds the content view inside the
 * pull-to-refresh scroll view and starts the first request. onTaskComplete swaps in the matching
 * order from the response, and setData rebuilds the timeline rows and the goods list from it.
 * Pulling down repeats the request; pulling up only ends the refresh animation.
 */
package com.zalvitra.app.ui.indent;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.ui.custom.CallDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_indent_detail)
public class LogisticsDetailActivity extends BaseFinishActivity {
    @ViewInject(R.id.pull_refresh_scrollview)
    private PullToRefreshScrollView pull_refresh_scrollview;

    private ListView lv_order_commoditys;
    private OrderCommodityAdapter adapter;

    private TextView order_id, commodity_count;
    private ScrollView mScrollView;
    private LinearLayout mllyContainer;
    /**
     * The order being shown; it starts as the intent's "indent" extra and is replaced by the
     * server copy with the same id.
     */
    private IndentBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        this.bean = (IndentBean) getIntent().getSerializableExtra("indent");
        // The detail layout is inflated on its own and placed inside the scroll view below, so its
        // views are looked up from this view rather than from the activity.
        View view = getLayout().inflate(R.layout.activity_logistic_detail, null);
        order_id = (TextView) view.findViewById(R.id.order_id);
        commodity_count = (TextView) view.findViewById(R.id.commodity_count);

        lv_order_commoditys = (ListView) view.findViewById(R.id.list);

        adapter = new OrderCommodityAdapter();
        lv_order_commoditys.setAdapter(adapter);
        // Called here while the adapter is still built from the extra's order, and again in
        // setData once the server copy is in place.
        AppUtil.setListViewHeightBasedOnChildren(lv_order_commoditys);
        lv_order_commoditys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the id is carried over into a new Commodity, so the detail screen works
                // from the id alone, opened with source 1.
                CommodityBean comm = (CommodityBean) parent.getAdapter().getItem(position);

                Commodity commodity = new Commodity();
                commodity.id = comm.getId();
                Bundle b = putTitle("商品详情");
                b.putSerializable("Commodity", commodity);
                b.putInt("source", 1);
                overlay(CommodityDetailActivity_1.class, b);
            }
        });
        mllyContainer = (LinearLayout) view.findViewById(R.id.container);

        mScrollView = pull_refresh_scrollview.getRefreshableView();
        mScrollView.addView(view);

        pull_refresh_scrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        getData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                });

        getData();
    }

    /**
     * The intent's "source" extra picks the query. Source 1 sends Type 2 and Source 4; anything
     * else, including a missing extra, sends Type 1 and Source 3. Task id 1067 ties the reply to
     * onTaskComplete.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Token", BaseApp.token);
        if (getIntent().getIntExtra("source", 0) == 1) {
            params.put("Type", "2");
            params.put("Source", "4");
        } else {
            params.put("Type", String.valueOf(1));
            params.put("Source", String.valueOf(3));
        }
        doTaskAsync(1067, "/order/AppApi/IndentList_1", params, "正在获取数据...");
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage result) {
        super.onTaskComplete(taskId, result);
        switch (taskId) {
            // The refresh indicator is stopped first so it ends even when the reply has no JSON or
            // fails to parse.
            case 1067:
                pull_refresh_scrollview.onRefreshComplete();
                JSONObject json = result.getJsonObject();
                if (json != null) {
                    try {
                        List<IndentBean> list = JsonUtils.readJson2List(
                                json.getString("IndentList"), IndentBean.class);
                        // An empty list leaves the screen unchanged. A list with no matching id
                        // still redraws, using the order already held.
                        if (list.size() > 0) {
                            for (IndentBean b : list) {
                                if (b.getId() == bean.getId()) {
                                    this.bean = b;
                                    break;
                                }
                            }
                            setData();
                        }

                    } catch (Exception e) {
                        // Parse errors and bad timestamps thrown inside setData end up here, which
                        // can leave the screen partly updated.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void setData() {
        initData();
        adapter.notifyDataSetChanged();
        AppUtil.setListViewHeightBasedOnChildren(lv_order_commoditys);
        mScrollView.postInvalidate();
    }

    /**
     * Rows are added newest first. Each time field is a millisecond value parsed with Long.valueOf
     * and skipped when empty. The order time feeds two rows, "being packed" and "order submitted".
     */
    private void initData() {
        order_id.setText("订单号：" + bean.getNumber());
        commodity_count.setText("商品数量：" + bean.getTotalCount());
        mllyContainer.removeAllViews();
        // The `first` argument picks the row style. The finish and packed rows pass the current
        // child count, so only whichever lands at index 0 gets the highlighted icon and green
        // text. The courier row always passes -1, and the submitted row passes 1 with no
        // connecting line.
        if (!StringUtil.isEmpty(bean.getFinish_time())) {
            addChildView("订单已完成，感谢您在K米生活购物，欢迎下次光临",
                    DateUtil.getTimeFormat1(Long.valueOf(bean.getFinish_time())), true, mllyContainer.getChildCount());
        }
        if (!StringUtil.isEmpty(bean.getSend_time())) {
            addChildView(buildString(bean.getName(), bean.getPhone(), getResources().getColor(R.color.text_1), getResources().getColor(R.color.main_green)),
                    DateUtil.getTimeFormat1(Long.valueOf(bean.getSend_time())), true, -1);
        }
        if (!StringUtil.isEmpty(bean.getFahuo_time())) {
            addChildView("您的商品打包完成，等待发货",
                    DateUtil.getTimeFormat1(Long.valueOf(bean.getFahuo_time())), true, mllyContainer.getChildCount());
        }
        if (!StringUtil.isEmpty(bean.getOrder_time())) {
            addChildView("您的商品正在打包，我们将很快帮您配送",
                    DateUtil.getTimeFormat1(Long.valueOf(bean.getOrder_time())), true, mllyContainer.getChildCount());
        }
        if (!StringUtil.isEmpty(bean.getOrder_time())) {
            addChildView("您已提交订单，请等待系统确认",
                    DateUtil.getTimeFormat1(Long.valueOf(bean.getOrder_time())), false, 1);
        }
    }

    /**
     * Highlights the phone at the end of the courier sentence. The two fixed parts are 8
     * characters each, so with a 2-character name the phone starts at index 18. Indices 0–18 get
     * `color`, and 18 to the end is underlined in `color2`. The name must not be null, because its
     * toString is called.
     */
    private SpannableStringBuilder buildString(String name, String phone, int color, int color2) {
        String s1 = "订单已由配送员：";
        String s2 = "配送 ,手机号：";
        int len1 = s1.toString().length();
        int len2 = s2.toString().length();
        String s = s1 + name + s2 + phone;

        // plain color up to the phone number, phone number underlined in the highlight color
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        builder.setSpan(new ForegroundColorSpan(color), 0, name.toString().length() + len1 + len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), name.toString().length() + len1 + len2, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color2), name.toString().length() + len1 + len2, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Inflates one timeline row and appends it to the container. A `first` of zero or below swaps
     * in the second icon, exactly 0 also turns both texts green, and -1 makes the row clickable to
     * call the courier. Any positive value keeps the default look.
     */
    private void addChildView(CharSequence content, String time, boolean isShowLine, int first) {
        View view = getLayout().inflate(R.layout.include_logistics_item, null);
        ImageView logistics_icon = (ImageView) view.findViewById(R.id.icon);
        logistics_icon.setImageDrawable(getResources().getDrawable(R.drawable.chakanwuliu01));
        TextView msg = (TextView) view.findViewById(R.id.msg);
        msg.setText(content);
        TextView Time = (TextView) view.findViewById(R.id.time);
        Time.setText(time);
        TextView line = (TextView) view.findViewById(R.id.line);
        // The line is only ever made visible here. When isShowLine is false, the layout's own
        // default visibility applies.
        if (isShowLine) {
            line.setVisibility(View.VISIBLE);
        }
        if (first <= 0) {
            logistics_icon.setImageDrawable(getResources().getDrawable(R.drawable.chakanwuliu02));
            if (first == 0) {
                msg.setTextColor(getResources().getColor(R.color.main_green));
                Time.setTextColor(getResources().getColor(R.color.main_green));
            }
        }
        if (first == -1) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The phone field can hold several numbers separated by commas; each becomes
                    // an entry in the call dialog.
                    if (!StringUtil.isEmpty(bean.getPhone())) {
                        final CallDialog callDialog = new CallDialog(activity);
                        callDialog.create_2();
                        callDialog.setPhoneNos(bean.getPhone().split(","));
                        callDialog.show();
                    }
                }
            });
        }
        mllyContainer.addView(view);
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage result) {
        super.onTaskErr(taskId, result);
    }

    /**
     * Reads the goods straight from the current order, so notifyDataSetChanged after bean is
     * replaced is enough to show the new list.
     */
    private final class OrderCommodityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are never asked for a
            // position while it is null.
            return bean.getCommodityList() == null ? 0 : bean.getCommodityList().size();
        }

        @Override
        public Object getItem(int position) {
            return bean.getCommodityList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views through a holder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayout().inflate(R.layout.indent_detail_commodity_list_item, null);
                holder.iv_item_icon = ((ImageView) convertView.findViewById(R.id.img));
                holder.tv_item_name = ((TextView) convertView.findViewById(R.id.name));
                holder.tv_item_price = ((TextView) convertView.findViewById(R.id.price));
                holder.tv_item_count = ((TextView) convertView.findViewById(R.id.count));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommodityBean comm = (CommodityBean) bean.getCommodityList().get(position);
            holder.tv_item_name.setText(comm.getName());
            holder.tv_item_price.setText("￥" + comm.getPrice());
            holder.tv_item_count.setText("X" + comm.getCount());
            if (comm.getImgurl() != null) {
                // imgurl may list several images separated by commas; only the first is shown as
                // the thumbnail.
                String[] temp = comm.getImgurl().split(",");
                imageLoader.displayImage(temp[0], holder.iv_item_icon, options);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_item_icon;
            TextView tv_item_name;
            TextView tv_item_price;
            TextView tv_item_count;
        }

    }
}
