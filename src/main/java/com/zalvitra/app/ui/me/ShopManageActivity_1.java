/*
 * Displays one shop's details with its save button hidden: name, manager, phone, hours, scope,
 * address, verification and payment badges, and a category grid. onCreate copies the passed Shop
 * into mShopDetail, sets up the empty grid and requests the detail as task 1025. The response
 * feeds setData for the text and badges and setGridaData for the grid. The click handler and
 * modify form an edit path. Scope and hours come back from picker activities through
 * onActivityResult, and saving posts task 1061, then closes the screen when it completes.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 门店信息
 */
@ContentView(R.layout.shop_manager_activity_1)
public class ShopManageActivity_1 extends BaseActivity {

	// 营业时间
	@ViewInject(R.id.shop_hours)
	private TextView mShopHour;

	// 服务范围
	@ViewInject(R.id.scope)
	private TextView mScope;
	
	//门店名称
	@ViewInject(R.id.shopName)
	private TextView mShopName;
	

	//店长
	@ViewInject(R.id.masterName)
	private TextView masterName;
	
	
	
	
	
	// 门店地址
	@ViewInject(R.id.shopAddress)
	private TextView mShopAddress;
	
	

	// 电话
	@ViewInject(R.id.phone)
	private TextView mPhone;

	// 门店分类
	@ViewInject(R.id.list)
	private NoScrollGridView mGridView;
	
	@ViewInject(R.id.xp_name)
	private TextView xp_name;
	
	@ViewInject(R.id.xp_vetify)
	private TextView xp_vetify;
	
	@ViewInject(R.id.xp_send)
	private TextView xp_send;
	
	@ViewInject(R.id.xp_service)
	private TextView xp_service;
	
	@ViewInject(R.id.xp_goods)
	private TextView xp_goods;
	
	@ViewInject(R.id.xp_wx)
	private TextView xp_wx;
	

	@ViewInject(R.id.xp_ali)
	private TextView xp_ali;
	
	@ViewInject(R.id.apply_linear)
	private LinearLayout apply_linear;
	

	
	
	//修改
	@ViewInject(R.id.save)
	private Button save;
	
	
	/**
	 * Scope value sent by modify: "id:name," pairs built in onActivityResult, empty until a scope
	 * is picked.
	 */
	private String mCommunitys = "";

	private ShopDetail mShopDetail = new ShopDetail();
	
	/**
	 * Supplies the manager phone, name, description and position that modify sends.
	 */
	private ShopModel mModel = new ShopModel();

	private CategoryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Shop vShop = (Shop) getIntent().getSerializableExtra("Shop");

