/*
 * Shows the commodity passed in as "Commodity", first from the intent and then from the server
 * detail reply (task 1026). For flash-sale types, the sale fields from the intent are kept.
 * showCommodity derives prices and button states from mType and the first specification's stock,
 * and runs again after the reply, so it resets the buttons each time. The screen also manages
 * favourites, add to cart, a buy dialog and sharing. It can swap the details scroll view for a
 * comments panel, and back swaps it back.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.adapter.UsedImageAdapter;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.home.fragment.GoodCommentFragment;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 商品详情：type 1即将开抢，2抢购中，3已结束，其他为普通商品
 */
@ContentView(R.layout.commodity_detail_1)
public class CommodityDetailActivity_1 extends BaseActivity {

	@ViewInject(R.id.detail_images)
	private FrameLayout mImages;
	@ViewInject(R.id.detail_name)
	private TextView mName;
	@ViewInject(R.id.detail_price)
	private TextView mPrice;
	@ViewInject(R.id.detail_original_price)
	private TextView mOriginalPrice;
	@ViewInject(R.id.detail_sale)
	private TextView mSale;
	@ViewInject(R.id.detail_specification)
	private TextView mSpecification;
	@ViewInject(R.id.detail_notice)
	private TextView mNotice;
	@ViewInject(R.id.detail_shop)
	private TextView mShop;
	@ViewInject(R.id.detail_introduce)
	private TextView mIntroduce;
	@ViewInject(R.id.detail_scroll)
	private View mScroll;
	@ViewInject(R.id.detail_comments)
	private View mComments;
	@ViewInject(R.id.detail_collect)
	private CheckBox mCollect;
	@ViewInject(R.id.detail_cart)
	private Button mCart;
	@ViewInject(R.id.detail_add)
	private Button mAdd;
	@ViewInject(R.id.detail_buy)
	private Button mBuy;

