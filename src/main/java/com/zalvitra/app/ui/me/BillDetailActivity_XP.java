/*
 * Shows a variant of the shop statistics screen from data in the launching intent, using a layout
 * that adds online and cash income fields. onCreate reads the same extras as the other bill
 * screen. When price info is present, initData fills the views. Only shop type 2 gets its visitor,
 * buyer and online/cash income fields filled. The remaining fields are filled for every type. The
 * detail button opens the per-community sales screen.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.model.TotalPriceInfo;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 账单明细
 */
@ContentView(R.layout.activity_bill_detail_xp)
public class BillDetailActivity_XP extends BaseFinishActivity {

	@ViewInject(R.id.tv_today_income)
	private TextView mTodayIncomeText;
	@ViewInject(R.id.tv_today_zaixian)
	private TextView tv_today_zaixian;
	@ViewInject(R.id.tv_total_zaixian)
	private TextView tv_total_zaixian;
	@ViewInject(R.id.tv_today_xianjin)
	private TextView tv_today_xianjin;
	@ViewInject(R.id.tv_total_xianjin)
	private TextView tv_total_xianjin;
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
	@ViewInject(R.id.tv_total_order)
	private TextView mTotalOrder;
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
	 * When the PriceInfo extra is absent, initData is skipped and every field keeps its layout
	 * text.
	 */
	private TotalPriceInfo mTotalPriceInfo;
	private int mShopType;
	private int mCollectCount;
	private int mPraiseCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTotalPriceInfo = (TotalPriceInfo) getIntent().getSerializableExtra("PriceInfo");
		// Defaults to 1, which matches no case in initData, so a missing extra leaves the type-2
		// fields unset.
		mShopType = getIntent().getIntExtra("ShopType", 1);
		mCollectCount = getIntent().getIntExtra("CollectCount", 0);
		mPraiseCount = getIntent().getIntExtra("PraiseCount", 0);
		if (mTotalPriceInfo != null) {
			initData();
		}
	}

	// 初始化数据
	private void initData() {
		// Only type 2 is handled. Every other type leaves the visitor, buyer, zaixian and xianjin
		// fields at their layout text.
		switch (mShopType) {
		case 2:
			mTodayVisitors_1.setText(mTotalPriceInfo.getAccessCount() + "人");
			mTodayBuyers_1.setText(mTotalPriceInfo.getBuyCount() + "人");
			mTotalVisitors_1.setText(mTotalPriceInfo.getTotalAccessCount() + "人");
			mTotalBuyers_1.setText(mTotalPriceInfo.getTotalBuyCount() + "人");
			// Concatenating an empty string turns each amount into plain text with no unit.
			tv_today_zaixian.setText(mTotalPriceInfo.getDateZaiXianCome() + "");
			tv_total_zaixian.setText(mTotalPriceInfo.getTotalZaiXianCome() + "");
			tv_today_xianjin.setText(mTotalPriceInfo.getDateXianJinCome() + "");
			tv_total_xianjin.setText(mTotalPriceInfo.getTotalXianJinCome() + "");
			break;
		}
		// These fields are written for every shop type, independent of the switch above.
		mTodayIncomeText.setText(String.valueOf(mTotalPriceInfo.getDateInCome()));
		mTotalIncomeText.setText(String.valueOf(mTotalPriceInfo.getTotalInCome()));
		mTodayClosing.setText(String.valueOf(mTotalPriceInfo.getDataRate()));
		mTotalClosing.setText(String.valueOf(mTotalPriceInfo.getTotalRate()));
		user_buy_again.setText(String.valueOf(mTotalPriceInfo.getZaiciBuy()));

		// Unit prices here carry a 元 suffix, so a value of 25 shows as 25元, unlike the plain
		// numbers around them.
		mTodayUnitprice.setText(mTotalPriceInfo.getDatakeDanPrice() + "元");
		mTotalUnitprice.setText(mTotalPriceInfo.getTotalKeDanPrice() + "元");
		// Order counts cover today and all time only; no monthly figure is written on this screen.
		mTodayOrder.setText(String.valueOf(mTotalPriceInfo.getOrdersCount()));
		mTotalOrder.setText(String.valueOf(mTotalPriceInfo.getTotalOrdersCount()));
		mTodayfirst.setText(String.valueOf(mTotalPriceInfo.getDateFirstOrders()));
		mTotalfirst.setText(String.valueOf(mTotalPriceInfo.getTotalFirstOrders()));
		mTodayallowance.setText(String.valueOf(mTotalPriceInfo.getDateFirstInCome()));
		mTotalallowance.setText(String.valueOf(mTotalPriceInfo.getTotalFirstInCome()));
	}

	@OnClick(R.id.gotoDetail)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotoDetail: {// 跳转到详情
			// Opens the community sales detail with only a title; none of the statistics are
			// forwarded.
			overlay(CommunityBillDetailActivity.class, putTitle("小区销售明细"));
		}
			break;
		}
	}
}