		try {
			// Gives mShopDetail the id and type that getData sends; a copy failure is only
			// printed.
			AppUtil.copyProperties(vShop, mShopDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		getData(false);
	}

	private void initView() {
		
		// Hidden on entry, so the screen opens for viewing.
		save.setVisibility(View.GONE);

		

		adapter = new CategoryAdapter(activity, new ArrayList<Classify>());
		mGridView.setAdapter(adapter);
	    // A transparent selector removes the press highlight on grid cells; no item click listener
	    // is set here.
	    mGridView.setSelector(android.R.color.transparent);
	}

	
	private void setData(){
		
		System.out.println(mShopDetail.toString());
		// 名称
		mShopName.setText(mShopDetail.name);
				
		masterName.setText(mShopDetail.fullName);
		// 电话
		mPhone.setText(mShopDetail.fullNamePhone);

		// 营业时间
		mShopHour.setText(mShopDetail.shopHours);

		// 服务范围
		mScope.setText(mShopDetail.scope);
		
		mShopAddress.setText(mShopDetail.address);
		
		// Each flag equal to 1 swaps the icon above its label for the drawable named in the call;
		// any other value leaves the layout's default icon.
		if(mShopDetail.isAuth == 1){
			xp_vetify.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_vetifyn, 0, 0);
		}
		if(mShopDetail.isRealNameAuth == 1){
			xp_name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_namen, 0, 0);
		}
		if(mShopDetail.isSend == 1){
			xp_send.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_sendn, 0, 0);
		}
		if(mShopDetail.isVisit == 1){
			xp_service.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_servicen, 0, 0);
		}
		
		// payType is a comma-separated list of numeric codes; null, an empty string and the
		// literal "null" all skip the payment badges.
		if(mShopDetail.payType!=null && !mShopDetail.payType.equals("") && !mShopDetail.payType.equals("null")){
			
			String[] pay = mShopDetail.payType.split(",");
			int pay_way;
			for(int i = 0;i<pay.length;i++){
				
				// Code 1 marks xp_goods, 2 marks xp_ali, 3 marks xp_wx, and other codes are
				// ignored; "1,3" marks goods and wx. A non-numeric token throws
				// NumberFormatException, which ends setData and is caught in onTaskComplete, so
				// the grid update after it is skipped too.
				pay_way = Integer.parseInt(pay[i]);
				switch (pay_way) {
				case 1:
					xp_goods.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_goodsn, 0, 0);
					break;
					
				case 2:
					xp_ali.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_alin, 0, 0);
					break;
				case 3:
					xp_wx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xp_wxn, 0, 0);
					break;

				}
			}
			
		}
		
	}

	private void setGridaData(List<Classify> list) {
		try {
			// Replaces the adapter's list; an exception is printed and the grid keeps its old
			// items.
			adapter.changeList(list);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	//商铺详情
	private void getData(boolean isGetCache) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		urlParams.put("ShopType", new StringBuilder(String.valueOf(mShopDetail.type)).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type","2");
		// Task id 1025 routes the response to onTaskComplete; false is passed as isGetCache.
		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams,
				isGetCache);
	}

	private void modify() {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopName", mShopName.getText().toString().trim());
		urlParams.put("Address", mShopAddress.getText().toString().trim());
		urlParams.put("ShopPhoneNo", mPhone.getText().toString().trim());
		// Manager phone, name, description and position come from mModel, not from the views.
		urlParams.put("PhoneNo", mModel.getFullNamePhone());
		urlParams.put("Name", mModel.getFullName());
		urlParams.put("Describe", mModel.getDescribe());
		urlParams.put("position", mModel.getPosition());
		// Village id and name come from the app-wide BaseApp.community, not from this shop's
		// detail.
		urlParams.put("VillageId", new StringBuilder(String.valueOf(BaseApp.community.getId())).toString());
		urlParams.put("VillageName", new StringBuilder(String.valueOf(BaseApp.community.getName())).toString());
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		urlParams.put("Scope", mCommunitys);
		urlParams.put("ShopHours", mShopHour.getText().toString().trim());

		// Shows the saving message while it runs; id 1061 makes onTaskComplete show a toast and
		// close the screen.
		doTaskAsync(1061, "/shop/AppApi/ModifyEnter", urlParams, "正在保存...",
				false);
	}

	/**
	 * Sends scope and hours to pickers under request codes 100 and 1012, and sends save through
	 * validation to modify.
	 */
	@OnClick({})
	public void onClick(View v) {
		Bundle vB;
		Class<?> c;
		switch (v.getId()) {
		case R.id.scope:
			c = CommunityScopeListActivity.class;
			vB = putTitle("选择服务范围");
			overlay(c, vB, 100);
			break;
		case R.id.shop_hours:
			c = ShopHours.class;
			vB = putTitle("营业时间");
			overlay(c, vB, 1012);
			break;
		case R.id.save:
			// modify runs only when isEmptys returns false for the five views and isMobileNo
			// accepts mPhone; the length check below then stops an empty scope label with its own
			// toast.
			if (!CheckForm.getInstance().isEmptys(mShopName, mPhone,
					mShopHour, mScope, mShopAddress)
					&& CheckForm.getInstance().isMobileNo(mPhone)) {

				if(mScope.length() == 0){
					toast("请选择服务范围");
					return;
				}
				modify();
			}
			break;
		}

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
			case 1025:
				JSONObject vTmpJson = message.getJsonObject();

				ShopDetail vShopTmp = null;
				try {

					// With no Shop object only the toast shows. If the object parses to null,
					// setData still redraws the detail copied from the intent.
					if (vTmpJson.optJSONObject("Shop") != null) {
						vShopTmp = (ShopDetail) message.getResult("ShopDetail",
								vTmpJson.optJSONObject("Shop"));
						
						if (vShopTmp != null) {
							mShopDetail = vShopTmp;
						} 
						setData();
						
					}else {
						toast("没有数据");
					}
					
						// The grid is shown and refreshed whether or not the Shop object was
						// present.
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

		case 1061:
			toast("保存成功");
			// Closes the screen once the save request completes.
			doFinish();
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Requires result code 100 and non-null data; a missing map leaves the scope
			// untouched.
			if (resultCode == 100 && data != null) {
				SerializableMap tmpmap = (SerializableMap) data
						.getSerializableExtra("Communitys");
				if (tmpmap != null) {
					Map<Integer, Community> vCommunitys = tmpmap.getMap();
					Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys
							.entrySet().iterator();// 获取map集合中的所有键值对对象的集合(Set集合)
					// Rebuilt each time in map iteration order: ids 3 "A" and 7 "B" give
					// mCommunitys "3:A,7:B," and the label "A ,B ,", both with trailing
					// separators.
					mCommunitys = "";
					String vCommunityNames = "";
					while (vCommunityss.hasNext()) {
						Map.Entry<Integer, Community> vEntry = vCommunityss.next();
						mCommunitys += vEntry.getValue().getId() + ":"
								+ vEntry.getValue().getName() + ",";
						vCommunityNames += vEntry.getValue().getName() + " ,";
					}
					
					mScope.setText(vCommunityNames);
				}
			}
			break;
		case 1012:
			if (resultCode == 1012) {
				// Shows the "time" string that ShopHours returns.
				mShopHour.setText(data.getStringExtra("time"));
			}
			break;
		}
	}

}
