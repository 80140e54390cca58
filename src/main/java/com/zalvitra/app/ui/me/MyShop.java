/*
 * Shows a shop owner's management page: the shop's name, description, verification states,
 * visitor, praise and collect counts, today's figures and day, month and total income, plus a
 * badge for orders in the shipped state. onCreate copies the incoming Shop extra into mShopDetail,
 * whose type (2 versus 1 or 3) decides which modules are visible and where most taps lead. Each
 * onResume sends task 1073 for shop and income data and task 1089 for order-state counts. When the
 * 1073 reply stores shopInfo, task 1088 is sent for permission limits, because its handler reads
 * shopInfo.isAuth. Closing or deleting the shop sends task 1072, and the handler for that reply
 * finishes the page, as does an "intent.addshop" broadcast.
 */
package com.zalvitra.app.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.OrderStateCount;
import com.zalvitra.app.model.PermissionSettings;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.model.ShopInfo;
import com.zalvitra.app.model.TotalPriceInfo;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.flashsale.FlashSaleManageActivity;
import com.zalvitra.app.ui.home.OpensActivity;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ui.indent.MyIndent;
import com.zalvitra.app.ui.me.comment.CommentReplyActivity;
import com.zalvitra.app.ui.me.freight.FreightListActivity;
import com.zalvitra.app.ui.seminar.SeminarManageActivity;
import com.zalvitra.app.ui.send.SendUserActivity;
import com.zalvitra.app.ui.store.StoreHomeActivity;
import com.zalvitra.app.ui.wallet.MyWalletActivity;
import com.zalvitra.app.ui.wash.WashManageActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的小铺
 */
@ContentView(R.layout.myshop)
public class MyShop extends BaseActivity {

    @ViewInject(R.id.done)
    private Button mDoneBtn;
    @ViewInject(R.id.edit)
    private Button mEditBtn;
    @ViewInject(R.id.top_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.visitors)
    private TextView mTodayVisitors;
    @ViewInject(R.id.buyers)
    private TextView mTodayBuyers;
    @ViewInject(R.id.orders)
    private TextView mTodayOrders;
    @ViewInject(R.id.income)
    private TextView mTodayIncome;
    @ViewInject(R.id.img_head)
    private ImageView head_img;
    @ViewInject(R.id.shop_name)
    private TextView shop_name;
    @ViewInject(R.id.describe)
    private TextView describe;
    @ViewInject(R.id.look_count)
    private TextView look_count;
    @ViewInject(R.id.praise_count)
    private TextView praise_count;
    @ViewInject(R.id.collect_count)
    private TextView collect_count;
    @ViewInject(R.id.delete_shop_bar)
    private LinearLayout delete_shop_bar;
    @ViewInject(R.id.day_money)
    private TextView day_money;
    @ViewInject(R.id.month_money)
    private TextView month_money;
    @ViewInject(R.id.all_money)
    private TextView all_money;
    @ViewInject(R.id.shopauth_txt)
    private TextView shopauth_txt;
    @ViewInject(R.id.nameauth_txt)
    private TextView nameauth_txt;
    /**
     * Badge for the order-management entry; it is filled from the shippedCount in the 1089 reply.
     */
    @ViewInject(R.id.tv_order_count)
    private TextView tv_badge_count;
    /**
     * This view and market_manage_1 are never both visible: onCreate shows one or the other
     * depending on the shop type.
     */
    @ViewInject(R.id.market_manage)
    private View market_manage;
    @ViewInject(R.id.market_manage_1)
    private View market_manage_1;
    @ViewInject(R.id.zhuangti_manage)
    private View zhuangti_manage;//专题市场
    @ViewInject(R.id.freight_manage)
    private View freight_manage;// 运费管理
    /**
     * Filled by copying the "Shop" extra in onCreate; the 1073 reply later overwrites its id and
     * name with the server's values. Its type picks the branches in onClick and setShop.
     */
    private ShopDetail mShopDetail = new ShopDetail();
    /**
     * Set to 1 only when deletion is confirmed, so that the 1072 handler also clears the saved
     * shop type; a close request leaves it at 0.
     */
    private int delete = 0;
    // 实体类
    private ShopInfo shopInfo;
    /**
     * Null until a 1073 reply contains TotalPriceInfo; onClick and setShop check for null before
     * reading it.
     */
    private TotalPriceInfo priceInfo;

