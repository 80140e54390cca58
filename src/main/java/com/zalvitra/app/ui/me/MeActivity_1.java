/*
 * Builds the personal-centre screen for the customer cached in BaseAuth and refreshes it on every
 * onResume. On each resume it shows either the settings block or the login panel, fills in the
 * name, community and avatar, and labels the shop button from shopState. For a logged-in user it
 * then requests order counts. Replies come back through onTaskComplete and onTaskErr, keyed by
 * task id (1089 counts, 1063 shop status, 1072 shop restore). The type field chains a
 * consumer-count request (1) to a shop-count request (2). onClick sends each button to its target
 * screen, and the shop button's target depends on shopState.
 */
package com.zalvitra.app.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.OrderStateCount;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.ui.custom.RoundedImageView;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.house.HouseManagerActivity;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心
 */
@ContentView(R.layout.me_activity_1)
public class MeActivity_1 extends BaseActivity {

    /**
     * Customer snapshot, replaced on each onResume; onTaskComplete and Delete_shop read its
     * shopState and shopId.
     */
    UserInfo User;

    @ViewInject(R.id.btn_open_shop)
    private Button btn_open_shop; // 开店

    @ViewInject(R.id.head_img)
    private RoundedImageView head_img;

    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name; // 用户昵称/手机号

    @ViewInject(R.id.tv_community_name)
    private TextView tv_community_name; // 小区

    @ViewInject(R.id.tv_order_count)
    private TextView tv_order_count;

    /**
     * Badges for the four consumer order states; onResume hides them before each count request, so
     * no stale numbers show while it is pending or if it fails.
     */
    @ViewInject(R.id.tv_paid_count)
    private TextView tv_badge_pay;
    @ViewInject(R.id.tv_send_count)
    private TextView tv_badge_send;
    @ViewInject(R.id.tv_accept_count)
    private TextView tv_badge_accept;
    @ViewInject(R.id.tv_comment_count)
    private TextView tv_badge_comment;

    @ViewInject(R.id.lly_settings)
    private LinearLayout lly_settings;

    @ViewInject(R.id.login_panel)
    private View login_panel; // 未登录时的登录面板(LoginFragment)

    /**
     * Tells which order-count reply is expected next: 1 fills the consumer badges, 2 fills
     * tv_order_count. onTaskComplete and onTaskErr read it to route the reply and to move from 1
     * to 2.
     */
    private int type = 1; // 默认为消费者

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User = BaseAuth.getCustomer();

        UserInfo vUser = BaseAuth.getCustomer();

