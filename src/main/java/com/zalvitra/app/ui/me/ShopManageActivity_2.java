/*
 * Lets a shop owner edit their shop's entry. It loads the shop detail from the server, fills the
 * form, and sends the edited fields back to the ModifyEnter endpoint. Server replies come back
 * through onTaskComplete keyed by task id: 1025 is the detail, 1061 the save, 1051 the category
 * list and 1063 the shop status. Results from the scope, vacation and opening-hours screens arrive
 * in onActivityResult keyed by request code. Those screens and the restore dialog only update
 * fields such as mCommunitys, startDate, endDate, Remarks and opts, and nothing is sent until
 * submit calls modify. A separate flow fetches first-level categories and applies for the ones
 * picked in a dialog.
 */
package com.zalvitra.app.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.model.ShopModel;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.ApplyCategoryDialog;
import com.zalvitra.app.ui.custom.CustomPayDialog;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.ui.notice.NoticeManageActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家自己申请入驻，编辑
 */
@ContentView(R.layout.enter_apply_for_activity_1)
public class ShopManageActivity_2 extends BaseActivity {

	@ViewInject(R.id.name)
	private EditText name;
	@ViewInject(R.id.scope_txt)
	private TextView mScope;
	@ViewInject(R.id.phone_no)
	private EditText phone_no;

	@ViewInject(R.id.gv_classify)
	private GridView gv_classify;
	@ViewInject(R.id.leibie)
	private View leibie;

	@ViewInject(R.id.shop_hours)
	private TextView shop_hours;
	@ViewInject(R.id.scope_txt)
	private TextView scope_txt;
	@ViewInject(R.id.service_describe)
	private EditText service_describe;
	@ViewInject(R.id.phone_no2)
	private EditText phone_no2;
	@ViewInject(R.id.address)
	private EditText address;

	@ViewInject(R.id.renzheng)
	private View renzheng;

	@ViewInject(R.id.pay_weixin)
	private CheckBox pay_weixin;
	@ViewInject(R.id.pay_alipay)
	private CheckBox pay_alipay;
	@ViewInject(R.id.pay_goods)
	private CheckBox pay_goods;
	@ViewInject(R.id.pay_online)
	private View pay_online;

	@ViewInject(R.id.restore_shop)
	private View restore_shop;

	@ViewInject(R.id.pay_online_txt)
	private TextView pay_online_txt;
	@ViewInject(R.id.restore_shop_txt)
	private TextView restore_shop_txt;

	@ViewInject(R.id.classfy_ll)
	private LinearLayout mClassify;

	/**
	 * Holds the scope in "id:name,id:name" form and is built only when the scope picker returns;
	 * while it is empty, modify leaves the Scope parameter out.
	 */
	private String mCommunitys = "";
	/**
	 * Vacation values returned by ShopVocationTimeActivity; they stay empty until that screen
	 * returns, and modify sends them only when opts is 1.
	 */
	private String startDate = "";
	private String endDate = "";
	private String Remarks = "";
	/**
	 * Starts with default values, then receives the copied Shop extra, and is replaced by the
	 * server's detail when task 1025 returns one.
	 */
	private ShopDetail mShopDetail = new ShopDetail();
	private ShopModel mModel = new ShopModel();
	/**
	 * Read once in initView; modify uses its shop state and its auth id.
	 */
	UserInfo vUserInfo;
	@ViewInject(R.id.apply_category)
	private Button apply_category;

	/**
	 * Taken from the intent's "type" extra; only the value 3 triggers the shop status request.
	 */
	int type = 0;
	int opts = 0; // 使用opts控制修改恢复保存
	/**
	 * Set only by the 1063 reply when that reply is non-zero; ApplyFirstCategory sends AuthId only
	 * while this is non-zero.
	 */
	long authid = 0;

