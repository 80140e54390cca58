/*
 * Shows one commodity's details. The Commodity passed as the "commodity" intent extra fills the
 * views at once, then getData requests fresh details as task 1026, and onTaskComplete replaces
 * mCommodity and refills the name, prices, images and collect state. mCommodity is the state every
 * handler reads, so it must be set before initView and getData run. The collect checkbox sends
 * collect or uncollect requests as task 1013, the add button puts one unit in the cart through
 * AddCartHelper and bumps the badge, and the cart button closes the screen and switches the main
 * screen's tab.
 */
package com.zalvitra.app.ui.category;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
import com.zalvitra.app.ui.custom.BadgeView;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.ui.me.LoginActivity_2;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.activity_category_commodity_detail)
public class CommodityCategoryDetailActivity extends BaseActivity {

	@ViewInject(R.id.commodity_name)
	private TextView mCommodityName;
	@ViewInject(R.id.framelayout)
	private FrameLayout mFrameLayout;

	@ViewInject(R.id.commodity_desc)
	private TextView mCommodityDesc;

	@ViewInject(R.id.commodity_price)
	private TextView mCommodityPrice;

	@ViewInject(R.id.commodity_specification)
	private TextView mCommoditySpecification;
	@ViewInject(R.id.commodity_original_price)
	private TextView mCommodityOriginalPrice;

	@ViewInject(R.id.not_has_commodity)
	private TextView not_has_commodity;
	
	@ViewInject(R.id.collect_btn)
	private CheckBox mBottomCollect;

	@ViewInject(R.id.cart_btn)
	private TextView mBottomCart;

	@ViewInject(R.id.add_btn)
	private Button mBottomAdd;

	@ViewInject(R.id.share_btn)
	private Button mBottomShare;

	private int mCurrentWindowWidth;

	private BadgeView mBadgeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// No null check follows; initView and getData dereference mCommodity directly.
		mCommodity = (Commodity) getIntent().getSerializableExtra("commodity");
		
