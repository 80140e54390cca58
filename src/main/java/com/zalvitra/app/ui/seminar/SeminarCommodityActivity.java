/*
 * Shows one seminar's goods in a two-column grid inside a pull-to-refresh scroll view, themed by a
 * colour passed in the launching Intent. onCreate reads the Intent extras, builds the coloured
 * drawables, sizes the advert image and title, then requests page 1. Pulling down reloads page 1
 * and pulling up asks for the next page. onTaskComplete replaces or extends the adapter's list
 * depending on mPageIndex, and onTaskErr undoes a failed page advance. Each grid cell opens the
 * goods detail screen or adds the item to the cart, sending the user to login first when nobody is
 * logged in.
 */
package com.zalvitra.app.ui.seminar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_seminar_commodity)
public class SeminarCommodityActivity extends BaseFinishActivity
		implements
			PullToRefreshBase.OnRefreshListener2<ScrollView> {

	@ViewInject(R.id.advertImg)
	private ImageView advertImg;

	@ViewInject(R.id.scrollview)
	private PullToRefreshScrollView mScrollView;

	@ViewInject(R.id.titleText)
	private TextView titleText;

	@ViewInject(R.id.gridview)
	private GridView mGridView;

	@ViewInject(R.id.top_bar_title)
	private TextView mTopTitle;

	/**
	 * 1-based page of goods last requested; onTaskComplete uses it to decide whether a result
	 * replaces or extends the list.
	 */
	private int mPageIndex = 1;
	private CommodityAdapter mAdapter;
	/**
	 * Built once from the Intent colour in setDrawable and shared by the title label, every grid
	 * cell border and every add-to-cart button.
	 */
	private GradientDrawable mLabelDrawable;
	private GradientDrawable mBorderDrawable;
	private GradientDrawable mButtonDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String color = getIntent().getStringExtra("color");
		// Must run before setSeminarTitle, which puts mLabelDrawable on the title.
		setDrawable(color);
		String imgUrl = getIntent().getStringExtra("icon");
		setSeminarAdvert(imgUrl);
		String text = getIntent().getStringExtra("title");
		setSeminarTitle(text);
		String toptitle = getIntent().getStringExtra("toptitle");
		mTopTitle.setText(toptitle);
		mScrollView.setOnRefreshListener(this);
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new CommodityAdapter();
		mGridView.setVerticalSpacing(AppUtil.dip2px(this, 15));
		mGridView.setHorizontalSpacing(AppUtil.dip2px(this, 15));
		mGridView.setFastScrollEnabled(false);
		mGridView.setCacheColorHint(android.R.color.transparent);
		mGridView.setPadding(15, 0, 15, 0);
		mGridView.setAdapter(mAdapter);
		mPageIndex = 1;
		getData();
	}

	private void setDrawable(String color) {
		// The label is a solid bar of the theme colour, the border a 1-pixel stroke of that colour
		// around a white fill, and the button is solid like the label. The label's size of 3 by 15
		// dip becomes its minimum size, which setSeminarTitle reads back.
		mLabelDrawable = createDrawable(0, 3, color, color);
		mLabelDrawable.setSize(AppUtil.dip2px(this, 3), AppUtil.dip2px(this, 15));
		mBorderDrawable = createDrawable(1, 3, color, "#ffffff");
		mButtonDrawable = createDrawable(0, 3, color, color);
	}

	private void setSeminarAdvert(String imgUrl) {
		// Height is width * 38 / 75, but the division runs first in integer math: a 1080-pixel
		// screen gives 1080 / 75 = 14, then 14 * 38 = 532.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.getScreenWidth(this),
				AppUtil.getScreenWidth(this) / 75 * 38);
		advertImg.setLayoutParams(params);
		imageLoader.displayImage(imgUrl, advertImg);
	}

	private void setSeminarTitle(String text) {
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
		// from the size given in setDrawable.
		mLabelDrawable.setBounds(0, 0, mLabelDrawable.getMinimumWidth(),
				mLabelDrawable.getMinimumHeight());
		titleText.setCompoundDrawables(mLabelDrawable, null, null, null);
		titleText.setCompoundDrawablePadding(10);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextColor(getResources().getColor(R.color.text_1));
		titleText.setTextSize(18);
		titleText.setPadding(AppUtil.dip2px(this, 10), 10, AppUtil.dip2px(this, 10), 10);
		titleText.setText(text);
	}

	/**
	 * Both colours go through Color.parseColor, so they must be in a form it accepts, such as
	 * "#ff5500"; stroke width and corner radius are in pixels.
	 */
	private GradientDrawable createDrawable(int strokeWidth, int roundRadius,
			String strokeColor, String fillColor) {
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setCornerRadius(roundRadius);
		gd.setColor(Color.parseColor(fillColor));
		gd.setStroke(strokeWidth, Color.parseColor(strokeColor));
		return gd;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Resetting to page 1 makes onTaskComplete replace the list instead of appending to it.
		mPageIndex = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The page is advanced before the request and rolled back in onTaskErr if it fails.
		mPageIndex++;
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<>();
		// Each request asks for ten goods of the seminar whose id came in the Intent, at the
		// current page.
		urlParams.put("seminarId", getIntent().getStringExtra("seminarId"));
		urlParams.put("pageIndex", mPageIndex + "");
		urlParams.put("pageSize", "10");
		// 1123 is the task id that onTaskErr checks before rolling the page back.
		doTaskAsync(1123, "/seminar/AppApi/GetSeminarGoods", urlParams,
				"正在加载...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// The refresh indicator is stopped before parsing, so it also ends when the reply cannot
		// be read.
		mScrollView.onRefreshComplete();
		try {
			JSONObject jsonObject = message.getJsonObject();
			String jsonArray = jsonObject.getString("CommodityList");
			List<Commodity> commodityList = JsonUtils.readJson2List(jsonArray,
					Commodity.class);
			if (commodityList != null) {
				// Page 1 replaces the list and later pages append. An empty reply changes nothing
				// either way, since both adapter methods ignore empty lists; a parse failure is
				// printed and dropped.
				switch (mPageIndex) {
					case 1 :
						mAdapter.updateList(commodityList);
						break;
					default :
						mAdapter.appendList(commodityList);
						break;
				}
				AppUtil.setGridViewHeightBasedOnChildren(mGridView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Only a failed goods request past page 1 rolls back, so the page never drops below 1.
		if (taskId == 1123 && mPageIndex > 1) {
			mPageIndex--;
		}
		mScrollView.onRefreshComplete();
	}

	private class CommodityAdapter extends BaseAdapter {

		private List<Commodity> mCommodityList = null;
		/**
		 * Cell image side: the screen width less five 15-dip gaps, split between two columns. If
		 * dip2px gives 45 for 15 dip on a 1080-pixel screen, (1080 - 225) / 2 = 427.
		 */
		private int mImageWidth = (AppUtil.getScreenWidth(activity) - AppUtil.dip2px(
				activity, 15) * 5) / 2;

		@Override
		public int getCount() {
			return mCommodityList == null ? 0 : mCommodityList.size();
		}

		@Override
		public Object getItem(int i) {
			return mCommodityList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			final ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.griditem_seminar_commodity, null);
				holder.commodityLayout = (LinearLayout) convertView
						.findViewById(R.id.commodityLayout);
				holder.commodityImg = (ImageView) convertView
						.findViewById(R.id.commodityImg);
				holder.commodityDesc = (TextView) convertView
						.findViewById(R.id.commodityDesc);
				holder.commodityPrice = (TextView) convertView
						.findViewById(R.id.commodityPrice);
				holder.commodityOriginalPrice = (TextView) convertView
						.findViewById(R.id.commodityOriginalPrice);
				holder.addCart = (Button) convertView
						.findViewById(R.id.addCart);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Commodity commodity = mCommodityList.get(position);
			// 从规格字段中取出商品数量
			if (!StringUtil.isEmpty(commodity.specification)) {
				String[] specification = commodity.specification.split(":");
				// A specification is used only when it has at least five colon-separated fields,
				// and the count is its fourth: "a:b:c:5:e" sets goodsCount to 5. The value is
				// written into the Commodity itself, so it goes along to the cart and the detail
				// screen.
				if (specification.length > 4) {
					commodity.goodsCount = Integer.parseInt(specification[3]);
				}
			}
			// The image is forced square at the two-column width.
			holder.commodityImg.getLayoutParams().width = mImageWidth;
			holder.commodityImg.getLayoutParams().height = mImageWidth;
			holder.commodityLayout.setBackgroundDrawable(mBorderDrawable);
			holder.addCart.setBackgroundDrawable(mButtonDrawable);
			holder.commodityDesc.setText(commodity.name);
			holder.commodityPrice.setText("\uFFE5" + commodity.price);
			holder.commodityOriginalPrice.setText("\uFFE5"
					+ commodity.originalPrice);
			holder.commodityOriginalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			imageLoader.displayImage(commodity.imgurl, holder.commodityImg,
					options);
			holder.addCart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When logged in, the commodity is passed to AddCartHelper and
					// intent.LOGIN_STATE_CHANGE is broadcast; otherwise the login screen opens and
					// nothing is added.
					if (BaseAuth.isLogin()) {
						AddCartHelper.getInstance().addCommodity2Cart(
								commodity, 1, 1);
						sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
					} else {
						overlay(LoginActivity_1.class);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// remarks and shophours go into the Bundle only when non-empty, so the detail
					// screen finds them absent rather than empty.
					Bundle vB = putTitle("商品详情");
					vB.putSerializable("Commodity", commodity);
					vB.putInt("source", 1);
					if (!StringUtil.isEmpty(BaseApp.remarks)) {
						vB.putString("remarks", BaseApp.remarks);
					}
					if (!StringUtil.isEmpty(BaseApp.shophours)) {
						vB.putString("shophours", BaseApp.shophours);
					}
					forward(CommodityDetailActivity_1.class, vB);
				}
			});
			return convertView;
		}

		/**
		 * Keeps the caller's list object itself; null or empty input leaves the current list in
		 * place.
		 */
		public void updateList(List<Commodity> commodityList) {
			if (commodityList != null && commodityList.size() != 0) {
				this.mCommodityList = commodityList;
				notifyDataSetChanged();
			}
		}

		/**
		 * Adds to the list set by updateList; null or empty input is ignored.
		 */
		public void appendList(List<Commodity> commodityList) {
			if (commodityList != null && commodityList.size() != 0) {
				this.mCommodityList.addAll(commodityList);
				notifyDataSetChanged();
			}
		}

		class ViewHolder {
			LinearLayout commodityLayout;
			ImageView commodityImg;
			TextView commodityDesc;
			TextView commodityPrice;
			TextView commodityOriginalPrice;
			Button addCart;
		}

	}

}