	// 服务范围的小区名称，用于显示
	StringBuffer ScopeStr = new StringBuffer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renzheng.setVisibility(View.GONE);
		mClassify.setVisibility(View.GONE);
		gv_classify.setVisibility(View.GONE);
		leibie.setVisibility(View.GONE);
		Shop mShop = (Shop) getIntent().getSerializableExtra("Shop");
		try {
			// The copy has to happen before getData because that request reads mShopDetail.id and
			// type; if the copy throws, the default values are sent instead.
			AppUtil.copyProperties(mShop, mShopDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		getData(false);
		// The type extra is read after the detail request is already queued, so it affects only
		// the status request below.
		type = getIntent().getIntExtra("type", 0);
		if (type == 3) {
			UserInfo vUser = BaseAuth.getCustomer();
			 checkShopState(vUser);  //从接口获取ID值并作为AUthId提交
		}
	}

	//获取AuthId
	private void checkShopState(UserInfo vUser) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopId", new StringBuilder(String.valueOf(vUser.shopId)).toString());
		urlParams.put("ShopType", new StringBuilder(String.valueOf(vUser.getShopType())).toString());
		urlParams.put("Source", "3");
		doTaskAsync(1063, "/shop/AppApi/GetShopStatus", urlParams, false);
	}

	private void initView() {
		vUserInfo=BaseAuth.getCustomer();
	}

	/**
	 * Parses "id:name,id:name" into display names in ScopeStr and Community entries for the scope
	 * picker. Example: "3:A,5:B" gives "A,B" and two communities. A string without any comma, such
	 * as a single "3:A", gives one community. Pieces without a name part are skipped.
	 */
	private void parseScope(String str){
		community = new ArrayList<>();
		if (!StringUtil.isEmpty(str)){
			String[] sp1 = str.split(",");
			if (sp1.length>0){
				for (String ss:sp1){
					if (!StringUtil.isEmpty(ss) && ss.contains(":")){
						String[] sp2 = ss.split(":");
						if (sp2.length>1){
							if (ScopeStr!=null && ScopeStr.length()>0){
								ScopeStr.append(",");
							}
							ScopeStr.append(sp2[1]);
							Community c = new Community();
							// Integer.parseInt throws on a non-numeric id; because setData runs
							// inside the try of the 1025 handler, that throw skips the rest of
							// setData.
							c.setId(Integer.parseInt(sp2[0]));
							c.setName(sp2[1]);
							community.add(c);
						}
					}
				}
			}
		}
	}

