/*
 * A form screen for creating or editing a shop. It collects the shop's name, phones, address, map
 * location, service scope, hours, service flags, payment types, one logo and a list of signboard
 * images. Submitting validates the form, clears the stored URLs and uploads the logo first. The
 * 1017 handler keeps the first returned path as the logo and then uploads the signboard list,
 * appending each later path. A 1018 result, once any image path exists, calls submit() to post to
 * AddShop under task 1041. The field photoType, set before each picker or cropper launch, tells
 * onActivityResult whether a result is for the logo or for the signboard grid.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.SelectImgDialog;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.ImageItem;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.add_shop_activity_1)
public class AddShopActivity_1 extends BaseActivity {
	@ViewInject(R.id.logo_iv)
	private ImageView mLogoIv;
	@ViewInject(R.id.name)
	private EditText mName;
	@ViewInject(R.id.phone_1)
	private EditText mPhone1;
	@ViewInject(R.id.phone_2)
	private EditText mPhone2;
	@ViewInject(R.id.address)
	private EditText mAddress;
	@ViewInject(R.id.location)
	private TextView mLocation;
	@ViewInject(R.id.scope)
	private TextView mScope;
	@ViewInject(R.id.describe)
	private EditText mDescribe;
	@ViewInject(R.id.imgs)
	private GridView mGridView;
	@ViewInject(R.id.shop_hours)
	private TextView mShopHours;
	@ViewInject(R.id.is_send)
	private CheckBox mIsSend;
	@ViewInject(R.id.is_visit)
	private CheckBox mIsVisit;
	@ViewInject(R.id.add_img)
	private ImageView add_img;
	@ViewInject(R.id.pay_goods)
	private CheckBox pay_goods;
	@ViewInject(R.id.pay_weixin)
	private CheckBox pay_weixin;
	@ViewInject(R.id.pay_alipay)
	private CheckBox pay_alipay;
	/**
	 * Signboard images backing the grid adapter; submit refuses to start while this is empty.
	 */
	private ArrayList<ImgFile> mImgs = new ArrayList<ImgFile>();

	private ImageAdapter mAdapter;
	/**
	 * Holds the chosen logo, written by the crop result at index 0; submit refuses to start while
	 * this is empty.
	 */
	private List<ImgFile> mImgLogos = new ArrayList<ImgFile>();
	/**
	 * Uploaded signboard paths, each followed by a comma, e.g. "a.jpg,b.jpg,"; sent as Images.
	 */
	private String mImgUrls = "";
	/**
	 * Uploaded logo path; while it is empty, the next 1017 reply is taken to be the logo upload.
	 */
	private String mImgLogoUrl = "";
	/**
	 * Filled from the map picker result; stays 0 until a location is chosen and is sent as text,
	 * e.g. "0.0".
	 */
	double latitude;
	double longitude;

	ShopDetail mShopDetail;
	/**
	 * Chosen communities as comma-joined "id:name" pairs, e.g. "12:A,15:B"; sent as Scope unless
	 * type is 3.
	 */
	private String mCommunitys = "";

	UserInfo vUserInfo;
	private boolean isCreateShop = false;
	/**
	 * Sent as ShopId only when CheckForm reports it non-empty; a passed ShopDetail's id later
	 * overwrites that key.
	 */
	private String mShopId = "";
	@ViewInject(R.id.scope_ll)
	private View scope_ll;
	/**
	 * Comma-joined payment codes built on submit: 1, 2 and 3 for the three payment check boxes.
	 */
	private String paytype = "";
	/**
	 * 1 routes picker and cropper results to the logo, 2 routes them to the signboard grid.
	 */
	int photoType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityManager.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);

		mShopId = getIntent().getStringExtra("shopId");
		mShopDetail = (ShopDetail) getIntent().getSerializableExtra("shop");
		// The view is always set up. isCreateShop marks that no shop was passed in.
		if (mShopDetail == null) {
			isCreateShop = true;
		}
		initView();

		// Type 3 hides the scope row; submit then skips the scope check and sends the current city
		// as Scope.
		if (getIntent().getIntExtra("type", 0) == 3) {
			scope_ll.setVisibility(View.GONE);
		}
	}

	public void initView() {
		vUserInfo = BaseAuth.getCustomer();
		mAdapter = new ImageAdapter();// 填充显示数据的适配器
		mGridView.setAdapter(mAdapter);
	}

	@OnClick({ R.id.select_location_ll, R.id.submit, R.id.scope_ll,
			R.id.shop_hours_ll, R.id.logo_iv, R.id.add_img })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Codes are appended in fixed order with a comma only after an existing code, e.g. the
			// second and third boxes checked gives "2,3".
			StringBuffer sb = new StringBuffer();
			if (pay_goods.isChecked()) {
				sb.append("1");
			}
			if (pay_weixin.isChecked()) {
				if (sb.toString().length() > 0) {
					sb.append(",");
				}
				sb.append("2");
			}
			if (pay_alipay.isChecked()) {
				if (sb.toString().length() > 0) {
					sb.append(",");
				}
				sb.append("3");
			}
			paytype = sb.toString();
			// Only continues when CheckForm accepts the required fields and phone_1 as a mobile
			// number; scope is required unless type is 3.
			if (!CheckForm.getInstance().isEmptys(mName, mAddress, mLocation, mPhone1, mShopHours)
					&& CheckForm.getInstance().isMobileNo(mPhone1)
					&& (getIntent().getIntExtra("type", 0) == 3 || !CheckForm.getInstance().isEmptys(mScope))) {
				if (mImgLogos.size() == 0) {
					toast("请选择店铺LOGO");
					return;
				}
				if (mImgs.size() == 0) {
					toast("请选择店铺招牌");
					return;
				}
				if (StringUtil.isEmpty(paytype)) {
					toast("请选择一种支付方式");
					return;
				}
				// Clearing both URLs makes the first upload reply count as the logo and stops
				// paths from an earlier attempt from being resent.
				mImgLogoUrl = "";
				mImgUrls = "";
				uploadImage(mImgLogos);
			} 
			break;
		case R.id.select_location_ll:
			// The request codes 1011, 100 and 1012 are matched in onActivityResult.
			overlay(MapSelectLocation.class, putTitle("选择位置"), 1011);
			break;
		case R.id.scope_ll:
			overlay(CommunityScopeListActivity.class, putTitle("选择服务范围"), 100);
			break;
		case R.id.shop_hours_ll:
			overlay(ShopHours.class, putTitle("营业时间"), 1012);
			break;
		case R.id.logo_iv:
			// photoType must be set before the dialog opens, because the result handlers read it
			// to decide where the picked image goes.
			photoType = 1;
			dialog(1);
			break;
		case R.id.add_img:
			photoType = 2;
			// Both branches pass BaseApp.daohangCount; dialog copies the current images into Bimp
			// only when the count is 6.
			if (mShopDetail != null && mShopDetail.isAuth == 1) {
				dialog(BaseApp.daohangCount);
			} else {
				dialog(BaseApp.daohangCount);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1041:
			JSONObject vJSONObject = message.getJsonObject();
			// The has checks leave the cached value unchanged when the reply omits a key.
			if (vJSONObject.has("shopId")) {
				vUserInfo.shopId = vJSONObject.optInt("shopId");
			}
			if (vJSONObject.has("shopType")) {
				vUserInfo.shopType = vJSONObject.optInt("shopType");
			}
			int shopState = 0;
			if (vJSONObject.has("shopState")) {
				shopState = vJSONObject.optInt("shopState");
			}
			// Only the create flow stores the new state and moves on to VerifyStore; an edit stays
			// on this screen.
			if (isCreateShop) {
				vUserInfo.shopState = shopState;
				BaseAuth.saveUserInfo(vUserInfo);
				overlay(VerifyStore.class);
			}
			break;
		case 1017:
			LogUtil.log(message.getJsonObject().toString());
			// The first reply after a reset is the logo, which then starts the signboard upload;
			// each later reply adds one image path.
			if (mImgLogoUrl.length() == 0) {
				mImgLogoUrl = message.getJsonObject().optString("filepath");
				uploadImage(mImgs);
			} else {
				mImgUrls += message.getJsonObject().optString("filepath") + ",";
			}
			break;
		case 1018:
			// Submits only when at least one signboard path was collected.
			if (mImgUrls.length() > 0) {
				submit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		// After a failed AddShop call both URLs are cleared, so the next submit uploads the logo
		// and images again.
		case 1041:
			mImgLogoUrl = "";
			mImgUrls = "";
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the AddShop request from the form fields, the uploaded paths and the current
	 * community, then runs it as task 1041.
	 */
	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		if (!CheckForm.isEmpty(mShopId)) {
			urlParams.put("ShopId", mShopId);
		}

		urlParams.put("Name", getText(mName));
		urlParams.put("Address", getText(mAddress));
		// Coordinates go as plain double text, e.g. "116.4".
		urlParams.put("Longitude", longitude + "");
		urlParams.put("Latitude", latitude + "");
		urlParams.put("PhoneNo", getText(mPhone1));
		urlParams.put("Tel", getText(mPhone2));
		// For type 3 the scope is the current city in the same "id:name" form as mCommunitys.
		if (getIntent().getIntExtra("type", 0) == 3) {
			StringBuffer sb = new StringBuffer();
			sb.append(BaseApp.city.getId()).append(":").append(BaseApp.city.getName());
			urlParams.put("Scope", sb.toString());
		} else if (!StringUtil.isEmpty(mCommunitys)) {
			urlParams.put("Scope", mCommunitys); // 社区的范围
		}
		urlParams.put("Images", mImgUrls);
		urlParams.put("ImageUrl", mImgLogoUrl);
		urlParams.put("Describe", getText(mDescribe));
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("VillageName", BaseApp.community.getName() + "");
		// A passed ShopDetail's id replaces any ShopId taken from the shopId extra.
		if (mShopDetail != null) {
			urlParams.put("ShopId", mShopDetail.id + "");
		}

		urlParams.put("IsSend", mIsSend.isChecked() ? "1" : "0");
		urlParams.put("IsVisit", mIsVisit.isChecked() ? "1" : "0");
		urlParams.put("ShopHours", getText(mShopHours));
		urlParams.put("PayType", paytype);
		System.out.println(vUserInfo.getShopState());
		// AuthId is added only when the cached shop state is 3.
		if (vUserInfo.getShopState() == 3) {
			urlParams.put("AuthId", "" + vUserInfo.getAuthId());
		}

		// ShopType is sent only for a positive type extra; the default 0 leaves it out.
		if (getIntent().getIntExtra("type", 0) > 0) {
			urlParams.put("ShopType", getIntent().getIntExtra("type", 0) + "");
		}
		doTaskAsync(1041, "/shop/AppApi/AddShop", urlParams, "正在提交...", false);
	}

	private void dialog(int count) {
		// With a count of 6 the existing grid images are copied into Bimp.tempSelectBitmap before
		// the picker opens.
		if (count == 6) {
			if (mImgs != null) {
				for (int i = 0; i < mImgs.size(); i++) {
					Bimp.tempSelectBitmap.add(new ImageItem(mImgs.get(i).path, mImgs.get(i).bitmap));
				}
			}
		}
		SelectImgDialog_1 dialog = new SelectImgDialog_1(activity);
		dialog.create(count).show();
	}

	/**
	 * Feeds the signboard grid from mImgs; getItem returns null and the item id is the position.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vViewHolder;
			// Recycled views without a holder tag are inflated again so the cast below always
			// finds a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(R.layout.img_item, parent, false);
				vViewHolder = new ViewHolder();
				vViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				vViewHolder.delet = (ImageButton) convertView.findViewById(R.id.delet);
				convertView.setTag(vViewHolder);
			} else {
				vViewHolder = (ViewHolder) convertView.getTag();
			}

			final ImgFile value = mImgs.get(position);
			// An in-memory bitmap is used first, then the URL through imageLoader, then the file
			// path; on IOException the view keeps whatever image it had.
			if (value.bitmap == null) {
				if (value.url != null) {
					imageLoader.displayImage(value.url, vViewHolder.img, AddShopActivity_1.this.options);
				} else if (value.path != null) {
					try {
						vViewHolder.img.setImageBitmap(Bimp.revisionImageSize(value.path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				vViewHolder.img.setImageBitmap(value.bitmap);
			}

			vViewHolder.delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After removal the grid is resized to one 100dp column per image, e.g. 3
					// images give 300dp across 3 columns.
					mImgs.remove(position);
					ViewGroup.LayoutParams params = mGridView.getLayoutParams();
					params.width = AppUtil.dip2px(activity, 100) * mImgs.size();
					mGridView.setLayoutParams(params);
					mGridView.setNumColumns(mImgs.size());
					notifyDataSetChanged();
				}
			});

			vViewHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cropper is opened with type 3 and this position; case 3 of
					// onActivityResult then replaces this entry because photoType is 2.
					photoType = 2;

					Bundle vBundle = new Bundle();
					vBundle.putString("imgurl", value.url);
					vBundle.putString("path", value.path);
					vBundle.putInt("type", 3);
					vBundle.putInt("position", position);
					overlay(MyCropper.class, vBundle, 3);
				}
			});
			return convertView;
		}
	}

	/**
	 * 刷新图片
	 */
	private void setImg() {
		// Same sizing rule as after a delete: 100dp times the image count. The grid is shown when
		// non-empty and never hidden here.
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = AppUtil.dip2px(this, 100) * mImgs.size();
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(mImgs.size());
		if (mImgs.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageButton delet;
		ImageView img;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1011:// 选择位置
			if (resultCode == 1011) {
				// Both fields are updated, but the label only changes when latitude is above 0.
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				if (latitude > 0) {
					mLocation.setText(String.format("经度:%f,纬度:%f", longitude, latitude));
				}
			}
			// falls through
		case 1012:// 营业时间
			if (resultCode == 1012) {
				mShopHours.setText(data.getStringExtra("time"));
			}
			break;
		case 100:
			if (resultCode == 100) {
				if (data == null) {
					return;
				}
				// Names are joined with " ," and ids with ",", with no separator after the last
				// entry; e.g. A(12) and B(15) give "A ,B" and "12:A,15:B", in map iteration order.
				SerializableMap tmpmap = (SerializableMap) data.getSerializableExtra("Communitys");
				if (tmpmap != null) {
					Map<Integer, Community> vCommunitys = tmpmap.getMap();
					Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys.entrySet().iterator();
					mCommunitys = "";
					String vCommunityNames = "";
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
			// falls through
		case 1010:
			if (resultCode == 1010) {
				// The path comes from SelectImgDialog, not SelectImgDialog_1, and is shown on the
				// logo view only.
				ImgFile vImgFile = new ImgFile(SelectImgDialog.mCurrentPhotoPath,
						PictureUtil.getSmallBitmap(SelectImgDialog.mCurrentPhotoPath));
				if (vImgFile != null) {
					mLogoIv.setImageBitmap(vImgFile.bitmap);
				}
			}
			break;
		case 0:
			if (resultCode == RESULT_OK) {
				// A logo photo goes to the cropper at position 0, while a signboard photo is added
				// to the grid directly.
				if (photoType == 1) {
					Bundle vBundle = new Bundle();
					vBundle.putString("path", SelectImgDialog_1.mCurrentPhotoPath);
					vBundle.putInt("type", 1);
					vBundle.putInt("position", 0);
					overlay(MyCropper.class, vBundle, 3);
				} else if (photoType == 2) {
					mImgs.add(new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
							PictureUtil.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath)));
					PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
					setImg();
				}
			}
			break;
		case 1: // 从相册选择
			if (resultCode == RESULT_OK) {
				if (photoType == 1) {
					// For the logo only the first picked image is cropped.
					ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) data.getSerializableExtra("imgList");
					Bundle vBundle = new Bundle();
					vBundle.putString("path", imgList.get(0).path);
					vBundle.putInt("position", 0);
					vBundle.putInt("type", 1);
					overlay(MyCropper.class, vBundle, 3);
				} else if (photoType == 2) {
					ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) data.getSerializableExtra("imgList");
					// An album pick replaces the whole signboard list rather than adding to it.
					mImgs.clear();
					mImgs.addAll(imgList);
					setImg();
				}
			}
			break;
		case 3:
			if (data != null) {
				try {
					String vPath = data.getStringExtra("path");
					ImgFile vImgFile = new ImgFile(vPath, Bimp.revisionImageSize(vPath));
					// A missing position reads as -1 and the crop result is then ignored.
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						if (photoType == 1) {
							// The logo list is cleared and the cropped image inserted at the given
							// position, so it holds at most one entry.
							if (mImgLogos.size() > 0) {
								mImgLogos.remove(position);
							}
							mImgLogos.add(position, vImgFile);
							mLogoIv.setImageBitmap(Bimp.revisionImageSize(vImgFile.path));
						} else if (photoType == 2) {
							// The cropped image replaces the grid entry at that position.
							mImgs.remove(position);
							mImgs.add(position, vImgFile);
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
