/*
 * Searches a shop's goods by keyword and lists the results in a pull-to-refresh list, with an edit
 * mode for picking and deleting entries. Searches are sent with task id 1075 from onCreate, the
 * keyboard search action and pull-to-refresh. onTaskComplete either fills the adapter or shows the
 * empty view. In edit mode each row's checkbox adds or removes its commodity id in delete_ids and
 * its position in state. The delete button asks for confirmation and sends the ids with task id
 * 1023; that response clears the selections, leaves edit mode and searches again.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.search_goods)
public class SearchGoodActivity extends BaseActivity implements
		BaseListAdapter.IBaseListAdapter<Commodity>, PullDownListView.OnRefreshListener {

	@ViewInject(R.id.search_et)
	private EditText mSearchEt;
	@ViewInject(R.id.list)
	private PullDownListView mListView;

	BaseListAdapter<Commodity> mAdapter;
	@ViewInject(R.id.edit)
	public Button edit;
	@ViewInject(R.id.done)
	private Button done;
	@ViewInject(R.id.delete_bar)
	private LinearLayout delete_bar;
	@ViewInject(R.id.pull)
	private View pull;
	@ViewInject(R.id.search_null)
	private View search_null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData runs before initview copies the intent keyword into the field, and getData falls
		// back to that same extra whenever the field is blank.
		getData();
		initview();
	}

	private void initview() {
		mSearchEt.setText(getIntent().getExtras().getString("keyword"));
		// This activity is passed as the adapter callback, so the adapter calls back into getView
		// and nextPage here.
		mAdapter = new BaseListAdapter<Commodity>(activity, this, 12,
				R.layout.commodity_list_item_2, R.layout.list_loading);
		mListView.setonRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Commodity vCommodity = (Commodity) parent.getAdapter()
								.getItem(position);
						// A null item is ignored, so a tap on a row with no commodity opens
						// nothing.
						if (vCommodity == null) {
							return;
						}
						Bundle vB = putTitle("商品信息");
						vB.putString("className", "");
						vB.putInt("shopId", getIntent().getExtras().getInt(
								"ShopId"));
						vB.putString("shopName", vCommodity.shopName);
						vB.putInt("FirstClassId", getIntent().getIntExtra(
								"FirstClassId", 0));
						vB.putInt("GoodsId", vCommodity.id);
						vB.putInt("ShopType", getIntent().getIntExtra(
								"ShopType", 0));
						vB.putInt("source", 1);
						overlay(AddCommodityActivity_1.class, vB, 300);
					}
				});
		mSearchEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action is consumed; returning false for other actions
						// leaves them to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							AppUtil.closeIMM(activity, mSearchEt);
							// Blank or whitespace-only input shows a toast instead of starting a
							// search.
							if (!CheckForm.isEmpty(mSearchEt.getText()
									.toString().trim())) {
								getData();
							} else {
								toast("请输入您要搜索的关键字!");
							}
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * While true, getView shows the row checkboxes in place of the arrow.
	 */
	private boolean isedit = false;

	@OnClick({ R.id.edit, R.id.done, R.id.delete_btn })
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.edit:
			isedit = true;
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			delete_bar.setVisibility(View.VISIBLE);
			// notifyDataSetChanged makes every visible row redraw, which shows or hides the
			// checkboxes.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.done:
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			delete_bar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			// Clearing delete_ids on leaving edit mode keeps ids picked earlier out of a later
			// delete.
			delete_ids.clear();
			break;
		case R.id.delete_btn:
			if (delete_ids.size() > 0) {

				final AlertDialog dialog = new AlertDialog(this).create_2();
				dialog.setMsg("你确定删除这些商品吗？");
				dialog.setMsgSize(15);
				dialog.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Delete();
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				toast("请选择要删除的商品！");
			}
			break;
		}
	}

	/**
	 * Holds the commodity ids checked in edit mode, in check order; Delete sends them and a
	 * successful delete clears them.
	 */
	private List<Integer> delete_ids = new ArrayList<Integer>();

	/**
	 * Sends every selected id in one request; for delete_ids [3, 17, 42] the Id parameter becomes
	 * "3,17,42".
	 */
	private void Delete() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "2");

		// ids as a comma-separated list without the list brackets
		urlParams.put(
				"Id",
				delete_ids
						.toString()
						.substring(1,
								delete_ids.toString().length() - 1).replace(
								", ", ","));

		doTaskAsync(1023, "/forum/AppApi/Delete", urlParams,
				false);
	}

	@Override
	public List<Commodity> nextPage(int start, int size) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final Commodity value) {
		// The holder is cached in the row's tag, so views are looked up only for a row without
		// one; convertView is used directly, so this needs a non-null row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.sc = (ImageButton) convertView.findViewById(R.id.sc);
			holder.preview_btn = (Button) convertView
					.findViewById(R.id.preview_btn);
			holder.chosen_1 = (CheckBox) convertView
					.findViewById(R.id.chosen_1);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.originalPrice = (TextView) convertView
					.findViewById(R.id.originalPrice);
			holder.saleNumber = (TextView) convertView
					.findViewById(R.id.saleNumber);
			holder.goods_arrow = (ImageView) convertView
					.findViewById(R.id.goods_arrow);
			convertView.setTag(holder);
		}
		// drop the recycled row's listener so restoring the check state does not touch the previous item
		holder.chosen_1.setOnCheckedChangeListener(null);
		if (isedit) {
			holder.chosen_1.setVisibility(View.VISIBLE);
			holder.goods_arrow.setVisibility(View.GONE);
			// Outside edit mode the box is hidden but keeps whatever checked value the recycled
			// row had.
			holder.chosen_1.setChecked(isCheck(position));
		} else {
			holder.chosen_1.setVisibility(View.GONE);
			holder.goods_arrow.setVisibility(View.VISIBLE);
		}

		holder.sc.setVisibility(View.GONE);
		holder.name.setText(value.name);
		holder.price.setText("￥" + value.price);
		holder.originalPrice.setVisibility(View.GONE);

		holder.saleNumber.setText("销量    " + value.saleNumber);
		imageLoader.displayImage(value.imgurl, holder.img, options);
		// The listener is attached after setChecked, so restoring the state above does not add ids
		// twice.
		holder.chosen_1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							delete_ids.add(value.id);
							state.put(position, isChecked);
						} else {
							// Boxing the id makes remove(Object) drop that value instead of
							// treating the id as a list index.
							delete_ids.remove(new Integer(value.id));
							state.remove(position);
						}
					}
				});
		holder.preview_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle vB = putTitle("商品详情");
				vB.putSerializable("Commodity", value);
				vB.putInt("source", 1);
				overlay(CommodityDetailActivity_1.class, vB);
			}
		});
		return convertView;
	}

	/**
	 * Builds the search request; a typed, trimmed keyword takes precedence over the keyword extra
	 * from the intent.
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
		urlParams.put("ShopType", getIntent().getExtras().getInt("ShopType")
				+ "");
		urlParams.put("Token", BaseApp.token);
		if (StringUtil.isEmpty(mSearchEt.getText().toString().trim())) {
			urlParams.put("KeyWord", getIntent().getExtras().getString(
					"keyword"));
		} else {
			urlParams.put("KeyWord", mSearchEt.getText().toString().trim());
		}

		// BaseApp.community is dereferenced, so it must be set before any search.
		urlParams.put("VillageId", BaseApp.community.getId() + "");

		doTaskAsync(1075, "/goodsextend/AppApi/SearchGoods", urlParams,
				"正在搜索", false);
	}

	@Override
	public void onRefresh() {
		getData();

	}

	class ViewHolder {
		ImageView img;
		ImageButton sc;
		Button preview_btn;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView saleNumber;
		ImageView goods_arrow;
		CheckBox chosen_1;
	}

	/**
	 * Maps list position to true for checked rows; unchecking removes the key instead of storing
	 * false.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	private boolean isCheck(int position) {

		// A position with no entry reads as unchecked.
		return state.get(position) == null ? false : state.get(position);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1075: {

			JSONObject vTmpJson2 = message.getJsonObject();
			// The refresh indicator is ended even when the response has no usable list.
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}

			// If CommodityList is absent, the screen is left unchanged.
			if (vTmpJson2.optJSONArray("CommodityList") != null) {
				try {
					ArrayList<Commodity> vCommodityTmps = (ArrayList<Commodity>) message
							.getResultList("Commodity",
									vTmpJson2.optJSONArray("CommodityList"));
					if (vCommodityTmps != null && vCommodityTmps.size() > 0) {
						pull.setVisibility(View.VISIBLE);
						search_null.setVisibility(View.GONE);
						// A hidden edit button means edit mode or an earlier empty result; either
						// way the normal, non-edit controls come back.
						if (edit.getVisibility() == View.GONE) {
							edit.setVisibility(View.VISIBLE);
							done.setVisibility(View.GONE);
							delete_bar.setVisibility(View.GONE);
							isedit = false;
						}
						mAdapter.setInitData(vCommodityTmps);
					} else {
						// An empty result hides the list container and every edit control; the
						// adapter keeps its earlier data.
						pull.setVisibility(View.GONE);
						search_null.setVisibility(View.VISIBLE);
						edit.setVisibility(View.GONE);
						done.setVisibility(View.GONE);
						delete_bar.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		}

		// After a delete, the list shows its loading state and onRefresh searches again, so
		// removed goods drop out of the list.
		case 1023:

			toast("删除成功");
			delete_ids.clear();
			state.clear();

			delete_bar.setVisibility(View.GONE);
			mListView.onLoding();
			onRefresh();
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			isedit = false;
			break;
		}
	}
}
