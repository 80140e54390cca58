/*
 * Lists the goods of one timed sale session in a pull-to-refresh list. A list header either counts
 * down or marks the session as ended. newInstance packs the session list, the chosen index and an
 * optional shop id into the fragment arguments; setupView reads them back, builds the list and
 * header, and then initHeader picks the header state from the session type, starts the countdown
 * and requests the first page. mPageIndex is shared by the refresh callbacks and onTaskComplete:
 * page 1 replaces the adapter contents and any later page is appended. Tapping an item opens the
 * detail screen only while the countdown part of the header is visible.
 */
package com.zalvitra.app.ui.store.snapup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.SaleCommodity;
import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.ui.custom.CountDownView;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 限时特价
 *
 */
public class SnapUpLimitFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private SnapUpLimitAdapter mAdapter;
    private ListView mListView;
    private View mListHeaderView;

    private TextView mIsend;
    private LinearLayout mIsnotend;
    private TextView mMessage;
    private CountDownView mCountDownView;

    /**
     * All sessions passed in. setCountDown reads entries 0, 1 and 2, so the list must hold at
     * least three entries whenever the countdown is shown.
     */
    private List<SaleTime> mSaleTimeList = null;
    private SaleTime mSaleTime = null;

    /**
     * Position of this fragment's session in mSaleTimeList. It also picks the countdown branch and
     * the next-session time handed to the detail screen.
     */
    private int mIndex = 0;
    /**
     * Page number requested from the server, starting at 1. Page 1 replaces the list and any
     * higher page is appended.
     */
    private int mPageIndex = 1;

    /**
     * The cast to Serializable throws ClassCastException if the List implementation passed in is
     * not serializable.
     */
    static SnapUpLimitFragment newInstance(List<SaleTime> pSaleTime, int index, String shopid) {
        SnapUpLimitFragment newFragment = new SnapUpLimitFragment();
        Bundle args = new Bundle();
        args.putSerializable("saletime", (Serializable) pSaleTime);
        args.putInt("index", index);
        args.putString("shopid", shopid);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, R.layout.fragment_snapup_limit, container);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setupView(View v) {
        super.setupView(v);
        // Restarts paging at the first page whenever the view is built again.
        mPageIndex = 1;

        mSaleTimeList = (List<SaleTime>) getArguments().getSerializable("saletime");
        mIndex = getArguments().getInt("index", 0);
        // An index outside the list throws IndexOutOfBoundsException here, before any view is set
        // up.
        mSaleTime = mSaleTimeList.get(mIndex);

        mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(this);
        mAdapter = new SnapUpLimitAdapter(getActivity(), mIndex, mSaleTime.getType());
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mListHeaderView = getLayout(R.layout.include_snapup_limit_countdown);
        mIsend = (TextView) mListHeaderView.findViewById(R.id.is_end);
        mIsnotend = (LinearLayout) mListHeaderView.findViewById(R.id.not_end);
        mMessage = (TextView) mListHeaderView.findViewById(R.id.message);
        mCountDownView = (CountDownView) mListHeaderView.findViewById(R.id.countDown);

        // The header takes list position 0, so every item position is shifted by one.
        mListView.addHeaderView(mListHeaderView);

        initHeader();
    }

    private void initHeader() {
        if (mSaleTime != null) {
            // Type 1 shows the countdown labelled as time until the session starts, type 2 as time
            // until it ends, and type 3 shows the ended view. Any other type leaves both views as
            // the layout defines them.
            switch (mSaleTime.getType()) {
                case 1:
                    mIsnotend.setVisibility(View.VISIBLE);
                    mIsend.setVisibility(View.GONE);
                    mMessage.setText("距离本场开始");
                    break;
                case 2:
                    mIsnotend.setVisibility(View.VISIBLE);
                    mIsend.setVisibility(View.GONE);
                    mMessage.setText("距离本场结束");
                    break;
                case 3:
                    mIsnotend.setVisibility(View.GONE);
                    mIsend.setVisibility(View.VISIBLE);
                    break;
            }
            // Must run after the visibility switch, because setCountDown starts a timer only when
            // the not-ended view is visible.
            setCountDown();
            getData(mSaleTime.getId());
        }
    }

    private void setCountDown() {
        // Any running countdown is stopped first, so a session in the ended state is left with no
        // timer.
        mCountDownView.stopCountDown();
        if (mIsnotend.getVisibility() == View.VISIBLE) {
            long vStopSaleTime24 = 0;
            long vCurTime = 0;
            long vStopSaleTime0 = 0;
            long vStopSaleTime1 = 0;
            long vStopSaleTime2 = 0;
            long vTimeDifference = 0;

            vStopSaleTime24 = DateUtil.getStringToDate("24:00");
            // The current time is formatted and parsed back through DateUtil, then compared with
            // the session times parsed by getStringToDate.
            String vString = DateUtil.getTimeFormat3(System.currentTimeMillis());
            vCurTime = DateUtil.getStringToDate2(vString);

            vStopSaleTime0 = DateUtil.getStringToDate(mSaleTimeList.get(0).getSaleTime());
            vStopSaleTime1 = DateUtil.getStringToDate(mSaleTimeList.get(1).getSaleTime());
            vStopSaleTime2 = DateUtil.getStringToDate(mSaleTimeList.get(2).getSaleTime());

            // For session i, the target is that session's time if it has not been reached yet;
            // otherwise it is the next session's time, or "24:00" after session 2. Example:
            // sessions at 10:00, 14:00 and 20:00, index 1, now 15:30: 15:30 is not before 14:00,
            // so the target is 20:00 and the difference is 4.5 hours. Any other index leaves the
            // difference at 0.
            switch (mIndex) {
                case 0:
                    if (vCurTime < vStopSaleTime0) {
                        vTimeDifference = vStopSaleTime0 - vCurTime;
                    } else {
                        vTimeDifference = vStopSaleTime1 - vCurTime;
                    }
                    break;
                case 1:
                    if (vCurTime < vStopSaleTime1) {
                        vTimeDifference = vStopSaleTime1 - vCurTime;
                    } else {
                        vTimeDifference = vStopSaleTime2 - vCurTime;
                    }
                    break;
                case 2:
                    if (vCurTime < vStopSaleTime2) {
                        vTimeDifference = vStopSaleTime2 - vCurTime;
                    } else {
                        vTimeDifference = vStopSaleTime24 - vCurTime;
                    }
                    break;
            }

            // Splits the milliseconds into whole hours, minutes and seconds. Example: 16,200,000
            // ms gives h = 4, then (16,200,000 − 14,400,000) / 60,000 = 30 minutes, then 0
            // seconds.
            int h = (int) (vTimeDifference / (60 * 60 * 1000));            // 取得小时
            int m = (int) ((vTimeDifference - h * 60 * 60 * 1000) / (60 * 1000));            // 得到分钟
            int s = (int) ((vTimeDifference - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000);// 得到秒

            mCountDownView.setTimes(new int[]{h, m, s});
            // The completion callback is empty, so the header does not change when the countdown
            // reaches zero.
            mCountDownView.setCountDownOnCLickListener(new CountDownView.CountDownOnClickListener() {

                @Override
                public void onComplete() {

                }
            });
            mCountDownView.startCountDown();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Going back to page 1 makes the response replace the list instead of appending to it.
        mPageIndex = 1;
        getData(mSaleTime.getId());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is incremented before the request, so onTaskComplete sees a page above 1 and
        // appends.
        mPageIndex++;
        getData(mSaleTime.getId());
    }

    private void getData(int pSaleId) {
        // The request carries the token, the session id, source 1, the current page and a fixed
        // page size of 12. Its task id is 1106.
        HashMap<String, String> vUrlParams = new HashMap<String, String>();
        vUrlParams.put("Token", BaseApp.token);
        vUrlParams.put("saleId", String.valueOf(pSaleId));
        vUrlParams.put("source", "1");
        vUrlParams.put("pageIndex", String.valueOf(mPageIndex));
        vUrlParams.put("pageSize", String.valueOf(12));
        // shopId is sent only when a non-empty shop id was given to newInstance.
        if (!StringUtil.isEmpty(getArguments().getString("shopid"))) {
            vUrlParams.put("shopId", getArguments().getString("shopid"));
        }
        doTaskAsync(1106, "/salegoods/AppApi/GetSaleGoodsList", vUrlParams, "正在加载...");
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        // The refresh indicator is stopped before parsing, so it also stops when parsing throws.
        mPullToRefreshListView.onRefreshComplete();
        try {
            JSONObject vTmpJson = message.getJsonObject();
            List<SaleCommodity> vCommodityList = null;
            // When the response has no CommodityList array, vCommodityList stays null and that
            // null is what the adapter receives.
            if (vTmpJson.optJSONArray("CommodityList") != null) {
                vCommodityList = (List<SaleCommodity>) message.getResultList("SaleCommodity", vTmpJson.optJSONArray("CommodityList"));
            }
            if (mPageIndex == 1) {
                mAdapter.updateList(vCommodityList);
            } else {
                mAdapter.appentToList(vCommodityList);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {

        super.onTaskErr(taskId, message);
        // The failure path also ends the refresh, so the pull indicator does not stay visible.
        mPullToRefreshListView.onRefreshComplete();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the ListView's header-aware wrapper, so position maps straight to
        // items. The header row yields a null item and is ignored by the check below.
        SaleCommodity vSaleCommodity = (SaleCommodity) ((Adapter) parent.getAdapter()).getItem(position);
        if (vSaleCommodity != null) {
            // Items open only for sessions shown with a countdown (types 1 and 2). An ended
            // session shows a toast saying the snap-up is over.
            if (mIsnotend.getVisibility() == View.VISIBLE) {
                gotoCommodityDetail(vSaleCommodity, mSaleTime.getType());
                doFinish();
            } else {
                toast("抢购已结束");
            }

        }
    }

    /**
     * Copies the sale item's fields into a Commodity for the detail screen. shopType is always set
     * to 2.
     */
    private Commodity toCommodity(SaleCommodity pSaleCommodity) {
        Commodity vCommodity = new Commodity();
        vCommodity.imgurl = pSaleCommodity.getImgUrl();
        vCommodity.saleEndTime = pSaleCommodity.getSaleEndTime();
        vCommodity.name = pSaleCommodity.getTitle();
        vCommodity.buyCount = pSaleCommodity.getBuyCount();
        vCommodity.id = pSaleCommodity.getGoodsId();
        vCommodity.originalPrice = pSaleCommodity.getOriginalPrice();
        vCommodity.specification = pSaleCommodity.getSpecification();
        vCommodity.price = pSaleCommodity.getPrice();
        vCommodity.salePrice = pSaleCommodity.getSalePrice();
        vCommodity.saleCount = pSaleCommodity.getSaleCount();
        vCommodity.saleStartTime = pSaleCommodity.getSaleStartTime();
        vCommodity.saleTime = pSaleCommodity.getSaleTime();
        vCommodity.shopId = pSaleCommodity.getShopId();
        vCommodity.shopName = pSaleCommodity.getShopName();
        vCommodity.payType = pSaleCommodity.getPayType();
        vCommodity.specificationId = pSaleCommodity.getSpecificationId();
        vCommodity.shopType = 2;
        vCommodity.freight = pSaleCommodity.getFreight();
        return vCommodity;
    }

    /**
     * Passes the commodity, source 1, the session type and the time the session is treated as
     * closing: the next session's time, or "24:00" for the last one. Example: with three sessions,
     * index 0 passes session 1's time and index 2 passes "24:00". remarks and shophours are added
     * only when non-empty.
     */
    private void gotoCommodityDetail(SaleCommodity pSaleCommiddity, int type) {
        Commodity c = toCommodity(pSaleCommiddity);
        Bundle b = putTitle("商品详情");
        b.putSerializable("Commodity", c);
        b.putInt("source", 1);
        b.putInt("type", type);
        String time = "";
        if (mIndex == mSaleTimeList.size() - 1) {
            time = "24:00";
        } else {
            time = mSaleTimeList.get(mIndex + 1).getSaleTime();
        }
        b.putString("saletime", time);

        if (!StringUtil.isEmpty(BaseApp.remarks)) {
            b.putString("remarks", BaseApp.remarks);
        }
        if (!StringUtil.isEmpty(BaseApp.shophours)) {
            b.putString("shophours", BaseApp.shophours);
        }
        overlay(CommodityDetailActivity_1.class, b);

    }
}
