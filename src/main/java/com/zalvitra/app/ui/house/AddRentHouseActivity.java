/*
 * Screen for creating or editing a rental-house listing; an "id" extra above zero switches it to
 * edit mode, where task 1095 loads the listing and setHouse fills the form. Choices made on child
 * screens come back through onActivityResult or CommunityBroadcastReceiver and are stored as view
 * text plus view tags or fields. Submit validates the form, then hands mImgList to uploadImage.
 * Task results then drive the rest: 1017 appends to mImgUrls, 1018 calls submit to post the save
 * request, and 1091 finishes with RESULT_OK. mImgList is shared by ImageAdapter, the image dialog
 * and the result handlers.
 */
package com.zalvitra.app.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.HouseDetail;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.DateDialog;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.me.MapSelectLocation;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * init dereferences the annotated view fields directly, so they must already be bound to this
 * layout when onCreate calls init.
 */
@ContentView(R.layout.activity_rent_house)
public class AddRentHouseActivity extends BaseActivity {
	
	@ViewInject(R.id.imgs)
	private GridView gv_image;
	@ViewInject(R.id.name)
	private EditText et_name;
	@ViewInject(R.id.phone)
	private EditText et_phone;
	@ViewInject(R.id.community)
	private TextView tv_community;
	@ViewInject(R.id.title)
	private EditText et_title;
	@ViewInject(R.id.area)
	private EditText et_area;
	@ViewInject(R.id.location)
	private TextView tv_location;
	@ViewInject(R.id.floor)
	private EditText et_floor;
	@ViewInject(R.id.totalFloor)
	private EditText et_totalFloor;
	@ViewInject(R.id.toward)
	private EditText et_toward;
	@ViewInject(R.id.room)
	private EditText et_room;
	@ViewInject(R.id.hall)
	private EditText et_hall;
	@ViewInject(R.id.kitchen)
	private EditText et_kitchen;
	@ViewInject(R.id.who)
	private EditText et_who;
	/**
	 * The four decoration buttons act as one single-choice group through setDecorate, and the
	 * selected button's tag becomes the Decoration value; setHouse maps server values 1 to 4 onto
	 * them in this order.
	 */
	@ViewInject(R.id.decorate_blank)
	private Button btn_decorate_blank;
	@ViewInject(R.id.decorate_common)
	private Button btn_decorate_common;
	@ViewInject(R.id.decorate_hardcover)
	private Button btn_decorate_hardcover;
	@ViewInject(R.id.decorate_howe)
	private Button btn_decorate_howe;
	@ViewInject(R.id.rentPrice)
	private EditText et_rentPrice;
	/**
	 * all_rent and half_rent form a two-way choice through setRentType, and the selected button's
	 * tag becomes rent_type.
	 */
	@ViewInject(R.id.all_rent)
	private Button all_rent;
	@ViewInject(R.id.half_rent)
	private Button half_rent;
	
	@ViewInject(R.id.deposit)
	private EditText et_deposit;
	
	@ViewInject(R.id.address)
	private EditText et_address;
	@ViewInject(R.id.describe)
	private EditText et_describe;
	@ViewInject(R.id.addImg)
	private Button btn_addImg;
	
	@ViewInject(R.id.rentTime)
	private TextView tv_rentTime;
	
	/**
	 * The text shows the chosen label names, while the tag holds their comma-separated ids, which
	 * submit sends as Tag.
	 */
	@ViewInject(R.id.label)
	private TextView tv_label;
	/**
	 * submit reads this view's tag for Deployment, so a configuration must have been chosen or
	 * loaded before submitting.
	 */
	@ViewInject(R.id.config)
	private TextView tv_config;
	
	
	/**
	 * Each entry carries a bitmap, a remote url or a local path, and ImageAdapter shows whichever
	 * it finds first in that order.
	 */
	private ArrayList<ImgFile> mImgList;
	private ImageAdapter mImgAdapter;
	/**
	 * Grows by one "path," segment per 1017 result, so two uploads give "a,b," with a trailing
	 * comma; onTaskErr clears it when the save fails.
	 */
	private String mImgUrls = "";
	private String mDecorate = "";
	private String rent_type = "";
	/**
	 * Sent as Identity; it keeps this default unless setIdentity changes it.
	 */
	private String mIdentity = "1";
	/**
	 * Both stay 0 until a map pick or a loaded listing sets them, and submit sends them either
	 * way.
	 */
	private double mLatitude;
	private double mLongitude;
	
