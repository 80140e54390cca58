/*
 * Shows a shop's goods grouped by category in a tabbed grid, and lets the shop owner add, preview,
 * edit, search for and delete goods. onCreate reads ShopType from the launching intent and
 * requests either second-level categories (type 2) or the shop's own categories (types 1 and 3).
 * Replies arrive in onTaskComplete, keyed by task id. A category reply stores the list, requests
 * page 1 of the first category and rebuilds the radio tabs; a goods reply replaces or extends the
 * grid adapter's data, and getView builds each cell. Screens opened with request codes 200 and 300
 * trigger a category or goods reload on return, while classid and mPageIndex carry the current
 * category and page between these calls.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.SelectAddCommodityDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshGridView;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.store.CategoryActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the grid adapter's callback: BaseListAdapter asks it for cell views through getView
 * and for further pages through nextPage.
 */
@ContentView(R.layout.commodify_mamage_activity_2)
public class CommodityManageActivity_2 extends BaseActivity implements
        BaseListAdapter.IBaseListAdapter<Commodity> {
    /**
     * Category bar shown for shop types 1 and 3; getData hides it for type 2.
     */
    @ViewInject(R.id.goods_manage_bar)
    private LinearLayout goods_manage_bar;
    /**
     * Category bar shown only for shop type 2, in place of goods_manage_bar.
     */
    @ViewInject(R.id.goods_manage_bar_1)
    private LinearLayout goods_manage_bar_1;
    /**
     * Hidden together with center_linear when the category reply is empty, and shown again when
     * categories exist.
     */
    @ViewInject(R.id.search_bar)
    private LinearLayout search_bar;
    @ViewInject(R.id.center_linear)
    private LinearLayout center_linear;
    /**
     * Hidden in initView, so setClassify normally subtracts no width for it when sizing the tabs.
     */
    @ViewInject(R.id.add_classify)
    private Button mAddClassify;
    /**
     * One RadioButton per category, each preceded by a divider. Each button's view id is set to
     * its category id, so getCheckedRadioButtonId returns the selected category id.
     */
    @ViewInject(R.id.classify_list)
    private RadioGroup mClassifyRG;
    @ViewInject(R.id.commodity_list)
    private PullToRefreshGridView mCommodityList;
    /**
     * Empty-state view, shown when the category list comes back empty.
     */
    @ViewInject(R.id.nodata1)
    private View nodata1;
    /**
     * Keyword box; the IME search action opens SearchGoodActivity with this text.
     */
    @ViewInject(R.id.good_name)
    private EditText good_name;
    @ViewInject(R.id.horizontalview)
    private View horizontalview;
    private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Layout for the 1px-wide divider inserted before every tab; setClassify subtracts that pixel
     * from each tab width.
     */
    private RadioGroup.LayoutParams lpLine =
            new RadioGroup.LayoutParams(1, RadioGroup.LayoutParams.MATCH_PARENT);
    /**
     * Recomputed by setClassify from the category count, then shared by every tab added in that
     * pass.
     */
    private RadioGroup.LayoutParams lpRg;
    /**
     * 0 selects the shopper cell layout with an add-to-cart button; any other value selects the
     * edit layout with preview and delete buttons.
     */
    private int state = 1;
    /**
     * Id of the category whose goods were last requested; GetGoodsByCategory sets it, and
     * setClassify uses it to decide which tab to check.
     */
    private int classid = 0;// 分类id
    /**
     * Categories from the latest 1076 or 1080 reply, in server order; the first entry is the one
     * loaded by default.
     */
    private List<Classify> mClassifys = new ArrayList<Classify>();
    /**
     * Data of the current page-1 load; may begin with an empty placeholder that getView renders as
     * the add-goods tile.
     */
    private List<Commodity> mCommoditys = new ArrayList<Commodity>();
    private BaseListAdapter<Commodity> mCommodityAdapter;
    /**
     * 1-based page number sent with each goods request; it is reset to 1 whenever a category is
     * (re)selected.
     */
    private int mPageIndex = 1;
    int mPageSize = 10;
    private RadioButton currentRadio;
    /**
     * Holds the last commodity passed to deletCommodity.
     */
    Commodity mDeletCommodity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getData so the adapter and listeners are in place before any reply can reach
        // onTaskComplete.
        initView();
        center_linear.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Needs the launching intent to carry extras, since every branch reads ShopType from them. For
     * a ShopType other than 1, 2 or 3, neither bar changes and no categories are requested.
     */
    private void getData() {
        if (getIntent().getExtras().getInt("ShopType") == 2) {
            goods_manage_bar.setVisibility(View.GONE);
            goods_manage_bar_1.setVisibility(View.VISIBLE);
            GetSecondCategory();
        } else if (getIntent().getExtras().getInt("ShopType") == 1 || getIntent().getExtras().getInt("ShopType") == 3) {
            goods_manage_bar_1.setVisibility(View.GONE);
            goods_manage_bar.setVisibility(View.VISIBLE);
            GetShopCategory();
        }
    }

    private void initView() {
        mAddClassify.setVisibility(View.GONE);
        // The adapter calls back into this activity for cell views and paging (this implements
        // IBaseListAdapter).
        mCommodityAdapter =
                new BaseListAdapter<Commodity>(activity, this, 12,
                        R.layout.shop_commodity_edit_item, R.layout.list_loading);
        // Only pull-down is enabled, so paging past page 1 normally goes through the adapter's
        // nextPage callback rather than onPullUpToRefresh.
        mCommodityList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mCommodityList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Refresh restarts at page 1 of the current category, so the 1078 reply
                        // replaces the data instead of appending.
                        mPageIndex = 1;
                        GetGoodsByCategory(classid);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        mPageIndex++;
                        GetGoodsByCategory(classid);
                    }
                });
        mCommodityList.setAdapter(mCommodityAdapter);
        good_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.closeIMM(activity, good_name);
                    if (!CheckForm.isEmpty(good_name.getText().toString()
                            .trim())) {
                        Bundle bundle = new Bundle();
                        // The shop, shop type and first-level class are forwarded so the search
                        // screen can scope its query to the same shop and category tree.
                        bundle.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
                        bundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
                        bundle.putString("keyword", good_name.getText()
                                .toString().trim());
                        bundle.putInt("FirstClassId", getIntent().getIntExtra("FirstClassId", 0));
                        overlay(SearchGoodActivity.class, bundle);
                    } else {
                        toast("请输入您要搜索的关键字!");
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Asks for the shop's own categories; the reply is handled as task 1076 in onTaskComplete.
     */
    private void GetShopCategory() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
        urlParams.put("ShopType", getIntent().getExtras().getInt("ShopType") + "");
        urlParams.put("Token", BaseApp.token);
        doTaskAsync(1076, "/shopextend/AppApi/GetShopCategory", urlParams,
                false);
    }

    /**
     * Asks for the second-level categories under FirstClassId from the intent (0 when absent); the
     * reply is handled as task 1080.
     */
    private void GetSecondCategory() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("FirstClassId", getIntent().getIntExtra("FirstClassId", 0) + "");
        doTaskAsync(1080, "/category/AppApi/GetSecondCategory", urlParams,
                false);
    }

    /**
     * Stores the id in classid first, so later refreshes, nextPage and setClassify all refer to
     * this category. It uses the current mPageIndex, so callers set the page before calling. It
     * reads BaseApp.community, which must already be set.
     */
    private void GetGoodsByCategory(int id) {
        classid = id;
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
        urlParams.put("ShopType", getIntent().getExtras().getInt("ShopType") + "");
        urlParams.put("ClassifyId", id + "");
        urlParams.put("Token", BaseApp.token);
        urlParams.put("VillageId", BaseApp.community.getId() + "");
        urlParams.put("PageIndex", mPageIndex + "");
        urlParams.put("PageSize", mPageSize + "");
        doTaskAsync(1078, "/goodsextend/AppApi/GetGoodsByCategory",
                urlParams, "正在加载。。。", false);
    }

    private void deletCommodity(Commodity pCommodity) {
        // Stores the item before the request; the 1023 reply reloads the current category.
        mDeletCommodity = pCommodity;
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Sends the commodity id with Source fixed to "2"; the server reply is handled as task
        // 1023.
        urlParams.put("Source", "2");
        urlParams.put("Id", pCommodity.id + "");
        doTaskAsync(1023, "/forum/AppApi/Delete", urlParams,
                "正在删除", false);
    }

    @OnClick({R.id.store_manage, R.id.add_classify, R.id.add_goods_btn,R.id.category_manage})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_manage:
                // Category selection opens only after categories have loaded; otherwise a prompt
                // is shown and nothing is launched.
                if (mClassifys.size() > 0) {
                    Class<?> classActivity = ClassifySelectActivity_1.class;
                    Bundle bundle = putTitle("分类选择");
                    overlay(classActivity, bundle);
                } else {
                    toast("请先添加商品！");
                }
                break;
            case R.id.add_classify:
                Bundle bundle = putTitle("添加分类");
                bundle.putInt("type", 8);
                bundle.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
                bundle.putString("shopName", getIntent().getStringExtra("ShopName"));
                // Launched for a result with request code 100.
                overlay(ModifyTextActivity.class, bundle, 100);
                break;
            case R.id.category_manage:
                Bundle bundle3 = putTitle("分类管理");
                bundle3.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
                bundle3.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
                bundle3.putString("ShopName", getIntent().getStringExtra("ShopName"));
                // Request code 200 makes onActivityResult reload the category list when this
                // screen returns.
                overlay(CategoryManageActivity.class, bundle3, 200);
                break;
            case R.id.add_goods_btn:
                final SelectAddCommodityDialog dialog = new SelectAddCommodityDialog();
                // The dialog takes two actions: the first opens the category list screen, and the
                // second opens the add-goods form with request code 300, so the grid reloads on
                // return.
                dialog.createDialog(activity, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = putTitle("分类列表");
                        bundle.putInt("type", 2);
                        bundle.putString("shopName", getIntent().getStringExtra("ShopName"));
                        overlay(CategoryActivity.class, bundle);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = putTitle("发布商品");
                        bundle.putInt("shopId", getIntent().getExtras().getInt("ShopId"));
                        bundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
                        bundle.putString("shopName", getIntent().getStringExtra("ShopName"));
                        bundle.putInt("source", 1);
                        overlay(AddCommodityActivity_1.class, bundle, 300);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // Uses the same ShopType dispatch as getData, so edits made in category management
                // show up in the tabs.
                if (getIntent().getExtras().getInt("ShopType") == 2) {
                    GetSecondCategory();
                } else if (getIntent().getExtras().getInt("ShopType") == 1 || getIntent().getExtras().getInt("ShopType") == 3) {
                    GetShopCategory();
                }
                break;
            case 300:
                // The form returns the category of the saved goods as classid. Page 1 of that
                // category is reloaded only when the category is among the current tabs, because
                // an unknown id would leave the grid without a matching tab.
                if (data != null) {
                    int id = data.getIntExtra("classid", 0);
                    if (isExist(id)) {
                        mPageIndex = 1;
                        GetGoodsByCategory(id);
                    }
                }
                break;
        }
    }

    /**
     * Linear scan over mClassifys comparing ids; returns false for an empty list.
     */
    private boolean isExist(int id) {
        for (Classify classify : mClassifys) {
            if (classify.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1076: {
                JSONObject json = message.getJsonObject();
                // A reply without a CategoryList array leaves the screen unchanged.
                if (json.optJSONArray("CategoryList") != null) {
                    try {
                        List<Classify> infos =
                                (List<Classify>) message.getResultList(
                                        "Classify", json.optJSONArray("CategoryList"));
                        if (infos.size() > 0) {
                            center_linear.setVisibility(View.VISIBLE);
                            search_bar.setVisibility(View.VISIBLE);
                            nodata1.setVisibility(View.GONE);
                            mClassifys = infos;
                            // The goods request comes before setClassify because it sets classid
                            // to the first category, which makes setClassify check the first tab.
                            GetGoodsByCategory(infos.get(0).id);
                            setClassify();
                        } else {
                            center_linear.setVisibility(View.GONE);
                            search_bar.setVisibility(View.GONE);
                            nodata1.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1078: {
                // Stops the refresh spinner before parsing, so it also stops when the reply has no
                // list or parsing throws.
                mCommodityList.onRefreshComplete();
                JSONObject json = message.getJsonObject();
                if (json.optJSONArray("CmmodityList") != null) {
                    try {
                        ArrayList<Commodity> commodities = (ArrayList<Commodity>) message
                                .getResultList("Commodity", json
                                        .optJSONArray("CmmodityList"));
                        // Page 1 replaces the adapter data, and later pages are appended, so the
                        // grid grows as nextPage advances mPageIndex.
                        if (mPageIndex == 1) {
                            mCommoditys = commodities;
                            // Every shop type except 2 gets an empty Commodity at index 0. Its id
                            // of 0 makes getView draw the add-goods tile as the first grid cell.
                            if (getIntent().getExtras().getInt("ShopType") != 2) {
                                mCommoditys.add(0, new Commodity());
                            }
                            mCommodityAdapter.setInitData(mCommoditys);
                        } else {
                            mCommodityAdapter.addData(commodities);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1023:
                toast("删除成功");
                // Reloads the current category at whatever mPageIndex holds, so the deleted item
                // drops out of the grid.
                GetGoodsByCategory(classid);
                break;
            case 1054:
                toast("删除成功");
                // Tab removal happens through myHandler, which removes currentRadio from the tab
                // group.
                myHandler.sendEmptyMessage(0);
                break;
            case 1080:
                try {
                    // Parses the SecondList string as a Classify list. A missing key or bad JSON
                    // throws, and the catch then leaves the screen unchanged.
                    List<Classify> second_classify_list = JsonUtils.readJson2List(message.getJsonObject().getString("SecondList"), Classify.class);
                    if (second_classify_list.size() > 0) {
                        center_linear.setVisibility(View.VISIBLE);
                        search_bar.setVisibility(View.VISIBLE);
                        nodata1.setVisibility(View.GONE);
                        mClassifys = second_classify_list;
                        // Same order as task 1076: the goods request sets classid before
                        // setClassify decides which tab to check.
                        GetGoodsByCategory(second_classify_list.get(0).id);
                        setClassify();
                    } else {
                        center_linear.setVisibility(View.GONE);
                        search_bar.setVisibility(View.GONE);
                        nodata1.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
    }

    private void setClassify() {
        // Clears the old tabs and the checked id before rebuilding, so stale tabs and selections
        // do not survive a category reload.
        mClassifyRG.removeAllViews();
        mClassifyRG.check(-1);
        if (mClassifys != null) {
            mCommodityList.setVisibility(View.VISIBLE);
            // Tabs share the screen width minus the add-category button, counted only when that
            // button is visible.
            int width = 0;
            if (mAddClassify.getVisibility() == View.VISIBLE) {
                width = mAddClassify.getWidth();
            }
            // With one to three categories, each tab gets an equal share minus 1px for its
            // divider. For example, on a 1080px screen with the button hidden, two tabs get 539px
            // each, and 2 × (1 + 539) = 1080. Three tabs get 359px each, and 3 × (1 + 359) = 1080.
            // Four or more tabs use a fixed 110dp each.
            if (mClassifys.size() == 1) {
                lpRg = new RadioGroup.LayoutParams(BaseApp.screenWidth - width, RadioGroup.LayoutParams.MATCH_PARENT);
            } else if (mClassifys.size() == 2) {
                lpRg = new RadioGroup.LayoutParams(
                        (BaseApp.screenWidth - width) / 2 - 1, RadioGroup.LayoutParams.MATCH_PARENT);
                lpRg.weight = 1;
            } else if (mClassifys.size() == 3) {
                lpRg = new RadioGroup.LayoutParams(
                        (BaseApp.screenWidth - width) / 3 - 1, RadioGroup.LayoutParams.MATCH_PARENT);
            } else {
                lpRg = new RadioGroup.LayoutParams(AppUtil.dip2px(this, 110), RadioGroup.LayoutParams.MATCH_PARENT);
            }

            for (int i = 0; i < mClassifys.size(); i++) {
                final Classify classify = mClassifys.get(i);
                RadioButton radio =
                        (RadioButton) getLayout(R.layout.shop_radiobutton);
                radio.setText(classify.name);
                View line =
                        getLayout(R.layout.vertical_line);
                // The view id becomes the category id, which getView's click handlers read back
                // through getCheckedRadioButtonId.
                radio.setId(classify.id);
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a tab restarts paging at page 1 for that category.
                        mPageIndex = 1;
                        GetGoodsByCategory(classify.id);
                    }
                });
                mClassifyRG.addView(line, lpLine);
                mClassifyRG.addView(radio, lpRg);
                // Checks the tab whose id matches the category last requested by
                // GetGoodsByCategory.
                if (classid == mClassifys.get(i).id) {
                    radio.setChecked(true);
                }
            }
        }
    }

    /**
     * Picks the route from the logged-in customer's shopType rather than the intent. Types 1 and 2
     * post the same request as task 1054, and any other type sends nothing.
     */
    private void deleteClassify(Classify classify) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Id", classify.id + "");
        int shopType = BaseAuth.getCustomer().shopType;
        switch (shopType) {
            case 1:
                doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams, false);
                break;
            case 2:
                doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams, false);
                break;
        }

    }

    @Override
    public List<Commodity> nextPage(int start, int size) {
        mPageIndex = mPageIndex + 1;
        GetGoodsByCategory(classid);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
                        Commodity value) {
        View layout;
        // Layout choice: state 0 uses the shopper cell. Otherwise an id of 0 marks the add-goods
        // placeholder, and any other id gets the edit cell.
        if (state == 0) {
            layout = getLayout(R.layout.shop_commodity_item);
        } else {
            if (value.id == 0) {// 添加商品
                layout = getLayout(R.layout.add_commodity_button_item);
            } else {
                layout = getLayout(R.layout.shop_commodity_edit_item);
            }
        }
        // Copied into a final local so the click handler below can send this cell's goods id.
        final int goodsId = value.id;
        if (value.id == 0) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = putTitle("添加商品");
                    // The category name and id come from the checked tab, so these handlers need a
                    // tab to be checked when the cell is tapped.
                    bundle.putString("className", ((RadioButton) mClassifyRG
                            .findViewById(mClassifyRG
                                    .getCheckedRadioButtonId())).getText()
                            .toString());
                    bundle.putInt("classifyId",
                            mClassifyRG.getCheckedRadioButtonId());
                    bundle.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
                    bundle.putString("shopName",
                            getIntent().getStringExtra("ShopName"));
                    bundle.putInt("FirstClassId", getIntent().getIntExtra("FirstClassId", 0));
                    bundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
                    bundle.putInt("source", 1);
                    // Opens the add form with request code 300 and no GoodsId; the returned
                    // classid drives the reload in onActivityResult.
                    overlay(AddCommodityActivity_1.class, bundle, 300);
                }
            });
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = putTitle("商品信息");
                    bundle.putString("className", ((RadioButton) mClassifyRG
                            .findViewById(mClassifyRG
                                    .getCheckedRadioButtonId())).getText()
                            .toString());
                    bundle.putInt("classifyId",
                            mClassifyRG.getCheckedRadioButtonId());
                    bundle.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
                    bundle.putString("shopName",
                            getIntent().getStringExtra("ShopName"));
                    bundle.putInt("FirstClassId", getIntent().getIntExtra("FirstClassId", 0));
                    // Passing GoodsId makes the same form open for the existing goods item.
                    bundle.putInt("GoodsId", goodsId);
                    bundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
                    bundle.putInt("source", 1);
                    overlay(AddCommodityActivity_1.class, bundle, 300);
                }
            });
            // A fresh holder is built on every call and stored as the layout's tag.
            ViewHolder holder = new ViewHolder();
            holder.img = (ImageView) layout.findViewById(R.id.img);
            if (state == 0) {
                // sc is the add-to-cart button in the shopper layout and the preview button in the
                // edit layout; delete exists only in the edit layout.
                holder.sc = layout.findViewById(R.id.sc);
            } else {
                holder.sc = layout.findViewById(R.id.preview_btn);
                holder.delete = layout.findViewById(R.id.delete_btn);
            }
            holder.name = (TextView) layout.findViewById(R.id.name);
            holder.price = (TextView) layout.findViewById(R.id.price);
            holder.originalPrice =
                    (TextView) layout.findViewById(R.id.originalPrice);
            holder.saleNumber = (TextView) layout.findViewById(R.id.saleNumber);
            layout.setTag(holder);
            // Keeps the inner button from taking focus away from the grid cell, so the cell itself
            // stays clickable.
            holder.sc.setFocusable(false);
            holder.name.setText(value.name);
            holder.price.setText("￥" + value.price);
            holder.originalPrice.setText("￥" + value.originalPrice);
            // Draws the original price with a strike-through line, next to the current price.
            holder.originalPrice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            holder.saleNumber.setText(value.saleNumber + "人");
            imageLoader.displayImage(value.imgurl, holder.img, options);
            // The commodity is attached as the button's tag, and the listener reads it back from
            // the clicked view.
            holder.sc.setTag(value);
            if (state == 0) {
                holder.sc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding to the cart needs a logged-in user; otherwise the login screen
                        // opens.
                        if (BaseAuth.isLogin()) {
                            Commodity value = (Commodity) v.getTag();
                            new AddCartDailog(CommodityManageActivity_2.this, value, 1);
                        } else {
                            overlay(LoginActivity_1.class);
                        }
                    }
                });
            } else {
                holder.sc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Commodity value = (Commodity) v.getTag();
                        Bundle bundle = putTitle("商品详情");
                        bundle.putSerializable("Commodity", value);
                        bundle.putInt("source", 1);
                        overlay(CommodityDetailActivity_1.class, bundle);
                    }
                });
                holder.delete.setFocusable(false);
                holder.delete.setTag(value);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation first; the request is sent only from the
                        // dialog's OK button, which then closes the dialog.
                        final AlertDialog dialog =
                                new AlertDialog(CommodityManageActivity_2.this)
                                        .create_2();
                        final Commodity value = (Commodity) v.getTag();
                        dialog.setMsg("确定删除该商品？");
                        dialog.setOkOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletCommodity(value);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
        return layout;
    }

    /**
     * Handles task 1054 on the main thread by removing currentRadio from the tab group; the
     * message contents are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.err.println("删除成功");
            mClassifyRG.removeView(currentRadio);
        }
    };

    /**
     * Holds the views of one edit or shopper cell; getView fills it and stores it as the layout's
     * tag.
     */
    class ViewHolder {
        ImageView img;
        TextView name, price, originalPrice, saleNumber;
        View sc, delete;
    }

}
