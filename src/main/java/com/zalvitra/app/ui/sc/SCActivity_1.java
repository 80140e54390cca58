/*
 * Shows the shopping cart as a list of shops (Indent), each with a nested list of its items
 * (IndentCommodity), and lets the user select, re-count, delete and check out items. All state
 * lives in mIndents. The per-item, per-shop and two select-all checkboxes write the isCheck flags
 * on shops and items, and total(), delete() and the checkout button read them. onResume reloads
 * mIndents from AddCartHelper each time, and the plus and minus buttons call onResume after
 * changing the cart, so every quantity change rebuilds the list and selects everything again.
 * Checkout copies the selected items into new Indent objects and hands them to AddIndentActivity.
 */
package com.zalvitra.app.ui.sc;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.sc_activity)
public class SCActivity_1 extends BaseActivity implements IBaseListAdapter<Indent>, OnClickListener {

	/**
	 * Parent activity obtained in onCreate; used as context for the adapters and dialogs, and its
	 * handler receives a message after a deletion.
	 */
	MainActivity activity;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	/**
	 * Outer adapter over mIndents; this activity supplies its rows through getView.
	 */
	BaseListAdapter<Indent> mAdapter;
	@ViewInject(R.id.chosen)
	private CheckBox mTotalCb;
	@ViewInject(R.id.chosen_all)
	private CheckBox mEditAllCb;
	@ViewInject(R.id.total_ll)
	private View mTotalLL;
	@ViewInject(R.id.edit_ll)
	private View mEditLL;
	@ViewInject(R.id.add_collect_btn)
	private View mAddCollectBtn;
	@ViewInject(R.id.delet_btn)
	private View mDeletBtn;
	@ViewInject(R.id.total_tv)
	private TextView mTotalTv;
	@ViewInject(R.id.total_tip)
	private TextView mTotalTip;
	@ViewInject(R.id.edit)
	private CheckBox mEditCb;
	@ViewInject(R.id.frame)
	private View frame;
	@ViewInject(R.id.nodata)
	private View nodata;

