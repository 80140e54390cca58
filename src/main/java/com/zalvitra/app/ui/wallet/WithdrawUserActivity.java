/*
 * Shows the current shop's bank accounts in a list and lets the user add, edit, pick or remove
 * them. The list is fetched on create and again whenever an "intent.WithdrawUser" broadcast
 * arrives, and the reply is read in onTaskComplete under task id 1127. Edit mode, held in isedit,
 * makes the adapter show checkboxes, and each checked row is recorded in both delete_ids and
 * state. The delete button sends the checked ids under task 1129, and once that task completes the
 * rows are pruned locally without refetching. The add row is shown only while fewer than three
 * accounts are held.
 */
package com.zalvitra.app.ui.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.zalvitra.app.model.Account;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.me.AuthFailActivity;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.withdraw_user)
public class WithdrawUserActivity extends BaseActivity {
    @ViewInject(R.id.list)
    public ListView list;
    @ViewInject(R.id.edit)
    public Button edit;
    @ViewInject(R.id.done)
    public Button done;
    @ViewInject(R.id.add_user)
    public Button add_user;
    @ViewInject(R.id.delete_user)
    public Button delete_user;
    @ViewInject(R.id.line)
    public TextView line;

    /**
     * True from tapping edit until done is tapped or a delete completes; getView reads it to
     * decide whether checkboxes appear.
     */
    private boolean isedit = false;
    AccountAdapter adapter;
    private List<Account> accountList;
    /**
     * Checked flags keyed by list position, so a recycled row view restores the right checkbox;
     * always cleared together with delete_ids.
     */
    HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    /**
     * Server ids of checked accounts, in the order they were checked, which is the order Delete
     * sends them.
     */
    List<Integer> delete_ids = new ArrayList<Integer>();
    WithdrawUserBroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list field is used right after this call, so the injected views must already be
        // bound here.
        super.onCreate(savedInstanceState);
        GetData();
        adapter = new AccountAdapter();
        list.setAdapter(adapter);
        mReceiver = new WithdrawUserBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.WithdrawUser");
        // Any sender of this action triggers GetData; the receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

    }

    @OnClick({R.id.add_user, R.id.delete_user, R.id.edit, R.id.done})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                isedit = true;
                edit.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                add_user.setVisibility(View.GONE);
                delete_user.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            case R.id.done:
                isedit = false;
                edit.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                // The add row comes back only under three accounts, the same cap used in
                // onTaskComplete and delete(); a null list counts as zero.
                if (accountList == null || accountList.size() < 3) {
                    line.setVisibility(View.VISIBLE);
                    add_user.setVisibility(View.VISIBLE);
                }
                // Leaving edit mode drops every selection, so the next edit session starts with
                // nothing checked.
                delete_ids.clear();
                state.clear();
                delete_user.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case R.id.add_user:
                overlay(AddCardActivity.class, putTitle("添加银行卡"));
                break;
            case R.id.delete_user:
                // The confirm dialog opens only when at least one row is checked, and Delete runs
                // only from its OK button.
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

    private void Delete() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Turns the list's toString into a comma-joined string: ids [5, 12] give "[5, 12]", then
        // "5, 12" once the brackets are cut, then "5,12".
        urlParams.put("id", delete_ids.toString().substring(1, delete_ids.toString().length() - 1).replace(", ", ","));
        // The reply is handled under task id 1129 in onTaskComplete.
        doTaskAsync(1129, "/cashmsg/AppApi/DeleteBankCar", urlParams, false);
    }

    private void GetData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Accounts are requested for the logged-in customer's shop.
        urlParams.put("shopId", BaseAuth.getCustomer().shopId + "");
        doTaskAsync(1127, "/cashmsg/AppApi/GetAccountList", urlParams);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1127:
                JSONObject jsonObject = message.getJsonObject();
                try {
                    List<Account> accounts = JsonUtils.readJson2List(jsonObject.getString("AccountList"),
                            Account.class);
                    // A null or empty reply leaves the previous accountList and button visibility
                    // unchanged; only exactly three accounts hide the add row here.
                    if (accounts != null && accounts.size() > 0) {
                        accountList = accounts;
                        if (accountList.size() == 3) {
                            add_user.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, and the list keeps its old contents.
                    e.printStackTrace();
                }
                break;
            // Ends edit mode and then prunes the deleted accounts locally instead of fetching the
            // list again.
            case 1129:
                toast("删除成功");
                delete_user.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                isedit = false;
                delete();
                break;

        }
    }

    /**
     * Collects accounts whose id is in delete_ids and stops once as many matches as ids have been
     * found. For example, with ids [5,12] and list ids 3,5,9,12: id 5 sets i=1, id 12 sets i=2,
     * which equals the size, so the loop breaks.
     */
    private void delete() {
        List<Account> alist = new ArrayList<Account>();
        int i = 0;
        for (Account a : accountList) {
            if (delete_ids.contains(a.getId())) {
                alist.add(a);
                i++;
            } else {
                continue;
            }
            if (i == delete_ids.size()) {
                break;
            }

        }
        // Removal happens after the loop because removing from accountList while iterating it
        // would throw ConcurrentModificationException.
        accountList.removeAll(alist);
        delete_ids.clear();
        state.clear();
        // Deleting one of three accounts leaves two, so the add row is shown again.
        if (accountList.size() < 3) {
            add_user.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    class AccountAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // accountList stays null until the first non-empty reply, and a null list shows as
            // empty.
            return accountList == null ? 0
                    : accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; the server id is read from the Account where it
            // is needed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only for new rows; recycled rows reuse the holder stored in the
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayout().inflate(R.layout.account_list_item, null);
                holder.account_bg = convertView.findViewById(R.id.account_bg);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.statue = (TextView) convertView.findViewById(R.id.statue);
                holder.chosen = (CheckBox) convertView.findViewById(R.id.chosen);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(accountList.get(position).getBankName());
            // Masks the account number to its last four characters, so "6222020200112233" shows as
            // "**** **** **** 2233".
            holder.number.setText("**** **** **** " + accountList.get(position).getAccount().substring(accountList.get(position).getAccount().length() - 4, accountList.get(position).getAccount().length()));
            // Accounts under review (2) or failed (3) are gray. Otherwise the color follows the
            // position: 0 is red, 1 is blue, 2 is orange, and later positions get no background
            // set here.
            if (accountList.get(position).getAccoutStatue() == 3 || accountList.get(position).getAccoutStatue() == 2) {
                holder.account_bg.setBackground(createDrawable(0, 5, getResources().getColor(R.color.withdraw_gray)));
            } else
                switch (position) {
                    case 0:
                        holder.account_bg.setBackground(createDrawable(0, 5, getResources().getColor(R.color.withdraw_red)));
                        break;
                    case 1:
                        holder.account_bg.setBackground(createDrawable(0, 5, getResources().getColor(R.color.withdraw_blue)));
                        break;
                    case 2:
                        holder.account_bg.setBackground(createDrawable(0, 5, getResources().getColor(R.color.withdraw_orange)));
                        break;
                }
            // Status 1 clears the label, 2 shows "under review" and 3 shows "review failed"; any
            // other status leaves the text as it was.
            switch (accountList.get(position).getAccoutStatue()) {
                case 1:
                    holder.statue.setText("");
                    break;
                case 2:
                    holder.statue.setText("正在审核中");
                    break;
                case 3:
                    holder.statue.setText("审核失败");
                    break;

            }
            if (isedit) {
                holder.chosen.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so restoring a recycled row's
                // checkbox does not fire a listener that edits delete_ids and state.
                holder.chosen.setOnCheckedChangeListener(null);
                holder.chosen.setChecked(isCheck(position));
                holder.chosen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            delete_ids.add(accountList.get(position).getId());
                            state.put(position, isChecked);
                        } else {
                            // Boxing the id makes this List.remove(Object), which removes by
                            // value; an int argument would call remove(int index).
                            delete_ids.remove(new Integer(accountList.get(position).getId()));
                            state.remove(position);
                        }

                    }
                });
            } else {
                holder.chosen.setVisibility(View.GONE);
            }
            // Row taps route by status: failed accounts open AuthFailActivity with type 11,
            // accounts under review only show a toast, and all others are either returned or
            // opened for editing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountList.get(position).getAccoutStatue() == 3) {
                        Bundle b = putTitle("审核失败");
                        b.putSerializable("account", accountList.get(position));
                        b.putInt("type", 11);
                        overlay(AuthFailActivity.class, b);
                    } else if (accountList.get(position).getAccoutStatue() == 2) {
                        toast("该账户正在审核中，不能进行操作！");
                    } else if (getIntent().getIntExtra("source", 0) == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("account", accountList.get(position));
                        setResult(RESULT_OK, intent);
                        doFinish();
                    } else {
                        Bundle b = putTitle("修改银行卡信息");
                        b.putSerializable("account", accountList.get(position));
                        overlay(AddCardActivity.class, b);
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            View account_bg;
            TextView name;
            TextView number;
            TextView statue;
            CheckBox chosen;
        }

        private boolean isCheck(int position) {
            // A position missing from the map counts as unchecked.
            return state.get(position) == null ? false : state.get(position).booleanValue();
        }

    }

    /**
     * The stroke uses the fill color, so any border blends in; every call here passes a stroke
     * width of 0 and a radius of 5.
     */
    private GradientDrawable createDrawable(int strokeWidth, int roundRadius, int fillColor) {
        // 创建drawable
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(roundRadius); // 设置4个角的弧度
        gd.setColor(fillColor);
        gd.setStroke(strokeWidth, fillColor);
        return gd;
    }

    private class WithdrawUserBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This check keeps GetData tied to the single action the filter registers.
            if (intent.getAction().equals("intent.WithdrawUser")) {
                GetData();
            }
        }

    }

}
