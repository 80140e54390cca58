/*
 * A screen for viewing and editing the per-item prices of laundry categories. It first requests
 * the category list (task 1140). It then requests the goods of the first category (task 1141) and
 * shows them in a pull-to-refresh grid through WashAdapter. Up to five buttons take the category
 * names and switch the grid between categories. In edit mode each row shows an EditText whose
 * typed value is stored in priceStrs by commodity id. Pressing done sends those values as one
 * string (task 1142), after which the current category is reloaded and the stored edits are
 * cleared.
 */
package com.zalvitra.app.ui.wash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshGridView;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_wash_manage)
public class WashManageActivity extends BaseActivity {
	@ViewInject(R.id.menu_divider_left)
	private TextView menu_divider_left;
	@ViewInject(R.id.menu_divider_left1)
	private TextView menu_divider_left1;
	@ViewInject(R.id.menu_divider_left2)
	private TextView menu_divider_left2;
	@ViewInject(R.id.menu_divider_right)
	private TextView menu_divider_right;
	
	@ViewInject(R.id.wash_clothes)
	private Button wash_clothes;
	@ViewInject(R.id.wash_pants)
	private Button wash_pants;
	@ViewInject(R.id.wash_skirt)
	private Button wash_skirt;
	@ViewInject(R.id.wash_shoes)
	private Button wash_shoes;
	@ViewInject(R.id.wash_quilt)
	private Button wash_quilt;
	
	@ViewInject(R.id.list)
	private PullToRefreshGridView mGridView;
	@ViewInject(R.id.nodata)
	private View nodata; // ListView为空 显示的view
	@ViewInject(R.id.edit)
	private Button edit;
	@ViewInject(R.id.done)
	private Button done;
	
	private int mPageIndex = 1;
	private WashAdapter mAdapter;
	/**
	 * Rows of the category now shown; null until the first goods response arrives, and getCount
	 * treats null as an empty grid.
	 */
	private List<Commodity> washlist;

