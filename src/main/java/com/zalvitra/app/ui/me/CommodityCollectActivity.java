/*
 * Shows the user's favorited commodities in a pull-to-refresh list and lets them select and delete
 * favorites in an edit mode. Each onResume rebuilds the adapter and requests the list as task
 * 1038, and onTaskComplete either fills the adapter or shows the empty view. In edit mode getView
 * shows a checkbox per row whose listener adds or removes ids in delete_ids. Delete sends those
 * ids as task 1068, and its result clears the selection, leaves edit mode and refetches. The
 * isedit flag is shared by the item click handler, getView and onClick, so rows must be redrawn
 * whenever it changes.
 */
package com.zalvitra.app.ui.me;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.home.UsedListActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.collect_activity_1)
public class CommodityCollectActivity extends BaseFinishActivity implements
		IBaseListAdapter<Commodity>, OnRefreshListener {

	private LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);

	@ViewInject(R.id.top_bar_title)
	private TextView mTitleTv;

	@ViewInject(R.id.edit)
	public Button edit;

	@ViewInject(R.id.done)
	private Button done;

	List<Commodity> mCommoditys;

	BaseListAdapter<Commodity> mCommodityAdapter;

	@ViewInject(R.id.delete_bar)
	private LinearLayout delete_bar;

	@ViewInject(R.id.nodata)
	private View nodata;

	@ViewInject(R.id.pull)
	private View pull;

	@ViewInject(R.id.list)
	private PullDownListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
		getData(false);
	}

	private void initView() {

		edit.setText("编辑");

		// The adapter is recreated on every resume and calls back into this activity's getView and
		// nextPage to build rows.
		mCommodityAdapter = new BaseListAdapter<Commodity>(activity, this, 100000, R.layout.commodity_list_item_1, R.layout.list_loading);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside edit mode a tap opens the detail screen; in edit mode rows are chosen
				// only through their checkboxes.
				if (!isedit) {
					Object vObj = parent.getAdapter().getItem(position);
					// A null item or one that is not a Commodity is ignored.
					if (vObj != null && vObj instanceof Commodity) {
						Commodity vCommodity = (Commodity) vObj;
						Bundle vB = putTitle("商品详情");
						vB.putSerializable("Commodity", vCommodity);
						vB.putInt("source", 1);
						overlay(CommodityDetailActivity_1.class, vB);
					}
				}

			}
		});
		mListView.setonRefreshListener(this);

		lp.setMargins(AppUtil.dip2px(this, 5), 0, 0, 0);

	}

	@OnClick({ R.id.nodata_btn, R.id.edit,
			R.id.delete_btn, R.id.done })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit:
			// notifyDataSetChanged is needed so getView redraws every row with its checkbox
			// showing.
			isedit = true;
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			mTitleTv.setText("编辑");
			delete_bar.setVisibility(View.VISIBLE);
			mCommodityAdapter.notifyDataSetChanged();
			break;
		case R.id.delete_btn:
			// Deleting needs at least one checked row, and the user must confirm in the dialog
			// before Delete runs.
			if (delete_ids.size() > 0) {
				final AlertDialog dialog = new AlertDialog(this).create_2();
				dialog.setMsg("你确定删除这些收藏吗？");
				dialog.setMsgSize(14);
				dialog.setOkOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Delete();
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				toast("请选择要删除的收藏！");
			}
			break;
		case R.id.done:
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			delete_bar.setVisibility(View.GONE);
			mTitleTv.setText("商品收藏");
			mCommodityAdapter.notifyDataSetChanged();
			// The selection is cleared on leaving edit mode, so the next edit session starts with
			// every checkbox unchecked.
			delete_ids.clear();
			break;
		case R.id.nodata_btn: {
			overlay(UsedListActivity.class, putTitle("二手闲置"));
			break;
		}
		}
	}

	private void Delete() {
		HashMap<String, String> vUrlParams = new HashMap<String, String>();
		vUrlParams.put("Token", BaseApp.token);
		vUrlParams.put("Source", "1");
		// selected ids as a comma-separated list
		vUrlParams.put("Id", delete_ids.toString()
				.substring(1, delete_ids.toString().length() - 1)
				.replace(", ", ","));
		// With delete_ids [12, 7], toString gives "[12, 7]"; dropping the brackets and the space
		// after each comma sends Id=12,7. Delete is only reached when the list is non-empty.
		doTaskAsync(1068, "/collect/AppApi/DeleteCollect", vUrlParams,
				false);

	}

	/**
	 * Every call in this activity passes false, so the list is always fetched fresh.
	 */
	private void getData(boolean isGetCache) {

		HashMap<String, String> vUrlParams = new HashMap<String, String>();
		vUrlParams.put("Token", BaseApp.token);
		vUrlParams.put("Source", "1");
		doTaskAsync(1038, "/collect/AppApi/GetCollect_1", vUrlParams, isGetCache);

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		case 1038:
			try {
				// Starting from an empty list means a reply without CommodityList still ends in
				// the empty state rather than a null list.
				mCommoditys = new ArrayList<Commodity>();
				if (vTmpJson.optJSONArray("CommodityList") != null) {
					mCommoditys = (List<Commodity>) message.getResultList("Commodity",vTmpJson.optJSONArray("CommodityList"));
				}

				if (mCommoditys.size() == 0) {

					((View) mListView.getParent()).setVisibility(View.GONE);

				} else {
					if (mListView.isLoading()) {
						// The refresh indicator is stopped only if the pull list is still in its
						// loading state.
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					pull.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
				}

				if (mCommoditys.size() > 0) {
					// The adapter is attached and given the whole result at once; nothing is paged
					// in later.
					mListView.setAdapter(mCommodityAdapter);
					mCommodityAdapter.setInitData(mCommoditys);
				} else {
					pull.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					edit.setVisibility(View.GONE);
					mTitleTv.setText("商品收藏");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// After a delete the selection is cleared, the list shows its loading state, and onRefresh
		// requests the list again so removed favorites disappear.
		case 1068:
			toast("删除成功");
			delete_ids.clear();

			delete_bar.setVisibility(View.GONE);
			mListView.onLoding();
			onRefresh();
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			isedit = false;
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);

		// Stopping the refresh here keeps a failed request from leaving the pull list spinning.
		if (mListView.isLoading()) {
			mListView.onRefreshComplete();
		}
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the ids of checked rows, added when a box is checked and removed when it is unchecked;
	 * Delete reads it and several paths clear it.
	 */
	private List<Integer> delete_ids = new ArrayList<Integer>();
	private boolean isedit = false;

	@Override
	public List<Commodity> nextPage(int vStart, int vCount) {
		// The full list is supplied through setInitData in onTaskComplete, and this returns null.
		return null;
	}

	/**
	 * Linear scan of delete_ids; each stored Integer is unboxed for the comparison.
	 */
	private boolean findId(int id) {
		for (int i = 0; i < delete_ids.size(); i++) {
			if (id == delete_ids.get(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final Commodity value) {
		// A new holder is filled on every call and is not stored on the row view.
		ViewItem vItemView = new ViewItem();

		vItemView.choose = (CheckBox) convertView.findViewById(R.id.chosen);
		vItemView.img = (ImageView) convertView.findViewById(R.id.img);
		vItemView.sc = (ImageButton) convertView.findViewById(R.id.sc);
		vItemView.name = (TextView) convertView.findViewById(R.id.name);
		vItemView.price = (TextView) convertView.findViewById(R.id.price);
		vItemView.originalPrice = (TextView) convertView
				.findViewById(R.id.originalPrice);
		vItemView.saleNumber = (TextView) convertView
				.findViewById(R.id.saleNumber);
		vItemView.sc.setFocusable(false);
		if (isedit) {
			vItemView.sc.setVisibility(View.GONE);

			vItemView.choose.setVisibility(View.VISIBLE);
			// The checked state is restored from delete_ids, so redrawing a row keeps what the
			// user selected.
			if (findId(value.id)) {
				vItemView.choose.setChecked(true);
			} else {
				vItemView.choose.setChecked(false);
			}
		} else {
			vItemView.choose.setVisibility(View.GONE);
			vItemView.sc.setVisibility(View.VISIBLE);
		}
		vItemView.name.setText(value.name);
		vItemView.price.setText("￥" + value.price);
		vItemView.originalPrice.setText("￥" + value.originalPrice);
		// The original price is drawn struck through beside the current price.
		vItemView.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		vItemView.saleNumber.setVisibility(View.GONE);
		vItemView.price.setPadding(0, 40, 0, 0);

		imageLoader.displayImage(value.imgurl, vItemView.img,options);

		// This listener keeps delete_ids in step with the checkbox of this row's commodity.
		vItemView.choose
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							delete_ids.add(value.id);
						} else {
							// Boxing to Integer makes List.remove take the value; with a plain int
							// it would remove the element at index value.id.
							delete_ids.remove(new Integer(value.id));
						}
					}
				});

		if (value.shopId != 0) {
			vItemView.sc.setVisibility(View.VISIBLE);
		}
		vItemView.sc.setVisibility(View.GONE);
		vItemView.sc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user gets the add-to-cart dialog for this commodity; anyone else is
				// sent to the login screen.
				if (BaseAuth.isLogin()) {
					new AddCartDailog(CommodityCollectActivity.this, value, 1).show();
				} else {
					overlay(LoginActivity_1.class);
				}

			}
		});

		return convertView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {

		// Both pull-to-refresh and a finished delete refetch the list without cache.
		getData(false);
	}

	@Override
	public void onLoading(int taskId) {
		super.onLoading(taskId);
		// Every task start puts the pull list into its loading state.
		mListView.onLoding();
	}

	/**
	 * Groups the views of one row while getView fills them in.
	 */
	class ViewItem {
		CheckBox choose;
		ImageView img;
		ImageButton sc;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView saleNumber;
	}

}
