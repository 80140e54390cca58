/*
 * Shows the open-store menu for the signed-in customer and routes each of its three store buttons
 * either to an application screen or to a shop-management screen. The route depends on the
 * customer's stored shop type, where 0 means no shop yet. On creation it hides one button by shop
 * type and starts request 1088. When that request completes, the permission counts of an
 * authenticated entry are copied into BaseApp's static fields for later screens to read.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.PermissionSettings;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.store.ApplyStoreActivity;
import com.zalvitra.app.ui.store.EnterIntroduceActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * @explain 个人中心-开店
 */
@ContentView(R.layout.activity_stores)
public class StoresManager extends BaseFinishActivity {

  @ViewInject(R.id.top_bar_title)
  private TextView mTopbarText;
  private UserInfo vUser;

  private List<PermissionSettings> permissionSettingsList = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered with ActivityManager here; onDestroy calls popAllActivity on the same singleton.
    ActivityManager.getInstance().pushActivity(this);
    mTopbarText.setText("申请开店");
    // Cached in the field only for the switch below; onClick reads the customer again on each
    // click.
    vUser = BaseAuth.getCustomer();
    // 0:还没有入驻成功过, 1:邻里送商铺, 2:小店商铺, 3:厨柜商铺
    switch (vUser.getShopType()) {
    // 按已有店铺类型隐藏对应的入驻按钮
    case 1:
      // Type 1 hides the Shop button, type 2 hides Neighbor and type 3 hides kitchen; type 0 or
      // any other value leaves all three visible.
      findViewById(R.id.Shop).setVisibility(View.GONE);
      break;
    case 2:
      findViewById(R.id.Neighbor).setVisibility(View.GONE);
      break;
    case 3:
      findViewById(R.id.kitchen).setVisibility(View.GONE);

    default:
      break;
    }
    getCount();
  }

  private void getCount() {
    // The result arrives in onTaskComplete under the same id 1088; the false flag is passed
    // through to doTaskAsync unchanged.
    doTaskAsync(1088, "/roleauth/AppApi/GetCount", false);
  }
  
  @Override
  public void onTaskComplete(int taskId, BaseMessage message) {
    super.onTaskComplete(taskId, message);

    switch (taskId) {
      case 1088:
        try {
          // A missing "countList" key or unparsable JSON throws into the catch below, and then
          // BaseApp keeps whatever counts it held before.
          permissionSettingsList = JsonUtils.readJson2List(
              message.getJsonObject().getString("countList"),
              PermissionSettings.class);
          if (permissionSettingsList != null) {
            // Only entries whose authstate is 2 are copied; if several qualify, the last one in
            // the list sets the BaseApp values.
            for (int i = 0; i < permissionSettingsList.size(); i++) {
              // 成功认证后才刷新以下数量
              if (permissionSettingsList.get(i).getAuthstate() == 2) {
                // 认证状态
                BaseApp.authState = permissionSettingsList.get(i).getAuthstate();
                // 展示分类数量
                BaseApp.categoryCount = permissionSettingsList.get(i)
                    .getCategoryCount();
                // 导航数量
                BaseApp.daohangCount= permissionSettingsList.get(i).getDaohangCount();
                BaseApp.scopeCount= permissionSettingsList.get(i).getScopeCount();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      default:
        break;
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    ActivityManager.getInstance().popAllActivity();
  }

  @OnClick({ R.id.kitchen, R.id.Neighbor, R.id.Shop })
  public void onClick(View v) {
    // Read fresh so the route follows the customer as currently saved, not the snapshot taken in
    // onCreate.
    UserInfo vUser = BaseAuth.getCustomer();
    int shopType = vUser.getShopType();
    // 0:还没有入驻成功过, 1:邻里送商铺, 2:小店商铺, 3:厨柜商铺
    switch (v.getId()) {
    case R.id.Shop:
      switch (shopType) {
      // With shop type 0 the Shop button opens an introduction page; any nonzero type opens
      // ShopManageActivity for the existing shop.
      case 0:
        overlay(EnterIntroduceActivity.class, putTitle("入驻介绍"));
        break;

      default:
        // The Shop object carries only id and type from the customer and is passed as the
        // serializable "Shop" extra.
        Shop vShop = new Shop();
        vShop.id = vUser.shopId;
        vShop.type = vUser.shopType;
        Bundle vBShop = putTitle("我的小铺");
        vBShop.putSerializable("Shop", vShop);
        overlay(ShopManageActivity.class, vBShop);
        break;
      }
      break;
    case R.id.Neighbor:
      // 申请店铺成功过,跳转到店铺管理界面,然后是没有申请过,跳到申请店铺界面(不等于0都是成功过的)
      switch (shopType) {
      // Type 0 applies for a new store with extra type 1; the kitchen branch below passes 3
      // instead.
      case 0:
        Bundle vb = putTitle("申请开店");
        // type: 1是邻里送,2是小店,3是厨柜
        vb.putInt("type", 1);
        overlay(ApplyStoreActivity.class, vb);
        break;
      default:
        // Any nonzero type opens ShopManagePhoneActivity_1, whatever kind the shop is. For
        // example, a customer with shop type 3 who taps Neighbor gets a Shop with type 3.
        Shop vShop = new Shop();
        vShop.id = vUser.shopId;
        vShop.type = vUser.shopType;
        Bundle vBShop = putTitle("店铺");
        vBShop.putSerializable("Shop", vShop);
        overlay(ShopManagePhoneActivity_1.class, vBShop);
        break;
      }
      break;
    case R.id.kitchen:
      switch (shopType) {
      case 0:
        Bundle vb = putTitle("申请开店");
        // type: 1是邻里送,2是小店,3是厨柜
        vb.putInt("type", 3);
        overlay(ApplyStoreActivity.class, vb);
        break;
      default:
        Shop vShop = new Shop();
        vShop.id = vUser.shopId;
        vShop.type = vUser.shopType;
        Bundle vBShop = putTitle("店铺");
        vBShop.putSerializable("Shop", vShop);
        overlay(ShopManagePhoneActivity_1.class, vBShop);
        break;
      }
      break;
    default:
      break;
    }
  }

}
