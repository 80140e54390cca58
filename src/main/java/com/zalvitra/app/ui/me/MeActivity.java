/*
 * Shows the user's profile screen, switching between a logged-in view and a login prompt each time
 * the activity resumes. For a logged-in user whose shop state is 2, a delayed handler message
 * triggers a shop-status request. When the reply reports state 1, the stored user is updated and
 * the screen is redrawn. Button clicks open other screens, and most of them do nothing unless the
 * user is logged in.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.RoundedImageView;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 我
 * 
 */
@ContentView(R.layout.me_activity)
public class MeActivity extends BaseActivity {
	
	@ViewInject(R.id.login_or_regist)
	public Button mLoginOrRegist;
	@ViewInject(R.id.head_img)
	public RoundedImageView mHeadImg;
	@ViewInject(R.id.nickname)
	public TextView mNickname;
	@ViewInject(R.id.community_name)
	public TextView mCommunityName;
	@ViewInject(R.id.shop_manage)
	public Button mShopManage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onResume() {
		super.onResume();

		showLoginState();
	}
	
	private void showLoginState(){
		if(BaseAuth.isLogin()){
			// INVISIBLE rather than GONE keeps the layout space, so the views swapped here do not
			// shift the rest of the screen.
			mLoginOrRegist.setVisibility(View.INVISIBLE);
			mNickname.setVisibility(View.VISIBLE);
			mCommunityName.setVisibility(View.VISIBLE);
			
			UserInfo user = BaseAuth.getCustomer();
			
			mNickname.setText(user.nickname);
			mCommunityName.setText(BaseApp.community.getName());
			// A null URL, an empty string or the literal text "null" all count as no photo and
			// show the default image.
			if(user.headImgUrl == null || user.headImgUrl.equals("") || user.headImgUrl.equals("null"))
				mHeadImg.setImageResource(R.drawable.default_user_photo);
			else 
				imageLoader.displayImage(user.headImgUrl, mHeadImg);
			// In state 2 the button reads "店铺管理" whatever the shop type; otherwise type 0 reads
			// "申请开店" and every other type reads "店铺管理".
			if(user.getShopState() == 2){//开店状态为 审核中
				mShopManage.setText("店铺管理");
			}else{
				switch (user.shopType) {
				case 0://无
					mShopManage.setText("申请开店");
					break;
				default:
					mShopManage.setText("店铺管理");
					break;
				}
			}
			if(user.shopState == 2){
				// The 500 ms delay defers the network request past onResume; the user object
				// travels in msg.obj to the handler.
				Message msg = handler.obtainMessage(0);
				msg.obj = user;
				handler.sendMessageDelayed(msg, 500);
			}
		}else{
			mHeadImg.setImageResource(R.drawable.default_user_photo);
			mNickname.setVisibility(View.INVISIBLE);
			mCommunityName.setVisibility(View.INVISIBLE);
			mLoginOrRegist.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The no-argument Handler binds to the thread that creates the activity, so handleMessage runs
	 * on that thread and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			UserInfo user = (UserInfo)msg.obj;
			if(user != null)
				checkShopState(user);
		}
	};
	
	private void checkShopState(UserInfo user){
		// No request is made when the shop is already in state 1; the 1063 id is the one
		// onTaskComplete matches.
		if(user.shopState != 1){
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("Token", BaseApp.token);
			urlParams.put("ShopId", user.shopId+"");
			urlParams.put("ShopType", user.getShopType()+"");
			// Source is always sent as "1"; the token comes from BaseApp and the ids are sent as
			// decimal strings.
			urlParams.put("Source", "1");
			doTaskAsync(1063, "/shop/AppApi/GetShopStatus", urlParams, false);
		}
		
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1063:
			// Any parse failure or missing shopState key is caught and printed, leaving the stored
			// user and the screen unchanged.
			try {
				int shopState = message.getJsonObject().getInt("shopState");
				if(shopState == 1){
					UserInfo userInfo = BaseAuth.getCustomer();
					userInfo.setShopState(shopState);
					BaseAuth.setUserInfo(userInfo);
					// Calling onResume reruns showLoginState with the saved user, so the button
					// text reflects the new state. State 1 also stops further checks, because the
					// delayed check only starts for state 2.
					this.onResume();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * Login, community change, invite, feedback and settings open whether or not the user is
	 * logged in; the other entries except shop management are ignored while logged out.
	 */
	@OnClick(value={R.id.login_or_regist, R.id.head_img, R.id.my_indent,
			R.id.my_collect, R.id.activity_btn, R.id.used_manage_btn,
			R.id.change_community_btn, R.id.shipping_address_btn, R.id.invite_btn,
			R.id.feedback_btn, R.id.cooperation_btn, R.id.setting_btn,R.id.shop_manage})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.login_or_regist:
			overlay(LoginActivity_1.class, putTitle("登录"));
			break;
		case R.id.head_img:
			if(BaseAuth.isLogin()){
				overlay(MyDataActivity.class, putTitle("个人资料"));
			}
			break;
		case R.id.my_indent:
			if(BaseAuth.isLogin()){
				overlay(IndentListActivity.class, putTitle("我的订单"));
			}
			break;
		case R.id.my_collect:
			if(BaseAuth.isLogin()){
				overlay(CollectActivity.class, putTitle("我的收藏"));
			}
			break;
		case R.id.activity_btn:
			if(BaseAuth.isLogin()){
				overlay(ActivityListActivity.class, putTitle("动态"));
			}
			break;
		case R.id.used_manage_btn:
			if(BaseAuth.isLogin()){
				overlay(UsedManageListActivity.class, putTitle("二手管理"));
			}
			break;
		case R.id.change_community_btn:
			overlay(CityListActivity.class);
			break;
		case R.id.shipping_address_btn:
			if(BaseAuth.isLogin()){
				overlay(ShippingAddressActivity.class, putTitle("收货地址"));
			}
			break;
		case R.id.invite_btn:
			overlay(InviteActivity.class, putTitle("邀请好友"));
			break;
		case R.id.feedback_btn:
			overlay(FeedbackActivity.class, putTitle("意见反馈"));
			break;
		case R.id.cooperation_btn:
			if(BaseAuth.isLogin()){
				overlay(CooperationActivity.class, putTitle("业务合作"));
			}
			break;
		case R.id.setting_btn:
			overlay(SettingActivity.class, putTitle("系统设置"));
			break;
		// Type 0 opens the apply screen. Types 1 and 2 open the verify screen while in state 2, or
		// otherwise a management screen given a Shop that holds only the id and type. Any other
		// type does nothing.
		case R.id.shop_manage:
			if(BaseAuth.isLogin()){
				UserInfo user = BaseAuth.getCustomer();
				if(user.shopType == 0){//申请开店
					overlay(StoresManager.class);
				}else if(user.shopType == 1){//超市
					if(user.shopState == 2)
						overlay(VerifyStore.class);
					else{
						Shop shop = new Shop();
						shop.id = user.shopId;
						shop.type = user.shopType;
						Bundle b = putTitle("店铺");
						b.putSerializable("Shop", shop);
						overlay(ShopManagePhoneActivity.class, b);
					}
				}else if(user.shopType == 2){//小铺
					if(user.shopState == 2)
						overlay(VerifyStore.class);
					else{
						Shop shop = new Shop();
						shop.id = user.shopId;
						shop.type = user.shopType;
						Bundle b = putTitle("我的小铺");
						b.putSerializable("Shop", shop);
						overlay(ShopManageActivity.class, b);
					}
				}
					
			}else{
				// Logged-out users are sent to LoginActivity here, while the login button uses
				// LoginActivity_1.
				overlay(LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

}
