/*
 * Loads one shop's details and product categories, lets the owner edit the phone, hours and
 * service scope, and saves the result. onCreate copies the Shop extra into mShopDetail, whose id
 * and type drive the detail request (task 1025). That response fills the fields, sets mModel and
 * mCommunitys, and feeds the category grid. The hours and scope fields open ShopHours and
 * CommunityScopeListActivity, whose results update the screen in onActivityResult. Saving checks
 * the form and posts task 1061, combining the on-screen fields with mModel and the app's current
 * community; success closes the screen.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.model.ShopModel;
import com.zalvitra.app.ui.adapter.CategoryAdapter;
import com.zalvitra.app.ui.custom.NoScrollGridView;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Class ShopManageActivity.
 */
@ContentView(R.layout.shop_manager_activity)
public class ShopManageActivity extends BaseActivity {

    @ViewInject(R.id.shopName)
    private TextView mShopName;
    @ViewInject(R.id.phone)
    private EditText mPhone;
    @ViewInject(R.id.shop_hours)
    private TextView mShopHour;
    @ViewInject(R.id.scope)
    private TextView mScope;
    @ViewInject(R.id.shopAddress)
    private TextView mShopAddress;
    @ViewInject(R.id.list)
    private NoScrollGridView mGridView;

    /**
     * Scope in the server's "id:name," form, set from the loaded shop's scopeStr and replaced when
     * a new scope is picked.
     */
    private String mCommunitys = "";
    private CategoryAdapter adapter;
    /**
     * Starts empty and takes its id and type from the incoming Shop; if copying fails, the
     * exception is only printed and the defaults stay.
     */
    private ShopDetail mShopDetail = new ShopDetail();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Shop vShop = (Shop) getIntent().getSerializableExtra("Shop");
        try {
            AppUtil.copyProperties(vShop, mShopDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();

        getData(false);
    }

    /**
     * Inits the view.
     */
    private void initView() {
        // Starts with no categories; the grid is filled once task 1025 returns.
        adapter = new CategoryAdapter(activity, new ArrayList<Classify>());
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tapped category opens product management for this shop, limited to that
                // first-level category id.
                Classify pClassify = (Classify) adapter.getItem(position);
                Bundle bundle = putTitle("商品管理");
                bundle.putInt("ShopId", mShopDetail.id);
                bundle.putString("ShopName", mShopName.getText().toString()
                        .trim());
                bundle.putInt("FirstClassId", pClassify.id);
                overlay(CommodityManageActivity.class, bundle);
            }
        });
    }

    /**
     * Sets the data.
     *
     * @param model the new data
     */
    private void setData(ShopModel model) {
        mShopName.setText(model.getName());
        mPhone.setText(model.getPhone());
        mShopHour.setText(model.getShopHours());
        mScope.setText(model.getScope());
        mShopAddress.setText(model.getAddress());
    }

    /**
     * Sets the grida data.
     *
     * @param list the new grida data
     */
    private void setGridaData(List<Classify> list) {
        try {
            adapter.changeList(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the data.
     *
     * @param isGetCache the is get cache
     */
    private void getData(boolean isGetCache) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", mShopDetail.id + "");
        urlParams.put("ShopType", mShopDetail.type + "");
        urlParams.put("Token", BaseApp.token);
        // Type is always 2 here; onCreate, the only caller shown, passes false, so no cached
        // response is used.
        urlParams.put("Type", "2");
        doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams, isGetCache);
    }

    /**
     * Modify.
     */
    private void modify() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("ShopName", mShopName.getText().toString().trim());
        urlParams.put("Address", mShopAddress.getText().toString().trim());
        urlParams.put("ShopPhoneNo", mPhone.getText().toString().trim());
        // Contact name, phone, description and position are not edited on this screen and are
        // taken from mModel as loaded by task 1025.
        urlParams.put("PhoneNo", mModel.getFullNamePhone());
        urlParams.put("Name", mModel.getFullName());
        urlParams.put("Describe", mModel.getDescribe());
        urlParams.put("position", mModel.getPosition());
        // Village id and name come from the app-wide current community, not from this shop.
        urlParams.put("VillageId", BaseApp.community.getId() + "");
        urlParams.put("VillageName", BaseApp.community.getName() + "");
        urlParams.put("ShopId", mShopDetail.id + "");
        // The loaded scope ("id:name,…") unless another was picked on this screen.
        urlParams.put("Scope", mCommunitys);
        urlParams.put("ShopHours", mShopHour.getText().toString().trim());

        doTaskAsync(1061, "/shop/AppApi/ModifyEnter", urlParams, "正在保存...",
                false);
    }

    /**
     * Replaced by the parsed shop when task 1025 completes.
     */
    private ShopModel mModel = new ShopModel();

    @OnClick({2131231280, 2131231734})
    public void onClick(View v) {
        // Save goes ahead only when CheckForm's isEmptys returns false and isMobileNo returns
        // true, and then still needs non-empty scope text.
        switch (v.getId()) {
            case R.id.save:
                if (!CheckForm.getInstance().isEmptys(mShopName, mPhone,
                        mShopHour, mScope, mShopAddress)) {
                    if (CheckForm.getInstance().isMobileNo(mPhone)) {
                        if (mScope.length() == 0) {
                            toast("请选择服务范围");
                        } else {
                            modify();
                        }
                    }
                }

                break;
            case R.id.scope:
                Class<CommunityScopeListActivity> c = CommunityScopeListActivity.class;
                Bundle vB = putTitle("选择服务范围");
                // Request codes 100 and 1012 are matched in onActivityResult, each together with
                // the same result code from its child screen.
                overlay(c, vB, 100);
                break;
            case R.id.shop_hours:
                Class<ShopHours> c1 = ShopHours.class;
                Bundle vBHours = putTitle("营业时间");
                overlay(c1, vBHours, 1012);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);

        switch (taskId) {
            case 1025: {
                JSONObject vTmpJson = message.getJsonObject();
                try {
                    // The shop is parsed from the raw "Shop" text, while scopeStr is read
                    // separately from the same object.
                    if (vTmpJson.optJSONObject("Shop") != null) {
                        ShopModel vShopTmp = JsonUtils
                                .readJson2Object(vTmpJson.optString("Shop"),
                                        ShopModel.class);
                        mModel = vShopTmp;
                        setData(vShopTmp);
                        mCommunitys = vTmpJson.optJSONObject("Shop").optString("scopeStr");

                    } else {
                        toast("没有数据");
                    }

                    // The grid is shown even when the shop is missing; categories are set only if
                    // ClassifyList is present.
                    mGridView.setVisibility(View.VISIBLE);
                    if (vTmpJson.optJSONArray("ClassifyList") != null) {
                        List<Classify> vClassifyTmps = (List<Classify>) message
                                .getResultList("Classify",
                                        vTmpJson.optJSONArray("ClassifyList"));
                        setGridaData(vClassifyTmps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1061: {
                toast("保存成功");
                // Success closes the screen without returning a result.
                doFinish();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1012: {
                // ShopHours returns 1012 with a "time" string such as "08:00-21:00", which
                // replaces the hours text as it is.
                if (resultCode == 1012) {
                    mShopHour.setText(data.getStringExtra("time"));
                }
                break;
            }
            case 100:
                // The scope screen signals success with result code 100 rather than RESULT_OK.
                if (resultCode == 100) {
                    if (data != null) {
                        SerializableMap tmpmap = (SerializableMap) data
                                .getSerializableExtra("Communitys");
                        if (tmpmap != null) {
                            Map<Integer, Community> vCommunitys = tmpmap.getMap();
                            Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys
                                    .entrySet().iterator();

                            // Scope is sent as "id:name," pairs; names are shown separately
                            mCommunitys = "";
                            String vCommunityNames = "";
                            while (vCommunityss.hasNext()) {
                                Map.Entry<Integer, Community> vEntry = vCommunityss
                                        .next();
                                // For example, communities 3 "A" and 5 "B" give mCommunitys
                                // "3:A,5:B," and the label "A ,B ,", both with a trailing
                                // separator; entry order follows the map's iterator.
                                mCommunitys += vEntry.getValue().getId() + ":"
                                        + vEntry.getValue().getName() + ",";
                                vCommunityNames += vEntry.getValue().getName()
                                        + " ,";
                            }
                            mScope.setText(vCommunityNames);
                        }
                    }
                }

                break;
        }
    }
}
