/*
 * An Android screen for creating or editing a second-hand house listing. onCreate reads an "id"
 * extra; a positive id fetches the existing house, and setHouse copies it into the form. Pressing
 * submit checks the required fields and the phone number, then starts the image upload. The
 * handlers for task ids 1017 and 1018 collect the uploaded paths into mImgUrls, and once all are
 * done they call submit, which posts every field. The image grid, the picker dialog and the
 * activity results all share mImgList. mCommunity is filled either by the broadcast receiver or by
 * setHouse, and submit needs it to be set.
 */
package com.zalvitra.app.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

@ContentView(R.layout.activity_used_house)
public class AddUsedHouseActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private EditText et_title;
	@ViewInject(R.id.price)
	private EditText et_price;
	@ViewInject(R.id.area)
	private EditText et_area;
	@ViewInject(R.id.unitPrice)
	private EditText et_unitPrice;
	@ViewInject(R.id.toward)
	private EditText et_toward;
	@ViewInject(R.id.community)
	private TextView tv_community;
	@ViewInject(R.id.address)
	private EditText et_address;
	@ViewInject(R.id.describe)
	private EditText et_describe;
	@ViewInject(R.id.name)
	private EditText et_name;
	@ViewInject(R.id.phone)
	private EditText et_phone;
	@ViewInject(R.id.who)
	private EditText et_who;
	@ViewInject(R.id.addImg)
	private Button btn_addImg;
	@ViewInject(R.id.imgs)
	private GridView gv_image;
	@ViewInject(R.id.decorate_blank)
	private Button btn_decorate_blank;
	@ViewInject(R.id.decorate_common)
	private Button btn_decorate_common;
	@ViewInject(R.id.decorate_hardcover)
	private Button btn_decorate_hardcover;
	@ViewInject(R.id.decorate_howe)
	private Button btn_decorate_howe;
	@ViewInject(R.id.label)
	private TextView tv_label;
	@ViewInject(R.id.time)
	private EditText et_time;
	@ViewInject(R.id.payment)
	private EditText et_payment;
	@ViewInject(R.id.config)
	private TextView tv_config;
	@ViewInject(R.id.location)
	private TextView tv_location;// 定位
	@ViewInject(R.id.room)
	private EditText et_room;
	@ViewInject(R.id.hall)
	private EditText et_hall;
	@ViewInject(R.id.kitchen)
	private EditText et_kitchen;
	@ViewInject(R.id.floor)
	private EditText et_floor;
	@ViewInject(R.id.totalFloor)
	private EditText et_totalFloor;
	/**
	 * Uploaded file paths are added here, each followed by a comma, so two uploads give
	 * "a.jpg,b.jpg,". onTaskErr resets it to "" after a failed save.
	 */
	private String mImgUrls = "";
	/**
	 * The grid adapter, the picker dialog, the camera and album results and setHouse all use this
	 * one list. Its size sets the grid's width and column count.
	 */
	private ArrayList<ImgFile> mImgList;
	private ImageAdapter mImgAdapter;
	/**
	 * Holds the view tag of the selected decoration button. init sets it from the blank button, so
	 * Decoration is never sent empty.
	 */
	private String mDecorate = "";
	private CommunityBroadcastReceiver receiver;
	/**
	 * Sent as Identity. It starts at "1" and only setIdentity changes it.
	 */
	private String mIdentity = "1";// 身份
	/**
	 * submit calls mCommunity.getId() directly, so a community must first arrive through the
	 * broadcast receiver or from setHouse.
	 */
	private Community mCommunity = null;// 小区或者路
	/**
	 * 0 means a new listing and any positive value means an existing house. It decides the exit
	 * prompt, the detail fetch and whether an Id parameter is sent.
	 */
	private int id = 0;// 二手房ID
	/**
	 * Both coordinates start at 0.0 and are sent like that if no location is ever picked.
	 */
	private double mLatitude;// 纬度
	private double mLongitude;// 经度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImgList = new ArrayList<ImgFile>();
		// Without an "id" extra this is 0, so the screen starts as a new listing.
		id = getIntent().getIntExtra("id", 0);
		// init must run after mImgList is created, because the adapter's getCount and getView read
		// it.
		init();
	}

	private void init() {
		mImgAdapter = new ImageAdapter();
		gv_image.setAdapter(mImgAdapter);
		// Blank decoration is the default. Each decoration button needs a tag in the layout, or
		// getTag().toString() throws.
		btn_decorate_blank.setSelected(true);
		mDecorate = btn_decorate_blank.getTag().toString();
		// 注册广播
		receiver = new CommunityBroadcastReceiver();
		// The receiver waits for the chosen-community broadcast. onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("Action.Receiver_chosen_community");
		registerReceiver(receiver, filter);

		// The detail is fetched only when editing. Passing false asks doTaskAsync not to use a
		// cached response.
		if (id > 0) {
			getData(false);
		}

	}

	/**
	 * Requests the house with this id. The reply comes back in onTaskComplete under
	 * USED_HOUSE_DETAIL.
	 */
	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Id", id + "");
		urlParams.put("Token", BaseApp.token);
		doTaskAsync(USED_HOUSE_DETAIL, "/house/AppApi/GetHouseDetail",
				urlParams, "正在加载...", isGetCache);
	}

	/**
	 * Setting the receiver to null after unregistering it stops a second onDestroy from
	 * unregistering it again.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * New listings ask the user to confirm before leaving. Existing ones close at once.
	 */
	public void onBack(View view) {
		if (id == 0) {
			exitAlert();// 退出提示框
		} else {
			doFinish();
		}
	}

	/**
	 * Follows the same rule as onBack. super is not called, so only doFinish closes the screen.
	 */
	public void onBackPressed() {
		if (id == 0) {
			exitAlert();// 退出提示框
		} else {
			doFinish();
		}
	}

	/**
	 * Only the OK listener calls doFinish.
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

	/**
	 * 选择二手房标签
	 */
	private static final int Action_Select_UsedHouse_Label = 0x1012;
	/**
	 * These request codes are matched in onActivityResult. The location picker uses the literal
	 * 1011 instead.
	 */
	private static final int Action_Select_UsedHouse_Config = 0x1013;

	/**
	 * A single handler serves every id in the annotation.
	 */
	@OnClick({ R.id.location, R.id.community, R.id.addImg,
			R.id.decorate_blank, R.id.decorate_common,
			R.id.decorate_hardcover, R.id.decorate_howe, R.id.submit,
			R.id.config, R.id.label })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:// 发布
			// Title, toward, year, description and label are not checked here; submit adds title,
			// year and description only when they are filled in.
			if (!CheckForm.getInstance().isEmptys("请将信息填写完整", et_price, et_area, et_unitPrice,
					et_payment, tv_community, et_address, tv_location, et_floor,
					et_totalFloor, et_room, et_hall, et_kitchen, et_who,
					tv_config, et_name, et_phone)) {
				if (CheckForm.getInstance().isMobileNo(et_phone)) {
					if (mImgList != null && mImgList.size() != 0) {
						// submit is not called here. The 1018 handler calls it later, so the form
						// is read only after every image has been uploaded.
						uploadImage(mImgList);
					} else {
						toast("请上传图片");
					}
				}
			}
			break;
		case R.id.addImg:// 添加房屋图片
			// The dialog is given the current list. Its camera and album results come back under
			// request codes 0 and 1 in onActivityResult.
			SelectImgDialog_1 dialog = new SelectImgDialog_1(activity);
			dialog.setHasImgList(mImgList);
			dialog.create(12).show();
			break;
		case R.id.label:// 标签
			overlay(HouseTagActivity.class, putTitle("选择标签"),
					Action_Select_UsedHouse_Label);
			break;
		case R.id.community:// 小区
			// The chosen community does not come back through onActivityResult but through
			// CommunityBroadcastReceiver.
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			overlay(CityListActivity.class, bundle);
			break;
		case R.id.location:// 定位
			// In onActivityResult, 1011 is both the request code and the result code it expects.
			overlay(MapSelectLocation.class, putTitle("选择位置"),
					1011);
			break;
		case R.id.decorate_blank:// 毛
			setDecorate(btn_decorate_blank);
			break;
		case R.id.decorate_common:// 简
			setDecorate(btn_decorate_common);
			break;
		case R.id.decorate_hardcover:// 精
			setDecorate(btn_decorate_hardcover);
			break;
		case R.id.decorate_howe:// 豪华
			setDecorate(btn_decorate_howe);
			break;
		case R.id.config:// 房屋配置
			overlay(HouseAllocActivity.class, putTitle("房屋配置"),
					Action_Select_UsedHouse_Config);
			break;
		default:
			break;
		}
	}

	/**
	 * Works like a radio group: all four buttons are cleared, then one is selected and its tag
	 * stored. setHouse maps decoration codes 1 to 4 onto these buttons.
	 */
	private void setDecorate(Button button) {
		btn_decorate_blank.setSelected(false);
		btn_decorate_common.setSelected(false);
		btn_decorate_hardcover.setSelected(false);
		btn_decorate_howe.setSelected(false);
		button.setSelected(true);
		mDecorate = button.getTag().toString();
	}

	/**
	 * Unlike setDecorate, this selects the button without clearing any others.
	 */
	private void setIdentity(Button button) {
		button.setSelected(true);
		mIdentity = button.getTag().toString();
	}

	/**
	 * Task ids that onTaskComplete and onTaskErr switch on.
	 */
	private static final int USED_HOUSE_SAVE = 1091;
	private static final int USED_HOUSE_DETAIL = 1095;

	/**
	 * 提交
	 */
	private void submit(String state) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// Id is sent only when editing an existing house.
		if (id > 0) {
			urlParams.put("Id", id + "");
		}

		if (!CheckForm.getInstance().isEmpty(getText(et_title))) {
			urlParams.put("Title", getText(et_title));
		}

		// Sends the accumulated paths as they are, trailing comma included.
		urlParams.put("ImageUrls", mImgUrls);

		// The label tag holds comma-separated ids, set by the label picker or by setHouse.
		if (tv_label.getTag() != null) {
			urlParams.put("Tag", tv_label.getTag().toString());// 标签
		}
		// VillageId comes from the global BaseApp.community, not from mCommunity.
		urlParams.put("VillageId", BaseApp.community.getId() + "");// 小区
		// Road, area and city are sent only when mCommunity has a positive id. After setHouse only
		// the id is copied into mCommunity.
		if (mCommunity.getId() > 0) {
			urlParams.put("RoadId", String.valueOf(mCommunity.getId()));
			if (!StringUtil.isEmpty(mCommunity.getAreaid())) {
				urlParams.put("AreaId", mCommunity.getAreaid());
			}
			if (mCommunity.getCityid() > 0) {
				urlParams.put("CityId", String.valueOf(mCommunity.getCityid()));
			}
		}

		urlParams.put("Rent", getText(et_price));// 租金
		urlParams.put("Size", getText(et_area));// 面积
		urlParams.put("UnitPrice", getText(et_unitPrice));// 单价
		urlParams.put("Direction", getText(et_toward));// 朝向
		urlParams.put("Floor", getText(et_floor));// 楼层
		urlParams.put("TotalFloor", getText(et_totalFloor));// 总楼层
		// Joins the four layout fields in a fixed order: room 3, hall 2, kitchen 1 and who 2 give
		// "3,2,1,2". setHouse splits them back in the same order.
		urlParams.put("Room", new StringBuilder(String.valueOf(getText(et_room))).append(",")
				.append(getText(et_hall)).append(",")
				.append(getText(et_kitchen)).append(",")
				.append(getText(et_who)).toString());// 户型 ：1,1,1,1
		urlParams.put("Decoration", mDecorate);// 装修
		if (!CheckForm.getInstance().isEmpty(getText(et_time))) {
			urlParams.put("Years", getText(et_time));// 房龄
		}
		urlParams.put("Payment", getText(et_payment));// 付款
		urlParams.put("Address", getText(et_address));// 地址
		if (!CheckForm.getInstance().isEmpty(getText(et_describe))) {
			urlParams.put("Describes", getText(et_describe));// 描述
		}
		// tv_config is a required field, and wherever this class sets its text it also sets its id
		// tag.
		urlParams.put("Deployment", tv_config.getTag().toString());// 配置
		urlParams.put("Phone", getText(et_phone));// 手机号
		urlParams.put("Name", getText(et_name));// 联系人
		urlParams.put("Identity", mIdentity);// 身份
		urlParams.put("HouseType", "1");// 房屋类型
		if (state != null) {
			urlParams.put("State", state);// 状态
		}
		urlParams.put("Longitude", String.valueOf(mLongitude));// 经度
		urlParams.put("Latitude", String.valueOf(mLatitude));// 纬度
		doTaskAsync(USED_HOUSE_SAVE, "/house/AppApi/SaveAndEditHouse", urlParams,
				"正在提交...", false);
	}

	/**
	 * Sends each finished task to its step: saving, adding an upload path, the final submit, or
	 * filling the form.
	 */
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case USED_HOUSE_SAVE:
			// RESULT_OK tells the caller that the save succeeded.
			setResult(RESULT_OK);
			doFinish();
			break;
		case 1017:// 图片上传
			// Paths are added in the order the uploads finish.
			mImgUrls += message.getJsonObject().optString("filepath") + ",";
			break;
		case 1018:// 图片全部上传完成
			// A positive "state" extra makes submit send State "2". Otherwise no State is sent.
			if (getIntent().getIntExtra("state", 0) > 0) {
				submit("2");
			} else {
				submit(null);
			}
			break;
		case USED_HOUSE_DETAIL:
			// The detail is read from the "HourseDetail" key, spelled that way. If the key is
			// missing or parsing fails, vUsedTmp stays null and the "empty data" toast is shown.
			JSONObject vTmpJson = message.getJsonObject();
			HouseDetail vUsedTmp = null;
			if (vTmpJson.optJSONObject("HourseDetail") != null) {
				try {
					vUsedTmp = JsonUtils.readJson2Object(
							vTmpJson.getString("HourseDetail"),
							HouseDetail.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (vUsedTmp != null) {
				setHouse(vUsedTmp);
			} else {
				toast("数据为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the form from a loaded house. Most fields change only when the value is non-empty or
	 * positive, but rent, unit price and payment are always set.
	 */
	private void setHouse(HouseDetail houseDetail) {
		// 图片
		if (!StringUtil.isEmpty(houseDetail.getImageUrls())) {
			// Existing images become ImgFile entries that hold only a url, and the adapter loads
			// them through imageLoader.
			String[] urls = houseDetail.getImageUrls().split(",");
			ArrayList<ImgFile> imgList = new ArrayList<ImgFile>();
			for (String s : urls) {
				ImgFile f = new ImgFile();
				f.url = s;
				imgList.add(f);
			}
			mImgList.clear();
			mImgList.addAll(imgList);
			ViewGroup.LayoutParams params = gv_image.getLayoutParams();
			// One row, 100dp per image: 3 images give a grid 300dp wide with 3 columns.
			params.width = AppUtil.dip2px(this, 100) * mImgList.size();
			gv_image.setLayoutParams(params);
			gv_image.setNumColumns(mImgList.size());
			if (mImgList.size() > 0) {
				gv_image.setVisibility(View.VISIBLE);
			}
		}
		// 标题
		if (!StringUtil.isEmpty(houseDetail.getTitle())) {
			et_title.setText(houseDetail.getTitle());
		}
		// 标签
		if (!StringUtil.isEmpty(houseDetail.getTag())) {
			tv_label.setText(tagLabels(houseDetail.getTag()));
			tv_label.setTag(houseDetail.getTag());// 标签ID
		}

		// 装修方式
		if (!StringUtil.isEmpty(houseDetail.getDecoration())) {
			// parseInt throws on non-numeric text. A code outside 1 to 4 keeps the current
			// selection.
			int t = Integer.parseInt(houseDetail.getDecoration());
			switch (t) {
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
			}
		}
		// 楼层
		if (houseDetail.getFloor() > 0 && houseDetail.getTotalFloor() > 0) {
			et_floor.setText(new StringBuilder().append(
					houseDetail.getFloor()));
			et_totalFloor.setText(new StringBuilder().append(houseDetail
					.getTotalFloor()));
		}
		// 面积
		if (houseDetail.getSize() > 0) {
			et_area.setText(new StringBuilder().append(houseDetail.getSize()));
		}
		// 户型 ：1,1,1,1
		if (!StringUtil.isEmpty(houseDetail.getRoom())) {
			// Parts are taken in the order room, hall, kitchen, who. Parts past the fourth are
			// ignored.
			String[] room = houseDetail.getRoom().split(",");
			for (int i = 0; i < room.length; i++) {
				if (!"0".equals(room)) {
					switch (i) {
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
					}
				}
			}
		}
		// 朝向
		if (!StringUtil.isEmpty(houseDetail.getDirection())) {
			et_toward.setText(houseDetail.getDirection());
		}
		// 小区
		if (!StringUtil.isEmpty(houseDetail.getVillage_name())) {
			tv_community.setText(houseDetail.getRoadName());
		}

		// 详细地址
		if (!StringUtil.isEmpty(houseDetail.getAddress())) {
			et_address.setText(houseDetail.getAddress());
		}
		// 房屋描述
		if (!StringUtil.isEmpty(houseDetail.getDescribes())) {
			et_describe.setText(houseDetail.getDescribes());
		}
		// 配置
		if (!StringUtil.isEmpty(houseDetail.getDeployment())) {
			tv_config.setText(deploymentLabels(houseDetail.getDeployment()));
			tv_config.setTag(houseDetail.getDeployment());
		}
		// 经纬度
		if (houseDetail.getLatitude() >= 0 && houseDetail.getLongitude() >= 0) {
			tv_location.setText(String.format("经度:%f,纬度:%f",
					houseDetail.getLongitude(), houseDetail.getLatitude()));
			mLatitude = houseDetail.getLatitude();
			mLongitude = houseDetail.getLongitude();
		}

		// 联系人
		if (!StringUtil.isEmpty(houseDetail.getName())) {
			et_name.setText(houseDetail.getName());
		}
		// 电话
		if (!StringUtil.isEmpty(houseDetail.getPhone())) {
			et_phone.setText(houseDetail.getPhone());
		}

		// 租金
		et_price.setText(new StringBuilder().append(houseDetail.getRent()));
		// 单价
		et_unitPrice.setText(new StringBuilder().append(houseDetail
				.getUnitPrice()));
		// 房龄
		if (!StringUtil.isEmpty(houseDetail.getYears())) {
			et_time.setText(houseDetail.getYears());
		}
		// 付款方式
		et_payment.setText(new StringBuilder().append(houseDetail.getPayment()));

		// ROADID
		mCommunity = new Community();
		// Replacing mCommunity here means submit sends the loaded RoadId.
		mCommunity.setId(houseDetail.getRoadId());
	}

	/**
	 * 标签
	 * 
	 * @param tag
	 * @return
	 */
	private String tagLabels(String tag) {
		// Each comma-separated id is parsed and mapped to its label, with four spaces between
		// entries: "1,5" gives "学区房    地铁房". An unknown id adds no label but still gets a
		// separator, and non-numeric text throws NumberFormatException.
		String[] tags = tag.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tags.length; i++) {
			int t = Integer.parseInt(tags[i]);
			// 1:学区房 2:单位房 3.公园旁 4:商业中心 5:地铁房 6:湖景房 7:江景房 8:海景房
			// 9:交通便捷 10:南北通透 11:独立电梯 12:配套成熟 13:品牌物业 14:低价急推
			switch (t) {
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
			}
			if (i != tags.length - 1) {
				sb.append("    ");
			}
		}
		return sb.toString();
	}

	/**
	 * 配置
	 * 
	 * @param tag
	 * @return
	 */
	private String deploymentLabels(String tag) {
		// The same scheme as tagLabels, applied to configuration ids 1–12.
		String[] tags = tag.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tags.length; i++) {
			// Uses the same parsing and joining as tagLabels, so "2,10" gives "冰箱    空调".
			int t = Integer.parseInt(tags[i]);
			// 1:床 2:冰箱 3:宽带 4:沙发 5:衣柜 6:暖气 7:洗衣机 8:热水器 9:厨具 10:空调 11:电视
			// 12:阳台
			switch (t) {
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
			}
			if (i != tags.length - 1) {
				sb.append("    ");
			}
		}
		return sb.toString();
	}

	/**
	 * Clearing mImgUrls when the save fails stops the next round of uploads from adding to old
	 * paths.
	 */
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case USED_HOUSE_SAVE:
			mImgUrls = "";
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the results of the location, label, config, camera and album screens.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 1011:// 定位
			// The location screen answers with result code 1011 instead of RESULT_OK. Both
			// coordinates are stored, but the text changes only when the latitude is positive.
			if (resultCode == 1011) {
				mLatitude = intent.getDoubleExtra("latitude", 0);
				mLongitude = intent.getDoubleExtra("longitude", 0);
				if (mLatitude > 0) {
					tv_location.setText(String.format("经度:%f,纬度:%f", mLongitude,
							mLatitude));
				}
			}
			// fall through
		case Action_Select_UsedHouse_Label:
			if (resultCode == RESULT_OK && intent != null) {
				// The picker returns a map from id to label. Its keys joined by "," become the tag
				// and its values joined by two spaces become the text, so {1:A, 5:B} gives the tag
				// "1,5" and the text "A  B", in the map's own iteration order.
				Map<String, String> map = (Map<String, String>) intent
						.getSerializableExtra("label");
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				String s = "";
				String tag = "";
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					s += entry.getValue();
					tag += entry.getKey();
					if (iter.hasNext()) {
						s += "  ";
						tag += ",";
					}
					// The text and tag are rewritten on every pass, so only the full strings from
					// the last entry remain.
					tv_label.setText(s);
					tv_label.setTag(tag);
				}
			}
			break;
		case Action_Select_UsedHouse_Config:
			if (resultCode == RESULT_OK && intent != null) {
				Map<String, String> map = (Map<String, String>) intent
						.getSerializableExtra("config");
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				String s = "";
				String tag = "";
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					s += entry.getValue();
					tag += entry.getKey();
					if (iter.hasNext()) {
						s += "  ";
						tag += ",";
					}
					tv_config.setText(s);
					tv_config.setTag(tag);
				}
			}
			break;
		// The camera result is added only when resultCode is RESULT_OK. The photo path comes from the
		// static field set by SelectImgDialog_1 before it launched the camera.
		case 0:// 拍照
			if (resultCode == RESULT_OK) {
				// The photo is added to the gallery, then kept as its path together with a reduced
				// bitmap for the grid.
				PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
				mImgList.add(new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil
								.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath)));
				setImg();
			}
			break;
		case 1:// 相册
			if (resultCode == RESULT_OK && intent != null) {
				ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) intent
						.getSerializableExtra("imgList");
				// The album result replaces the whole list instead of adding to it.
				mImgList.clear();
				mImgList.addAll(imgList);
				setImg();
			}
			break;
		}
	}

	/**
	 * Resizes the grid the same way setHouse does. The adapter is refreshed only when the list is
	 * not empty.
	 */
	private void setImg() {
		ViewGroup.LayoutParams params = gv_image.getLayoutParams();
		params.width = AppUtil.dip2px(this, 100) * mImgList.size();
		gv_image.setLayoutParams(params);
		gv_image.setNumColumns(mImgList.size());
		if (mImgList.size() > 0) {
			mImgAdapter.notifyDataSetChanged();
			gv_image.setVisibility(View.VISIBLE);
		}
	}

	// 广播接受者
	public class CommunityBroadcastReceiver extends BroadcastReceiver {
		/**
		 * For a new listing this is the only place mCommunity gets set. It stores the community
		 * and shows its name.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Action.Receiver_chosen_community")) {
				mCommunity = (Community) intent.getSerializableExtra("Community");
				tv_community.setText(mCommunity.getName());
			}
		}
	}

	/**
	 * 图片
	 * 
	 */
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 when the list is null.
			return mImgList == null ? 0 : mImgList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused through the ViewHolder stored in the view's
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.img_item, null);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.img);
				holder.iv_delete = (ImageButton) convertView
						.findViewById(R.id.delet);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImgFile vImgFile = mImgList.get(position);
			// Image sources are tried in order: a bitmap in memory from the camera, then a remote
			// url from a loaded house, then a local file path decoded by Bimp.
			if (vImgFile.bitmap != null) {
				holder.iv_icon.setImageBitmap(vImgFile.bitmap);
			} else if (!AddUsedHouseActivity.this.isEmpty(vImgFile.url)) {
				imageLoader
						.displayImage(vImgFile.url, holder.iv_icon, options);
			} else if (!AddUsedHouseActivity.this.isEmpty(vImgFile.path)) {
				try {
					holder.iv_icon.setImageBitmap(Bimp
							.revisionImageSize(vImgFile.path));
				} catch (IOException e) {
					e.printStackTrace();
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
					// Removes the item at the position captured when the row was bound. setImg
					// redraws the grid, so every row gets its current position again.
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

}