        // The settings block follows login state here and again in onResume.
        if (vUser.isLogin()) {
            lly_settings.setVisibility(View.VISIBLE);
        } else {
            lly_settings.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the main thread; a message whose obj is a UserInfo triggers a shop-status request,
     * and a null obj is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UserInfo vUser = (UserInfo) msg.obj;
            if (vUser != null) {
                checkShopState(vUser);
            }
        }
    };

    /**
     * Sends request 1063 only when the shop is not already in state 1; the reply is handled in
     * onTaskComplete, which caches the new state.
     */
    private void checkShopState(UserInfo vUser) {
        if (vUser.shopState != 1) {
            // 获取店铺状态
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("Token", BaseApp.token);
            urlParams.put("ShopId", vUser.shopId + "");
            urlParams.put("ShopType", vUser.getShopType() + "");
            urlParams.put("Source", "1");
            doTaskAsync(1063, "/shop/AppApi/GetShopStatus", urlParams, false);
        }
    }

    /**
     * Reads the type argument, not the field; the caller sets the field first so the reply can be
     * routed. The request goes out when the user is logged in or when shopId is zero or below.
     */
    private void getOrderStateCount(int type) {
        UserInfo vUser = BaseAuth.getCustomer();
        if (vUser.isLogin() || vUser.shopId <= 0) {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("Token", BaseApp.token);
            urlParams.put("ShopId", String.valueOf(vUser.shopId));
            urlParams.put("Type", String.valueOf(type));

            doTaskAsync(1089,
                    "/orderextend/AppApi/GetOrderStateCount", urlParams, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides any soft keyboard left open by the screen being returned from; the window
            // token check avoids calling hide without a target window.
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // tv_order_count is only shown again by a type 2 reply.
        tv_order_count.setVisibility(View.GONE);

        tv_badge_pay.setVisibility(View.GONE);
        tv_badge_send.setVisibility(View.GONE);
        tv_badge_accept.setVisibility(View.GONE);
        tv_badge_comment.setVisibility(View.GONE);

        UserInfo vUser = BaseAuth.getCustomer();

        User = vUser;

        if (vUser.isLogin()) {
            lly_settings.setVisibility(View.VISIBLE);
        } else {
            lly_settings.setVisibility(View.GONE);
        }
        // Login panel and settings block are opposite: logged in hides the panel, logged out shows
        // it.
        login_panel.setVisibility(vUser.isLogin() ? View.GONE : View.VISIBLE);

        vUser = BaseAuth.getCustomer(); // 重新获取

        tv_user_name.setText(vUser.getNickname());

        tv_community_name.setText(BaseApp.community.getName()); // 获取小区名称

        // A head image URL that is null, empty or the literal text "null" falls back to the
        // default photo.
        if (vUser.headImgUrl != null && !vUser.headImgUrl.equals("")
                && !vUser.headImgUrl.equals("null")) {

            imageLoader.displayImage(vUser.headImgUrl, head_img, options);

        } else {

            head_img.setImageResource(R.drawable.default_user_photo);

        }

        // States 1, 3 and 5 show 店铺管理, 4 shows 店铺休业 and 0 shows 申请开店. State 2 leaves the text
        // unchanged and schedules a status check. Any other value leaves the previous text.
        if (vUser.getShopState() == 1
                || vUser.getShopState() == 3
                || vUser.getShopState() == 5) {

            btn_open_shop.setText("店铺管理");

        } else if (vUser.shopState == 2) {

            if (vUser.isLogin()) {
                // Delayed by 500 ms through the handler instead of calling checkShopState
                // directly.
                Message msg = handler.obtainMessage(0);
                msg.obj = vUser;
                handler.sendMessageDelayed(msg, 500);
            }

        } else if (vUser.shopState == 4) {

            btn_open_shop.setText("店铺休业");

        } else if (vUser.shopState == 0) {

            btn_open_shop.setText("申请开店");
        }
        // 获取订单状态数量
        type = 1;
        // Each resume restarts the count chain at type 1, so consumer badges are always fetched
        // first.
        if (vUser.isLogin()) {
            getOrderStateCount(type);
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1089: { // 获取订单状态数量

                try {

                    // Parses the orderStateCount string from the reply; a null result leaves the
                    // badges hidden as onResume set them.
                    OrderStateCount orderStateCount = JsonUtils
                            .readJson2Object(message.getJsonObject().optString(
                                    "orderStateCount"), OrderStateCount.class);

                    if (orderStateCount == null) {
                        if (type == 2) {
                            tv_order_count.setVisibility(View.GONE);
                        }
                        return;
                    }

                    // Type 2 reply: only shippedCount is used, shown on tv_order_count when above
                    // zero.
                    if (type == 2) {

                        int count = orderStateCount.shippedCount;

                        if (count > 0) {

                            tv_order_count.setVisibility(View.VISIBLE);

                            tv_order_count.setText(String.valueOf(count));

                        } else {

                            tv_order_count.setVisibility(View.GONE);
                        }
                    }

                    if (type == 1) {
                        // Each badge shows its count only when it is above zero; for example
                        // obligationCount 3 shows "3" on the pay badge, and 0 hides it.
                        if (orderStateCount.obligationCount > 0) {
                            tv_badge_pay.setVisibility(View.VISIBLE);
                            tv_badge_pay.setText(String
                                    .valueOf(orderStateCount.obligationCount));
                        } else {
                            tv_badge_pay.setVisibility(View.GONE);
                        }

                        if (orderStateCount.shippedCount > 0) {
                            tv_badge_send.setVisibility(View.VISIBLE);
                            tv_badge_send.setText(String
                                    .valueOf(orderStateCount.shippedCount));
                        } else {
                            tv_badge_send.setVisibility(View.GONE);
                        }

                        if (orderStateCount.receivedCount > 0) {
                            tv_badge_accept.setVisibility(View.VISIBLE);
                            tv_badge_accept.setText(String
                                    .valueOf(orderStateCount.receivedCount));
                        } else {
                            tv_badge_accept.setVisibility(View.GONE);
                        }

                        if (orderStateCount.evaluatedCount > 0) {
                            tv_badge_comment.setVisibility(View.VISIBLE);
                            tv_badge_comment.setText(String
                                    .valueOf(orderStateCount.evaluatedCount));
                        } else {
                            tv_badge_comment.setVisibility(View.GONE);
                        }

                        // A consumer reply leads to a shop-count request only when the snapshot's
                        // shopState is 1; setting type to 2 first makes the next 1089 reply update
                        // tv_order_count instead of the badges.
                        if (type == 1 && User.getShopState() == 1) {
                            type = 2;
                            // 再获取商家订单数量
                            getOrderStateCount(2);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case 1063:

                try {
                    JSONObject json = message.getJsonObject();
                    // getInt throws if shopState or authId is missing; the catch then leaves the
                    // cached user unchanged.
                    int shopState = json.getInt("shopState");
                    int authid = json.getInt("authId");
                    UserInfo pUserInfo = BaseAuth.getCustomer();
                    // Saves the new state so the next onResume labels the button from it.
                    pUserInfo.setShopState(shopState);
                    pUserInfo.setAuthId(authid);
                    BaseAuth.saveUserInfo(pUserInfo);

                    if (shopState == 1) {
                        btn_open_shop.setText("店铺管理");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Reply to the restore request from Delete_shop: the returned shopStatus is cached,
            // then MyShop opens for the cached shop id and type.
            case 1072:
                try {
                    int shopStatus = message.getJsonObject().getInt("shopStatus");
                    UserInfo pUserInfo = BaseAuth.getCustomer();

                    pUserInfo.setShopState(shopStatus);

                    BaseAuth.saveUserInfo(pUserInfo);

                    Shop vShop = new Shop();
                    vShop.id = pUserInfo.shopId;
                    vShop.type = pUserInfo.shopType;

                    Bundle vBShop = putTitle("我的店铺");
                    vBShop.putSerializable("Shop", vShop);
                    overlay(MyShop.class, vBShop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);

        switch (taskId) {

            case 1089:

                // A failed consumer request still moves on to the shop-count request whatever the
                // shop state. A failed type 2 request does nothing, so the chain stops after at
                // most two calls.
                if (type == 1) {
                    type = 2;
                    getOrderStateCount(2);
                }
                break;
        }
    }

    /**
     * Sends request 1072 with ShopType fixed at "1" and the given Source; isGetCache goes straight
     * to doTaskAsync. The restore dialog calls it with false and 3.
     */
    private void Delete_shop(boolean isGetCache, int source) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", User.shopId + "");
        urlParams.put("ShopType", "1");
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source", source + "");
        doTaskAsync(1072,
                "/shopextend/AppApi/DeleteMyShop", urlParams, isGetCache);
    }

    @OnClick({R.id.head_img, R.id.btn_collect_goods, R.id.btn_collect_shop,
            R.id.btn_collect_article, R.id.btn_open_shop, R.id.btn_see_all_order,
            R.id.btn_be_paid, R.id.btn_be_shipped, R.id.btn_be_received,
            R.id.btn_be_evaluated, R.id.btn_dynamic, R.id.btn_used_manager,
            R.id.btn_house_manager, R.id.btn_change_cell, R.id.btn_receiver_address,
            R.id.btn_collaborate, R.id.btn_setting})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                // Profile opens only when logged in; otherwise the tap does nothing.
                if (BaseAuth.isLogin()) {
                    Bundle vBHead = this.putTitle("个人资料");
                    overlay(MyDataActivity_1.class, vBHead);
                }
                break;
            case R.id.btn_collect_goods:
                Bundle vBCollect1 = this.putTitle("商品收藏");
                overlay(CommodityCollectActivity.class, vBCollect1);
                break;

            case R.id.btn_collect_shop:
                Bundle vBCollect2 = this.putTitle("店铺收藏");
                overlay(ShopCollectActivity.class, vBCollect2);
                break;

            case R.id.btn_collect_article:
                Bundle vBCollect = this.putTitle("其他收藏");
                overlay(OtherCollectActivity.class, vBCollect);
                break;

            case R.id.btn_open_shop:
                // A logged-out user is sent to the login screen instead.
                if (BaseAuth.isLogin()) {
                    UserInfo user = BaseAuth.getCustomer();

                    // Without a phone number the flow stops at a dialog whose confirm button opens
                    // phone binding.
                    if (StringUtil.isEmpty(user.phoneNo)) {
                        CustomPayDialog mCustomPayDialog = new CustomPayDialog(
                                this,
                                "提示",
                                "需绑定手机才能开店，是否绑定？",
                                new DialogInterface.OnClickListener() {// 左边取消
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {// 右边确定
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        Bundle vB = putTitle("绑定手机");
                                        overlay(BindPhone_1.class, vB);
                                    }
                                });
                        mCustomPayDialog.show();
                        return;
                    }
                    // States route as follows: 0 opens StoresManager, 2 VerifyStore, 3 the
                    // audit-failure screen, 4 a restore confirmation, and 5 the payment screen.
                    // Any other state, 1 included, opens MyShop.
                    if (user.shopState == 0) {
                        overlay(StoresManager.class);
                    } else if (user.shopState == 2) {
                        overlay(VerifyStore.class);

                    } else if (user.shopState == 3) {
                        Bundle bundle = putTitle("店铺审核");
                        // type 1 and isAuditShop 1 tell AuthFailActivity which failure to show.
                        bundle.putInt("type", 1);
                        bundle.putInt("isAuditShop", 1);
                        // 店铺审核失败
                        overlay(AuthFailActivity.class, bundle);

                    } else if (user.shopState == 4) {

                        // 申请恢复
                        final AlertDialog dialog = new AlertDialog(this)
                                .create_2();
                        dialog.setMsg("你确定恢复店铺数据吗？");
                        dialog.setMsgSize(15);
                        dialog.setOkOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The restore request is sent before the dialog closes; its reply
                                // opens MyShop in onTaskComplete.
                                Delete_shop(false, 3);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    } else if (user.shopState == 5) {
                        Bundle bundle = putTitle("支付费用");
                        overlay(AuthPayActivity.class, bundle);

                    } else {
                        Shop vShop = new Shop();
                        vShop.id = user.shopId;
                        vShop.type = user.shopType;

                        Bundle vBShop = putTitle("我的店铺");
                        vBShop.putSerializable("Shop", vShop);
                        overlay(MyShop.class, vBShop);
                    }
                } else {
                    overlay(LoginActivity_1.class);
                }
                break;

            case R.id.btn_see_all_order:
                // 查看全部订单界面
                overlay(OrderTotalActivity.class);
                break;
            // Source 1 to 4 select the same order states whose counts fill the pay, send, accept
            // and comment badges.
            case R.id.btn_be_paid:
                // 待付款
                Bundle vBPaid = this.putTitle("待付款");
                vBPaid.putInt("Source", 1);
                overlay(OrderActivity.class, vBPaid);
                break;

            case R.id.btn_be_shipped:
                // 待发货
                Bundle vBSend = this.putTitle("待发货");
                vBSend.putInt("Source", 2);
                overlay(OrderActivity.class, vBSend);
                break;

            case R.id.btn_be_received:
                // 待收货
                Bundle vBAccept = this.putTitle("待收货");
                vBAccept.putInt("Source", 3);
                overlay(OrderActivity.class, vBAccept);
                break;

            case R.id.btn_be_evaluated:
                // 待评价
                Bundle vBComment = this.putTitle("待评价");
                vBComment.putInt("Source", 4);
                overlay(OrderActivity.class, vBComment);
                break;
            case R.id.btn_dynamic:
                Bundle vBDynamic = this.putTitle("动态");
                overlay(ActivityListActivity_1.class, vBDynamic);
                break;

            case R.id.btn_used_manager:
                // 二手管理
                Bundle vBWa = this.putTitle("二手管理");
                overlay(UsedManageListActivity_1.class, vBWa);
                break;

            case R.id.btn_house_manager:
                // 房屋管理
                Bundle vBHouse = this.putTitle("房屋管理");
                overlay(HouseManagerActivity.class, vBHouse);
                break;

            case R.id.btn_change_cell:
                overlay(CityListActivity.class);
                break;

            case R.id.btn_receiver_address:
                Bundle vBAddress = this.putTitle("收货地址");
                overlay(ShippingAddressActivity.class, vBAddress);
                break;

            case R.id.btn_collaborate:
                Bundle vBCollaborate = this.putTitle("业务合作");
                overlay(CooperationActivity.class, vBCollaborate);
                break;
            case R.id.btn_setting:
                Bundle vBSetting = putTitle("设置");
                overlay(SettingActivity_1.class, vBSetting);
                break;
        }
    }
}
