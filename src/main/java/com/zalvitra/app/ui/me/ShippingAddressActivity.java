/*
 * Shows the user's shipping addresses as a paged pull-down list, and either edits an address or
 * returns one, depending on the "Normal" intent extra. Every load goes through getData, which
 * posts task 1029 with a page index. onTaskComplete then replaces the adapter's rows for page 1 or
 * appends them for later pages, and switches between the list and the empty view. The adapter asks
 * for later pages through nextPage, while onResume, onRefresh, a finished delete (task 1090) and
 * an edit result all reset mPageIndex to 1 before fetching. A long press deletes an address, and a
 * tap opens the editor or hands the address back to the caller.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ShippingAddress;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The Class ShippingAddressActivity.
 */
@ContentView(R.layout.shipping_address_activity)
public class ShippingAddressActivity extends BaseFinishActivity implements
        BaseListAdapter.IBaseListAdapter<ShippingAddress>, PullDownListView.OnRefreshListener {

    /**
     * Pull-down list whose isLoading state tells whether a fetch came from a pull gesture, so the
     * refresh indicator is closed only when one is showing.
     */
    @ViewInject(R.id.list)
    private PullDownListView mListView;
    /**
     * Empty-state view, shown in place of the list when page 1 brings no addresses or parsing
     * fails.
     */
    @ViewInject(R.id.slient)
    private View slient;
    @ViewInject(R.id.sildingFinishLayout)
    private LinearLayout rootView;

    /**
     * One-based page requested next. nextPage sets it from the adapter, the reload paths reset it
     * to 1, and onTaskComplete reads it to choose between replacing and appending rows.
     */
    private int mPageIndex = 1;
    private BaseListAdapter<ShippingAddress> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0, the default, makes a tap open the address for editing; 1 makes a tap return the
        // address to the caller; any other value leaves taps without effect.
        isNormal = getIntent().getIntExtra("Normal", 0);
        mPageIndex = 1;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads from page 1, including after returning from
        // the add screen.
        mPageIndex = 1;
        // The adapter's start position is reset along with mPageIndex so that both count pages
        // from 1 again.
        mAdapter.setStartPosition(mPageIndex);
        // Only this path allows a cached response; pull-to-refresh, paging and edit results always
        // fetch with isGetCache false.
        getData(true);
    }

    @Override
    public void onBack(View view) {
        // Both back paths report RESULT_OK without data, so the caller gets a successful result
        // even when nothing was picked.
        setResult(RESULT_OK);
        super.onBack(view);

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private int isNormal = 0;

    /**
     * Inits the view.
     */
    private void initView() {
        // Both views start hidden, so nothing shows until the first response decides between the
        // list and the empty view.
        mListView.setVisibility(View.GONE);
        slient.setVisibility(View.GONE);
        // The 12 here matches the PageSize sent in getData; the adapter builds each row through
        // this activity's getView and asks for more through nextPage.
        mAdapter = new BaseListAdapter<ShippingAddress>(activity, this, 12,
                R.layout.add_indent_head, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Gets the data.
     *
     * @param isGetCache the is get cache
     */
    private void getData(boolean isGetCache) {
        // During a pull-to-refresh the list stays visible under its indicator; otherwise a
        // first-page load hides it until the response arrives.
        if (mPageIndex == 1 && !mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
        }

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("PageIndex", mPageIndex + "");
        urlParams.put("PageSize", "12");
        // The response arrives in onTaskComplete or onTaskErr under task id 1029.
        doTaskAsync(1029, "/order/AppApi/ShippingAddressList",
                urlParams, isGetCache);
    }

    @OnClick(R.id.added)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.added:
                // Logged-out users get no feedback here. The add screen opens without a request
                // code, so the list refreshes through onResume rather than onActivityResult.
                if (BaseAuth.isLogin()) {
                    Class<AddShippingActivity> c = AddShippingActivity.class;
                    Bundle vBHead = putTitle("新增收货地址");
                    overlay(c, vBHead);
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);

        JSONObject vTmpJson = message.getJsonObject();
        switch (taskId) {
            case 1029: {
                try {
                    List<ShippingAddress> vShippingTmps = new ArrayList<ShippingAddress>();
                    // A missing array is treated like an empty page.
                    if (vTmpJson.optJSONArray("ShippingAddressList") != null) {
                        vShippingTmps = (List<ShippingAddress>) message
                                .getResultList("ShippingAddress",
                                        vTmpJson.optJSONArray("ShippingAddressList"));
                    }

                    // Page 1 replaces the adapter's contents, so a refresh that returns 3
                    // addresses shows exactly those 3 rows; later pages are appended instead.
                    if (mPageIndex == 1) {
                        if (mListView.isLoading()) {
                            mListView.onRefreshComplete();
                        }

                        mListView.setVisibility(View.VISIBLE);
                        slient.setVisibility(View.GONE);


                        if (vShippingTmps.size() > 0) {
                            try {
                                mAdapter.setInitData(vShippingTmps);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty first page still pushes an empty list into the adapter, so
                            // rows from an earlier load, such as a just-deleted last address,
                            // disappear.
                            mListView.setVisibility(View.GONE);
                            slient.setVisibility(View.VISIBLE);
                            vShippingTmps.clear();
                            if (mAdapter != null) {
                                mAdapter.setInitData(vShippingTmps);
                                mAdapter.notifyDataSetChanged();
                            }
                            toast("没有数据");

                        }
                    } else {
                        // An empty later page adds nothing and leaves the list as it is.
                        if (vShippingTmps.size() > 0) {
                            mAdapter.addData(vShippingTmps);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Any failure while parsing or binding falls back to the empty view.
                    mListView.setVisibility(View.GONE);
                    slient.setVisibility(View.VISIBLE);
                }

                break;
            }
            case 1090: {
                // A finished delete reloads from page 1 so the removed row disappears.
                onRefresh();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        if (mListView.isLoading()) {
            mListView.onRefreshComplete();
        }

        // Shows the list even after a first-page failure, so the screen does not stay blank once
        // getData has hidden it.
        mListView.setVisibility(View.VISIBLE);

    }

    @Override
    public List<ShippingAddress> nextPage(int start, int size) {
        // Called by the adapter when it needs another page. The rows come later through addData in
        // onTaskComplete, so null is returned here.
        mPageIndex = start;
        getData(false);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
                        final ShippingAddress value) {
        // Row views are reused: the holder is stored as the view's tag the first time, and later
        // calls skip the lookups.
        ItemView itemView = (ItemView) convertView.getTag();
        if (itemView == null) {
            itemView = new ItemView();
            itemView.textName = (TextView) convertView.findViewById(R.id.name);
            itemView.textPhone = (TextView) convertView
                    .findViewById(R.id.phone_no);
            itemView.textAddress = (TextView) convertView
                    .findViewById(R.id.address);
            itemView.IsDefault = (TextView) convertView
                    .findViewById(R.id.isDefault);
            itemView.container = (RelativeLayout) convertView
                    .findViewById(R.id.shipping_address);
            convertView.setTag(itemView);
        }
        itemView.textName.setText(value.name);
        itemView.textPhone.setText(value.phone);
        // Commas are removed for display; for example, "Street,Building,Room" becomes
        // "StreetBuildingRoom".
        itemView.textAddress.setText(value.address.replace(",", ""));

        itemView.IsDefault.setVisibility(View.GONE);
        // The default address is marked only by a different background; the IsDefault label is
        // always hidden.
        if (value.isDefault == 1) {
            itemView.container.setBackgroundResource(R.drawable.bg_address);
        } else {
            itemView.container.setBackgroundResource(R.drawable.btn_bg_1);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (isNormal == 0 || isNormal == 1) {
                    if (isNormal == 0) {
                        Bundle bundle = putTitle("修改地址");
                        bundle.putSerializable("shippingAddress", value);
                        // Request code 1 lets onActivityResult reload the list when the edit
                        // screen returns RESULT_OK.
                        overlay(AddShippingActivity.class, bundle, 1);
                    } else {
                        if (isNormal == 1) {
                            Intent it = new Intent();
                            Bundle b = new Bundle();
                            b.putSerializable("ShippingAddress", value);
                            it.putExtras(b);
                            // In pick mode the chosen address goes back under the key
                            // "ShippingAddress" and the screen closes.
                            setResult(RESULT_OK, it);
                            doFinish();
                        }
                    }
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final AlertDialog dialog = new AlertDialog(activity).create_2();
                dialog.setMsg("确定删除该地址？");
                dialog.setMsgSize(14);
                dialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete runs only after the user confirms in the dialog.
                        deleteAddress(value.id);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the view's normal click handling
                // does not follow it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Delete address.
     *
     * @param id the id
     */
    private void deleteAddress(int id) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // The address id is sent under the parameter name ContacstId; completion arrives as task
        // 1090, which reloads the list.
        urlParams.put("ContacstId", id + "");
        doTaskAsync(1090, "/orderextend/AppApi/DeleteContacst", urlParams,
                "正在删除...", false);
    }

    /**
     * The Class ItemView.
     */
    class ItemView {

        /** The text name. */
        TextView textName;

        /** The text phone. */
        TextView textPhone;

        /** The text address. */
        TextView textAddress;

        /** The container. */
        RelativeLayout container;

        /** The  is default. */
        TextView IsDefault;
    }

    @Override
    public void onRefresh() {
        // Called by the pull-down list and after a delete; unlike onResume, it never uses the
        // cache.
        mPageIndex = 1;
        mAdapter.setStartPosition(mPageIndex);
        getData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only the edit request uses code 1; other results are ignored.
                if (resultCode == RESULT_OK) {
                    mPageIndex = 1;
                    mAdapter.setStartPosition(mPageIndex);
                    getData(false);
                }
                break;
        }
    }
}