    //权限表
    private List<PermissionSettings> permissionSettingsList = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the page only reacts to the
     * broadcast while it exists.
     */
    AddShopBroadcastReceiver mReceiver;

    /**
     * Reads the shop passed by the caller, hides the edit button, starts listening for the
     * add-shop broadcast and shows the modules that fit the shop type. The data itself is loaded
     * later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Shop vShop = (Shop) getIntent().getSerializableExtra("Shop");
        try {
            // Any exception from the property copy is printed, and mShopDetail keeps whatever
            // values it held before the failing step.
            AppUtil.copyProperties(vShop, mShopDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initview();

        mReceiver = new AddShopBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.addshop");
        registerReceiver(mReceiver, filter);

        // Type 2 shows market_manage and zhuangti_manage and hides market_manage_1 and
        // freight_manage; every other type gets the opposite set.
        if (vShop.type == 2) {//只显示小铺的管理模块
            market_manage_1.setVisibility(View.GONE);
            market_manage.setVisibility(View.VISIBLE);
            zhuangti_manage.setVisibility(View.VISIBLE);
            freight_manage.setVisibility(View.GONE);
        } else {
            market_manage_1.setVisibility(View.VISIBLE);
            market_manage.setVisibility(View.GONE);
            zhuangti_manage.setVisibility(View.GONE);
            freight_manage.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Reloads on each resume, so returning from an edit, verification or delete screen shows fresh
     * data. The network cache is not used.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData(false);
        getOrderStateCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * The edit button starts hidden, so delete_shop_bar is only shown once the edit branch in
     * onClick runs.
     */
    private void initview() {
        mEditBtn.setVisibility(View.GONE);
    }

    // 服务器链接数据的方法
    private void getData(boolean isGetCache) {
        // ShopId is taken from mShopDetail, so the first request uses the id copied in onCreate.
        // Later requests use the id from the last 1073 reply.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", mShopDetail.id + "");
        urlParams.put("Token", BaseApp.token);
        // Task 1073 shows the loading text while it runs; its reply is handled in onTaskComplete,
        // which fills shopInfo and priceInfo.
        doTaskAsync(1073, "/shopextend/AppApi/MyShop", urlParams, "正在加载...", isGetCache);
    }

    /**
     * 获取各个订单状态的数量
     */
    private void getOrderStateCount() {
        UserInfo vUser = BaseAuth.getCustomer();
        // The request goes out when the user is logged in, or when the user's shopId is zero or
        // less. It uses the logged-in customer's shopId rather than mShopDetail.id.
        if (vUser.isLogin() || vUser.shopId <= 0) {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("Token", BaseApp.token);
            urlParams.put("ShopId", String.valueOf(vUser.shopId));
            // Type "2" is sent as a fixed value in every request for order-state counts.
            urlParams.put("Type", "2");
            doTaskAsync(1089, "/orderextend/AppApi/GetOrderStateCount", urlParams, false);
        }
    }

    /**
     * 认证权限标识
     */
    private void getCount() {
        // Task 1088 sends no parameters. It is requested only from the 1073 handler after shopInfo
        // is assigned, because its reply handler dereferences shopInfo.
        doTaskAsync(1088, "/roleauth/AppApi/GetCount", false);
    }

