/*
 * Manages a shop's classifies (categories) and their commodities. The 1056 request loads the shop
 * detail, and each commodity goes into the list of the classify it matches, behind a placeholder
 * entry. setClassify builds a strip of radio tabs, and each tab carries its classify's list as a
 * tag; checking a tab points mCommoditys at that list and refreshes the grid. A long press on a
 * tab offers rename (ModifyTextActivity, request 200) or delete (task 1054), and both find the
 * classify through currentRadio. Grid items open AddCommodityActivity (request 300), which reloads
 * everything on RESULT_OK.
 */
package com.zalvitra.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.home.CommodityDetailActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.commodify_mamage_activity)
public class CommodityManageActivity extends BaseActivity {

	@ViewInject(R.id.classify_list)
	private RadioGroup mClassifyRG;
	@ViewInject(R.id.commodity_list)
	private GridView mCommodityList;
	@ViewInject(R.id.add_classify)
	private Button mAddClassify;
	/**
	 * lpRg sizes each tab and is rebuilt on every setClassify; lpLine is the 1-pixel-wide
	 * separator placed before each tab.
	 */
	private RadioGroup.LayoutParams lpRg, lpLine;
	private CommodityAdapter mCommodityAdapter;
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Picks the grid mode: 1 shows edit items plus the leading add entry, and 0 hides that entry
	 * and shows cart-style items. Nothing in this class assigns it after this line.
	 */
	private int state = 1;
	private List<Classify> mClassifys = new ArrayList<Classify>();
	/**
	 * Points at the checked tab's own commodityList, not a copy, so removals here also change that
	 * classify's list.
	 */
	private List<Commodity> mCommoditys = new ArrayList<Commodity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getExtras().getInt("ShopId");
		initView();
		getData(false);
	}

	private void initView() {
		mAddClassify.setVisibility(View.GONE);
		mCommodityAdapter = new CommodityAdapter();
		mCommodityList.setAdapter(mCommodityAdapter);
		lpLine = new RadioGroup.LayoutParams(1,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<>();
		// ShopId is sent as text, and FirstClassId below falls back to 0 when the extra is absent.
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId")+"");
		urlParams.put("ShopType", "2");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", "2");
		 urlParams
		 .put("FirstClassId",
		 getIntent().getIntExtra("FirstClassId", 0)+"");
		urlParams.put("VillageId", (BaseApp.community.getId()+""));
		// Task id 1056 routes the response to the matching case in onTaskComplete; isGetCache is
		// passed straight through.
		doTaskAsync(1056, "/shop/AppApi/XiaoPuDetail", urlParams,
				isGetCache);
	}

	private void deletCommodity(Commodity pCommodity) {
		// Kept so case 1023 knows which entry to drop once the server confirms the delete.
		mDeletCommodity = pCommodity;
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "2");
		urlParams.put("Id", pCommodity.id+"");
		doTaskAsync(1023, "/forum/AppApi/Delete", urlParams,"正在删除", false);
	}

	@OnClick(R.id.add_classify)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_classify:
			Bundle vB = putTitle("添加分类");
			vB.putInt("type", 8);
			vB.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
			vB.putString("shopName", getIntent().getStringExtra("ShopName"));
			// Request code 100 pairs with the case in onActivityResult, which expects result code
			// 100 and the extras "id" and "name".
			overlay(ModifyTextActivity.class, vB, 100);
			break;
		}
	}

	Commodity mDeletCommodity;
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1056:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				List<Classify> vClassifyTmps = (List<Classify>) message
						.getResultList("Classify",
								vTmpJson.optJSONArray("ClassifyList"));
				if (vClassifyTmps != null && vClassifyTmps.size() > 0) {
					// When CommodityList is missing, no grouping runs and no placeholder is added,
					// so each classify keeps whatever list came from parsing.
					if (vTmpJson.optJSONArray("CommodityList") != null) {
						List<Commodity> vCommodityTmps = (List<Commodity>) message
								.getResultList("Commodity",
										vTmpJson.optJSONArray("CommodityList"));
						for (Classify vClassify : vClassifyTmps) {
							List<Commodity> vCommodityTmps2 = new ArrayList<>();
							if (vCommodityTmps != null
									&& vCommodityTmps.size() > 0) {
								for (Commodity vCommodity : vCommodityTmps) {
									// Wrapping both sides in commas makes a classId of "3,12"
									// become ",3,12,", which matches classify 12 but not classify
									// 2, even though "12" contains a 2.
									if (("," + vCommodity.classId + ",").contains("," + vClassify.id + ",")) {
										vCommodityTmps2.add(vCommodity);
									}
								}
								// Each commodity is matched by whole ids in its comma-separated
								// classId and taken out of the pool once assigned, so it lands in
								// one classify list only.
								vCommodityTmps.removeAll(vCommodityTmps2);
							}
							// Set even when the pool is empty, so every classify gets at least the
							// placeholder added next.
							vClassify.commodityList = vCommodityTmps2;
							// empty entry at the top acts as the "add commodity" button
							Commodity nullCommodity = new Commodity();
							vClassify.commodityList.add(0, nullCommodity);
						}
					}
					// Replaces the whole list; setClassify then rebuilds every tab from it.
					mClassifys = vClassifyTmps;
					setClassify();
				} else {
					toast("没有数据");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1023:
			toast("删除成功");
			// mCommoditys is the checked tab's list, so the classify loses the entry as well as
			// the grid.
			mCommoditys.remove(mDeletCommodity);
			mCommodityAdapter.notifyDataSetChanged();
			break;
		case 1054:
			toast("删除成功");
			// The classify is dropped from mClassifys and the strip is rebuilt without it.
			for (int i = 0; i < mClassifys.size(); i++) {
				// currentRadio was set by the long press, and its view id is the classify id (see
				// setClassify).
				if (mClassifys.get(i).id == currentRadio.getId()) {
					mClassifys.remove(i);
					break;
				}
			}
			setClassify();
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.err.println("删除成功");
			mClassifyRG.removeView(currentRadio);
		};
	};

	/**
	 * Clearing views and the checked id first means the first tab's setChecked below always fires
	 * the listener, which loads its list into the grid.
	 */
	private void setClassify() {
		mClassifyRG.removeAllViews();
		mClassifyRG.check(-1);
		mClassifyRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View vChild = group.findViewById(checkedId);
				if (vChild != null) {
					mCommoditys = (List<Commodity>) vChild.getTag();
					mCommodityAdapter.notifyDataSetChanged();
				}
			}
		});
		if (mClassifys != null) {
			mCommodityList.setVisibility(View.VISIBLE);
			int width = 0;
			// initView hides this button, and nothing here shows it again, so width stays 0 in
			// this class.
			if (mAddClassify.getVisibility() == View.VISIBLE) {
				width = mAddClassify.getWidth();
			}
			// One tab fills the screen width. Two or three tabs split it and take off 1 px for
			// each separator: with a width of 1080 and three tabs, each tab is 359 px plus a 1 px
			// line. Four or more use a fixed 110 dp and spill past the screen width.
			if (mClassifys.size() == 1) {
				lpRg = new android.widget.RadioGroup.LayoutParams(
						BaseApp.screenWidth - width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (mClassifys.size() == 2) {
				lpRg = new android.widget.RadioGroup.LayoutParams(
						(BaseApp.screenWidth - width) / 2 - 1,
						ViewGroup.LayoutParams.MATCH_PARENT);
				lpRg.weight = 1;
			} else if (mClassifys.size() == 3) {
				lpRg = new android.widget.RadioGroup.LayoutParams(
						(BaseApp.screenWidth - width) / 3 - 1,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				lpRg = new android.widget.RadioGroup.LayoutParams(
						AppUtil.dip2px(this, 110),
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			for (int i = 0; i < mClassifys.size(); i++) {
				final Classify classify = mClassifys.get(i);
				final RadioButton vRb = (RadioButton) getLayout(R.layout.shop_radiobutton);
				vRb.setText(classify.name);
				View vLine = getLayout(R.layout.vertical_line);
				// The classify id becomes the view id. Rename, delete and the classifyId sent to
				// AddCommodityActivity all rely on it through getId or getCheckedRadioButtonId.
				vRb.setId(classify.id);
				vRb.setTag(classify.commodityList);
				vRb.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Recorded before the dialog opens, so the later rename result or delete
						// response can find the tab.
						currentRadio = vRb;
						if (state == 1) {
							final AlertDialog vDialog = new AlertDialog(
									CommodityManageActivity.this).create_2();
							vDialog.setMsg("删除或修改分类名称？");
							vDialog.showOk2(true);
							vDialog.setOkText("修改");
							vDialog.setOk2Text("删除");
							vDialog.setOkOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle vB = putTitle("添加分类");
									vB.putInt("type", 9);
									vB.putInt("id", classify.id);
									vB.putInt("shopId", getIntent()
											.getIntExtra("ShopId", 0));
									vB.putString("shopName", getIntent()
											.getStringExtra("ShopName"));
									vB.putString("oldName", classify.name);
									overlay(ModifyTextActivity.class, vB, 200);
									vDialog.dismiss();
								}
							});
							vDialog.setOk2ClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteClassify(classify);
									vDialog.dismiss();
								}
							});
							vDialog.show();
						}
						// Returns true even when state is not 1, so the long press is consumed
						// with no dialog shown.
						return true;
					}
				});
				// A separator goes before each tab, so the strip starts with a line rather than
				// ending with one.
				mClassifyRG.addView(vLine, lpLine);
				mClassifyRG.addView(vRb, lpRg);
				if (i == 0) {
					vRb.setChecked(true);
				}
			}
		} else {
			mCommodityList.setVisibility(View.GONE);
		}
	}

	private RadioButton currentRadio;

	private void deleteClassify(Classify classify) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", classify.id+"");
		// Only shop types 1 and 2 send a request, and both use the same endpoint and task id 1054;
		// any other type does nothing.
		switch (BaseAuth.getCustomer().shopType) {
		case 1:
			doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams,
					false);
			break;
		case 2:
			doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams,
					false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100: // 添加分类
			if (resultCode == 100) {
				if (mClassifys == null) {
					mClassifys = new ArrayList<Classify>();
				}
				Classify vClassify = new Classify();
				vClassify.id = data.getIntExtra("id", 0);
				vClassify.name = data.getStringExtra("name");
				// Inserted at index 0 with a list holding only the placeholder, so the rebuild
				// checks the new classify and the grid shows just the add entry.
				mClassifys.add(0, vClassify);
				Commodity nullCommodity = new Commodity();
				vClassify.commodityList = new ArrayList<>();
				vClassify.commodityList.add(nullCommodity);
				setClassify();
			}
			break;
		case 200:
			if (resultCode == 200) {
				// Renames in memory only: the entry whose id matches the long-pressed tab takes
				// the returned name.
				for (int i = 0; i < mClassifys.size(); i++) {
					if (mClassifys.get(i).id == currentRadio.getId()) {
						mClassifys.get(i).name = data.getStringExtra("name");
						break;
					}
				}
				setClassify();
			}
			break;
		case 300: // 添加商品
			if (resultCode == Activity.RESULT_OK) {
				// Any add or edit reloads the full shop detail, which discards local changes and
				// rebuilds every tab.
				getData(false);
			}
			break;
		}
	}

	public class CommodityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// In mode 0 the placeholder at index 0 is skipped: a list of 4 gives a count of 3, and
			// getView reads position + 1.
			return mCommoditys == null ? 0
					: state == 0 ? mCommoditys.size() - 1 : mCommoditys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vConvertView = null;
			Commodity vCommodity = null;
			if (state == 0) {
				vCommodity = mCommoditys.get(position + 1);
				vConvertView = getLayout(R.layout.shop_commodity_item);
			} else {
				vCommodity = mCommoditys.get(position);
				// An id of 0 marks the placeholder built in onTaskComplete or onActivityResult,
				// and it gets the add-button layout.
				if (vCommodity.id == 0) {
					vConvertView = getLayout(R.layout.add_commodity_button_item);
				} else {
					vConvertView = getLayout(R.layout.shop_commodity_edit_item);
				}
			}
			// Copied into a final local so the edit listener can read it.
			final int vGoodsId = vCommodity.id;
			if (vCommodity.id == 0) {
				vConvertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("添加商品");
						vB.putInt("classifyId",
								mClassifyRG.getCheckedRadioButtonId());
						// The placeholder opens the add screen without GoodsId, while the branch
						// below sends GoodsId so the same screen edits the existing commodity.
						vB.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
						vB.putString("shopName", getIntent()
								.getStringExtra("ShopName"));
						vB.putString("FirstClassId", getIntent().getIntExtra("FirstClassId", 0)+"");
						vB.putString("ShopType", "2");
						overlay(AddCommodityActivity.class, vB, 300);
					}
				});
			} else {
				vConvertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("添加商品");
						vB.putInt("classifyId",
								mClassifyRG.getCheckedRadioButtonId());
						vB.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
						vB.putString("shopName", getIntent()
								.getStringExtra("ShopName"));
						vB.putString("FirstClassId", getIntent().getIntExtra("FirstClassId", 0)+"");
						vB.putInt("GoodsId", vGoodsId);
						vB.putString("ShopType", "2");
						overlay(AddCommodityActivity.class, vB, 300);
					}
				});
				// The holder is stored as the view's tag, but a fresh layout is taken on each
				// call.
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) vConvertView.findViewById(R.id.img);
				if (state == 0) {
					holder.sc = vConvertView.findViewById(R.id.sc);
				} else {
					holder.sc = vConvertView.findViewById(R.id.preview_btn);
					holder.delete = vConvertView.findViewById(R.id.delete_btn);
				}
				holder.name = (TextView) vConvertView.findViewById(R.id.name);
				holder.price = (TextView) vConvertView.findViewById(R.id.price);
				holder.originalPrice = (TextView) vConvertView
						.findViewById(R.id.originalPrice);
				holder.saleNumber = (TextView) vConvertView
						.findViewById(R.id.saleNumber);
				vConvertView.setTag(holder);
				// Keeps the inner button from taking focus away from the grid cell, so the cell's
				// own click still works.
				holder.sc.setFocusable(false);
				holder.name.setText(vCommodity.name);
				holder.price.setText("￥" + vCommodity.price);
				holder.originalPrice.setText("￥" + vCommodity.originalPrice);
				// setFlags replaces all paint flags with strike-through only, crossing out the
				// original price.
				holder.originalPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.saleNumber.setText(vCommodity.saleNumber + "人");
				imageLoader.displayImage(vCommodity.imgurl, holder.img, options);
				// Each button carries its commodity in its tag, so the listeners read it from the
				// clicked view.
				holder.sc.setTag(vCommodity);
				if (state == 0) {
					holder.sc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only a logged-in user gets the add-to-cart dialog with a quantity of
							// 1; otherwise the login screen opens.
							if (BaseAuth.isLogin()) {
								new AddCartDailog(CommodityManageActivity.this,
										(Commodity) v.getTag(), 1).show();
							} else {
								overlay(LoginActivity_1.class);
							}
						}
					});
				} else {
					holder.sc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Commodity vCommodity = (Commodity)v.getTag();
							Bundle vB = new Bundle();
							// The detail screen receives the whole Commodity as a Serializable
							// extra under "Commodity".
							vB.putSerializable("Commodity", vCommodity);
							overlay(CommodityDetailActivity.class, vB);
						}
					});
					holder.delete.setFocusable(false);
					holder.delete.setTag(vCommodity);
					holder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final AlertDialog vDialog = new AlertDialog(
									CommodityManageActivity.this).create_2();
							final Commodity vCommodity = (Commodity) v
									.getTag();
							vDialog.setMsg("确定删除该商品？");
							vDialog.setOkOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Deletion waits for confirmation in the dialog; the list is
									// only updated when the 1023 response arrives.
									deletCommodity(vCommodity);
									vDialog.dismiss();
								}
							});
							vDialog.show();
						}
					});
				}
			}
			return vConvertView;
		}
	}

	/**
	 * Groups the cell's views. sc is the cart control in mode 0 and the preview button otherwise;
	 * delete exists only in edit mode.
	 */
	class ViewHolder {
		ImageView img;
		TextView name, price, originalPrice, saleNumber;
		View sc, delete;
	}
}