	private void setData() {
		parseScope(mShopDetail.scopeStr);
		name.setText(mShopDetail.name);

		phone_no.setText(mShopDetail.phone);
		shop_hours.setText(mShopDetail.shopHours);
		mScope.setText(ScopeStr.toString());
		service_describe.setText(mShopDetail.describe);
		phone_no2.setText(mShopDetail.telNumber);
		address.setText(mShopDetail.address);
		// 放假展示 休业恢复展示
		if (!StringUtil.isEmpty(mShopDetail.startDate) && !StringUtil.isEmpty(mShopDetail.endDate)) {
			// When both vacation dates are present, the restore button is marked as active;
			// otherwise it keeps its layout colors.
			restore_shop.setBackgroundColor(getResources().getColor(R.color.main_green));
			restore_shop_txt.setTextColor(getResources().getColor(R.color.white));
		}
		// The literal "null" is treated like an empty value; this return comes after the text
		// fields are filled, so only the payment views keep their defaults.
		if (mShopDetail.payType == null || mShopDetail.payType.equals("") || mShopDetail.payType.equals("null")) {
			return;
		} else {
			String[] pay = mShopDetail.payType.split(",");
			for (int i = 0; i < pay.length; i++) {
				// Code 1 checks pay_goods and code 2 shows pay_online as bound, so "1,2" does
				// both; other codes are ignored, and a non-numeric piece throws into the caller's
				// catch.
				int pay_way = Integer.parseInt(pay[i]);
				switch (pay_way) {
				case 1:
					pay_goods.setChecked(true);
					break;
				case 2:
					pay_online.setVisibility(View.VISIBLE);
					pay_online_txt.setText("已绑定");
					break;
				}
			}
		}

	}

	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The shop id and shop type, with Type 2, select which detail to load; the reply is
		// handled as task 1025.
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		urlParams.put("ShopType", new StringBuilder(String.valueOf(mShopDetail.type)).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", "2");
		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams, "正在加载...", isGetCache);
	}

	private void modify() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopName", name.getText().toString().trim());
		urlParams.put("Address", address.getText().toString().trim());
		urlParams.put("ShopPhoneNo", phone_no.getText().toString().trim());
		urlParams.put("PhoneNo", phone_no2.getText().toString().trim());
		if (!StringUtil.isEmpty(service_describe.getText().toString().trim())) {
			urlParams.put("Describe", service_describe.getText().toString().trim());
		}
		urlParams.put("VillageId", new StringBuilder(String.valueOf(BaseApp.community.getId())).toString());
		urlParams.put("VillageName", new StringBuilder(String.valueOf(BaseApp.community.getName())).toString());
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		if (!StringUtil.isEmpty(mCommunitys)) {
		urlParams.put("Scope", mCommunitys);
		}
		urlParams.put("ShopHours", shop_hours.getText().toString().trim());
		// 判断 如果页面点击了带过来修改状态
		if (opts == 1) {
			if (!StringUtil.isEmpty(startDate)) {
				urlParams.put("startDate", startDate);
			}
			if (!StringUtil.isEmpty(endDate)) {
				urlParams.put("endDate", endDate);
			}
			if (!StringUtil.isEmpty(Remarks)) {
				urlParams.put("Remarks", Remarks);
			}
		}
		// With opts 1 (vacation picked), the three vacation fields above are also sent; with opts
		// 2 (restore confirmed), only the flag is sent; with 0, neither is sent.
		if (opts > 0) {
			urlParams.put("opts", new StringBuilder(String.valueOf(opts)).toString());
		}
		// PayType joins "1" when pay_goods is checked and "2" when the loaded payType already
		// contains "2", because online payment has no checkbox here. For example, a checked box
		// with a loaded "2" gives "1,2", and an unchecked box with a loaded "1" gives an empty
		// string.
		StringBuffer sb = new StringBuffer();
		if (pay_goods.isChecked()) {
			sb.append("1");
		}
		if (mShopDetail != null && !StringUtil.isEmpty(mShopDetail.payType) && mShopDetail.payType.contains("2")) {
			if (sb.toString().length() > 0) {
				sb.append(",");
			}
			sb.append("2");
		}
		urlParams.put("PayType", sb.toString());

		// 添加上AuthId
		if (vUserInfo.getShopState()==2){
			urlParams.put("AuthId", new StringBuilder(String.valueOf(vUserInfo.getAuthId())).toString());
		}

		// The reply arrives as task 1061, which shows a toast and closes the screen.
		doTaskAsync(1061, "/shop/AppApi/ModifyEnter", urlParams, "正在保存...", false);
	}

	@OnClick({ R.id.submit, R.id.scope, R.id.shop_hours_ll, R.id.notice, R.id.shop_vocation, R.id.restore_shop,R.id.apply_category  })
	public void onClick(View v) {
		switch (v.getId()) {
		//提交
		case R.id.submit:
			// The save runs only when all six fields are filled and phone_no passes the mobile
			// check; otherwise it returns without sending a request.
			if (CheckForm.getInstance().isEmptys(name,phone_no,phone_no2,shop_hours,scope_txt,address) || !CheckForm.getInstance().isMobileNo(phone_no)) {
				return;
			} else {
				// TextView.length() gives the length of the displayed scope text; an empty scope
				// shows a toast instead of saving.
				if ((scope_txt).length()==0) {
					toast("请选择服务范围");
				}else {
					modify();
				}
			}

			break; 
		//服务范围
		case R.id.scope:
			Bundle vB = putTitle("选择服务范围");
			// The picker receives the communities parsed from the loaded scope; before the detail
			// reply arrives, this list is still null.
			vB.putSerializable("community", (Serializable) (community));
			overlay(CommunityScopeListActivity.class, vB, 100);
			break;
		case R.id.shop_hours_ll:
			Bundle vBHours = putTitle("营业时间");
			// Request code 1012 pairs with the branch in onActivityResult that copies the "time"
			// extra into shop_hours.
			overlay(ShopHours.class, vBHours, 1012);
			break;
		case R.id.notice:
			Bundle vNotice=putTitle("通知管理");
			overlay(NoticeManageActivity.class, vNotice);
			break;
		case R.id.shop_vocation:
			Bundle intent = putTitle("店铺休假");
			// The saved dates from mShopDetail are put first and then overwritten by any dates
			// picked earlier on this screen, so the vacation screen shows the latest local choice.
			if (mShopDetail != null && !StringUtil.isEmpty(mShopDetail.startDate)) {
				intent.putString("begintime", mShopDetail.startDate);
			}
			if (mShopDetail != null && !StringUtil.isEmpty(mShopDetail.endDate)) {
				intent.putString("endtime", mShopDetail.endDate);
			}
			if (mShopDetail != null && !StringUtil.isEmpty(mShopDetail.remarks)) {
				intent.putString("reason", mShopDetail.remarks);
			}
			if (!StringUtil.isEmpty(startDate)) {
				intent.putString("begintime", startDate);
			}
			if (!StringUtil.isEmpty(endDate)) {
				intent.putString("endtime", endDate);
			}
			if (!StringUtil.isEmpty(Remarks)) {
				intent.putString("reason", Remarks);
			}

			overlay(ShopVocationTimeActivity.class, intent, 101);
			break;
		case R.id.restore_shop:
			// The dialog appears only when the loaded detail has both vacation dates.
			if (StringUtil.isEmpty(mShopDetail.startDate) || StringUtil.isEmpty(mShopDetail.endDate)) {
			} else {
				new CustomPayDialog(this, "提示",
						"是否恢复正常运营？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only marks the restore; the change is sent with the next submit as
						// opts=2.
						opts = 2;
						dialog.dismiss();
					}
				}).show();
			}
			break;
		//申请分类
		case R.id.apply_category:
			getClassify();
			break;
		}
	}

	private void getClassify() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("VillageId",new StringBuilder(String.valueOf( BaseApp.community.getId())).toString());
		urlParams.put("Type", "2");
		// The category list may come from the cache, since the last argument is true; its reply is
		// task 1051.
		doTaskAsync(1051, "/shop/AppApi/GetCommodityClassify", urlParams, "获取分类", true);
	}


	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1025:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				if (vTmpJson.optJSONObject("Shop") != null) {
					// If the conversion gives null, the detail copied from the intent is kept, and
					// setData still runs to fill the form.
					ShopDetail vShopTmp = (ShopDetail) message.getResult("ShopDetail", vTmpJson.optJSONObject("Shop"));
					if (vShopTmp != null) {
						mShopDetail = vShopTmp;
					}
					setData();
				}else{
					toast("没有数据");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1061:
			toast("保存成功");
			doFinish();
			break;
		//申请分类
		case 1051:

			JSONObject vTmpJson1 = message.getJsonObject();

			try {
				// Stays empty when FirstClassifyList is absent, which leads to the all-applied
				// branch below.
				List<FirstClassify> vFirstClassifyTmps  = new ArrayList<FirstClassify>();

				JSONArray vTemJSONArray=vTmpJson1.optJSONArray("FirstClassifyList");
				if(vTemJSONArray!=null){
					 vFirstClassifyTmps =(List<FirstClassify>) message.getResultList("FirstClassify", vTemJSONArray);
				}

				List<Classify>cc=new ArrayList<>();
				if (vFirstClassifyTmps.size()>0) {
					// Each FirstClassify becomes a Classify with the same id, icon URL and name,
					// so the dialog can show it.
					for (FirstClassify firstClassify:vFirstClassifyTmps) {
						Classify c=new Classify();
						c.id=firstClassify.id;
						c.iconUrl=firstClassify.iconUrl;
						c.name=firstClassify.name;
						cc.add(c);
					}
				}
              if (cc.size()>0){
				  final ApplyCategoryDialog dialog=new ApplyCategoryDialog(this,cc).create_2();
				  dialog.setOkOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  // mFirstClassifys holds the dialog's selection as a string and is sent
						  // as FirstClassId; the dialog closes whether or not anything was chosen.
						  if (dialog.mFirstClassifys==null||dialog.mFirstClassifys.equals("")) {
							  toast("请选择需要申请的分类！");
						  } else {
							  ApplyFirstCategory(dialog.mFirstClassifys);
						  }
						dialog.dismiss();
					  }
				  });
				  dialog.show();

			  }else {
				  toast("您已申请所有分类！");
				  // With no categories left, the button stops reacting to clicks for the rest of
				  // this screen.
				  apply_category.setClickable(false);
			  }
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		//从接口获取门店登陆的authid作为提交的authid
		case 1063:
			JSONObject json = message.getJsonObject();
			try {
				// getLong throws JSONException when authId is missing, which leaves authid at 0; a
				// zero value is also ignored.
				if (json.getLong("authId")!=0){
					authid = json.getLong("authId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}



	/**
	 * 申请一级分类
	 * @param mFirstClassifys
	 */
	private void ApplyFirstCategory( String mFirstClassifys) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token",BaseApp.token);
		urlParams.put("VillageId",new StringBuilder(String.valueOf( BaseApp.community.getId())).toString());
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		// AuthType is fixed at 3, and AuthId is added only when the status reply gave a non-zero
		// id; the reply comes back as task 1074.
		urlParams.put("FirstClassId",new StringBuilder(String.valueOf( mFirstClassifys)).toString());
		if (authid!=0){
			urlParams.put("AuthId", new StringBuilder(String.valueOf(authid)).toString());
		}
		urlParams.put("AuthType", "3");
		doTaskAsync(1074, "/shopextend/AppApi/ApplyFirstCategory", urlParams, false);
	}
	

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
	}
	/**
	 * Set by parseScope on each detail load and handed to the scope picker; it is null until then.
	 */
	List<Community> community;
	// 处理服务范围、店铺休假和营业时间页面返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == 100) {
				if (data != null) {
					SerializableMap tmpmap = (SerializableMap) data.getSerializableExtra("Communitys");
					if (tmpmap != null) {
						Map<Integer, Community> vCommunitys = tmpmap.getMap();
						Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys.entrySet().iterator();
						// Builds mCommunitys in the "id:name" form that parseScope reads, with
						// commas only between entries, along with a display string separated by "
						// ,". For example, entries 3:A and 5:B give "3:A,5:B" and "A ,B" in the
						// map's iteration order, while an empty map leaves both strings empty.
						mCommunitys = "";
						String vCommunityNames = "";
						//拼接所选小区，作为提交的Scope
						while (vCommunityss.hasNext()) {
							Map.Entry<Integer, Community> vEntry = vCommunityss.next();
							if (vCommunityss.hasNext()) {
								vCommunityNames += vEntry.getValue().getName() + " ,";
								mCommunitys += vEntry.getValue().getId() + ":" + vEntry.getValue().getName() + ",";

							} else {
								vCommunityNames += vEntry.getValue().getName();
								mCommunitys += vEntry.getValue().getId() + ":" + vEntry.getValue().getName();
							}
						}
						mScope.setText(vCommunityNames);
					}
				}
			}
			break;
		case 101:
			if (resultCode == 101) {
				if (data != null) {
					startDate = data.getStringExtra("begintime");
					endDate = data.getStringExtra("endtime");
					Remarks = data.getStringExtra("reason");
					// Marks the vacation as changed so that modify sends the three values.
					opts = 1;
				}
			}
			break;
		case 1012:
			if (resultCode == 1012) {
				if (data != null) {
					// The hours text shown here is what modify sends as ShopHours on submit.
					shop_hours.setText(data.getStringExtra("time"));
				}
			}
			break;
		}
	}

}