    /**
     * Routes every annotated view through one switch. Several branches need the 1073 data and do
     * nothing until shopInfo has loaded.
     */
    @OnClick({R.id.edit, R.id.shop_manage, R.id.close_shop, R.id.delete_shop, R.id.shop_look, R.id.wallet,
            R.id.shopauth_linear, R.id.realname_linear, R.id.good_manage, R.id.order_manage, R.id.rlyIncome,
            R.id.wash_manage, R.id.market_manage, R.id.market_manage_1, R.id.done, R.id.sender_manage, R.id.comment_reply,
            R.id.zhuangti_manage, R.id.freight_manage
    })
    public void onClick(View view) {
        switch (view.getId()) {
            // Edit and done swap visibility with each other and show or hide the bar that holds
            // the delete entry.
            case R.id.edit:
                mEditBtn.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
                delete_shop_bar.setVisibility(View.VISIBLE);
                break;
            case R.id.done:
                mEditBtn.setVisibility(View.VISIBLE);
                mDoneBtn.setVisibility(View.GONE);
                delete_shop_bar.setVisibility(View.GONE);
                break;
            case R.id.close_shop:
                // Closing sends Source 1 and leaves the delete flag untouched, so the saved shop
                // type is kept.
                final AlertDialog closeDialog = new AlertDialog(this).create_2();
                closeDialog.setMsg("您的店铺信息将被保留，期待您回来哦~");
                closeDialog.setMsgSize(13);
                closeDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog.dismiss();
                        Delete_shop(false, 1);
                    }
                });
                closeDialog.show();
                break;
            case R.id.delete_shop:
                final AlertDialog dialog = new AlertDialog(this).create_2();
                dialog.setMsg("删除店铺后，您的所有数据将被统一删除");
                dialog.setMsgSize(13);
                dialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The flag must be set before the request is sent, since the 1072 handler
                        // reads it to reset the saved shop type to 0.
                        delete = 1;
                        Delete_shop(false, 2);
                    }
                });
                dialog.show();
                break;
            case R.id.shop_manage:
                // Types 1 and 3 open the edit form with the whole mShopDetail. Type 2 opens the
                // management screen with a fresh Shop of type 2, but only after shopInfo has
                // loaded, because isAuthEnter is passed along.
                if (mShopDetail.type == 1 || mShopDetail.type == 3) {
                    Bundle vBEdit = putTitle("编辑店铺");
                    vBEdit.putSerializable("shop", mShopDetail);
                    overlay(AddShopActivity_2.class, vBEdit);
                } else if (mShopDetail.type == 2 && shopInfo != null) {//小铺管理
                    Shop vShop = new Shop();
                    vShop.id = mShopDetail.id;
                    vShop.type = 2;
                    Bundle vBShop = putTitle("我的小铺");
                    vBShop.putSerializable("Shop", vShop);
                    vBShop.putInt("type", shopInfo.isAuthEnter);
                    overlay(ShopManageActivity_2.class, vBShop);
                }
                break;
            case R.id.realname_linear:
                if (shopInfo == null) {
                    break;
                }
                // Status values match the labels in setShop: 0 starts verification, 3 shows the
                // failure page, and 2 shows the pending page. A value of 1 (verified) leads
                // nowhere.
                if (shopInfo.isRealNameAuth == 0) {
                    overlay(AuthCertActivity.class);
                } else if (shopInfo.isRealNameAuth == 3) {
                    Bundle vB = putTitle("认证失败");
                    vB.putInt("type", 4);
                    overlay(AuthFailActivity.class, vB);
                } else if (shopInfo.isRealNameAuth == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", 1);
                    overlay(VerifyStore.class, bundle);
                }
                break;
            case R.id.shopauth_linear:
                if (shopInfo == null) {
                    break;
                }
                // Same mapping as real-name verification, with one more case: 5 is the
                // pending-payment state and opens the payment screen. A value of 0 also passes
                // shopId and isAuth to the introduction page.
                if (shopInfo.isAuth == 0) {
                    Bundle bundle = putTitle("认证的好处");
                    bundle.putInt("shopId", mShopDetail.id);
                    bundle.putInt("isAuth", shopInfo.isAuth);
                    overlay(AuthIntroduceActivity.class, bundle);
                } else if (shopInfo.isAuth == 3) {
                    Bundle bundle = putTitle("认证失败");
                    bundle.putInt("type", 2);
                    overlay(AuthFailActivity.class, bundle);
                } else if (shopInfo.isAuth == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", 1);
                    overlay(VerifyStore.class, bundle);
                } else if (shopInfo.isAuth == 5) {
                    overlay(AuthPayActivity.class, putTitle("支付费用"));
                }
                break;
            case R.id.wallet:
                Bundle walletBundle = putTitle("我的钱包");
                // Without loaded income data, the wallet opens with no money extra.
                if (priceInfo != null) {
                    walletBundle.putString("money", priceInfo.totalFirstInCome + "");
                }
                overlay(MyWalletActivity.class, walletBundle);
                break;
            case R.id.rlyIncome:
                if (shopInfo == null) {
                    break;
                }
                // priceInfo may still be null here and is passed as is. Branching uses the saved
                // customer's shop type, not mShopDetail.type; types other than 1, 2 and 3 open
                // nothing.
                Bundle vBillBundle = putTitle("账单查询");
                vBillBundle.putSerializable("PriceInfo", priceInfo);
                vBillBundle.putInt("ShopType", BaseAuth.getCustomer().getShopType());
                vBillBundle.putInt("CollectCount", shopInfo.getCollectCount());
                vBillBundle.putInt("PraiseCount", shopInfo.getPraiseCount());

                if (BaseAuth.getCustomer().getShopType() == 1
                        || BaseAuth.getCustomer().getShopType() == 3) {
                    overlay(BillDetailActivity.class, vBillBundle);
                }
                if (BaseAuth.getCustomer().getShopType() == 2) {
                    overlay(BillDetailActivity_XP.class, vBillBundle);
                }
                break;
            case R.id.order_manage:
                overlay(MyIndent.class, putTitle("我的订单"));
                break;
            case R.id.good_manage:
                if (mShopDetail.type == 2) {
                    Bundle vBShop1 = putTitle("分类选择");
                    vBShop1.putSerializable("Shop", mShopDetail);
                    overlay(GoodsManageActivity.class, vBShop1);

                } else if (mShopDetail.type == 1 || mShopDetail.type == 3) {
                    Bundle vBShop1 = putTitle("商品管理");
                    vBShop1.putInt("ShopId", mShopDetail.id);
                    vBShop1.putInt("ShopType", mShopDetail.type);
                    // Prefers the server-provided name once shopInfo exists and falls back to the
                    // name copied from the launching extra.
                    vBShop1.putString("ShopName", shopInfo != null ? shopInfo.name : mShopDetail.name);
                    overlay(CommodityManageActivity_2.class, vBShop1);

                }
                break;
            case R.id.wash_manage:
                overlay(WashManageActivity.class, putTitle("干洗管理"));
                break;
            case R.id.shop_look:
                // Types 1 and 3 open the shop detail page with a Shop whose type is set to 1, and
                // pass the real type separately. Type 2 opens the store home with DataType 2.
                if (mShopDetail.type == 1 || mShopDetail.type == 3) {
                    Bundle vB = putTitle("店铺");
                    Shop vShop = new Shop();
                    vShop.id = mShopDetail.id;
                    vShop.type = 1;
                    vB.putSerializable("Shop", vShop);
                    vB.putInt("type", mShopDetail.type);
                    vB.putInt("Type", 2);
                    overlay(ShopDetailActivity.class, vB);
                } else if (mShopDetail.type == 2) {
                    Bundle vBShop = putTitle("我的小铺");
                    vBShop.putInt("DataType", 2);
                    overlay(StoreHomeActivity.class, vBShop);
                }
                break;
            case R.id.market_manage:
                // Type 2 opens its own flash-sale management; other types reach OpensActivity
                // under the same title.
                if (mShopDetail.type == 2) {
                    // 小铺抢购管理
                    overlay(FlashSaleManageActivity.class, putTitle("抢购管理"));
                } else {
                    overlay(OpensActivity.class, putTitle("抢购管理"));
                }
                break;
            // Shown for non-type-2 shops, but tapping it does nothing.
            case R.id.market_manage_1:
                // no action for this entry
                break;
            case R.id.sender_manage:
                Bundle sendUserBundle = putTitle("快递员列表");
                sendUserBundle.putBoolean("isEnter", true);
                sendUserBundle.putBoolean("isSelect", true);
                overlay(SendUserActivity.class, sendUserBundle);
                break;
            case R.id.comment_reply:
                Bundle vb = putTitle("评论回复");
                overlay(CommentReplyActivity.class, vb);
                break;
            case R.id.zhuangti_manage:
                // Only visible for type 2 shops, and it only acts for that type.
                if (mShopDetail.type == 2) {
                    Bundle vB = putTitle("特色市场");
                    overlay(SeminarManageActivity.class, vB);
                }
                break;
            case R.id.freight_manage:// 运费管理
                // Non-type-2 shops get the freight list; type 2 gets OpensActivity instead.
                if (mShopDetail.type != 2) {
                    Bundle vB = putTitle("运费管理");
                    overlay(FreightListActivity.class, vB);
                } else {
                    overlay(OpensActivity.class, putTitle("运费管理"));
                }
                break;
        }
    }

    /**
     * Source 1 means close (data kept) and 2 means delete. ShopType comes from the saved customer,
     * not from mShopDetail.
     */
    private void Delete_shop(boolean isGetCache, int source) {// 店铺删除
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", mShopDetail.id + "");
        urlParams.put("ShopType", BaseAuth.getCustomer().getShopType() + "");
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source", source + "");
        doTaskAsync(1072, "/shopextend/AppApi/DeleteMyShop", urlParams, isGetCache);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        // The base class handles the message first; the switch then updates this page according to
        // the task id.
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1089:
                try {
                    OrderStateCount orderStateCount = JsonUtils.readJson2Object(message.getJsonObject().optString("orderStateCount"), OrderStateCount.class);
                    if (orderStateCount != null) {
                        int count = orderStateCount.shippedCount;
                        // A count of zero or less leaves the badge's visibility as it was; only a
                        // positive count shows it with the number.
                        if (count > 0) {
                            tv_badge_count.setVisibility(View.VISIBLE);
                            tv_badge_count.setText(String.valueOf(count));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1088:
                try {
                    String vStr = message.getJsonObject().getString("countList");
                    permissionSettingsList = JsonUtils.readJson2List(vStr, PermissionSettings.class);
                    if (permissionSettingsList != null) {
                        // Chooses the entry whose authstate is 1 when the shop is verified and 2
                        // otherwise, and copies its limits into BaseApp's global fields. For
                        // example, with isAuth 3 and entries {authstate 1, price 0} and {authstate
                        // 2, price 50}, isauth becomes 2, the second entry's counts are used, and
                        // authPrice becomes 50.
                        int isauth = 0;
                        if (shopInfo.isAuth == 1) {
                            isauth = 1;
                        } else {
                            isauth = 2;
                        }
                        for (int i = 0; i < permissionSettingsList.size(); i++) {
                            if (permissionSettingsList.get(i).getAuthstate() == isauth) {
                                BaseApp.authState = permissionSettingsList.get(i).getAuthstate();
                                BaseApp.categoryCount = permissionSettingsList.get(i).getCategoryCount();
                                BaseApp.daohangCount = permissionSettingsList.get(i).getDaohangCount();
                                BaseApp.scopeCount = permissionSettingsList.get(i).getScopeCount();
                            }
                            // authPrice is taken from any entry with a positive price, whatever
                            // its authstate; if several match, the last one wins.
                            if (permissionSettingsList.get(i).getAuthPrice() > 0) {
                                BaseApp.authPrice = permissionSettingsList.get(i).getAuthPrice();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1073:
                JSONObject vTmpJson = message.getJsonObject();
                try {
                    // ShopInfo replaces the stored object only when present, and its id and name
                    // are copied into mShopDetail so that later requests and navigation use them.
                    // getCount follows only after this assignment.
                    if (vTmpJson.optJSONObject("ShopInfo") != null) {
                        shopInfo = (ShopInfo) message.getResult("ShopInfo", vTmpJson.optJSONObject("ShopInfo"));
                        mShopDetail.name = shopInfo.name;
                        mShopDetail.id = shopInfo.id;
                        getCount();
                    }
                    if (vTmpJson.optJSONObject("TotalPriceInfo") != null) {
                        priceInfo = JsonUtils.readJson2Object(vTmpJson.getString("TotalPriceInfo"),
                                TotalPriceInfo.class);
                    }
                    // setShop runs even when the reply carried no ShopInfo. If shopInfo is still
                    // null, the resulting exception is caught and printed here.
                    setShop();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;

            case 1072:
                try {
                    // The new shop state is written into the saved customer, and after a confirmed
                    // delete the shop type is reset to 0. The page finishes even if parsing
                    // throws.
                    int shopState = message.getJsonObject().getInt("shopStatus");
                    UserInfo pUserInfo = BaseAuth.getCustomer();
                    pUserInfo.setShopState(shopState);
                    if (delete == 1) {
                        pUserInfo.setShopType(0);
                    }
                    BaseAuth.saveUserInfo(pUserInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                doFinish();
                break;
        }

    }

    /**
     * Each verification label is rewritten only for statuses 1, 2, 3 (and 5 for the shop); status
     * 0 keeps the layout's default text. Income fields are filled only once priceInfo is
     * available.
     */
    private void setShop() {
        if (shopInfo.isRealNameAuth == 1) {
            nameauth_txt.setText("已认证");
            nameauth_txt.setTextColor(getResources().getColor(R.color.main_green));
            nameauth_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_check_chosen, 0, 0, 0);
            nameauth_txt.setCompoundDrawablePadding(5);
        } else if (shopInfo.isRealNameAuth == 2) {
            nameauth_txt.setText("认证中");
        } else if (shopInfo.isRealNameAuth == 3) {
            nameauth_txt.setText("未通过审核");
        }
        if (shopInfo.isAuth == 1) {
            shopauth_txt.setText("已认证");
            shopauth_txt.setTextColor(getResources().getColor(R.color.main_green));
            shopauth_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_check_chosen, 0, 0, 0);
            shopauth_txt.setCompoundDrawablePadding(5);
        } else if (shopInfo.isAuth == 2) {
            shopauth_txt.setText("认证中");
        } else if (shopInfo.isAuth == 3) {
            shopauth_txt.setText("未通过审核");
        } else if (shopInfo.isAuth == 5) {
            shopauth_txt.setText("待付款");
        }

        shop_name.setText(shopInfo.name);
        describe.setText(shopInfo.describe);
        if (priceInfo != null) {
            day_money.setText(priceInfo.dateInCome + "");
            month_money.setText(priceInfo.monthInCome + "");
            all_money.setText(priceInfo.totalInCome + "");
            mTodayBuyers.setText(String.valueOf(priceInfo.buyCount));
            mTodayIncome.setText(String.valueOf(priceInfo.dateInCome));
            mTodayOrders.setText(String.valueOf(priceInfo.ordersCount));
            mTodayVisitors.setText(String.valueOf(priceInfo.accessCount));
        }
        look_count.setText(shopInfo.visitorCount + "");
        praise_count.setText(shopInfo.praiseCount + "");
        collect_count.setText(shopInfo.collectCount + "");
        // The head image is loaded from shopInfo.imgUrl using the options field held by the base
        // class.
        ImageLoader.getInstance().displayImage(shopInfo.imgUrl, head_img, options);

        // Type 2 shops then have a fixed drawable set on the same view after the load is started.
        if (mShopDetail.type == 2) {
            head_img.setImageResource(R.drawable.xppng);
        }

    }

    /**
     * Closes this page when the "intent.addshop" broadcast arrives; other actions are ignored.
     */
    private class AddShopBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent.addshop")) {
                doFinish();
            }
        }

    }

}
