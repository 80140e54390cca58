/*
 * Lets the user build the list of commodities for a seminar and send that list on by broadcast.
 * The first list comes from the launching intent. When a seminar id is given, it is replaced by
 * the first page fetched from the server. Items arrive from the category picker result or from an
 * "intent.fscommodity" broadcast, and both go through AddList, which skips ids already present.
 * Edit mode shows a checkbox on each row; picks are kept in delete_mCommoditys and in the
 * position-keyed state map, and the select-all checkbox keeps both in step. Submitting broadcasts
 * each id with its recommend flag and then calls doFinish.
 */
package com.zalvitra.app.ui.seminar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Commodity_2;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.store.CategoryActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@ContentView(R.layout.choose_seminar_commodity)
public class ChooseSeminarCommodityActivity extends BaseActivity {

	@ViewInject(R.id.done)
	private Button done;

	@ViewInject(R.id.edit)
	private Button edit;

	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.edit_state)
	private View edit_state;
	@ViewInject(R.id.delete_state)
	private View delete_state;
	@ViewInject(R.id.bottomView)
	private View bottomView;
	@ViewInject(R.id.pull)
	private View pull;
	private SeminarCommodityAdapter adapter;
	/**
	 * Sent as pageIndex; in onTaskComplete a value of 1 replaces the list and any other value
	 * appends to it.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	private int seminarId = 0;
	private int introducecount = 0;
	private List<Commodity> mCommoditys = new ArrayList<Commodity>();
	/**
	 * Holds the same Commodity objects as mCommoditys, so removeAll in delete matches them through
	 * Commodity's equals.
	 */
	private List<Commodity> delete_mCommoditys = new ArrayList<Commodity>();
	@ViewInject(R.id.add_state)
	private View add_state;

	@ViewInject(R.id.chosen)
	private CheckBox choose;
	private boolean isedit = false;

	FscommodityBroadcastReceiver mReceiver;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the launcher omits the extra; getCount, the submit handler and AddList
		// all allow for that.
		mCommoditys = (List<Commodity>) getIntent().getSerializableExtra(
				"commoditys");
		seminarId = getIntent().getIntExtra("seminarId", 0);
		edit.setText("提交");
		adapter = new SeminarCommodityAdapter();

		// Without a positive seminarId, the list comes only from the intent and later additions.
		if (seminarId > 0) {
			getData();
		}

		// Pull-to-refresh is off, but the task callbacks still call onRefreshComplete.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(adapter);

		mReceiver = new FscommodityBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.fscommodity");
		// The submit broadcast uses this same action, so this receiver also gets it; it carries
		// "commoditysid" and not "commoditys", so onReceive finds null and adds nothing.
		registerReceiver(mReceiver, intentFilter);

		choose.setOnCheckedChangeListener(new SeminarOnCheckedChangeListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("seminarId", new StringBuilder(String
				.valueOf(seminarId)).toString());
		urlParams.put("pageIndex", new StringBuilder(String
				.valueOf(mPageIndex)).toString());
		// The page size sent is a fixed 50, not mPageSize.
		urlParams.put("pageSize", "50");
		// Task id 1123 routes the reply to the matching case in onTaskComplete.
		doTaskAsync(1123, "/seminar/AppApi/GetSeminarGoods", urlParams,
				"正在加载...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1123:
			mListView.onRefreshComplete();
			try {
				// A parse failure is only printed, and an empty CommodityList leaves the current
				// list, such as the one from the intent, unchanged.
				List<Commodity> commodityList = JsonUtils.readJson2List(message
						.getJsonObject().getString("CommodityList"),
						Commodity.class);
				introducecount = 1;
				if (commodityList.size() > 0) {
					switch (mPageIndex) {
					case 1:
						// Page 1 replaces the whole list object, dropping the items that came from
						// the intent.
						mCommoditys = commodityList;
						break;

					default:
						mCommoditys.addAll(commodityList);
						break;
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Clicks on the views bound by these ids arrive here and are dispatched by the R.id cases
	 * below.
	 */
	@OnClick({ 2131231357, 2131231356, 2131231355, 2131231847, 2131230962,
			2131231560 })
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.add_state:
			Bundle bundle = putTitle("分类列表");
			bundle.putInt("type", 1);
			bundle.putInt("seminarType", 2);
			// Request code 1 matches the case handled in onActivityResult.
			overlay(CategoryActivity.class, bundle, 1);

			break;
		case R.id.edit_state:
			isedit = true;
			edit_state.setVisibility(View.GONE);
			delete_state.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			choose.setVisibility(View.VISIBLE);
			// getView reads isedit, so the refresh is needed to show the row checkboxes.
			adapter.notifyDataSetChanged();

			break;
		case R.id.done:
			isedit = false;
			edit_state.setVisibility(View.VISIBLE);
			delete_state.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			choose.setVisibility(View.GONE);
			// Leaving edit mode drops all picks, so rows start unchecked the next time edit mode
			// is entered.
			delete_mCommoditys.clear();
			state.clear();
			adapter.notifyDataSetChanged();

			break;
		case R.id.edit:
			if (mCommoditys != null && mCommoditys.size() > 0) {
				// For example, 51 items are rejected and 50 are sent.
				if (mCommoditys.size() > 50) {
					toast("商品数量需少于50个");
					break;
				}
				Intent intent = new Intent();
				intent.setAction("intent.fscommodity");
				intent.setPackage(getPackageName());
				// The extra carries one Commodity_2 per item, holding its id and recommend flag;
				// the cast holds because GetCommsId returns an ArrayList.
				intent.putExtra("commoditysid", (Serializable) GetCommsId());

				sendBroadcast(intent);

				doFinish();
			} else {
				toast("请选择商品");
			}
			break;
		case R.id.delete_state:
			// The confirm dialog opens only when something is picked, and delete runs only on OK.
			if (delete_mCommoditys.size() > 0) {
				final AlertDialog dialog = new AlertDialog(this).create_2();
				dialog.setMsg("你确定删除这些商品吗？");
				dialog.setMsgSize(15);
				dialog.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						delete();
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
	 * Builds the list in the same order as mCommoditys; the caller has already checked that the
	 * list is non-null and not empty.
	 */
	private List<Commodity_2> GetCommsId() {
		List<Commodity_2> list = new ArrayList<Commodity_2>();
		for (int i = 0; i < mCommoditys.size(); i++) {
			list.add(new Commodity_2(mCommoditys.get(i).id,
					mCommoditys.get(i).isRecommend));
		}
		return list;
	}

	private void delete() {
		mCommoditys.removeAll(delete_mCommoditys);
		// When the deletion empties the list, edit mode is left exactly as in the done case; picks
		// are cleared in either case.
		if (mCommoditys.size() == 0) {
			isedit = false;
			edit_state.setVisibility(View.VISIBLE);
			delete_state.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			choose.setVisibility(View.GONE);

		}
		delete_mCommoditys.clear();
		state.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the tapped id as the only recommended item; for ids 3, 5 and 7 with 5 tapped, the flags
	 * become 0, 1 and 0.
	 */
	private void updateList(int id) {
		introducecount = 1;
		for (Commodity c : mCommoditys) {
			if (c.id == id) {
				c.isRecommend = 1;
			} else {
				c.isRecommend = 0;
			}
		}
		adapter.notifyDataSetChanged();
	}

	class SeminarCommodityAdapter extends BaseAdapter {

		public SeminarCommodityAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mCommoditys == null ? 0 : mCommoditys.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommoditys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout()
						.inflate(R.layout.commodity_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				// Each image is a square a quarter of the screen wide, so a 1080-pixel screen
				// gives 270 by 270.
				int w = AppUtil.getScreenWidth(activity);
				holder.img.setLayoutParams(new RelativeLayout.LayoutParams(w
						/ 4,
						w / 4));
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.originalPrice = (TextView) convertView
						.findViewById(R.id.originalPrice);
				holder.saleNumber = (TextView) convertView
						.findViewById(R.id.saleNumber);
				holder.introduce_btn = (Button) convertView
						.findViewById(R.id.introduce_btn);
				holder.sc = (Button) convertView.findViewById(R.id.sc);
				holder.chosen_1 = (CheckBox) convertView
						.findViewById(R.id.chosen);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.sc.setVisibility(View.GONE);
			holder.saleNumber.setVisibility(View.GONE);

			if (isedit) {
				holder.chosen_1.setVisibility(View.VISIBLE);
				// The listener is removed before setChecked, so restoring a recycled row's state
				// does not fire the previous row's listener and change its picks.
				holder.chosen_1.setOnCheckedChangeListener(null);
				holder.chosen_1.setChecked(isCheck(position));
				holder.chosen_1
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									delete_mCommoditys.add(mCommoditys
											.get(position));
									state.put(position, isChecked);
									// When every row is picked, select-all is ticked with its
									// listener removed so that it does not rebuild the picks.
									if (state.size() == mCommoditys.size()) {
										choose.setOnCheckedChangeListener(null);
										choose.setChecked(true);
										choose.setOnCheckedChangeListener(new SeminarOnCheckedChangeListener());
									}

								} else {
									// If all rows were picked, select-all is unticked first; the
									// size check must come before the removal below.
									if (state.size() == mCommoditys.size()) {
										choose.setOnCheckedChangeListener(null);
										choose.setChecked(false);
										choose.setOnCheckedChangeListener(new SeminarOnCheckedChangeListener());
									}

									delete_mCommoditys.remove(mCommoditys
											.get(position));
									state.remove(position);
								}
							}
						});
			} else {
				holder.chosen_1.setVisibility(View.GONE);
			}

			holder.name.setText(mCommoditys.get(position).name);
			holder.price.setText("￥" + mCommoditys.get(position).price);
			holder.originalPrice.setText("￥"
					+ mCommoditys.get(position).originalPrice);
			// setFlags replaces all of the paint flags with the strike-through flag alone.
			holder.originalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			imageLoader.displayImage(mCommoditys.get(position).imgurl,
					holder.img, options);

			holder.introduce_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateList(mCommoditys.get(position).id);
				}
			});

			// Each row gets a click listener that does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

		private boolean isCheck(int position) {
			// A position with no entry counts as unchecked.
			return state.get(position) == null ? false : state.get(position);
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView price;
			TextView originalPrice;
			TextView saleNumber;
			Button introduce_btn;
			Button sc;
			CheckBox chosen_1;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Failed tasks also end the refresh indicator.
		mListView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A result with no data, such as a cancelled pick, is ignored.
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<Commodity> comms = (List<Commodity>) data.getExtras()
						.getSerializable("commoditys");
				if (comms != null && comms.size() > 0) {
					AddList(comms);
				}
			}

			break;

		}

	}

	/**
	 * Drops incoming items whose id already exists, changing the caller's list; with existing ids
	 * 1 and 2 and incoming 2 and 3, only 3 is added.
	 */
	private void AddList(List<Commodity> comms) {
		List<Commodity> commss = new ArrayList<Commodity>();
		for (Commodity c : comms) {
			if (isExist(mCommoditys, c.id)) {
				commss.add(c);
			}
		}
		comms.removeAll(commss);

		if (mCommoditys == null) {
			mCommoditys = new ArrayList<Commodity>();
		}
		mCommoditys.addAll(comms);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scans the list in order and returns false for a null or empty list.
	 */
	private boolean isExist(List<Commodity> list, int id) {
		boolean b = false;
		if (list == null || list.size() == 0) {
			return b;
		}
		for (Commodity c : list) {
			if (c.id == id) {
				b = true;
				break;
			}
		}
		return b;
	}

	private class FscommodityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent.fscommodity")) {
				@SuppressWarnings("unchecked")
				List<Commodity> comms = (List<Commodity>) intent
						.getSerializableExtra("commoditys");
				if (comms != null && comms.size() > 0) {
					AddList(comms);
				}
			}
		}
	}

	/**
	 * Maps each row position to its checked state; unchecked rows are removed rather than set to
	 * false, so the size equals the number of picked rows.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	class SeminarOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ticking adds every item and marks every position; unticking leaves both the pick
			// list and the map empty.
			delete_mCommoditys.clear();
			for (int i = 0; i < mCommoditys.size(); i++) {
				if (isChecked) {
					delete_mCommoditys.add(mCommoditys.get(i));
					state.put(i, isChecked);
				} else {
					delete_mCommoditys.clear();
					state.remove(i);
				}
			}
			adapter.notifyDataSetChanged();

		}

	}

}
