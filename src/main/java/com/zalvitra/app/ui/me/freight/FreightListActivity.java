/*
 * Shows the shop's freight amounts fetched from the server, and lets the user add one, mark one as
 * the selected freight, or delete several. Each change is sent as an async task, and its id routes
 * the reply in onTaskComplete. Replies to 1113 (add or select) and 1114 (delete) both end by
 * calling getData, and the 1115 reply replaces the list and resets edit state. The isedit flag
 * switches the bottom button between add and delete, and switches each row between the selected
 * marker and a delete checkbox. Checked rows are tracked twice: as ids in delete_ids for the
 * request and as positions in state for redrawing.
 */
package com.zalvitra.app.ui.me.freight;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Freight;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.NewCategoryDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_freight_list)
public class FreightListActivity extends BaseActivity {

	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.edit)
	private Button edit;
	@ViewInject(R.id.done)
	private Button done;
	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	/**
	 * While true, rows show delete checkboxes and btnSubmit deletes instead of adding.
	 */
	private boolean isedit = false;
	/**
	 * Lets getView adopt the server's selected row once after each non-empty load, so a later tap
	 * is not overridden on rebind.
	 */
	private boolean isFirst = true;
	private FreightAdapter adapter;
	/**
	 * Freight ids of the rows checked for deletion, joined into one comma list by delete().
	 */
	private List<Integer> delete_ids = new ArrayList<Integer>();
	/**
	 * Checked state keyed by list position rather than id, so rebinding a recycled row can restore
	 * its checkbox.
	 */
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	private List<Freight> freight = new ArrayList<Freight>();
	/**
	 * Position of the row showing the selected marker; -1 means none yet.
	 */
	private int checkposition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new FreightAdapter();
		// Pulling in either direction reloads the whole list, since both callbacks call getData
		// and there is no paging.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}

		});
		mListView.setAdapter(adapter);
		getData();
	}

	private void getData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("shopId", BaseAuth.getCustomer().shopId + "");
		// Task id 1115 is what onTaskComplete uses to recognise this reply as the list load.
		this.doTaskAsync(1115,
				"/orderextend/AppApi/GetFreightList", param, "正在加载。。。", false);
	}

	@OnClick({ R.id.back, R.id.btnSubmit, R.id.done, R.id.edit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			doFinish();
			break;
		case R.id.btnSubmit:// 新增
			if (isedit) {
				// Deletion needs at least one checked row, which also keeps the id string in
				// delete() from being empty.
				if (delete_ids.size() > 0) {
					final AlertDialog dialog = new AlertDialog(this)
							.create_2();
					dialog.setMsg("你确定删除这些运费吗？");
					dialog.setMsgSize(15);
					dialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete();
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					toast("请选择要删除的运费！");
				}
			} else {
				final NewCategoryDialog dialog=new NewCategoryDialog(this).create_2();
				dialog.settitle("新增运费金额");
				dialog.setMsgtype();
				dialog.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!StringUtil.isEmpty(dialog.getMsg())){
							dialog.dismiss();
							// Passing 0 for isselect and 0 for id leaves both parameters out, so
							// the server gets only shopId and the amount.
							add(dialog.getMsg(), 0, 0);
						}else{
							toast("请输入运费金额！");
						}
					}
				});
				dialog.show();
			}
			break;
		case R.id.edit:// 编辑
			isedit = true;
			edit.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			btnSubmit.setText("删除");
			adapter.notifyDataSetChanged();
			break;
		case R.id.done:// 完成
			isedit = false;
			edit.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);
			btnSubmit.setText("新增");
			adapter.notifyDataSetChanged();
			// Clearing here means re-entering edit mode starts with no rows checked.
			delete_ids.clear();
			state.clear();
			break;
		}
	}

	private void delete() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", BaseApp.token);
		// List.toString gives the form "[3, 17]"; cutting the brackets and the spaces after commas
		// yields "3,17".
		param.put("id", delete_ids.toString().substring(1,
				delete_ids.toString().length() - 1).replace(", ", ","));
		this.doTaskAsync(1114,
				"/orderextend/AppApi/DeleteFreight", param, "正在提交...", false);
	}

	private void add(String fee, int isselect, int id) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("shopId", BaseAuth.getCustomer().shopId + "");
		param.put("freight", fee);
		// The same request serves both to add a freight and to mark an existing one as selected;
		// the optional fields are sent only when positive.
		if (isselect > 0) {
			param.put("isSelected", isselect + "");
		}
		if (id > 0) {
			param.put("id", id + "");
		}
		this.doTaskAsync(1113,
				"/orderextend/AppApi/AddFreight", param, "正在提交...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1113:
			getData();
			break;
		case 1114:
			toast("删除成功！");
			isedit = false;
			delete_ids.clear();
			state.clear();
			getData();
			break;
		case 1115:
			// Stops the pull indicator before parsing, so it stops even if parsing fails.
			mListView.onRefreshComplete();
			JSONObject jsonObject = message.getJsonObject();
			try {
				List<Freight> freights = JsonUtils.readJson2List(
						jsonObject.getString("freightList"), Freight.class);
				// Positions may change after a reload, so old checks and edit mode are dropped.
				isedit = false;
				delete_ids.clear();
				state.clear();
				if (freights.size() > 0) {
					done.setVisibility(View.GONE);
					// The edit button is offered only when at least two rows exist.
					if (freights.size() == 1) {
						edit.setVisibility(View.GONE);
					} else {
						edit.setVisibility(View.VISIBLE);
					}
					freight = freights;
					adapter.notifyDataSetChanged();
					// Lets the next bind pick up the server's isSelected row again, including
					// after a tap sent through add.
					isFirst = true;
				} else {
					// An empty reply empties the list and leaves edit mode.
					freight = freights;
					adapter.notifyDataSetChanged();
					edit.setVisibility(View.GONE);
					done.setVisibility(View.GONE);
					isedit = false;
				}
				// The label resets to add because edit mode was left above.
				btnSubmit.setText("新增");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Colours the text up to and including the first colon with text_2, and the rest from two
	 * characters after it with text_5. For "运    费: 12元" the colon is at index 6, so 0–7 gets
	 * text_2 and the space at 7 is skipped before text_5 starts at 8.
	 */
	private SpannableStringBuilder setStyle(String str) {
		int b = str.indexOf(":");
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.text_2)),
				0, b + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.text_5)),
				b + 2, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	class FreightAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return freight.size();
		}

		@Override
		public Object getItem(int position) {
			return freight.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id; freight ids are read from the model where
			// needed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking up the views
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.specification_list_item, null);
				holder.chosen = (CheckBox) convertView.findViewById(R.id.chosen);
				holder.chosen_1 = (CheckBox) convertView
						.findViewById(R.id.chosen_1);
				holder.name = (TextView) convertView
						.findViewById(R.id.commodityname);
				holder.spe = (TextView) convertView
						.findViewById(R.id.commodityspe);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A zero amount shows the free-shipping label in text_2 in place of a styled amount.
			if (freight.get(position).getFreight() == 0) {
				holder.name.setText("免运费");
				holder.name.setTextColor(getResources().getColor(R.color.text_2));
			} else {
				holder.name.setText(setStyle("运    费: "
						+ freight.get(position).getFreight() + "元"));
				holder.name.setTextColor(getResources().getColor(R.color.text_5));
			}
			if (isedit) {
				holder.chosen.setVisibility(View.GONE);
				holder.chosen_1.setVisibility(View.INVISIBLE);
				// Zero-freight rows get no delete checkbox, so they cannot be deleted; INVISIBLE
				// keeps the row's layout space.
				if(freight.get(position).getFreight()!=0){
					holder.chosen_1.setVisibility(View.VISIBLE);
					holder.chosen_1.setOnCheckedChangeListener(null);
					holder.chosen_1.setChecked(isCheck(position));
				}
			} else {
				holder.chosen_1.setVisibility(View.GONE);
				// Outside edit mode, the first row bound with isSelected equal to 1 after a load
				// becomes checkposition.
				if (freight.get(position).getIsSelected()==1&&isFirst) {
					checkposition = position;
					isFirst = false;
				}
				if (position == checkposition) {
					holder.chosen.setVisibility(View.VISIBLE);
					holder.chosen.setSelected(true);
				} else {
					holder.chosen.setVisibility(View.GONE);
				}
			}

			// Tapping a row makes it the selected freight on the server
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The marker moves at once; the add reply then triggers a reload that
					// reapplies the server's choice.
					checkposition = position;
					add(freight.get(position).getFreight() + "", 1,
							freight.get(position).getId());

					adapter.notifyDataSetChanged();
				}
			});
			// The listener is replaced on every bind so a recycled row writes only to its current
			// position; the old listener is detached before setChecked above runs.
			holder.chosen_1
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// delete_ids holds ids for the request while state holds the
								// position for redrawing, so both change together.
								delete_ids.add(freight.get(position).getId());
								state.put(position, isChecked);
							} else {
								// Boxing to Integer makes this remove by value; remove with a
								// plain int would remove by index.
								delete_ids.remove(new Integer(freight.get(
										position).getId()));
								state.remove(position);
							}
						}
					});
			return convertView;
		}

		class ViewHolder {

			private TextView name;
			private TextView spe;
			private CheckBox chosen;
			private CheckBox chosen_1;

		}

		/**
		 * The argument is a list position; a position that was never checked reads as false.
		 */
		private boolean isCheck(int id) {
			return state.get(id) == null ? false : state.get(id);
		}
	}
}