	/**
	 * Set only by the broadcast receiver or by setHouse; submit reads its id to decide whether to
	 * send RoadId, AreaId and CityId.
	 */
	private Community mCommunity = null;
	
	/**
	 * 0 means a new listing and any positive value means editing; it controls loading, the Id
	 * request field and the back-button behaviour.
	 */
	private int id = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImgList = new ArrayList<ImgFile>();
		id = getIntent().getIntExtra("id", 0);
		init();
		
	}

	private void init() {
		mImgAdapter = new ImageAdapter();
		gv_image.setAdapter(mImgAdapter);
		
		// Preselecting defaults ensures mDecorate and rent_type already hold a tag value before
		// the user touches either group.
		btn_decorate_blank.setSelected(true);
		mDecorate = btn_decorate_blank.getTag().toString();
		all_rent.setSelected(true);
		rent_type = all_rent.getTag().toString();
		
		// Registered here and unregistered in onDestroy; the action string must match what the
		// community picker broadcasts.
		receiver = new CommunityBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Action.Receiver_chosen_community");
		registerReceiver(receiver, filter);
		
		if (id > 0) {
			getData(false);
		}
	}
	
	/**
	 * isGetCache is passed straight to doTaskAsync, and the response arrives in onTaskComplete
	 * under task 1095.
	 */
	private void getData(boolean isGetCache) {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("Id", id + "");
		requestMap.put("Token", BaseApp.token);
		doTaskAsync(1095, "/house/AppApi/GetHouseDetail", requestMap,
				"正在加载...", isGetCache);
	}
	
	/**
	 * A new listing asks for confirmation before leaving because nothing has been saved; an edited
	 * one closes directly.
	 */
	@Override
	public void onBack(View v) {
		if (id == 0) {
			exitAlert();
		} else {
			doFinish();
		}
	}
	@Override
	public void onBackPressed() {
		if (id == 0) {
			exitAlert();
		} else {
			doFinish();
		}
	}
	
	/**
	 * The dialog closes the screen only when its OK button is clicked; any other dismissal keeps
	 * the form open.
	 */
	private void exitAlert() {
		AlertDialog dialog = new AlertDialog(this);
		dialog.create_2();
		dialog.setMsg("信息尚未发布，确认离开吗？");
		dialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering makes a second pass through this block a no-op.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@OnClick({ R.id.location, R.id.community, R.id.label, R.id.rentTime,
		R.id.all_rent, R.id.half_rent, R.id.decorate_blank, R.id.config,
		R.id.decorate_common, R.id.decorate_hardcover, R.id.decorate_howe,
		R.id.addImg, R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.submit:
			// Upload starts only when the check reports no empty field and at least one image
			// exists; title, area, orientation and description are not part of the check.
			if (!CheckForm.getInstance().isEmptys("请将信息填写完整", et_rentPrice, et_deposit, 
					tv_community, et_address, tv_location, et_floor, et_totalFloor, et_room,
					et_hall, et_kitchen, et_who, tv_config, et_name, et_phone)) {
				if (mImgList != null && mImgList.size() != 0) {
					uploadImage(mImgList);
				} else {
					toast("请上传图片");
				}
			}
			
			break;
		case R.id.addImg:
			// The dialog is given the current list so it knows which images are already present.
			SelectImgDialog_1 selectImgDialog = new SelectImgDialog_1(activity);
			selectImgDialog.setHasImgList(mImgList);
			selectImgDialog.create(12).show();
			break;
		case R.id.label:
			overlay(HouseTagActivity.class, putTitle("选择标签"), 4114);
			break;
		case R.id.rentTime:
			// The dialog reports the picked date as a message with what equal to 1 and the text in
			// obj; other message codes are ignored.
			new DateDialog(activity, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						tv_rentTime.setText(msg.obj.toString());
						break;
					default:
						break;
					}
				}
			}).show();
			break;
		case R.id.community:
			// No request code is passed here, so mCommunity is updated through
			// CommunityBroadcastReceiver rather than onActivityResult.
			Bundle intent = new Bundle();
			intent.putInt("type", 1);
			overlay(CityListActivity.class, intent);
			break;
		case R.id.location:
			// The matching branch in onActivityResult expects resultCode 1011 as well, not
			// RESULT_OK.
			overlay(MapSelectLocation.class, putTitle("选择位置"), 1011);
			break;
		case R.id.all_rent:
			setRentType(all_rent);
			break;
		case R.id.half_rent:
			setRentType(half_rent);
			break;
		case R.id.decorate_blank:
			setDecorate(btn_decorate_blank);
			break;
		case R.id.decorate_common:
			setDecorate(btn_decorate_common);
			break;
		case R.id.decorate_hardcover:
			setDecorate(btn_decorate_hardcover);
			break;
		case R.id.decorate_howe:
			setDecorate(btn_decorate_howe);
			break;
		case R.id.config:
			overlay(HouseAllocActivity.class, putTitle("房屋配置"), 4115);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both buttons are cleared before one is selected, so exactly one shows as chosen.
	 */
	private void setRentType(Button btn) {
		all_rent.setSelected(false);
		half_rent.setSelected(false);
		btn.setSelected(true);
		rent_type = btn.getTag().toString();
	}
	
	/**
	 * Same single-choice pattern as setRentType, across all four decoration buttons.
	 */
	private void setDecorate(Button btn) {
		btn_decorate_blank.setSelected(false);
		btn_decorate_common.setSelected(false);
		btn_decorate_hardcover.setSelected(false);
		btn_decorate_howe.setSelected(false);
		btn.setSelected(true);
		mDecorate = btn.getTag().toString();
	}
	/**
	 * Selects the given button without clearing any others, then copies its tag into mIdentity.
	 */
	private void setIdentity(Button btn) {
		btn.setSelected(true);
		mIdentity = btn.getTag().toString();
	}
	
	/**
	 * Optional fields are added only when non-empty, and Id only when editing; state is either "2"
	 * or null, and a null state omits State.
	 */
	private void submit(String state) {
		
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("Token", BaseApp.token);
		if (id > 0) {
			requestMap.put("Id", id + "");
		}
		// 标题
		if (!CheckForm.getInstance().isEmpty(getText(et_title))) {
			requestMap.put("Title", getText(et_title));
		}
		requestMap.put("ImageUrls", mImgUrls);
		
		if (tv_label.getTag() != null) {
			requestMap.put("Tag", tv_label.getTag().toString());
		}
		
		// VillageId comes from the app-wide BaseApp.community, while the road, area and city ids
		// come from mCommunity and are sent only when its id is positive.
		requestMap.put("VillageId", BaseApp.community.getId() + "");
		
		if (mCommunity.getId() > 0) {
			requestMap.put("RoadId", mCommunity.getId() + "");
			if (!StringUtil.isEmpty(mCommunity.getAreaid())) {
				requestMap.put("AreaId", mCommunity.getAreaid());
			}
			if (mCommunity.getCityid() > 0) {
				requestMap.put("CityId", mCommunity.getCityid() + "");
			}
		}
		requestMap.put("Rent", getText(et_rentPrice));
		
		// 房型
		if (!CheckForm.getInstance().isEmpty(getText(et_toward))) {
			requestMap.put("Direction", getText(et_toward));
		}
		requestMap.put("Size", getText(et_area));
		requestMap.put("Floor", getText(et_floor));
		requestMap.put("TotalFloor", getText(et_totalFloor));
		// Four counts joined by commas in room, hall, kitchen, who order; for example 3, 1, 1 and
		// 2 become "3,1,1,2", which setHouse splits back apart.
		requestMap.put("Room", getText(et_room) + "," + getText(et_hall) +
				"," + getText(et_kitchen) + "," + getText(et_who));
		requestMap.put("Decoration", mDecorate);
		// 地址
		requestMap.put("Address", getText(et_address));
		// 描述
		if (!CheckForm.getInstance().isEmpty(getText(et_describe))) {
			requestMap.put("Describes", getText(et_describe));
		}
		// 配置
		requestMap.put("Deployment", tv_config.getTag().toString());
		requestMap.put("Phone", getText(et_phone));
		requestMap.put("Name", getText(et_name));
		requestMap.put("Identity", mIdentity);
		requestMap.put("Type", rent_type);
		requestMap.put("HouseType", "2");
		requestMap.put("RentTime", getText(tv_rentTime));
		requestMap.put("CashType", getText(et_deposit));
		if (state != null) {
			requestMap.put("State", state);
		}
		// Concatenation gives Java's double text, so unset coordinates are sent as "0.0".
		requestMap.put("Longitude", mLongitude + "");
		requestMap.put("Latitude", mLatitude + "");
		doTaskAsync(1091, "/house/AppApi/SaveAndEditHouse", requestMap,
				"正在提交...", false);
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1091:
			setResult(RESULT_OK);
			doFinish();
			break;
		case 1017:
			// Each result adds one path plus a comma; for example paths a and b give "a,b,".
			mImgUrls += message.getJsonObject().optString("filepath") + ",";
			break;
		case 1018:
			// A positive "state" extra in the launching intent makes the save carry State "2";
			// otherwise State is left out.
			if (getIntent().getIntExtra("state", 0) > 0) {
				submit("2");
			} else {
				submit(null);
			}
			break;
		case 1095:
			JSONObject json = message.getJsonObject();
			HouseDetail houseDetail = null;
			// The key is read exactly as spelled here; a missing key or a parse exception leaves
			// houseDetail null, which leads to the empty-data toast.
			if(json.optJSONObject("HourseDetail") != null) {
    			try {
    				houseDetail = JsonUtils.readJson2Object(json.getString("HourseDetail"), HouseDetail.class);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
			if (houseDetail != null) {
				setHouse(houseDetail);
			} else {
				toast("数据为空");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Most fields are written only when the loaded value is non-empty or positive, so defaults set
	 * in init survive missing data; the rent price and rent time are written unconditionally.
	 */
	private void setHouse(HouseDetail houseDetail) {
		if (!StringUtil.isEmpty(houseDetail.getImageUrls())) {
			String[] urls = houseDetail.getImageUrls().split(",");
			final ArrayList<ImgFile> imgList = new ArrayList<ImgFile>();
			for (String url : urls) {
				ImgFile imgFile = new ImgFile();
				imgFile.url = url;
				imgList.add(imgFile);
			}
			mImgList.clear();
			mImgList.addAll(imgList);
			ViewGroup.LayoutParams params = gv_image.getLayoutParams();
			// 100 dp per image, laid out in one row; for example, three images make a grid 300 dp
			// wide with three columns.
			params.width = AppUtil.dip2px(activity, 100) * mImgList.size();
			gv_image.setLayoutParams(params);
			gv_image.setNumColumns(mImgList.size());
			if(mImgList.size() > 0){
				gv_image.setVisibility(View.VISIBLE);
			}
		}
		if(!StringUtil.isEmpty(houseDetail.getTitle())) {
			et_title.setText(houseDetail.getTitle());
		}
		if (!StringUtil.isEmpty(houseDetail.getTag())) {
			tv_label.setText(tagLabels(houseDetail.getTag()));
			tv_label.setTag(houseDetail.getTag());
		}
		if (!StringUtil.isEmpty(houseDetail.getDecoration())) {
			// Values 1 to 4 select the matching button and its tag; any other number keeps the
			// current selection.
			int decoration = Integer.parseInt(houseDetail.getDecoration());
			switch(decoration) {
			case 1:
				setDecorate(btn_decorate_blank);
				break;
			case 2:
				setDecorate(btn_decorate_common);
				break;
			case 3:
				setDecorate(btn_decorate_hardcover);
				break;
			case 4:
				setDecorate(btn_decorate_howe);
				break;
			default:
				break;
			}
		}
		// Floor and total floor are filled together, and only when both are positive.
		if(houseDetail.getFloor() > 0 && houseDetail.getTotalFloor() > 0) {
			et_floor.setText(houseDetail.getFloor() + "");
			et_totalFloor.setText(houseDetail.getTotalFloor() + "");
		}
		if (houseDetail.getSize() > 0) {
			et_area.setText(houseDetail.getSize() + "");
		}
		if (!StringUtil.isEmpty(houseDetail.getRoom())) {
			// Position decides the field; for example, "3,0,1,1" sets room 3, leaves hall as it is
			// because zeros are skipped, and sets kitchen and the fourth field to 1. Parts past
			// the fourth are ignored.
			String[] room = houseDetail.getRoom().split(",");
			for(int i = 0; i < room.length; i ++) {
				if(!"0".equals(room[i])) {
					switch(i) {
					case 0:
						et_room.setText(room[i]);
						break;
					case 1:
						et_hall.setText(room[i]);
						break;
					case 2:
						et_kitchen.setText(room[i]);
						break;
					case 3:
						et_who.setText(room[i]);
						break;
					default:
						break;
					}
				}
			}
		}
		if (!StringUtil.isEmpty(houseDetail.getDirection())) {
			et_toward.setText(houseDetail.getDirection());
		}
		if(!StringUtil.isEmpty(houseDetail.getVillage_name())) {
			tv_community.setText(houseDetail.getRoadName());
		}
		if(!StringUtil.isEmpty(houseDetail.getAddress())) {
			et_address.setText(houseDetail.getAddress());
		}
		if(!StringUtil.isEmpty(houseDetail.getDescribes())) {
			et_describe.setText(houseDetail.getDescribes());
		}
		if (!StringUtil.isEmpty(houseDetail.getDeployment())) {
			tv_config.setText(deploymentLabels(houseDetail.getDeployment()));
			tv_config.setTag(houseDetail.getDeployment());
		}
		// Zero passes this check, so a listing stored with 0,0 still shows coordinates and
		// overwrites the fields.
		if (houseDetail.getLatitude() >= 0 && houseDetail.getLongitude() >= 0) {
			tv_location.setText(String.format("经度:%f,纬度:%f",houseDetail.getLongitude(), houseDetail.getLatitude()));
			mLatitude = houseDetail.getLatitude();
			mLongitude = houseDetail.getLongitude();
		}
		
		if (!StringUtil.isEmpty(houseDetail.getName())) {
			et_name.setText(houseDetail.getName());
		}
		houseDetail.getIdentity();
		if (!StringUtil.isEmpty(houseDetail.getPhone())) {
			et_phone.setText(houseDetail.getPhone());
		}
		et_rentPrice.setText(houseDetail.getRent() + "");
		if (!StringUtil.isEmpty(houseDetail.getType())) {
			// The matching button is selected and its tag becomes the rent type.
			if ("整租".equals(houseDetail.getType())) {
				setRentType(all_rent);
			}
			if ("合租".equals(houseDetail.getType())) {
				setRentType(half_rent);
			}
		}
		if (!StringUtil.isEmpty(houseDetail.getCashType())) {
			et_deposit.setText(houseDetail.getCashType());
		}
		tv_rentTime.setText(houseDetail.getRentTime());
		// Only the road id is copied into the new object, so a later submit takes RoadId from the
		// loaded listing unless the receiver replaces mCommunity.
		mCommunity = new Community();
		mCommunity.setId(houseDetail.getRoadId());
	}
	
	/**
	 * Each comma-separated id is parsed and mapped to a label; unknown ids add nothing, but the
	 * four-space separator is still added between positions. For example, "1,5" gives the first
	 * label, four spaces, then the fifth.
	 */
	private String tagLabels(String tag) {
		String[] tags = tag.split(",");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < tags.length; i ++) {
			int tagId = Integer.parseInt(tags[i]);
			switch (tagId) {
			
			case 1:
				sb.append("学区房");
				break;
			case 2:
				sb.append("单位房");
				break;
			case 3:
				sb.append("公园旁");
				break;
			case 4:
				sb.append("商业中心");
				break;
			case 5:
				sb.append("地铁房");
				break;
			case 6:
				sb.append("湖景房");
				break;
			case 7:
				sb.append("江景房");
				break;
			case 8:
				sb.append("海景房");
				break;
			case 9:
				sb.append("交通便捷");
				break;
			case 10:
				sb.append("南北通透");
				break;
			case 11:
				sb.append("独立电梯");
				break;
			case 12:
				sb.append("配套成熟");
				break;
			case 13:
				sb.append("品牌物业");
				break;
			case 14:
				sb.append("低价急推");
				break;
			default:
				break;
			}
			if(i != tags.length - 1) {
				sb.append("    ");
			}
		}
		return sb.toString();
	}

	/**
	 * Same format as tagLabels, but for furnishing ids 1 to 12.
	 */
	private String deploymentLabels(String tag) {
		String[] tags = tag.split(",");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < tags.length; i ++) {
			int tagId = Integer.parseInt(tags[i]);
			switch (tagId) {
			
			case 1:
				sb.append("床");
				break;
			case 2:
				sb.append("冰箱");
				break;
			case 3:
				sb.append("宽带");
				break;
			case 4:
				sb.append("沙发");
				break;
			case 5:
				sb.append("衣柜");
				break;
			case 6:
				sb.append("暖气");
				break;
			case 7:
				sb.append("洗衣机");
				break;
			case 8:
				sb.append("热水器");
				break;
			case 9:
				sb.append("厨具");
				break;
			case 10:
				sb.append("空调");
				break;
			case 11:
				sb.append("电视");
				break;
			case 12:
				sb.append("阳台");
				break;
			default:
				break;
			}
			if(i != tags.length - 1) {
				sb.append("    ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Clearing the accumulated paths after a failed save keeps a later upload round from appending
	 * to stale entries.
	 */
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1091:
			mImgUrls = "";
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The returned "imgList" replaces the whole current list rather than being added to it.
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) data.getSerializableExtra("imgList");
				mImgList.clear();
				mImgList.addAll(imgList);
				setImg();
			}
			break;
		case 0:
			if (resultCode == RESULT_OK) {
				// The photo path is read from the dialog's static field, so it must still hold the
				// path of the picture just taken; the file is added to the gallery and a small
				// bitmap is kept for display.
				PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
				ImgFile img = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
				mImgList.add(img);
				setImg();
			}
			break;
		case 1011:
			if (resultCode == 1011) {
				mLatitude = data.getDoubleExtra("latitude", 0);
				mLongitude = data.getDoubleExtra("longitude", 0);
				// Both coordinates are stored whatever their value, but the text is updated only
				// when latitude is above zero.
				if(mLatitude > 0) {
					tv_location.setText(String.format("经度:%f,纬度:%f", mLongitude, mLatitude));
				}
			}
			break;
		case 4114:
			if (resultCode == RESULT_OK && data != null) {
				Map<String, String> map = (Map<String, String>) data.
						getSerializableExtra("label");
				// Values join into the text with two spaces and keys into the tag with commas, in
				// the map's iteration order; for example, entries 1→A and 5→B give "A  B" and
				// "1,5". The view is updated after each entry.
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				String text = "";
				String tag = "";
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					text += entry.getValue();
					tag += entry.getKey();
					if (iter.hasNext()){
						text += "  ";
						tag += ",";
					}
					tv_label.setText(text);
					tv_label.setTag(tag);
				}
			}
			break;
		case 4115:
			if (resultCode == RESULT_OK && data != null) {
				Map<String, String> map = (Map<String, String>) data.
						getSerializableExtra("config");
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				String text = "";
				String tag = "";
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					text += entry.getValue();
					tag += entry.getKey();
					if (iter.hasNext()){
						text += "  ";
						tag += ",";
					}
					tv_config.setText(text);
					tv_config.setTag(tag);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Width and columns are recomputed from the current list size; the adapter is notified and the
	 * grid shown only when at least one image remains.
	 */
	private void setImg() {
		ViewGroup.LayoutParams params = gv_image.getLayoutParams();
		params.width = AppUtil.dip2px(activity, 100) * mImgList.size();
		gv_image.setLayoutParams(params);
		gv_image.setNumColumns(mImgList.size());
		if(mImgList.size() > 0){
			mImgAdapter.notifyDataSetChanged();
			gv_image.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads mImgList directly, so every change to that list must be followed by setImg or
	 * notifyDataSetChanged.
	 */
	private class ImageAdapter extends BaseAdapter {

    	@Override
    	public int getCount() {
    		int count = 0;
			if(mImgList != null){
				count = mImgList.size();
    		}
    		return count;
    	}
    	
    	@Override
    	public Object getItem(int position) {
    		return mImgList.get(position);
    	}
    	
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.img_item, null);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.img);
				holder.iv_delete = (ImageButton) convertView.findViewById(R.id.delet);
    				
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    			
    		ImgFile imgFile =  mImgList.get(position);
    		// A bitmap in memory wins, then a remote url loaded through imageLoader, then a local
    		// path decoded by Bimp; a decode failure only prints the stack trace.
    		if (imgFile.bitmap != null) {
				holder.iv_icon.setImageBitmap(imgFile.bitmap);
    		} else {
    			if (!AddRentHouseActivity.this.isEmpty(imgFile.url)) {
        			imageLoader.displayImage(imgFile.url, holder.iv_icon, options);
    			} else if (!AddRentHouseActivity.this.isEmpty(imgFile.path)) {
    				try {
						holder.iv_icon.setImageBitmap(Bimp.revisionImageSize(imgFile.path));
					} catch (IOException e) {
						e.printStackTrace();
					}
    			}
    		}
    		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			}
    		});
    		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Removes by the position captured when this row was bound, then setImg
    				// resizes the grid to the new count.
    				mImgList.remove(position);
    				setImg();
    			}
    		});
    		return convertView;
    	}

		class ViewHolder {
	    	ImageView iv_icon;
	    	ImageButton iv_delete;
    	}
    }
	
	private CommunityBroadcastReceiver receiver;
	
	public class CommunityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the community action is handled; the extra replaces mCommunity, and its name
			// becomes the visible community text.
			if (intent.getAction().equals("Action.Receiver_chosen_community")) {
				mCommunity = (Community) intent.getSerializableExtra("Community");
				tv_community.setText(mCommunity.getName());
			}
		}
	}
}
