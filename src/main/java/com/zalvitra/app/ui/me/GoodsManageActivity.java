/*
 * Shows a shop's first-level goods categories in a grid and opens goods management for the tapped
 * category. onCreate takes the ShopDetail from the "Shop" extra, installs an empty
 * CategoryAdapter, then requests the categories as task 1077. onTaskComplete turns the reply's
 * ClassifyList into Classify objects and swaps them into the adapter. A grid tap passes the shop's
 * id, type and name plus the category id to CommodityManageActivity_2. The store_manage button
 * opens CategoryActivity with type 3.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.adapter.CategoryAdapter;
import com.zalvitra.app.ui.custom.NoScrollGridView;
import com.zalvitra.app.ui.store.CategoryActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:商品管理
 */
@ContentView(R.layout.good_manage_xp)
public class GoodsManageActivity extends BaseActivity {
    /**
     * Opens the category list screen through onClick.
     */
    @ViewInject(R.id.store_manage)
    private Button store_manage;
    @ViewInject(R.id.top_bar_title)
    private TextView top_bar_title;
    @ViewInject(R.id.list)
    private NoScrollGridView mGridView;
    /**
     * Created empty in initView and refilled by setGridaData once the category reply arrives.
     */
    private CategoryAdapter adapter;

    /**
     * Set from the "Shop" extra in onCreate; getData and the grid click handler both dereference
     * it.
     */
    ShopDetail shop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView and getData, since both use shop.
        shop = (ShopDetail) getIntent().getSerializableExtra("Shop");
        initView();
        getData(false);
    }

    private void initView() {
        adapter = new CategoryAdapter(activity, new ArrayList<Classify>());
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is that cell's Classify, and its id is
                // sent as FirstClassId.
                Classify pClassify = (Classify) adapter.getItem(position);
                // putTitle returns the bundle carrying the next screen's title, and the shop
                // fields are added to it.
                Bundle bundle = putTitle("商品管理");
                bundle.putInt("ShopId", shop.id);
                bundle.putInt("ShopType", shop.type);
                bundle.putString("ShopName", shop.name);
                bundle.putInt("FirstClassId", pClassify.id);
                overlay(CommodityManageActivity_2.class, bundle);

            }
        });
    }

    private void getData(boolean isGetCache) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // The id is sent as text, so id 12 becomes "12".
        urlParams.put("ShopId", shop.id + "");
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Type", "3");
        // onTaskComplete uses task id 1077 to recognise this reply.
        doTaskAsync(1077,
                "/category/AppApi/GetShopFirstCategory", urlParams, isGetCache);
    }


    @OnClick({R.id.store_manage})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_manage:
                Bundle vb = putTitle("分类列表");
                vb.putInt("type", 3);
                overlay(CategoryActivity.class, vb);
                break;
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // Task 1061 shows a save confirmation and closes the screen.
            case 1061:
                toast("保存成功");
                doFinish();
                break;
            case 1077:
                JSONObject vTmpJson = message.getJsonObject();
                try {
                    // If the reply has no ClassifyList, the grid keeps whatever it showed before.
                    if (vTmpJson.optJSONArray("ClassifyList") != null) {
                        // Each array element is converted to a Classify. A parse error is caught
                        // below and only printed, so the grid stays as it was.
                        List<Classify> vClassifyTmps = (List<Classify>) message.getResultList("Classify", vTmpJson.optJSONArray("ClassifyList"));
                        setGridaData(vClassifyTmps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Replaces the adapter's list and redraws the grid. A failure is only printed.
     */
    private void setGridaData(List<Classify> list) {
        try {
            adapter.changeList(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
