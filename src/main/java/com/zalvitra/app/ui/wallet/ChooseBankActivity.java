/*
 * Lets the user pick a bank from a list fetched from the server, optionally filtered by a search
 * term, or type a bank name by hand. The choice goes back to the caller as a Bank extra named
 * "bank" with RESULT_OK. getData posts task 1133, and onTaskComplete swaps in the parsed list. The
 * adapter and its per-row checkbox listeners share checkposition as the single selected index,
 * with -1 meaning nothing is selected. The ok button reads that index back into banklist, so the
 * index must always refer to the list currently shown.
 */
package com.zalvitra.app.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Bank;
import com.zalvitra.app.ui.custom.PswDialog;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择银行
 */
@ContentView(R.layout.choose_bank)
public class ChooseBankActivity extends BaseActivity {

	// 银行列表的adapter中的监听器中需要使用
	private int checkposition = -1;
	// 银行列表的适配器
	private BankListAdapter adapter;
	/**
	 * Null until the first 1133 reply arrives; getCount reports zero rows while it is null.
	 */
	private List<Bank> banklist;
	@ViewInject(R.id.ok_bank)
	private View ok_bank;
	@ViewInject(R.id.add_bank)
	private View add_bank;
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.search_et)
	private EditText mSearchEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchEt.setHint("");

		adapter = new BankListAdapter();
		list.setAdapter(adapter);

		getData();

		// Pressing the keyboard's search action hides the keyboard and reloads the list, so
		// getData picks up the current search text as the bankName filter.
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mSearchEt);
					getData();
					return true;
				}
				return false;
			}
		});
	}

	@OnClick({ 2131230991, 2131231354, 2131231353 })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add_bank:
			// A manually entered name yields a Bank whose only set field is the name; an empty
			// entry keeps the dialog open with a message.
			final PswDialog dialog = new PswDialog(activity);
			dialog.setTittle("请输入银行名称");
			dialog.setOKOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = dialog.getMsg();
					if(!StringUtil.isEmpty(str)){
						Intent intent = new Intent();
						Bank bank = new Bank();
						bank.setBankName(str);
						intent.putExtra("bank", bank);
						setResult(RESULT_OK, intent);
						dialog.dismiss();
						doFinish();
					}else{
						toast("请输入银行名称！");
					}
					
					
				}
			});
			dialog.show();
			break;
		case R.id.ok_bank:
			// checkposition indexes banklist; for example, after checking the third row it is 2
			// and banklist.get(2) is returned.
			if (checkposition != -1) {
				Intent intent = new Intent();
				intent.putExtra("bank", banklist.get(checkposition));
				setResult(RESULT_OK, intent);
				doFinish();
			} else {
				toast("请选择银行！");
			}
			break;

		}
	}

	/**
	 * 
	 * 自定义银行列表的适配器
	 * 
	 */
	class BankListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return banklist == null ? 0 : banklist.size();
		}

		@Override
		public Object getItem(int position) {
			return banklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(
						R.layout.specification_list_item, null);
				holder.chosen = (CheckBox) convertView
						.findViewById(R.id.chosen);
				holder.name = (TextView) convertView
						.findViewById(R.id.commodityname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 为控件赋值
			holder.name.setText(banklist.get(position).getBankName());

			// 对复选框进行监听
			if (position == checkposition) {
				// The old listener is removed before setChecked so that rebinding a recycled row
				// does not fire a listener bound to another position and overwrite checkposition.
				holder.chosen.setOnCheckedChangeListener(null);
				holder.chosen.setChecked(true);
				holder.chosen
						.setOnCheckedChangeListener(new BankOnCheckedChangeListener(
								position));
			} else {
				holder.chosen.setOnCheckedChangeListener(null);
				holder.chosen.setChecked(false);
				holder.chosen
						.setOnCheckedChangeListener(new BankOnCheckedChangeListener(
								position));
			}

			return convertView;
		}
		class ViewHolder {

			TextView name;
			CheckBox chosen;
		}

	}

	/**
	 * 
	 * 自定义复选框的选中监听器
	 * 
	 */
	class BankOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Row index captured when the row was bound; getView makes a new listener on every call,
		 * so it always matches the row's current position.
		 */
		private int posotion;

		public BankOnCheckedChangeListener(int position) {
			this.posotion = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Unchecking the selected row clears the selection to -1, and checking any row
			// replaces the previous selection; the redraw then brings every checkbox in line with
			// checkposition.
			if (!isChecked) {
				checkposition = -1;
			} else {
				checkposition = posotion;
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取列表数据
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// The bankName filter is sent only when the search box has text, so an empty box requests
		// the unfiltered list.
		if(!StringUtil.isEmpty(getText(mSearchEt))){
			urlParams.put("bankName", getText(mSearchEt));
		}
		doTaskAsync(1133, "/cashmsg/AppApi/GetBankList", urlParams);
	}

	//更新UI操作
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1133:
			JSONObject jsonObject = message.getJsonObject();
			// If the reply lacks bankList or it fails to parse, the stack trace is printed and the
			// list and selection stay as they were.
			try {
				List<Bank> banks = JsonUtils.readJson2List(
						jsonObject.getString("bankList"), Bank.class);
				// The selection is cleared on every parsed reply, because indexes into the old
				// list no longer match the new one.
				checkposition = -1;
				if (banks != null && banks.size() > 0) {
					list.setVisibility(View.VISIBLE);
					this.banklist = banks;
					adapter.notifyDataSetChanged();
				} else {
					// An empty or missing result hides the ListView instead of showing an empty
					// list.
					list.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}
	
}
