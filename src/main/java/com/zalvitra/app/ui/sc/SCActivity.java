/*
 * Shows the saved cart as shops (Indent), each with a nested list of commodities. The cart is
 * loaded from the file at BaseApp.scFile on create and on resume, and written back on pause and
 * after each delete. Check flags live on the model objects themselves, so the shop rows, the
 * per-shop CommodityIBaseListAdapter rows, the select-all listener and total() all read and write
 * the same state. The edit checkbox hides the total bar and pauses totalling. The delete button
 * removes checked items after a confirm dialog, and the total button sends copies of the checked
 * items to AddIndentActivity.
 */
package com.zalvitra.app.ui.sc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the row callback for the outer shop list and as the click handler for the delete and
 * total buttons.
 */
@ContentView(R.layout.sc_activity)
public class SCActivity extends BaseActivity implements
		BaseListAdapter.IBaseListAdapter<Indent>, OnClickListener {

	@ViewInject(R.id.edit)
	private CheckBox mEditCb;
	@ViewInject(R.id.chosen)
	private CheckBox mTotalCb;
	@ViewInject(R.id.chosen_all)
	private CheckBox mEditAllCb;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.total_ll)
	private View mTotalLL;
	@ViewInject(R.id.edit_ll)
	private View mEditLL;
	@ViewInject(R.id.total_tv)
	private TextView mTotalTv;
	@ViewInject(R.id.add_collect_btn)
	private View mAddCollectBtn;
	@ViewInject(R.id.delet_btn)
	private View mDeletBtn;

	/**
	 * Cart contents shared by every adapter and listener in this class. onResume replaces the list
	 * object, so the outer adapter is handed the new list each time.
	 */
	List<Indent> mIndents;
	BaseListAdapter<Indent> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIndents = (List<Indent>) FileUtil.getObject(BaseApp.scFile
				.getAbsolutePath());

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the file written in onPause, replacing mIndents, then feeds the new list to the
		// existing adapter.
		mIndents = (List<Indent>) FileUtil.getObject(BaseApp.scFile
				.getAbsolutePath());

		try {
			mAdapter.setInitData(mIndents);

			mTotalTv.setText("合计：￥0.0");

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Persists the cart, including check flags and counts changed in the rows.
		FileUtil.putObject(BaseApp.scFile.getAbsolutePath(), mIndents);
	}

	private void initView() {

		// Shop rows are built by this activity's getView; the data comes only from setInitData
		// calls in this class.
		mAdapter = new BaseListAdapter<Indent>(activity, this,
				1000, R.layout.sc_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);

		try {
			mAdapter.setInitData(mIndents);

		} catch (Exception e) {

			e.printStackTrace();
		}

		mTotalTv.setText("合计：￥0.0");

		// While checked (edit mode), the total bar is hidden and total() does nothing; unchecking
		// shows the bar again.
		mEditCb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							mEditCb.setText("完成");
							mTotalLL.setVisibility(View.GONE);

						} else {

							mEditCb.setText("编辑");
							mTotalLL.setVisibility(View.VISIBLE);
							// Recomputes here because total() returned 0 without updating the
							// label while edit mode was on.
							total();
						}
					}
				});
		
		mTotalCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
		mEditAllCb.setOnCheckedChangeListener(mTotalOnCheckedChangeListener);
	}
	
	/**
	 * Select-all handler shared by mTotalCb and mEditAllCb. Whenever it fires, it forces every
	 * shop and every commodity to the box's state. Any code that unchecks either box without
	 * clearing the whole cart must detach this listener first.
	 */
	OnCheckedChangeListener mTotalOnCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Sets both levels so the shop checkboxes and the commodity checkboxes agree after
			// redraw.
			for (Indent indent : mIndents) {
				
				indent.isCheck = isChecked;
				
				for (IndentCommodity commodity : indent.indentCommodity) {
					
					commodity.isCheck = isChecked;
				}
			}
			
			mAdapter.notifyDataSetChanged();
			
			total();
		}
	};

	/**
	 * Sums price * count over checked commodities and syncs mTotalCb. Example: item A 12.5 x 2 is
	 * checked and item B 3 x 1 is not, so vTotal = 25 and isAllCheck = true, which unchecks
	 * mTotalCb. If every item is checked, mTotalCb becomes checked. Because its listener is
	 * attached, this re-sets all flags to true and calls total() again, which then finds no state
	 * change. An empty cart also counts as all checked.
	 */
	public double total() {

		// In edit mode, returns 0 and leaves the label and mTotalCb untouched.
		if (!mEditCb.isChecked()) {

			double vTotal = 0;
			
			// set when any commodity is left unchecked
			boolean isAllCheck = false;

			for (Indent indent : mIndents) {

				for (IndentCommodity commodity : indent.indentCommodity) {

					if (commodity.isCheck) {

						vTotal += commodity.price * commodity.count;	
						
					}else {
						
						isAllCheck = true;
					}
				}
			}
			
			if (isAllCheck) {
				
				mTotalCb.setChecked(false);
				
			}else {
				
				mTotalCb.setChecked(true);
			}

			mTotalTv.setText("合计：￥"
					+ AppUtil.decimals2(vTotal));

			return vTotal;

		} else {

			return 0;
		}
	}

	@Override
	@OnClick({ R.id.delet_btn, R.id.total_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delet_btn:

			// Only guards against an empty selection; the dialog's OK handler collects the items
			// again.
			List<IndentCommodity> vDele = new ArrayList<IndentCommodity>();
			for (Indent indent : mIndents) {

				for (IndentCommodity item : indent.indentCommodity) {

					if (item.isCheck) {

						vDele.add(item);
					}
				}
			}

			if (vDele.size() == 0) {

				toast("请选择要删除的商品");

				return;
			}

			final AlertDialog vDialog = new AlertDialog(this).create_2();
			vDialog.setMsg("是否删除？");
			vDialog.setOkOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Checked shops are removed whole. Other shops lose only their checked
					// commodities, so the shop list is never changed while it is being iterated.
					List<Indent> vDeletIndent = new ArrayList<Indent>();
					for (Indent indent : mIndents) {

						List<IndentCommodity> vDele = new ArrayList<IndentCommodity>();
						
						if (indent.isCheck) {
							
							vDeletIndent.add(indent);
							
						}else {
							
							for (IndentCommodity item : indent.indentCommodity) {

								if (item.isCheck) {

									vDele.add(item);
								}
							}
							
							indent.indentCommodity.removeAll(vDele);
						}
					}

					// A shop left with no commodities stays in the list unless its own flag was
					// checked.
					mIndents.removeAll(vDeletIndent);

					// An emptied cart is passed through setInitData again, not only
					// notifyDataSetChanged.
					if (mIndents.size() == 0) {

						try {
							mAdapter.setInitData(mIndents);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					mAdapter.notifyDataSetChanged();

					// Saves right away, so the deletion survives even without a later onPause.
					FileUtil.putObject(BaseApp.scFile.getAbsolutePath(),
							mIndents);

					vDialog.dismiss();
				}
			});
			vDialog.show();

			break;
		case R.id.total_btn:

			// Builds a new Indent per shop holding only the checked commodities; shops with none
			// checked are skipped. The copies share the commodity objects with mIndents.
			List<Indent> vSelectIndents = new ArrayList<Indent>();
			for (Indent indent : mIndents) {
				
				List<IndentCommodity> vSelectCommodity = new ArrayList<IndentCommodity>();
				for (IndentCommodity commodity : indent.indentCommodity) {
					
					if (commodity.isCheck) {
						
						vSelectCommodity.add(commodity);
					}
				}
				
				if (vSelectCommodity.size() > 0) {
					
					Indent vIndent = new Indent();
					vIndent.shopId = indent.shopId;
					vIndent.shopName = indent.shopName;
					vIndent.isCheck = indent.isCheck;
					vIndent.indentCommodity = vSelectCommodity;
					
					vSelectIndents.add(vIndent);
				}
			}

			// Nothing opens when no commodity is checked.
			if (vSelectIndents.size() > 0) {

				Bundle vBundle = putTitle("确认订单");
				vBundle.putSerializable("SelectIndents", (Serializable) vSelectIndents);
				// Passes the value total() returns, which is 0 while the edit box is checked.
				vBundle.putDouble("total", AppUtil.decimals2(total()));
				overlay(AddIndentActivity.class, vBundle);
			}

			break;
		}
	}

	/**
	 * Returns null; the full list is always supplied through setInitData.
	 */
	@Override
	public List<Indent> nextPage(int start, int size) {
		
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final Indent value) {

		// Row views are reused through the ItemView tag; a null tag means the view is new and its
		// children must be looked up.
		ItemView vItemView = (ItemView) convertView.getTag();

		if (vItemView == null) {

			vItemView = new ItemView();

			vItemView.check = (CheckBox) convertView
					.findViewById(R.id.chosen);
			vItemView.name = (TextView) convertView
					.findViewById(R.id.name);
			vItemView.list = (ListView) convertView.findViewById(R.id.list);

			convertView.setTag(vItemView);
		}

		vItemView.name.setText(value.shopName);
		
		if (value.indentCommodity != null && value.indentCommodity.size() > 0) {
			
			// Builds a fresh child adapter on every bind, bound to this shop's Indent so commodity
			// checks can update the shop flag.
			CommodityIBaseListAdapter vCommodityAdapter = new CommodityIBaseListAdapter(value);
			BaseListAdapter<IndentCommodity> vBaseAdapter = new BaseListAdapter<IndentCommodity>(activity,
					vCommodityAdapter, 100000, R.layout.sc_commodity_list_item, R.layout.list_loading);
			
			vItemView.list.setAdapter(vBaseAdapter);
			// Stores the child adapter on the checkbox so the shop listener can refresh the
			// commodity rows.
			vItemView.check.setTag(vBaseAdapter);

			try {
				vBaseAdapter.setInitData(value.indentCommodity);

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			AppUtil.setListViewHeightBasedOnChildren(vItemView.list);
		}

		// Removes the previous listener before setting the state, so binding a reused row does not
		// fire the previous row's handler with stale data.
		vItemView.check.setOnCheckedChangeListener(null);
		vItemView.check.setChecked(value.isCheck);
		vItemView.check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						value.isCheck = isChecked;

						List<IndentCommodity> vCommoditys = value.indentCommodity;
						for (IndentCommodity item : vCommoditys) {

							item.isCheck = isChecked;
						}
						
						BaseListAdapter<IndentCommodity> vBaseAdapter = 
								(BaseListAdapter<IndentCommodity>)buttonView.getTag();
						vBaseAdapter.notifyDataSetChanged();
						
						// Detaches the select-all listener while unchecking the select-all boxes;
						// otherwise that listener would uncheck every other item in the cart.
						if (!isChecked && mTotalCb.isChecked()) {
							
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
	 * View holder for a shop row.
	 */
	class ItemView {

		CheckBox check;
		TextView name;
		ListView list;
	}

	/**
	 * Row callback for one shop's commodities. mIndent is the owning shop, whose isCheck flag is
	 * kept in step with its items.
	 */
	class CommodityIBaseListAdapter implements BaseListAdapter.IBaseListAdapter<IndentCommodity> {

		private Indent mIndent;
		
		public CommodityIBaseListAdapter(Indent pIndent) {
			
			mIndent = pIndent;
		}
		
		@Override
		public List<IndentCommodity> nextPage(int start, int size) {

			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				final IndentCommodity value) {
			
			// A new holder and new listeners are made on every bind; nothing is cached in the view
			// tag.
			final ItemView vItemView = new ItemView();

			vItemView.check = (CheckBox) convertView
					.findViewById(R.id.chosen);
			vItemView.name = (TextView) convertView
					.findViewById(R.id.name);
			vItemView.price = (TextView) convertView
					.findViewById(R.id.price);
			vItemView.originalPrice = (TextView) convertView
					.findViewById(R.id.originalPrice);
			vItemView.img = (ImageView) convertView.findViewById(R.id.img);
			vItemView.countEt = (EditText) convertView
					.findViewById(R.id.count);
			vItemView.minus = convertView.findViewById(R.id.minus);
			vItemView.plus = convertView.findViewById(R.id.plus);

			String specification = "";
			if (value.specification != null) {

				specification = value.specification;
			}
			vItemView.name.setText(value.commodityName + " " + specification);
			vItemView.price.setText("￥" + value.price);
			vItemView.originalPrice.setText("￥" + value.originalPrice);
			// strike through the original price
			vItemView.originalPrice.getPaint().setFlags(16);
			vItemView.countEt.setText(value.count + "");

			if (value.imgurl != null && value.imgurl.length() > 0) {

				// Only the first URL of a comma-separated list is shown.
				String[] tempUrl = value.imgurl.split(",");

				imageLoader.displayImage(tempUrl[0], vItemView.img,
						options);
			}

			vItemView.minus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The count never drops below 1.
					if (value.count > 1) {

						value.count--;

						vItemView.countEt.setText(value.count + "");
					}
				}
			});

			vItemView.plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// setText fires the TextWatcher below, which stores the count and recomputes
					// the total.
					value.count++;

					vItemView.countEt.setText(value.count + "");
				}
			});
			
			vItemView.countEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

					// Example: typing "3" sets count to 3 and moves the cursor to the end.
					// Clearing the field or typing "0" sets count to 1 and rewrites the text,
					// which fires this method again with "1".
					if (s.length() != 0 && Integer.parseInt(s.toString()) > 0) {
						
						value.count = Integer.parseInt(s.toString());
						
						vItemView.countEt.setSelection(s.length());
						
					} else {

						value.count = 1;
						
						vItemView.countEt.setText(value.count + "");
					}
					
					total();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			vItemView.check.setOnCheckedChangeListener(null);
			vItemView.check.setChecked(value.isCheck);
			vItemView.check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							// Unchecking an item unchecks its shop. Checking the last unchecked
							// item (isCheckAll true) checks the shop. Either change redraws the
							// outer list.
							value.isCheck = isChecked;
							
							if (!isChecked && mIndent.isCheck) {
								
								mIndent.isCheck = false;
								
								mAdapter.notifyDataSetChanged();
							}
							
							if (isChecked && isCheckAll(mIndent)) {
								
								mIndent.isCheck = true;

								mAdapter.notifyDataSetChanged();
							}
							
							// Same detach-and-uncheck step as in the shop row, so the select-all
							// listener does not clear the whole cart.
							if (!isChecked && mTotalCb.isChecked()) {
								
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
		 * Returns true only when no commodity of the shop is unchecked, including when the list is
		 * empty.
		 */
		private boolean isCheckAll(Indent pIndent) {
			
			List<IndentCommodity> vCommoditys = pIndent.indentCommodity;
			
			for (IndentCommodity commodity : vCommoditys) {
				
				if (!commodity.isCheck) {
					
					return false;
				}
			}
			
			return true;
		}

		/**
		 * Holder for one commodity row's views; it is created fresh on each bind.
		 */
		class ItemView {

			CheckBox check;
			TextView name;
			TextView price;
			TextView originalPrice;
			ImageView img;
			EditText countEt;
			View minus;
			View plus;
		}

	}
}
