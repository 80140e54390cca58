/*
 * Shows one house listing, for sale or for rent, and lets the user share it, open its map
 * location, call or text the publisher, and add or remove it from their collection. onCreate reads
 * the "type" and "id" extras and requests the detail through doTaskAsync under task id SUCCESSED.
 * onTaskComplete parses the "HourseDetail" object into houseDetail and calls setHouse, which fills
 * every view and attaches the collect checkbox listener. Click handlers and the checkbox all read
 * houseDetail. A collect request reports back under task id 1013, and its server message is only
 * toasted.
 */
package com.zalvitra.app.ui.house;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.HouseDetail;
import com.zalvitra.app.ui.adapter.UsedImageAdapter;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.home.MapLocation;
import com.zalvitra.app.ui.me.LoginActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 出租预览/出售预览
 */
@ContentView(R.layout.house_detail_activity)
public class HouseDetailActivity extends BaseActivity {
	@ViewInject(R.id.framelayout)
	private FrameLayout framelayout;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.tag)
	private LinearLayout tag;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.decoration)
	private TextView decoration;
	@ViewInject(R.id.room)
	private TextView room;
	@ViewInject(R.id.floor)
	private TextView floor;
	@ViewInject(R.id.direction)
	private TextView direction;
	@ViewInject(R.id.village_name)
	private TextView village_name;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.describe)
	private TextView describe;
	@ViewInject(R.id.issuer)
	private TextView issuer;
	@ViewInject(R.id.rent_way)
	private TextView rent_way;// 押一付三等
	@ViewInject(R.id.bed)
	private TextView bed;// 床
	@ViewInject(R.id.refrigerator)
	private TextView refrigerator;// 冰箱
	@ViewInject(R.id.broadband)
	private TextView broadband;// 宽带
	@ViewInject(R.id.sofa)
	private TextView sofa;// 沙发
	@ViewInject(R.id.yigui)
	private TextView yigui;// 衣柜
	@ViewInject(R.id.heating)
	private TextView heating;// 暖器
	@ViewInject(R.id.wash_machine)
	private TextView wash_machine;// 洗衣机
	@ViewInject(R.id.water_heater)
	private TextView water_heater;// 热水器
	@ViewInject(R.id.kitchen_ware)
	private TextView kitchen_ware;// 厨具
	@ViewInject(R.id.air_condition)
	private TextView air_condition;// 空调
	@ViewInject(R.id.tv)
	private TextView tv;// 电视
	@ViewInject(R.id.balcony)
	private TextView balcony;// 阳台
	@ViewInject(R.id.optionbar)
	private View mOptionBar;
	@ViewInject(R.id.collect_btn)
	private CheckBox mCollectBtn;
	@ViewInject(R.id.share_btn)
	private ImageButton mShareBtn;
	@ViewInject(R.id.check_in_time)
	private TextView check_in_time;// 搬入时间
	@ViewInject(R.id.price)
	private TextView price;// 价格
	@ViewInject(R.id.viewcount)
	private TextView viewcount;// 浏览量
	@ViewInject(R.id.location)
	private ImageButton location;// 定位
	@ViewInject(R.id.size)
	private TextView size;// 面积
	@ViewInject(R.id.type)
	private TextView type;// 类型
	@ViewInject(R.id.year)
	private TextView year;// 年代
	@ViewInject(R.id.payment)
	private TextView payment;// 首付

	@ViewInject(R.id.phone_btn)
	private Button phone_btn;
	@ViewInject(R.id.shortMsg_btn)
	private Button shortMsg_btn;
	@ViewInject(R.id.viewflow)
	private ViewFlow viewFlow; // 滚动图片对象
	@ViewInject(R.id.viewflowindic)
	private CircleFlowIndicator indic;// 滚动图片下标
	private HouseDetail houseDetail;

	/**
	 * Holds the "type" extra, or 0 when it is missing. setHouse only has branches for 1 and 2, so
	 * any other value leaves the price and the sale- or rent-specific fields unset.
	 */
	private int Type = 0;// 类型为1为出售,2为出租
	/**
	 * Task id for the detail request; onTaskComplete tells it apart from the collect request's
	 * literal id 1013.
	 */
	private final static int SUCCESSED = 1095;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Type = getIntent().getIntExtra("type", 0);
		// Passes false through as the cache flag of doTaskAsync.
		getData(false);
	}

	/**
	 * 获取房屋详情
	 */
	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// A missing "id" extra sends the string "0" as the Id parameter.
		urlParams.put("Id", getIntent().getIntExtra("id", 0) + "");
		doTaskAsync(SUCCESSED, "/house/AppApi/GetHouseDetail", urlParams, "正在加载...",
				isGetCache);
	}

	/**
	 * Sends the login token with source, listing id and operation. The checkbox listener always
	 * passes source 4, with operation 1 when checked and 0 when unchecked. The reply arrives in
	 * onTaskComplete under id 1013.
	 */
	private void collect(final int pSource, final int pId, final int operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource + "");
		urlParams.put("Id", pId + "");
		urlParams.put("operation", operation + "");
		doTaskAsync(1013, "/collect/AppApi/Collect", urlParams, false);
	}

	@OnClick({ R.id.share_btn, R.id.location, R.id.phone_btn, R.id.shortMsg_btn })
	public void onClick(View view) {
		// Every branch below dereferences houseDetail, so all four buttons do nothing until a
		// detail response has been parsed.
		if (houseDetail == null)
			return;
		switch (view.getId()) {
			case R.id.share_btn:
				if (houseDetail != null) {
					share(houseDetail.getTitle(), "",
							houseDetail.getShareUrl(), "http://203.0.113.75/images/logo.png",
							null);
				}
				break;
			case R.id.location:
				toast("定位");
				Bundle bundle = putTitle("定位");
				// houseDetail stays null until the detail response is parsed. Taps before that
				// point are ignored at the top of onClick.
				bundle.putString("Latitude", houseDetail.getLatitude() + "");
				bundle.putString("Longitude", houseDetail.getLongitude() + "");
				overlay(MapLocation.class, bundle);
				break;
			case R.id.phone_btn:
				AppUtil.call(activity, houseDetail.getPhone());
				break;
			case R.id.shortMsg_btn:
				// Formats the listing title into the message string resource; a null result is
				// replaced by an empty message body.
				String shortMessageContent = getString(R.string.short_message_content, houseDetail.getTitle());
				AppUtil.sendShortMessage(this.activity, houseDetail.getPhone(), shortMessageContent == null ? "" : shortMessageContent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBack() {
		super.onBack();
		// Runs after the base back handling and always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
	}

	/**
	 * 处理请求结果
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
			case SUCCESSED:
				HouseDetail vUsedTmp = null;
				// optJSONObject returns non-null only when the key maps to a JSON object.
				// getString then yields that object's text, which readJson2Object maps onto
				// HouseDetail. A parse exception is printed and leaves vUsedTmp null, so the user
				// sees the empty-data toast instead.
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
					houseDetail = vUsedTmp;
					setHouse();
				} else
					toast("数据为空");
				break;
			case 1013:
				toast(message.getMessage());
				break;
		}
	}

	/**
	 * 设置数据
	 */
	private void setHouse() {
		// Image URLs arrive as one comma-separated string. For example, "a.jpg,b.jpg" gives a
		// two-element array for the image carousel.
		if (houseDetail.getImageUrls() != null && houseDetail.getImageUrls().length() > 0) {
			String[] vImgs = houseDetail.getImageUrls().split(",");
			imgResult(vImgs);
		}
		if (!StringUtil.isEmpty(houseDetail.getTitle()))
			title.setText(houseDetail.getTitle());
		if (!StringUtil.isEmpty(houseDetail.getTag()))
			setTag(houseDetail.getTag());
		else
			tag.setVisibility(View.GONE);
		// A create time of 0 counts as absent and leaves the time view untouched.
		if (houseDetail.getCreateTime() != 0)
			time.setText("发布时间  " + DateUtil.getTimeFormat2(houseDetail.getCreateTime()));
		// A view count of 0 is still shown; only negative counts are skipped.
		if (houseDetail.getViewCount() >= 0)
			viewcount.setText("已有(" + houseDetail.getViewCount() + ")人浏览");
		// 设置装修风格
		if (!StringUtil.isEmpty(houseDetail.getDecoration())) {
			// s is overwritten on each pass, so the last recognised code wins. For example, "1,3"
			// shows 精装, and unknown codes keep the previous value. A non-numeric part makes
			// Integer.parseInt throw NumberFormatException, which nothing here catches.
			String[] decorations = houseDetail.getDecoration().split(",");// 装修风格
			String s = "";
			for (int i = 0; i < decorations.length; i++) {
				int t = Integer.parseInt(decorations[i]);
				switch (t) {
					case 1:
						s = "毛坯";
						break;
					case 2:
						s = "普通装修";
						break;
					case 3:
						s = "精装";
						break;
					case 4:
						s = "豪华装修";
						break;
				}
			}
			decoration.setText(setStyle("装修：" + s));
		}
		// Shown only when both the floor and the total floor are positive.
		if (houseDetail.getFloor() > 0 && houseDetail.getTotalFloor() > 0)
			floor.setText(setStyle("楼层：" + houseDetail.getFloor() + "层/" + houseDetail.getTotalFloor() + "层"));// 楼层
		if (houseDetail.getSize() > 0)
			size.setText(setStyle("面积：" + houseDetail.getSize() + "平米"));
		if (!StringUtil.isEmpty(houseDetail.getRoom())) {
			// The counts are positional: index 0 is 室, 1 厅, 2 厨, 3 卫. Zero entries are skipped, so
			// "3,2,0,1" renders 3室2厅1卫. Entries past index 3 are appended with no unit. The local
			// array shadows the field, which is why the view is reached through this.room.
			String[] room = houseDetail.getRoom().split(",");// 房间
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < room.length; i++) {
				if (!"0".equals(room[i])) {
					sb.append(room[i]);
					switch (i) {
						case 0:
							sb.append("室");
							break;
						case 1:
							sb.append("厅");
							break;
						case 2:
							sb.append("厨");
							break;
						case 3:
							sb.append("卫");
							break;
					}
				}
			}
			this.room.setText(setStyle("厅室：" + sb.toString()));
		}
		if (!StringUtil.isEmpty(houseDetail.getDirection()))
			direction.setText(setStyle("朝向：" + houseDetail.getDirection()));
		if (!StringUtil.isEmpty(houseDetail.getVillage_name()))
			village_name.setText(setStyle("所在区域：" + houseDetail.getVillage_name()));
		if (!StringUtil.isEmpty(houseDetail.getAddress()))
			address.setText(setStyle("具体地址：" + houseDetail.getAddress()));
		if (!StringUtil.isEmpty(houseDetail.getDescribes()))
			describe.setText(houseDetail.getDescribes());
		if (!StringUtil.isEmpty(houseDetail.getDeployment()))
			setDeployment(houseDetail.getDeployment());
		// Identity 1 is labelled 个人 and any other value 中介. The village name follows on a second
		// line.
		if (!StringUtil.isEmpty(houseDetail.getName()))
			issuer.setText(houseDetail.getName() + "(" + (houseDetail.getIdentity() == 1 ? "个人" : "中介") + ")" + "\n"
					+ houseDetail.getVillage_name());
		// For a sale, the rent value is shown in 万 and the type view is reused for the unit price.
		// The check-in row is hidden because it applies only to rentals.
		if (Type == 1) {// 出售预览
			price.setText("￥" + houseDetail.getRent() + "万");
			type.setText(setStyle("单价：" + houseDetail.getUnitPrice() + "元/平米"));
			year.setText(setStyle("年代：" + houseDetail.getYears()));
			payment.setText(setStyle("首付：" + houseDetail.getPayment()));
			check_in_time.setVisibility(View.GONE);
		} else if (Type == 2) {// 出租预览
			// For a rental, the price is per month and the year and down-payment rows are hidden
			// instead.
			price.setText("￥" + houseDetail.getRent() + "元/月");
			rent_way.setText(houseDetail.getCashType());
			type.setText(setStyle("类型：" + houseDetail.getType()));
			// setStyle1 colours fixed character ranges. "可入住时间" takes indices 0 to 4, and the
			// green span starts at 6. So the colon at index 5 gets neither span, and the rent time
			// after it is green.
			check_in_time.setText(setStyle1("可入住时间：" + houseDetail.getRentTime()));
			year.setVisibility(View.GONE);
			payment.setVisibility(View.GONE);
		}
		// The saved state is applied before the listener is attached, so restoring a collected
		// listing does not send a collect request.
		if (houseDetail.getIsCollect() == 1)
			mCollectBtn.setChecked(true);
		mCollectBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (BaseAuth.isLogin()) {
							if (isChecked) {
								collect(4, houseDetail.getId(), 1);
							} else {
								collect(4, houseDetail.getId(), 0);
							}
						} else {
							// Without a login, the box is set back to the state it had before the
							// tap and the login screen opens; no request is sent.
							buttonView.setChecked(!isChecked ? true : false);
							overlay(LoginActivity_1.class);
						}
					}
				});
	}

	/**
	 * The codes are 1 to 12, each switching one amenity view to its icon and the text_1 colour.
	 * Views whose code is absent keep their layout appearance, and codes outside 1 to 12 are
	 * ignored. A non-numeric part throws NumberFormatException from parseInt.
	 */
	private void setDeployment(String str) {
		String[] deployments = str.split(",");// 房屋配置
		for (int i = 0; i < deployments.length; i++) {
			int t = Integer.parseInt(deployments[i]);
			switch (t) {
				case 1:
					bed.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chuan, 0, 0, 0);
					bed.setTextColor(getResources().getColor(R.color.text_1));
					break;
				case 2:
					refrigerator.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.binxiang, 0, 0, 0);
					refrigerator.setTextColor(getResources().getColor(
							R.color.text_1));
					break;
				case 3:
					broadband.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.kuandai, 0, 0, 0);
					broadband.setTextColor(getResources().getColor(
							R.color.text_1));
					break;
				case 4:
					sofa.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.shafa, 0, 0, 0);
					sofa.setTextColor(getResources().getColor(R.color.text_1));
					break;
				case 5:
					yigui.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.yigui, 0, 0, 0);
					yigui.setTextColor(getResources().getColor(R.color.text_1));
					break;
				case 6:
					heating.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.nuanqi, 0, 0, 0);
					heating.setTextColor(getResources()
							.getColor(R.color.text_1));
					break;
				case 7:
					wash_machine.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.xiyiji, 0, 0, 0);
					wash_machine.setTextColor(getResources().getColor(
							R.color.text_1));
					break;
				case 8:
					water_heater.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.reshuiqi, 0, 0, 0);
					water_heater.setTextColor(getResources().getColor(
							R.color.text_1));
					break;
				case 9:
					kitchen_ware.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chuju, 0, 0, 0);
					kitchen_ware.setTextColor(getResources().getColor(
							R.color.text_1));
					break;
				case 10:
					air_condition.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.kongtiao, 0, 0, 0);
					air_condition.setTextColor(getResources().getColor(
							R.color.text_1));
					break;
				case 11:
					tv.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.dianshiji, 0, 0, 0);
					tv.setTextColor(getResources().getColor(R.color.text_1));
					break;
				case 12:
					balcony.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.yangtai, 0, 0, 0);
					balcony.setTextColor(getResources().getColor(R.color.text_1));
					break;
			}
		}
	}

	/**
	 * 私有方法,设置颜色
	 *
	 * @param str
	 * @return
	 */
	private SpannableStringBuilder setStyle(String str) {
		// Splits at the first full-width colon. The label, including the colon, is coloured
		// text_11 and the value after it text_1. For example, "朝向：南" colours "朝向：" then "南".
		// Without a colon i is -1, so the first span is empty and the whole string takes text_1.
		int i = str.indexOf("：");
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_11)), 0, i + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_1)), i + 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * 私有方法,设置颜色
	 *
	 * @param str
	 * @return
	 */
	private SpannableStringBuilder setStyle1(String str) {
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_11)), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.main_green)), 6, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * 私有方法,设置标签
	 *
	 * @param str
	 */
	private void setTag(String str) {
		// For each code, adds a badge TextView followed by a 10-pixel-wide empty TextView that
		// acts as a gap between badges. An unknown code still adds a badge, with empty text. A
		// non-numeric part throws from parseInt.
		String[] tags = str.split(",");// 标签
		for (int i = 0; i < tags.length; i++) {
			int t = Integer.parseInt(tags[i]);
			TextView txt = new TextView(this);// 设置标签
			String s = "";
			switch (t) {
				case 1:
					s = "学区房";
					break;
				case 2:
					s = "单位房 ";
					break;
				case 3:
					s = "公园旁";
					break;
				case 4:
					s = "商业中心";
					break;
				case 5:
					s = "地铁房";
					break;
				case 6:
					s = "湖景房";
					break;
				case 7:
					s = "江景房";
					break;
				case 8:
					s = "海景房 ";
					break;
				case 9:
					s = "交通便捷 ";
					break;
				case 10:
					s = "南北通透 ";
					break;
				case 11:
					s = "独立电梯 ";
					break;
				case 12:
					s = "配套成熟";
					break;
				case 13:
					s = "品牌物业";
					break;
				case 14:
					s = "低价急推";
					break;
			}
			txt.setBackground(getResources().getDrawable(R.drawable.biaoqianbeijing));
			txt.setTextColor(getResources().getColor(R.color.text_11));
			// These padding values are raw pixels, not dp.
			txt.setPadding(5, 2, 5, 2);
			txt.setText(s);
			tag.addView(txt);
			TextView v = new TextView(this);
			v.setWidth(10);
			tag.addView(v);
		}
	}

	/**
	 * 显示图片
	 */
	public void imgResult(String[] pImgUrls) {
		// 获得图片地址
		if (pImgUrls == null || pImgUrls.length == 0) {
			// With no URLs, the whole image area is hidden and no adapter is set.
			framelayout.setVisibility(View.GONE);
			return;
		} else {
			framelayout.setVisibility(View.VISIBLE);
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new UsedImageAdapter(HouseDetailActivity.this, -1,
				viewFlow, pImgUrls));
		// The side buffer is the image count capped at 6. For example, 8 images give 6 and 3
		// images give 3.
		viewFlow.setmSideBuffer(pImgUrls.length > 6 ? 6 : pImgUrls.length); // 实际图片张数，最多6张
		// 设置要使用的标志指示器
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(3000); // 设置初始位置
		// Auto-scrolling starts only when there is more than one image; a single image also hides
		// the dot indicator.
		if (pImgUrls.length > 1) {
			viewFlow.startAutoFlowTimer();
		} else {
			indic.setVisibility(View.GONE);
		}
	}

}
