/*
 * Shows a grid of commodities built from a map of SecondClassify entries passed in the launching
 * intent. onCreate copies each entry into a new Commodity in mCommoditys, and the inner adapter
 * reads rows straight from that shared list, reusing row views through ViewHolder. Each row hides
 * its delete and preview buttons on every bind. Tapping a row opens AddCommodityActivity_1 with
 * shop details from the current user and class details from the launching intent.
 */
package com.zalvitra.app.ui.me;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_classify_select_3)
public class ClassifySelectActivity_3 extends BaseActivity {
	@ViewInject(R.id.commodity_list)
	private GridView gv_commodity_list;
	private CommodityAdapter adapter;
	/**
	 * Shared by onCreate and the adapter. It starts empty, so the grid shows no rows until
	 * onCreate fills it.
	 */
	private List<Commodity> mCommoditys = new ArrayList<Commodity>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new CommodityAdapter();
		gv_commodity_list.setAdapter(adapter);
		// If the extra is absent, data is null and the grid stays empty. Rows appear in the
		// HashMap's iteration order, which is unspecified, not in any order the sender chose.
		HashMap<String, SecondClassify> data = (HashMap<String, SecondClassify>) getIntent()
				.getSerializableExtra("commodity_list");
		if (data != null) {
			Iterator<Map.Entry<String, SecondClassify>> iter = data.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, SecondClassify> entry = iter.next();
				Commodity commodity = new Commodity();
				// Only id, name, imgurl, price and originalPrice are copied. The specification and
				// saleNumber read later keep whatever defaults a new Commodity has.
				commodity.id = entry.getValue().id;
				commodity.name = entry.getValue().name;
				commodity.imgurl = entry.getValue().imgurl;
				commodity.price = entry.getValue().price;
				commodity.originalPrice = entry.getValue().originalPrice;
				mCommoditys.add(commodity);
			}
		}
		// The adapter was attached before the list was filled, so this refresh is what makes the
		// copied rows appear.
		adapter.notifyDataSetChanged();
	}

	public class CommodityAdapter extends BaseAdapter {
		/**
		 * Drops the list reference instead of emptying it; getCount maps null to zero rows.
		 */
		public void clearList() {
			mCommoditys = null;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCommoditys == null ? 0 : mCommoditys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so an item's id shifts after a row above it is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A new row inflates its layout and caches its child views in a ViewHolder stored as
			// the view's tag. Recycled rows read that tag back. saleNumber is hidden only at
			// inflation, and recycled rows keep that state.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayout(R.layout.shop_commodity_edit_item);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.sc = convertView.findViewById(R.id.preview_btn);
				holder.delete = convertView.findViewById(R.id.delete_btn);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.originalPrice = (TextView) convertView
						.findViewById(R.id.originalPrice);
				holder.saleNumber = (TextView) convertView
						.findViewById(R.id.saleNumber);
				holder.saleNumber.setVisibility(View.INVISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Commodity commodity = mCommoditys.get(position);
			final int id = commodity.id;

			holder.sc.setFocusable(false);

			holder.name.setText(commodity.name);
			// The value's string form is appended to the yuan sign, e.g. a price of 12.5 shows as
			// ￥12.5.
			holder.price.setText("￥" + commodity.price);
			holder.originalPrice.setText("￥" + commodity.originalPrice);
			// setFlags replaces all paint flags with strike-through alone, so the original price
			// renders struck out on every bind.
			holder.originalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.saleNumber.setText(commodity.saleNumber + "人");
			imageLoader.displayImage(commodity.imgurl, holder.img, options);
			holder.sc.setTag(commodity);

			// Hidden on every bind, though the confirm-then-remove listener below is still
			// attached.
			holder.delete.setVisibility(View.GONE);
			holder.delete.setFocusable(false);
			holder.delete.setTag(commodity);
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					final AlertDialog dialog = new AlertDialog(activity)
							.create_2();
					Commodity tag = (Commodity) v.getTag();
					dialog.setMsg("确定删除该商品？");
					dialog.setOkOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by the position captured when this row was bound, then
							// refreshes the grid from the shortened list.
							mCommoditys.remove(position);
							dialog.dismiss();
							CommodityAdapter.this.notifyDataSetChanged();
						}
					});
					dialog.show();
				}
			});
			// Hidden as well. Its listener would open CommodityDetailActivity_1 with the commodity
			// tagged above and source 2.
			holder.sc.setVisibility(View.GONE);
			holder.sc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Commodity commodity = (Commodity) v.getTag();
					Bundle bl = putTitle("商品详情");
					bl.putSerializable("Commodity", commodity);
					bl.putInt("source", 2);
					overlay(CommodityDetailActivity_1.class, bl);
				}
			});
			// Tapping a row opens the add-commodity screen with this item's id and the user's shop.
			// FirstClassId falls back to 0 when the extra is absent.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfo user = BaseAuth.getCustomer();
					Bundle bl = putTitle("添加商品");
					bl.putString("className",
							getIntent().getStringExtra("top_title"));
					bl.putInt("shopId", user.shopId);
					bl.putString("shopName",
							getIntent().getStringExtra("shopName"));
					bl.putInt("FirstClassId",
							getIntent().getIntExtra("FirstClassifyId", 0));
					bl.putInt("GoodsId", commodity.id);
					bl.putInt("ShopType", user.shopType);
					bl.putString("specification", commodity.specification);
					bl.putInt("source", 2);
					overlay(AddCommodityActivity_1.class, bl);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated view rather than on every
	 * getView call.
	 */
	class ViewHolder {
		ImageView img;
		View delete;
		View sc;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView saleNumber;
	}

}