		initTopImages();
		initView();
		getData();
	}

	private void initTopImages() {
		// The image area is a square six sevenths of the screen width; integer division runs
		// first, e.g. 1080 / 7 = 154, times 6 = 924 px.
		mCurrentWindowWidth = (AppUtil.getScreenWidth(this)) / 7 * 6;
		mFrameLayout.getLayoutParams().width = mCurrentWindowWidth;
		mFrameLayout.getLayoutParams().height = mCurrentWindowWidth;
	}

	private void initView() {

		initCollectState();
		// A 100 ms pulse from full size to 1.5 times around the badge centre; without fill-after
		// the badge snaps back when it ends.
		mAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setRepeatCount(0);
		mAnimation.setFillAfter(false);
		mAnimation.setDuration(100);

		// 在底部添加图标为商品图标，图标上加数字标签，显示购物车中的当前商品数量。
		TextView target = (TextView) findViewById(R.id.cart_count);
		mBadgeView = new BadgeView(this, target);
		mBadgeView.setBadgeMargin(25, 5);// 设置偏移量
		mBadgeView.setText("0");
		mBadgeView.setTextSize(10);// 设置文字大小
		// The badge stays hidden while the cart holds none of this commodity.
		int num = AddCartHelper.getInstance().getCommodityCount1(mCommodity);
		if (num > 0) {
			mBadgeView.setText("" + num);
			mBadgeView.show();
		}

		not_has_commodity.setVisibility(View.GONE);
		mBottomAdd.setVisibility(View.VISIBLE);
		// The fourth colon-separated field of the whole specification is read as stock. An empty
		// or non-numeric value leaves count at 0, so "a:b:c:0" or "a:b:c:x" shows the sold-out
		// text and hides the add button. With three or fewer fields the button stays visible.
		String[] specif = mCommodity.specification.split(":");
		if (specif.length > 3) {
			int count = 0;
			if(!StringUtil.isEmpty(specif[3])){
				if(Util.isNumeric(specif[3])){
					count = Integer.parseInt(specif[3]);
				}
			}
			if (count<=0) {
				not_has_commodity.setVisibility(View.VISIBLE);
				mBottomAdd.setVisibility(View.GONE);
           }
		}
		
		if (!TextUtils.isEmpty(mCommodity.imgurl)) {
			setTopImages(mCommodity.imgurl.split(","));
		}
		mCommodityName.setText(mCommodity.name + "");
		mCommodityDesc.setText(mCommodity.introduce == null ? ""
				: mCommodity.introduce);
		mCommodityPrice.setText("￥" + mCommodity.price);
		mCommodityOriginalPrice.setText("￥" + mCommodity.originalPrice);
		// setFlags replaces the paint's flags, leaving only strike-through on the original price.
		mCommodityOriginalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		try {
			// Shows the text before the first colon of the first comma-separated part, e.g.
			// "500g:1:2:9,..." gives "500g"; any failure leaves the label unchanged.
			mCommoditySpecification.setText("已选    " + mCommodity.specification.split(",")[0].split(":")[0]);
		} catch (Exception e) {

		}
	}

	@OnClick({ R.id.dialog_delete, R.id.share_btn, R.id.cart_btn, R.id.add_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing reports RESULT_OK to the caller.
		case R.id.dialog_delete:
			setResult(RESULT_OK);
			doFinish();
			break;
		case R.id.share_btn:
			if (null != mCommodity) {
				share(mCommodity.name,
						mCommodity.introduce,
						mCommodity.shareUrl,
						"http://203.0.113.10/images/logo.png", null);
			}
			break;

		case R.id.cart_btn:
			doFinish();
			// After asking the main screen to show itself, switches it to its third tab (index 2)
			// through its static tab host.
			sendBroadcast(new Intent("action_show_main"));
			MainActivity.mTabHost.setCurrentTab(2);
			break;
		case R.id.add_btn:
			// Without a login the login screen opens instead; otherwise one unit is added with
			// type 1, and the badge changes only if the helper reports success.
			if (!BaseAuth.isLogin()) {
				overlay(LoginActivity_2.class);
			} else {
				int type = 1;
				// 添加商品
				boolean result;
				result = AddCartHelper.getInstance().addCommodity2Cart(
						mCommodity, 1, type);
				if (result) {
					// A hidden badge means none were counted, so it is set to 1 and shown instead
					// of incremented.
					if (mBadgeView.isShown()) {
						mBadgeView.increment(1);
					} else {
						mBadgeView.setText("1");
						mBadgeView.show();
					}
					mBadgeView.startAnimation(mAnimation);
				}
			}
			break;
		default:
			break;
		}
	}

	private ScaleAnimation mAnimation;
	private Commodity mCommodity;

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("CommodityId", mCommodity.id+"");
		urlParams.put("Token", BaseApp.token);
		// Source comes from the "source" intent extra, or 0 when it is absent; the task id 1026 is
		// what onTaskComplete switches on.
		urlParams.put("Source", getIntent().getIntExtra("source", 0) + "");
		doTaskAsync(1026,
				"/goods/AppApi/CommodityDetail", urlParams, "正在加载...", false);
	}
	private int isCollect = 0;
	private void initCollectState() {
		// The listener is removed while the box is set from isCollect, so restoring state here or
		// after the server reply sends no collect request.
		mBottomCollect.setOnCheckedChangeListener(null);
		if (mCommodity.isCollect ==1) {
			mBottomCollect.setChecked(true);
		} else {
			mBottomCollect.setChecked(false);
		}

		mBottomCollect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Users who are not logged in get the box flipped back and the login
						// screen.
						if (!BaseAuth.isLogin()) {
							mBottomCollect.setChecked(!isChecked ? true : false);
							overlay(LoginActivity_1.class);
						} else {
							if (isChecked) {
								// Operation 1 collects and 0 uncollects, with source 2; isCollect
								// is updated at once because onTaskComplete handles no reply for
								// task 1013.
								doCollect(2, mCommodity.id, 1);
								mCommodity.isCollect = 1;
							} else {
								doCollect(2,mCommodity.id, 0);
								mCommodity.isCollect = 0;
							}
						}
					}

				});
	}

	private void doCollect(int source,int id, int operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", source + "");
		urlParams.put("Id", id + "");
		urlParams.put("operation", operation+"");
		doTaskAsync(1013, "/collect/AppApi/Collect",
				urlParams, false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject jObject;
		try {
			jObject = message.getJsonObject();
			switch (taskId) {
			case 1026:
				// The server's "Commodity" JSON replaces mCommodity, so later cart, share and
				// collect actions use it. The description, specification, stock and badge are not
				// refreshed. Any exception is swallowed, leaving the intent data on screen.
				Commodity commodity = JsonUtils.readJson2Object(
						jObject.getString("Commodity"), Commodity.class);
				mCommodity = commodity;
				initCollectState();
				if (!TextUtils.isEmpty(commodity.imgurl)) {
					setTopImages(commodity.imgurl.split(","));
				}
				mCommodityName.setText(commodity.name + "");
				mCommodityPrice.setText("￥" + commodity.price);
				mCommodityOriginalPrice.setText("￥" + commodity.originalPrice);
				mCommodityOriginalPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
	}

	/** 设置顶部图片轮播 */
	private void setTopImages(String[] imgUrls) {
		// temp caps the flow's side buffer at six images.
		int temp = 6;
		// A null or empty array hides the whole image area.
		if (null == imgUrls || imgUrls.length == 0) {
			findViewById(R.id.framelayout).setVisibility(View.GONE);
			return;
		} else {
			findViewById(R.id.framelayout).setVisibility(View.VISIBLE);
		}
		// 顶部滚动图
		ViewFlow mFlow = (ViewFlow) findViewById(R.id.viewflow);
		mFlow.setAdapter(new UsedImageAdapter(this, 20, mFlow, imgUrls));
		// The side buffer equals the image count up to six, e.g. 3 images give 3 and 10 give 6.
		mFlow.setmSideBuffer(imgUrls.length <= temp ? imgUrls.length : temp);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		mFlow.setFlowIndicator(indic);
		mFlow.setSelection(3000);
		// Only several images auto-scroll; a single image also hides its indicator.
		if (imgUrls.length > 1) {
			mFlow.startAutoFlowTimer();
		} else {
			indic.setVisibility(View.GONE);
		}
	}
}