	private Commodity mCommodity;
	/**
	 * From the "type" extra: 1 upcoming, 2 on sale, 3 ended, anything else a normal commodity.
	 */
	private int mType;
	/**
	 * Ensures the comment fragment is added only once, however often the comment button is tapped.
	 */
	private boolean mCommentAdded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommodity = (Commodity) getIntent().getSerializableExtra("Commodity");
		mType = getIntent().getIntExtra("type", 0);
		// Making the height equal to the screen width gives a square image area.
		mImages.getLayoutParams().height = AppUtil.getScreenWidth(this);
		showCommodity();
		showNotice();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cart count on return from other screens, such as the cart or the buy
		// dialog.
		showCartCount();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CommodityId", mCommodity.id + "");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", getIntent().getIntExtra("source", 0) + "");
		doTaskAsync(1026, "/goods/AppApi/CommodityDetail", urlParams, "正在加载...", false);
	}

	private void showCommodity() {
		Commodity c = mCommodity;
		mName.setText(c.name == null ? "" : c.name);
		// Example with price 20, salePrice 15 and originalPrice 25: type 2 shows ￥15 with ￥20
		// struck through; other types show ￥20 with ￥25 struck through.
		mPrice.setText("￥" + (mType == 2 ? c.salePrice : c.price));
		mOriginalPrice.setText("￥" + (mType == 2 ? c.price : c.originalPrice));
		mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mShop.setText(c.shopName == null ? "" : "店铺：" + c.shopName);
		mIntroduce.setText(c.introduce == null ? "" : c.introduce);
		initCollectState();

		// Resets the button first, because this method runs again after the server reply and must
		// not keep a state set by the earlier call.
		mAdd.setEnabled(true);
		mAdd.setText("加入购物车");
		if (c.specification != null) {
			// 规格为"名称:价格:原价:库存..."，多个规格用逗号分隔，第一个规格的库存为0时已售罄
			String[] specif = c.specification.split(",")[0].split(":");
			mSpecification.setText("规格：" + specif[0]);
			// Stock is the fourth field of the first specification. "500g:12:15:0" and
			// "500g:12:15:x" both mark the item sold out; with fewer than four fields no stock
			// check happens.
			if (specif.length > 3 && (!Util.isNumeric(specif[3]) || Integer.parseInt(specif[3]) <= 0)) {
				mAdd.setEnabled(false);
				mAdd.setText("已售罄");
			}
		}
		// Types 1 and 3 override any sold-out text; type 2 leaves the button as the stock check
		// set it.
		if (mType == 1) {
			mSale.setVisibility(View.VISIBLE);
			mSale.setText("限时抢购即将开始");
			mAdd.setEnabled(false);
			mAdd.setText("即将开抢");
		} else if (mType == 2) {
			mSale.setVisibility(View.VISIBLE);
			mSale.setText("限时抢购中，" + getIntent().getStringExtra("saletime") + "结束，限购" + c.buyCount + "件");
		} else if (mType == 3) {
			mSale.setVisibility(View.VISIBLE);
			mSale.setText("本场抢购已结束");
			mAdd.setEnabled(false);
			mAdd.setText("已结束");
		}
		// Buy is enabled exactly when add-to-cart is.
		mBuy.setEnabled(mAdd.isEnabled());
	}

	/** 店铺休息或不在营业时间时提示 */
	private void showNotice() {
		String remarks = getIntent().getStringExtra("remarks");
		String shophours = getIntent().getStringExtra("shophours");
		String notice = "";
		if (!isEmpty(remarks)) {
			notice = "店铺" + remarks + "中";
		}
		// Opening hours appear only when DateUtil says the shop is outside them. Example: remarks
		// "休息" plus closed hours "8:00-20:00" give "店铺休息中，营业时间：8:00-20:00".
		if (!isEmpty(shophours) && !DateUtil.IsShopTime(shophours)) {
			notice += (notice.length() > 0 ? "，" : "") + "营业时间：" + shophours;
		}
		if (notice.length() > 0) {
			mNotice.setText(notice);
			mNotice.setVisibility(View.VISIBLE);
		}
	}

	private void showCartCount() {
		int count = AddCartHelper.getInstance().getCommodityCount1(mCommodity);
		mCart.setText(count > 0 ? "购物车(" + count + ")" : "购物车");
	}

	private void initCollectState() {
		// Removing the listener first keeps setChecked from firing a collect request for a state
		// that only comes from data.
		mCollect.setOnCheckedChangeListener(null);
		mCollect.setChecked(mCommodity.isCollect == 1);
		mCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!BaseAuth.isLogin()) {
					// Re-applying the stored isCollect undoes the tap before the login screen
					// opens.
					initCollectState();
					overlay(LoginActivity_1.class);
					return;
				}
				HashMap<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("Token", BaseApp.token);
				urlParams.put("Source", "2");
				urlParams.put("Id", mCommodity.id + "");
				urlParams.put("operation", isChecked ? "1" : "0");
				doTaskAsync(1013, "/collect/AppApi/Collect", urlParams, false);
				// The local flag changes at once, without waiting for the reply; the task 1013
				// reply only shows a toast.
				mCommodity.isCollect = isChecked ? 1 : 0;
			}
		});
	}

	@OnClick({ R.id.detail_share, R.id.detail_cart, R.id.detail_add, R.id.detail_buy, R.id.detail_comment })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_share:
			share(mCommodity.name, mCommodity.introduce, mCommodity.shareUrl,
					isEmpty(mCommodity.imgurl) ? null : mCommodity.imgurl.split(",")[0], null);
			break;
		case R.id.detail_cart:
			// The activity finishes, the main screen is asked to show itself, and the static tab
			// host then switches to tab index 2.
			doFinish();
			sendBroadcast(new Intent("action_show_main"));
			MainActivity.mTabHost.setCurrentTab(2);
			break;
		case R.id.detail_add:
			if (!BaseAuth.isLogin()) {
				overlay(LoginActivity_1.class);
			} else if (AddCartHelper.getInstance().addCommodity2Cart(mCommodity, 1, mType == 2 ? 2 : 1)) {
				toast("已加入购物车");
				showCartCount();
				sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
			}
			break;
		case R.id.detail_buy:
			if (!BaseAuth.isLogin()) {
				overlay(LoginActivity_1.class);
			} else {
				new AddCartDailog(this, mCommodity, mType == 2 ? 2 : 1, true).show();
			}
			break;
		case R.id.detail_comment:
			// The fragment is created once, with the CommodityId and level 0.
			if (!mCommentAdded) {
				GoodCommentFragment fragment = new GoodCommentFragment();
				Bundle args = new Bundle();
				args.putInt("CommodityId", mCommodity.id);
				args.putInt("level", 0);
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().add(R.id.detail_comments, fragment).commit();
				mCommentAdded = true;
			}
			mScroll.setVisibility(View.GONE);
			mComments.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1026:
			try {
				Commodity c = JsonUtils.readJson2Object(message.getJsonObject().getString("Commodity"), Commodity.class);
				// Any non-zero type keeps the sale fields from the intent over those in the server
				// copy.
				if (mType > 0) {
					// 抢购信息以列表传入的为准
					c.salePrice = mCommodity.salePrice;
					c.saleCount = mCommodity.saleCount;
					c.buyCount = mCommodity.buyCount;
					c.saleTime = mCommodity.saleTime;
					c.saleStartTime = mCommodity.saleStartTime;
					c.saleEndTime = mCommodity.saleEndTime;
					c.specificationId = mCommodity.specificationId;
				}
				// Redisplaying also re-runs initCollectState, so the checkbox takes the isCollect
				// value from the server.
				mCommodity = c;
				showCommodity();
				if (!isEmpty(c.imgurl)) {
					setTopImages(c.imgurl.split(","));
				}
				showCartCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1013:
			toast(message.getMessage());
			break;
		}
	}

	/** 顶部图片轮播 */
	private void setTopImages(String[] imgUrls) {
		ViewFlow flow = (ViewFlow) findViewById(R.id.viewflow);
		flow.setAdapter(new UsedImageAdapter(this, 20, flow, imgUrls));
		// The side buffer equals the number of images, capped at 6.
		flow.setmSideBuffer(imgUrls.length <= 6 ? imgUrls.length : 6);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		flow.setFlowIndicator(indic);
		flow.setSelection(3000);
		// Auto-flow runs only with two or more images; a single image hides the indicator.
		if (imgUrls.length > 1) {
			flow.startAutoFlowTimer();
		} else {
			indic.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBack(View view) {
		// While comments are shown, back returns to the details instead of leaving.
		if (mComments.getVisibility() == View.VISIBLE) {
			mComments.setVisibility(View.GONE);
			mScroll.setVisibility(View.VISIBLE);
		} else {
			super.onBack(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mComments.getVisibility() == View.VISIBLE) {
			// Passing null works here because, with comments visible, onBack only toggles the two
			// panels.
			onBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
