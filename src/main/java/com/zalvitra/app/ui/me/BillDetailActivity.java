/*
 * Shows a shop's sales statistics that the launching screen passes in, with no network call.
 * onCreate reads a TotalPriceInfo from the PriceInfo extra, plus a shop type and total collect and
 * praise counts. initData then writes these into the injected text views. The shop type decides
 * which of two panel pairs is visible and which visitor, buyer, praise and collect fields are
 * filled. Income, rate, unit price, order, first-order and repeat-buy fields are filled for every
 * type. The detail button opens the per-community sales screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.model.TotalPriceInfo;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 账单明细
 * 
 */
@ContentView(R.layout.activity_bill_detail)
public class BillDetailActivity extends BaseFinishActivity {

	@ViewInject(R.id.tv_today_income)
	private TextView mTodayIncomeText;
	@ViewInject(R.id.total)
	private LinearLayout mTotalView;
	@ViewInject(R.id.tv_total_parise)
	private TextView mTotalParise;
	@ViewInject(R.id.tv_total_collect)
	private TextView mTotalCollect;
	@ViewInject(R.id.tv_today_parise)
	private TextView mtodayParise;
	@ViewInject(R.id.tv_today_collect)
	private TextView mTodayCollect;
	@ViewInject(R.id.tv_total_income)
	private TextView mTotalIncomeText;
	@ViewInject(R.id.tv_today_visitors)
	private TextView mTodayVisitors;
	@ViewInject(R.id.tv_total_visitors)
	private TextView mTotalVisitors;
	@ViewInject(R.id.tv_today_buyers)
	private TextView mTodayBuyers;
	@ViewInject(R.id.tv_total_buyers)
	private TextView mTotalBuyers;
	@ViewInject(R.id.tv_today_closing)
	private TextView mTodayClosing;
	@ViewInject(R.id.tv_total_closing)
	private TextView mTotalClosing;
	@ViewInject(R.id.tv_today_unitprice)
	private TextView mTodayUnitprice;
	@ViewInject(R.id.tv_total_unitprice)
	private TextView mTotalUnitprice;
	@ViewInject(R.id.tv_today_order)
	private TextView mTodayOrder;
	@ViewInject(R.id.tv_month_order)
	private TextView mMonthOrder;
	@ViewInject(R.id.tv_total_order)
	private TextView mTotalOrder;
	@ViewInject(R.id.today)
	private LinearLayout mTodayView;
	@ViewInject(R.id.total_1)
	private LinearLayout mTotalView_1;
	@ViewInject(R.id.today_1)
	private LinearLayout mTodayView_1;
	@ViewInject(R.id.tv_today_buyers_1)
	private TextView mTodayBuyers_1;
	@ViewInject(R.id.tv_total_buyers_1)
	private TextView mTotalBuyers_1;
	@ViewInject(R.id.tv_total_visitors_1)
	private TextView mTotalVisitors_1;
	@ViewInject(R.id.tv_today_visitors_1)
	private TextView mTodayVisitors_1;
	@ViewInject(R.id.user_buy_again)
	private TextView user_buy_again;
	@ViewInject(R.id.tv_total_first)
	private TextView mTotalfirst;
	@ViewInject(R.id.tv_total_allowance)
	private TextView mTotalallowance;
	@ViewInject(R.id.tv_today_first)
	private TextView mTodayfirst;
	@ViewInject(R.id.tv_today_allowance)
	private TextView mTodayallowance;
	/**
	 * Source for every statistic. When the extra is absent, initData is skipped and all fields
	 * keep their layout text.
	 */
	private TotalPriceInfo mTotalPriceInfo;
	/**
	 * Chooses the panel layout in initData; defaults to 1 when the extra is missing.
	 */
	private int mShopType;
	/**
	 * Total collect count for types 1 and 3. It comes from the intent, not from the price info.
	 */
	private int mCollectCount;
	private int mPraiseCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTotalPriceInfo = (TotalPriceInfo) getIntent().getSerializableExtra("PriceInfo");
		mShopType = getIntent().getIntExtra("ShopType", 1);
		mCollectCount = getIntent().getIntExtra("CollectCount", 0);
		mPraiseCount = getIntent().getIntExtra("PraiseCount", 0);
		// Guards initData, which dereferences mTotalPriceInfo on nearly every line.
		if (mTotalPriceInfo != null) {
			initData();
		}
	}

	// 初始化数据
	private void initData() {
		// Types 1 and 3 run identical code: the plain today/total panels are shown and the _1
		// panels hidden. Type 2 does the reverse and fills only visitors and buyers. Any other
		// value changes no visibility and leaves the type-specific fields unset.
		switch (mShopType) {
		case 1:
			mTodayView.setVisibility(View.VISIBLE);
			mTodayView_1.setVisibility(View.GONE);
			mTotalView.setVisibility(View.VISIBLE);
			mTotalView_1.setVisibility(View.GONE);
			// Counts get a 人 suffix, so an access count of 12 shows as 12人.
			mTodayVisitors.setText(mTotalPriceInfo.getAccessCount() + "人");
			mTodayBuyers.setText(mTotalPriceInfo.getBuyCount() + "人");
			mtodayParise.setText(mTotalPriceInfo.getDataPraiseCount() + "人");
			mTodayCollect.setText(mTotalPriceInfo.getDataCollectCount() + "人");
			mTotalVisitors.setText(mTotalPriceInfo.getTotalAccessCount() + "人");
			mTotalBuyers.setText(mTotalPriceInfo.getTotalBuyCount() + "人");
			// Total collect and praise come from the intent extras, while today's values come from
			// the price info.
			mTotalCollect.setText(mCollectCount + "人");
			mTotalParise.setText(mPraiseCount + "人");
			break;
		case 2:
			mTodayView.setVisibility(View.GONE);
			mTodayView_1.setVisibility(View.VISIBLE);
			mTotalView.setVisibility(View.GONE);
			mTotalView_1.setVisibility(View.VISIBLE);
			mTodayVisitors_1.setText(mTotalPriceInfo.getAccessCount() + "人");
			// The _1 panels have no praise or collect fields, so type 2 writes only these four
			// counts.
			mTodayBuyers_1.setText(mTotalPriceInfo.getBuyCount() + "人");
			mTotalVisitors_1.setText(mTotalPriceInfo.getTotalAccessCount() + "人");
			mTotalBuyers_1.setText(mTotalPriceInfo.getTotalBuyCount() + "人");
			break;
		case 3:
			mTodayView.setVisibility(View.VISIBLE);
			mTodayView_1.setVisibility(View.GONE);
			mTotalView.setVisibility(View.VISIBLE);
			mTotalView_1.setVisibility(View.GONE);
			mTodayVisitors.setText(mTotalPriceInfo.getAccessCount() + "人");
			mTodayBuyers.setText(mTotalPriceInfo.getBuyCount() + "人");
			mtodayParise.setText(mTotalPriceInfo.getDataPraiseCount() + "人");
			mTodayCollect.setText(mTotalPriceInfo.getDataCollectCount() + "人");
			mTotalVisitors.setText(mTotalPriceInfo.getTotalAccessCount() + "人");
			mTotalBuyers.setText(mTotalPriceInfo.getTotalBuyCount() + "人");
			mTotalCollect.setText(mCollectCount + "人");
			mTotalParise.setText(mPraiseCount + "人");
			break;
		}
		// These fields are shared by all shop types and written with String.valueOf, so they carry
		// no unit suffix; an income of 0 shows as 0.
		mTodayIncomeText.setText(String.valueOf(mTotalPriceInfo.getDateInCome()));
		mTotalIncomeText.setText(String.valueOf(mTotalPriceInfo.getTotalInCome()));
		mTodayClosing.setText(String.valueOf(mTotalPriceInfo.getDataRate()));
		mTotalClosing.setText(String.valueOf(mTotalPriceInfo.getTotalRate()));
		mTodayUnitprice.setText(String.valueOf(mTotalPriceInfo.getDatakeDanPrice()));
		mTotalUnitprice.setText(String.valueOf(mTotalPriceInfo.getTotalKeDanPrice()));
		mTodayOrder.setText(String.valueOf(mTotalPriceInfo.getOrdersCount()));
		mMonthOrder.setText(String.valueOf(mTotalPriceInfo.getMothsOrderCount()));
		mTotalOrder.setText(String.valueOf(mTotalPriceInfo.getTotalOrdersCount()));
		mTodayfirst.setText(String.valueOf(mTotalPriceInfo.getDateFirstOrders()));
		mTotalfirst.setText(String.valueOf(mTotalPriceInfo.getTotalFirstOrders()));
		mTodayallowance.setText(String.valueOf(mTotalPriceInfo.getDateFirstInCome()));
		mTotalallowance.setText(String.valueOf(mTotalPriceInfo.getTotalFirstInCome()));
		user_buy_again.setText(String.valueOf(mTotalPriceInfo.getZaiciBuy()));
	}

	@OnClick(R.id.gotoDetail)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotoDetail: {// 跳转到详情
			// Only the title bundle from putTitle is passed; none of these statistics go with it.
			overlay(CommunityBillDetailActivity.class, putTitle("小区销售明细"));
		}
			break;
		}
	}
}