	private int wash_id = 0; // 此次加载分类服装id
	private boolean isedit = false; // 是否是编辑
	private List<FirstClassify> Classify = new ArrayList<>(); // 洗护分类
	/**
	 * Keys are Commodity ids and values the raw text typed in a row; the map is filled by the row
	 * watchers and emptied after a submit or a confirmed category switch.
	 */
	private HashMap<Integer, String> priceStrs = new HashMap<>(); // 商品价格集合

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pulling from either end runs the same reload of the current category, so both gestures
		// refresh rather than page.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				GetGanXiGoods(wash_id);
			}
		});

		// The adapter is attached before any request is sent, so the goods response always has an
		// adapter to notify.
		mAdapter = new WashAdapter();
		mGridView.setAdapter(mAdapter);
		
		// The first button is marked up front because the category response loads the first
		// category without going through setSingleSelect.
		wash_clothes.setSelected(true);
		
		getData();
	}

	/**
	 * Starts the load chain: the 1140 response picks the first category and issues the goods
	 * request.
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("source", "2");

		doTaskAsync(1140, "/ganxi/AppApi/GetGanXiClassify",
				urlParams, "正在加载。。。");
	}

	private void GetGanXiGoods(int id) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("source", "2");
		// With an id of zero or less, no id parameter is sent and wash_id keeps its value. A
		// refresh before any category has loaded therefore sends only shopId and source.
		if (id > 0) {
			wash_id = id;
			urlParams.put("id", id + "");
		}

		doTaskAsync(1141, "/ganxi/AppApi/GetGanXiGoods", urlParams,
				"正在加载。。。");
	}

	/** 修改服装价格 */
	private void ModifyPrice() {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
		// An empty map gives an empty string and the priceStr parameter is left out. The done
		// handler only calls this when at least one edit exists.
		String str = getpriceStr();
		if(!StringUtil.isEmpty(str))
		urlParams.put("priceStr", str);
		doTaskAsync(1142, "/ganxi/AppApi/ModifyPrice", urlParams);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		case 1140: {
			JSONObject vTmpJson = message.getJsonObject();
			try {
				List<FirstClassify> vFirstClassifyTmps = new ArrayList<>();

				JSONArray vTemJSONArray = vTmpJson.optJSONArray("classifyList");
				if (vTemJSONArray != null) {
					vFirstClassifyTmps = (List<FirstClassify>) message.getResultList(
							"FirstClassify", vTemJSONArray);
				}
				// Only a non-empty list replaces Classify; an empty or missing classifyList keeps
				// the old categories and shows the empty view instead of the grid.
				if (vFirstClassifyTmps.size() > 0) {
					Classify = vFirstClassifyTmps;
					GetGanXiGoods(Classify.get(0).id);
					setGanxiClassify();
				} 
				else {
					// 数据为空
					nodata.setVisibility(android.view.View.VISIBLE);
					mGridView.setVisibility(android.view.View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1141: {
			// The pull indicator is stopped first, so it also stops when parsing below throws.
			mGridView.onRefreshComplete();

			JSONObject vTmpJson = message.getJsonObject();
			try {

				List<Commodity> vCommodityTmps = new ArrayList<>();
				if (vTmpJson.optJSONArray("shopGanXiList") != null) {
					vCommodityTmps = (List<Commodity>) message.getResultList("Commodity",
							vTmpJson.optJSONArray("shopGanXiList"));

				}
				nodata.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				// On an empty result the grid is hidden and a toast shown; washlist itself keeps
				// its earlier rows.
				if (vCommodityTmps.size() > 0) {
					washlist = vCommodityTmps;
					mAdapter.notifyDataSetChanged();
				} else {
					nodata.setVisibility(android.view.View.VISIBLE);
					mGridView.setVisibility(android.view.View.GONE);
					vCommodityTmps.clear();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					toast("没有数据");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1142: {
			// Reloads the category now shown so the grid displays the submitted prices, then drops
			// the edits that were sent.
			GetGanXiGoods(wash_id);
			priceStrs.clear();
			break;
		}
		}
	}

	/** 设置洗护分类 */
	private void setGanxiClassify() {
		getClassify(wash_clothes, 0);
		getClassify(wash_pants, 1);
		getClassify(wash_skirt, 2);
		getClassify(wash_shoes, 3);
		getClassify(wash_quilt, 4);
	}

	private void getClassify(Button btn, int i) {
		// Buttons past the end of the list, or whose category has an empty name, keep the text
		// they already had.
		if (Classify.size() > i && !StringUtil.isEmpty(Classify.get(i).name)) {
			btn.setText(Classify.get(i).name);
		}
	}
	
	/** 设置商品集合为后台接口数据参数 */
	private String getpriceStr() {
		// Joins entries as id:value pairs separated by commas. For example, edits {12="15",
		// 30="8"} give "12:15,30:8". HashMap iteration sets the pair order.
		StringBuffer sb=new StringBuffer();
		for (Integer i : priceStrs.keySet()) {
			if (sb.toString().length()>0) {
				sb.append(",");
			}
			sb.append(i).append(":").append(priceStrs.get(i));
		}
		return sb.toString(); 
	}

	@OnClick({ R.id.edit, R.id.wash_clothes, R.id.wash_pants, R.id.wash_skirt,
			R.id.wash_shoes, R.id.wash_quilt, R.id.done })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			// Entering edit mode only redraws rows; getView then swaps each price label for its
			// EditText.
			isedit = true;
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			done.setText("提交");
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.wash_clothes:
			WashClick(0);
			break;
		case R.id.wash_pants:
			WashClick(1);
			break;
		case R.id.wash_skirt:
			WashClick(2);
			break;
		case R.id.wash_shoes:
			WashClick(3);
			break;
		case R.id.wash_quilt:
			WashClick(4);
			break;
		case R.id.done:
			// Edit mode is left before the check, so with no edits the screen returns to view mode
			// and only shows a toast.
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			// 判断是否存在商品价格集合， 如果存在则提交
			if (priceStrs !=null && priceStrs.size()>0) {
				ModifyPrice();
			} else {
				toast("请输入修改的金额！");
			}
			break;
		default:
			break;
		}
	}

	/** 分类选择方法 */
	private void WashClick(final int i) {
		// Switching to another classify discards unsent price edits once the switch goes ahead;
		// cancelling the dialog keeps the old list on screen together with its edits.
		if (i >= Classify.size()) {
			return;
		}
		// The dialog appears only when leaving a different category while editing. Tapping the
		// category already shown reloads it and keeps its edits.
		if (isedit && wash_id != Classify.get(i).id) {
			new CustomPayDialog(activity, "提示", "确定放弃此服饰的价格修改吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							priceStrs.clear();
							GetGanXiGoods(Classify.get(i).id);
							setSingleSelect(i);
						}
					}).show();
		} else {
			// Outside edit mode, edits are cleared only on a real switch, not on a reload of the
			// same category.
			if (wash_id != Classify.get(i).id) {
				priceStrs.clear();
			}
			GetGanXiGoods(Classify.get(i).id);
			setSingleSelect(i);
		}
	}

	/** 分类选择样式 */
	private void setSingleSelect(int i) {
		wash_clothes.setSelected(false);
		// Selecting any button maps to the same index in Classify; a tap with no classify at
		// that index is ignored in WashClick.
		wash_pants.setSelected(false);
		wash_skirt.setSelected(false);
		wash_shoes.setSelected(false);
		wash_quilt.setSelected(false);
		// All dividers are shown, then the switch hides those beside the chosen button. Divider
		// left is hidden for index 0 and 1, left1 for 1 and 2, left2 for 2 and 3, and right for 3
		// and 4.
		menu_divider_left.setVisibility(View.VISIBLE);
		menu_divider_left1.setVisibility(View.VISIBLE);
		menu_divider_left2.setVisibility(View.VISIBLE);
		menu_divider_right.setVisibility(View.VISIBLE);
		switch (i) {
		case 0:
			menu_divider_left.setVisibility(View.GONE);
			wash_clothes.setSelected(true);
			break;
		case 1:
			menu_divider_left.setVisibility(View.GONE);
			menu_divider_left1.setVisibility(View.GONE);
			wash_pants.setSelected(true);
			break;
		case 2:
			menu_divider_left2.setVisibility(View.GONE);
			menu_divider_left1.setVisibility(View.GONE);
			wash_skirt.setSelected(true);
			break;
		case 3:
			menu_divider_left2.setVisibility(View.GONE);
			menu_divider_right.setVisibility(View.GONE);
			wash_shoes.setSelected(true);
			break;
		case 4:
			menu_divider_right.setVisibility(View.GONE);
			wash_quilt.setSelected(true);
			break;
		default:
			break;
		}
	}

	class WashAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			// A null list counts as zero rows, so the grid can be drawn before any goods arrive.
			return washlist == null ? 0 : washlist.size();
		}

		@Override
		public Object getItem(int position) {
			return washlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused through the tagged ViewHolder; every field
			// set below must be reset on each call, because a reused row still holds its last
			// values.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.wash_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				holder.price_et = (EditText) convertView
						.findViewById(R.id.price_et);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The label or the editor is chosen on each call from isedit, so notifyDataSetChanged
			// is enough to switch modes.
			if (isedit) {
				holder.price_tv.setVisibility(View.GONE);
				holder.price_et.setVisibility(View.VISIBLE);
			} else {
				holder.price_et.setVisibility(View.GONE);
				holder.price_tv.setVisibility(View.VISIBLE);
			}
			holder.name.setText(washlist.get(position).name);
			holder.price_tv.setText("￥：" + washlist.get(position).price + "元/件");
			imageLoader.displayImage(washlist.get(position).imgurl, holder.img,
					options);
			// The old watcher must go before setText below. Otherwise setting this row's text
			// would fire it and store the value under the id of the row it was bound to before.
			if (holder.watcher != null) {
				holder.price_et.removeTextChangedListener(holder.watcher);
			}
			// 根据记忆值相是否存在记忆值， 进行显示
			if (priceStrs.get(washlist.get(position).id) != null
					&& !StringUtil.isEmpty(priceStrs.get(washlist
							.get(position).id))) {
				holder.price_et.setText(priceStrs.get(washlist.get(position).id));
			} else {
				// With no stored edit the field is cleared and the current price shown as a hint,
				// so the stored price is only sent once the user types.
				holder.price_et.setText("");
				holder.price_et.setHint(washlist.get(position).price + "");
			}
			// A recycled row drops the watcher added on its earlier call, so one edit fires only
			// the watcher for the position currently shown.
			holder.price_et.addTextChangedListener(holder.watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable e) {
					// Empty text is ignored, so clearing a field never removes an entry. Typing
					// "12" and then deleting both digits leaves "1" stored for that id.
					if (e != null && !StringUtil.isEmpty(e.toString())) {
						priceStrs.put(washlist.get(position).id,
								e.toString());
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView price_tv;
			EditText price_et;
			ImageView img;
			TextWatcher watcher;
		}
	}
}