	/**
	 * Cart shown on screen, one Indent per shop; after the first onResume it is never null, since
	 * a missing cart is replaced by an empty list.
	 */
	List<Indent> mIndents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires this screen to run inside a MainActivity parent.
		activity = (MainActivity) getParent();
		// mIndents is still null at this point, so initView takes its empty branch and shows the
		// no-data view until onResume fills the list.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the three boxes first makes the final setChecked(true) below a real change, so
		// it fires mTotalOnCheckedChangeListener.
		mTotalCb.setChecked(false);
		mEditAllCb.setChecked(false);
		mEditCb.setChecked(false);
		mAdapter.clearList();
		// When logged out, mIndents is cleared and becomes an empty list below, so no previous
		// cart is shown.
		if (BaseAuth.isLogin()) {
			mIndents = AddCartHelper.getInstance().getCartData();
		} else {
			mIndents = null;
		}
		if (mIndents == null) {
			mIndents = new ArrayList<Indent>();
		}
		// setInitData is declared to throw, hence the catch; on failure the adapter stays cleared.
		try {
			if (mIndents.size() > 0) {
				frame.setVisibility(View.VISIBLE);
				mEditCb.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				mAdapter.setInitData(mIndents);
			} else {
				frame.setVisibility(View.GONE);
				mEditCb.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
			// Placeholder labels for an empty cart; for a non-empty cart total() overwrites them
			// when the select-all box is checked below.
			mTotalTv.setText("合计：￥0.0");
			mTotalTip.setText("优惠：￥0.0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendBroadcast(new Intent("intent.LOGIN_STATE_CHANGE"));
		// Fires mTotalOnCheckedChangeListener with true, which checks every shop and item and runs
		// total(), so the cart always opens fully selected.
		mTotalCb.setChecked(true);
	}

	private void initView() {
		mAdapter = new BaseListAdapter<Indent>(activity, this, 1000, R.layout.sc_list_item,
				R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		try {
			if (mIndents != null && mIndents.size() > 0) {
				frame.setVisibility(View.VISIBLE);
				mEditCb.setVisibility(View.VISIBLE);
				mAdapter.setInitData(mIndents);
			} else {
				frame.setVisibility(View.GONE);
				mEditCb.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTotalTv.setText("合计：￥0.0");
		// Edit mode hides the total bar; leaving edit mode recomputes the totals because
		// selections may have changed while editing.
		mEditCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mEditCb.setText("完成");
					mTotalLL.setVisibility(View.GONE);
				} else {
					mEditCb.setText("编辑");
					mTotalLL.setVisibility(View.VISIBLE);
					total();
				}
			}
		});
		mTotalCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
		mEditAllCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
	}

	/**
	 * Shared by both select-all boxes: checking or unchecking either sets the flag on every shop
	 * and item, then repaints and recalculates. With an empty cart it only mirrors the state onto
	 * both boxes so they stay in step.
	 */
	OnCheckedChangeListener mTotalOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mIndents.size()>0) {
				for (Indent indent : mIndents) {
					indent.isCheck = isChecked;
					for (IndentCommodity indentCommodity : indent.indentCommodity) {
						indentCommodity.isCheck = isChecked;
					}
				}
				mAdapter.notifyDataSetChanged();
				total();
			}else {
				// setChecked on the box that fired is a no-op, and on the other box fires this
				// listener once more with the same value, which then changes nothing.
				mTotalCb.setChecked(isChecked);
				mEditAllCb.setChecked(isChecked);
			}
			
		}
	};

	@Override
	public List<Indent> nextPage(int start, int size) {
		return null;
	}

	/**
	 * Sums the checked items in two passes: the first gives the payable total and the
	 * original-price total, the second the freight per shop. A flash-sale item (orderType 2)
	 * inside its valid window counts at salePrice, otherwise at price; e.g. two units at salePrice
	 * 3.5 add 7.0. It also syncs both select-all boxes with the selection and writes the total and
	 * discount/freight labels; the return value is the unrounded total.
	 */
	public double total() {
		System.out.println("计算订单价格与优惠运费");
		double vTotal = 0;//总价
		double vTotalOriginalPrice = 0;//原价
		// Despite its name, this becomes true when at least one item is unchecked.
		boolean isAllCheck = false;
		List<Indent> tmpIndent = new ArrayList<Indent>();
		for (Indent indent : mIndents) {
			for (IndentCommodity indentCommodity : indent.indentCommodity) {
				if (indentCommodity.isCheck) {
					if (!tmpIndent.contains(indent)) {
						tmpIndent.add(indent);
					}
					if (indentCommodity.orderType==2 && this.isValidTime(indentCommodity.saleEndTime)) {
						vTotal += indentCommodity.salePrice * indentCommodity.count;
					}else {
						vTotal += indentCommodity.price * indentCommodity.count;
					}
					vTotalOriginalPrice += indentCommodity.originalPrice * indentCommodity.count;
				} else {
					isAllCheck = true;
				}
			}
		}
		double mTotalFreight = 0;//运费总计
		double mTmpFreight;
		boolean hasCheck;
		for (Indent indent : mIndents) {
			double  shopTotal = 0;//每个店铺的价格
			mTmpFreight = 0;
			hasCheck = false;
			for (IndentCommodity indentCommodity : indent.indentCommodity) {
				if (indentCommodity.isCheck) {
					hasCheck = true;
					// Shop types 1 and 3 charge each checked item's freight, with no free
					// threshold.
					if (indent.shopType==1 || indent.shopType==3) {//按商品累加运费
						mTotalFreight += indentCommodity.freight;
					}else if (indent.shopType==2 && indentCommodity.goods_type!=3) {
						if (indentCommodity.orderType==2 && this.isValidTime(indentCommodity.saleEndTime)) {
							shopTotal += indentCommodity.salePrice * indentCommodity.count;
						}else {
							shopTotal += indentCommodity.price * indentCommodity.count;
						}
						mTmpFreight = indentCommodity.freight;
					}
				}
			}
			// Shop-type-2 freight is added once per shop when that shop's subtotal is below 9;
			// e.g. items of 3.0×2 and 2.0×1 give 8.0, so the last item's freight is charged, while
			// a subtotal of 9.0 pays none. Other shop types reach here with shopTotal 0 and
			// mTmpFreight 0, adding nothing.
			if(shopTotal < 9 && hasCheck){
				mTotalFreight += mTmpFreight;
			}
		}
		// setChecked only notifies when the state changes. Item and shop listeners clear both
		// boxes with listeners detached before calling total(), so this step does not fire
		// mTotalOnCheckedChangeListener and uncheck every item.
		if (isAllCheck) {
			mTotalCb.setChecked(false);
			mEditAllCb.setChecked(false);
		} else {
			mTotalCb.setChecked(true);
			mEditAllCb.setChecked(true);
		}
		mTotalTv.setText("合计：￥" + AppUtil.decimals2(vTotal));
		// Discount is the original-price total minus the payable total, both over checked items
		// only.
		double discount = AppUtil.decimals2(vTotalOriginalPrice-vTotal);
		StringBuilder sb = new StringBuilder();
		sb.append("优惠：￥").append(discount);
		// Freight is shown only when some checked shop owes it.
		if(mTotalFreight > 0){
			sb.append("    运费：￥" + mTotalFreight + "(满9元免配送费)");
		}
		mTotalTip.setText(sb.toString());
		return vTotal;
	}

	@SuppressLint("NewApi")
	private void delete() {
		List<IndentCommodity> vDele = new ArrayList<IndentCommodity>();
		for (Indent indent : mIndents) {
			for (IndentCommodity indentCommodity : indent.indentCommodity) {
				if (indentCommodity.isCheck) {
					vDele.add(indentCommodity);
				}
			}
		}
		// With nothing checked only a prompt is shown and no dialog opens.
		if (vDele.size() == 0) {
			toast("请选择要删除的商品");
		} else {
			final AlertDialog delDialog = new AlertDialog(this).create_2();
			delDialog.setMsg("是否删除");
			delDialog.setOkOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<Indent> delIndent = new ArrayList<Indent>();
					for (Indent indent : mIndents) {
						if (indent.isCheck) {
							delIndent.add(indent);
							AddCartHelper.getInstance().delByShopId(indent.shopId);
						} else {
							// Removals are collected first and applied after each loop, because
							// removing from a list during a for-each over it throws
							// ConcurrentModificationException.
							List<IndentCommodity> delIndentCommodity = new ArrayList<IndentCommodity>();
							for (IndentCommodity indentCommodity : indent.indentCommodity) {
								if (indentCommodity.isCheck) {
									delIndentCommodity.add(indentCommodity);
									AddCartHelper.getInstance().delete(indent.shopId, indentCommodity.specification,indentCommodity.orderType);
								}
							}
							indent.indentCommodity.removeAll(delIndentCommodity);
						}
					}
					mIndents.removeAll(delIndent);
					try {
						if (mIndents.size() > 0) {
							frame.setVisibility(View.VISIBLE);
							mEditCb.setVisibility(View.VISIBLE);
							mAdapter.setInitData(mIndents);
						} else {
							frame.setVisibility(View.GONE);
							mEditCb.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posts message 111 to the parent activity's handler once the cart has
					// changed.
					activity.handler.sendEmptyMessage(111);
					mAdapter.notifyDataSetChanged();
					delDialog.dismiss();
				}
			});
			delDialog.show();
		}
	}

	@OnClick({ R.id.total_btn, R.id.delet_btn, R.id.nodata_btn })
	public void onClick(View view) {
		switch (view.getId()) {

		// Only broadcasts intent.CHANGE_STATE_TAB; nothing else happens on this screen.
		case R.id.nodata_btn: {
			Intent intent = new Intent();
			intent.setAction("intent.CHANGE_STATE_TAB");
			sendBroadcast(intent);

			break;
		}
		// Builds a copy of each shop holding only its checked items. Shops are skipped with a
		// message while BaseApp.remarks is non-empty; shops outside BaseApp.shophours are kept but
		// get a notice. Any message goes through a dialog whose second button continues to
		// checkout; without messages checkout starts directly. Nothing happens if no item is
		// checked.
		case R.id.total_btn: {// 结算
			if (mIndents != null) {
				StringBuffer toasttext = new StringBuffer();
				final List<Indent> vSelectIndents = new ArrayList<Indent>();
				for (Indent indent : mIndents) {
					List<IndentCommodity> vSelectIndentCommodity = new ArrayList<IndentCommodity>();
					for (IndentCommodity indentCommodity : indent.indentCommodity) {
						if (indentCommodity.isCheck) {
							vSelectIndentCommodity.add(indentCommodity);
						}
					}
					if (vSelectIndentCommodity.size() > 0) {
						// BaseApp.remarks is a single app-wide value, so while it is set every
						// shop with a selection is skipped.
						if (!StringUtil.isEmpty(BaseApp.remarks)) {
							toasttext.append(indent.shopName+BaseApp.remarks+"中,不能购买该店铺的商品");
							continue;
						}
						if (!StringUtil.isEmpty(BaseApp.shophours) && !DateUtil.IsShopTime(BaseApp.shophours)) {
							toasttext.append(indent.shopName+"不在营业时间内,购买该店铺的商品将在营业时间内进行配送");
						}
							// A new Indent is built so the original shop keeps its unchecked
							// items; the copy carries only the fields set here.
							Indent vIndent = new Indent();
							vIndent.shopId = indent.shopId;
							vIndent.shopName = indent.shopName;
							vIndent.isCheck = indent.isCheck;
							vIndent.payType = indent.payType;
							vIndent.shopType = indent.shopType;
							vIndent.indentCommodity = vSelectIndentCommodity;
							vSelectIndents.add(vIndent);
					}
				}
				if (!StringUtil.isEmpty(toasttext.toString())) {
					// The follow-up question is added only when some shop can still be bought and
					// no opening-hours notice is present.
					if (vSelectIndents.size() > 0 && !toasttext.toString().contains("营业时间")) {
						toasttext.append(",是否继续购买其他店铺商品？");
					}
					new CustomPayDialog(activity, "提示", toasttext.toString(), new DialogInterface.OnClickListener() {// do
						// nothing
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (vSelectIndents.size() > 0) {
										Bundle vBundle = putTitle("确认订单");
										vBundle.putSerializable("SelectIndents", (Serializable) vSelectIndents);

										// total() is recomputed from the current check flags and
										// passed through AppUtil.decimals2.
										vBundle.putDouble("total", AppUtil.decimals2(total()));
										// The "time" extra is set only when an opening-hours
										// notice was produced.
										if (toasttext.toString().contains("营业时间")) {
											vBundle.putString("time", "营业时间内配送");
										}
										overlay(AddIndentActivity.class, vBundle);
									}
								}
							}).show();
				} else if (vSelectIndents.size() > 0) {
					Bundle vBundle = putTitle("确认订单");
					vBundle.putSerializable("SelectIndents", (Serializable) vSelectIndents);
					vBundle.putDouble("total", AppUtil.decimals2(total()));
					overlay(AddIndentActivity.class, vBundle);
				}
			}
			break;
		}
		case R.id.delet_btn: {// 删除
			delete();
			break;
		}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Indent value) {
		ItemView vItemView = (ItemView) convertView.getTag();
		if (vItemView == null) {
			vItemView = new ItemView();
			vItemView.check = (CheckBox) convertView.findViewById(R.id.chosen);
			vItemView.name = (TextView) convertView.findViewById(R.id.name);
			vItemView.list = (ListView) convertView.findViewById(R.id.list);
			convertView.setTag(vItemView);
		}
		vItemView.name.setText(value.shopName);
		if (value.indentCommodity != null && value.indentCommodity.size() > 0) {
			CommodityIBaseListAdapter vCommodityAdapter = new CommodityIBaseListAdapter(value);
			BaseListAdapter<IndentCommodity> vBaseAdapter = new BaseListAdapter<IndentCommodity>(activity,
					vCommodityAdapter, 100000, R.layout.sc_commodity_list_item, R.layout.list_loading);
			vItemView.list.setAdapter(vBaseAdapter);
			vItemView.check.setTag(vBaseAdapter);
			try {
				vBaseAdapter.setInitData(value.indentCommodity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppUtil.setListViewHeightBasedOnChildren(vItemView.list);
		}
		// The listener is detached before setChecked so that a recycled view does not report the
		// new row's state to the previous row's listener.
		vItemView.check.setOnCheckedChangeListener(null);
		vItemView.check.setChecked(value.isCheck);
		vItemView.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking a shop checks all its items, and unchecking clears them.
				value.isCheck = isChecked;
				List<IndentCommodity> vIndentCommoditys = value.indentCommodity;
				for (IndentCommodity indentCommodity : vIndentCommoditys) {
					indentCommodity.isCheck = isChecked;
				}
				@SuppressWarnings("unchecked")
				BaseListAdapter<IndentCommodity> vBaseAdapter = (BaseListAdapter<IndentCommodity>) buttonView
						.getTag();
				vBaseAdapter.notifyDataSetChanged();
				// Unchecking a shop while either select-all box is on clears both with listeners
				// detached; otherwise mTotalOnCheckedChangeListener would run and uncheck every
				// item in the cart.
				if ((!isChecked && mTotalCb.isChecked()) || (!isChecked && mEditAllCb.isChecked())) {
					mTotalCb.setOnCheckedChangeListener(null);
					mTotalCb.setChecked(false);
					mTotalCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
					mEditAllCb.setOnCheckedChangeListener(null);
					mEditAllCb.setChecked(false);
					mEditAllCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
				}
				total();
			}
		});
		return convertView;
	}

	class ItemView {
		CheckBox check;
		TextView name;
		ListView list;
	}

	/**
	 * Row source for one shop's nested list; mIndent is that shop, used for quantity changes and
	 * to keep its isCheck in step with its items.
	 */
	class CommodityIBaseListAdapter implements IBaseListAdapter<IndentCommodity> {

		Indent mIndent;

		public CommodityIBaseListAdapter(Indent pIndent) {
			mIndent = pIndent;
		}

		@Override
		public List<IndentCommodity> nextPage(int start, int size) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, final IndentCommodity value) {
			// Views are looked up on every call; no holder is cached in the tag.
			final ItemView vItemView = new ItemView();
			vItemView.check = (CheckBox) convertView.findViewById(R.id.chosen);
			vItemView.name = (TextView) convertView.findViewById(R.id.name);
			vItemView.price = (TextView) convertView.findViewById(R.id.price);
			vItemView.originalPrice = (TextView) convertView.findViewById(R.id.originalPrice);
			vItemView.img = (ImageView) convertView.findViewById(R.id.img);
			vItemView.countEt = (EditText) convertView.findViewById(R.id.count);
			// The count field is not focusable, so the quantity only changes through the minus and
			// plus buttons.
			vItemView.countEt.setFocusable(false);
			vItemView.countEt.setFocusableInTouchMode(false);
			vItemView.minus = convertView.findViewById(R.id.minus);
			vItemView.plus = convertView.findViewById(R.id.plus);
			vItemView.saleTag = (TextView)convertView.findViewById(R.id.saleTag);
			// 显示促销标签
			vItemView.saleTag.setVisibility(View.INVISIBLE);
			// "抢购" marks a flash-sale item still inside its window and "代购" marks goods_type 3; an
			// expired flash sale shows no tag.
			if (value.orderType==2) {
				if (isValidTime(value.saleEndTime)) {
					vItemView.saleTag.setVisibility(View.VISIBLE);
					vItemView.saleTag.setText("抢购");
				}
			}else if (value.goods_type==3) {
				vItemView.saleTag.setVisibility(View.VISIBLE);
				vItemView.saleTag.setText("代购");
			}
			
			String specification = "";
			if (value.specification != null) {
				// Keeps the text before the first comma, then before the first colon; e.g.
				// "Red:1,Large:2" shows "Red".
				specification = value.specification.split(",")[0].split(":")[0];
			}
			vItemView.name.setText(value.commodityName + " " + specification);
			if (value.orderType==2 && isValidTime(value.saleEndTime)) {
				vItemView.price.setText("￥" + value.salePrice);
			}else {
				vItemView.price.setText("￥" + value.price);
			}
			vItemView.originalPrice.setText("￥" + value.originalPrice);
			vItemView.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			vItemView.countEt.setText(value.count + "");
			if (value.imgurl != null && value.imgurl.length() > 0) {
				// Only the first of the comma-separated image URLs is shown.
				String[] tempUrl = value.imgurl.split(",");
				imageLoader.displayImage(tempUrl[0], vItemView.img, options);
			}
			vItemView.minus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count stops at 1 here; an item leaves the cart only through delete.
					if (value.count > 1) {
						boolean ok = AddCartHelper.getInstance().delCount(value, 1,mIndent.freight,mIndent.shopId,mIndent.shopName,mIndent.shopType);
						if (ok) {
							// onResume reloads the whole cart from AddCartHelper, so the new count
							// appears but the selection resets to all items checked.
							onResume();
						}
					}
				}
			});
			vItemView.plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean ok = AddCartHelper.getInstance().addCount(value, 1,mIndent.freight,mIndent.shopId,mIndent.shopName,mIndent.shopType);
					if (ok) {
						onResume();
					}
				}
			});
			vItemView.check.setOnCheckedChangeListener(null);
			vItemView.check.setChecked(value.isCheck);
			vItemView.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					value.isCheck = isChecked;
					// Keeps the shop flag consistent: unchecking any item clears it, and checking
					// the last unchecked item sets it, repainting the outer list in both cases.
					if (!isChecked && mIndent.isCheck) {
						mIndent.isCheck = false;
						mAdapter.notifyDataSetChanged();
					}
					if (isChecked && isCheckAll(mIndent)) {
						mIndent.isCheck = true;
						mAdapter.notifyDataSetChanged();
					}
					// Same guard as in the shop row: the select-all boxes are cleared with
					// listeners detached so the other items keep their flags.
					if ((!isChecked && mTotalCb.isChecked()) || (!isChecked && mEditAllCb.isChecked())) {
						mTotalCb.setOnCheckedChangeListener(null);
						mTotalCb.setChecked(false);
						mTotalCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
						mEditAllCb.setOnCheckedChangeListener(null);
						mEditAllCb.setChecked(false);
						mEditAllCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
					}
					total();
				}
			});
			return convertView;
		}

		/**
		 * True when every item of the shop is checked, and also for a shop with no items.
		 */
		private boolean isCheckAll(Indent pIndent) {
			List<IndentCommodity> vIndentCommoditys = pIndent.indentCommodity;
			for (IndentCommodity indentCommodity : vIndentCommoditys) {
				if (!indentCommodity.isCheck) {
					return false;
				}
			}
			return true;
		}

		class ItemView {
			CheckBox check;
			TextView name;
			TextView price;
			TextView originalPrice;
			ImageView img;
			EditText countEt;
			View minus;
			View plus;
			TextView saleTag;
		}
	}

	/**
	 * Sets pCount on every item whose commodityId matches, across all shops and specifications. It
	 * then writes the whole list to BaseApp.scFile through FileUtil.putObject and returns that
	 * call's result.
	 */
	private boolean ChangeIndents(List<Indent> pIndents, int pCommodityId, int pCount) {
		boolean flag = false;
		for (Indent indent : pIndents) {
			for (IndentCommodity pIndentCommodity : indent.indentCommodity) {
				if (pIndentCommodity.commodityId == pCommodityId) {
					pIndentCommodity.count = pCount;
				}
			}
		}
		flag = FileUtil.putObject(BaseApp.scFile.getAbsolutePath(), pIndents);
		return flag;
	}
	
	// 判断促销有效期是否超期
	private boolean isValidTime(String endTime) {
		// Returns true while a flash sale is running. Null, empty and "null" end times count as
		// expired, as does a string that fails to parse.
		boolean vIsValid = false;
		if (endTime==null || endTime.equals("") || endTime.equals("null")) {
			return vIsValid;
		}
		//限时抢购 计算有效期是否超期
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long mEndTime = df.parse(endTime).getTime();//String转成long类型
			// The offset is 86,400,000 − 1,440,000 = 84,960,000 ms, or 23 h 36 min, so the sale
			// stays valid until 23:36 on its end day.
			if(DateUtil.getCurrentTime()-mEndTime-(24*3600*1000-24*60*1000) < 0){
				//截止日当天结束前24分钟标签失效
				vIsValid = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return vIsValid;
	}

	/**
	 * Copies one cart item and its shop's id, name and type into a Commodity; price is the regular
	 * price, not salePrice.
	 */
	private Commodity toCommodity(Indent pIndent, IndentCommodity pIndentCommodity) {
		Commodity commodity = new Commodity();
		commodity.id = pIndentCommodity.commodityId;
		commodity.imgurl = pIndentCommodity.imgurl;
		commodity.name = pIndentCommodity.commodityName;
		commodity.price = pIndentCommodity.price;
		commodity.originalPrice = pIndentCommodity.originalPrice;
		commodity.specification = pIndentCommodity.specification;
		commodity.goodsCount = pIndentCommodity.goodscount;
		commodity.shopId = pIndent.shopId;
		commodity.shopName = pIndent.shopName;
		commodity.shopType = pIndent.shopType;
		return commodity;
	}

}
