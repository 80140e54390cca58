/*
 * Collects a shop's logo, shop images, location, service scope, hours and contact details, then
 * submits them to create a new shop or edit an existing one. Pressing submit validates the form
 * and calls uploadImage. Task 1017 appends each returned filepath to mImgUrls, and task 1018 calls
 * submit once that string is non-empty. The 1041 response updates the stored customer, then either
 * opens VerifyStore for a new shop or finishes. Image picking shares Bimp.tempSelectBitmap with
 * the dialog and gallery, and photoType tells onActivityResult whether a result is the logo
 * (cropped through request 11) or a shop image for the grid.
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
import com.zalvitra.app.ui.custom.crop.CropImageActivity;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.ImageItem;
import com.zalvitra.app.ui.custom.imageBrowser.ui.GalleryActivity;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Title: AddShopActivity.java
 * @Package com.zalvitra.app.ui.me
 * @Description: 申请店铺
 */
@ContentView(R.layout.add_shop_activity)
public class AddShopActivity extends BaseActivity {
	@ViewInject(R.id.logo_iv)
	private ImageView mLogoIv;
	@ViewInject(R.id.name)
	private EditText mName;
	@ViewInject(R.id.address)
	private EditText mAddress;
	@ViewInject(R.id.location)
	private TextView mLocation;
	@ViewInject(R.id.phone_1)
	private EditText mPhone1;
	@ViewInject(R.id.phone_2)
	private EditText mPhone2;
	@ViewInject(R.id.scope)
	private TextView mScope;
	@ViewInject(R.id.shop_hours)
	private TextView mShopHours;
	@ViewInject(R.id.describe)
	private EditText mDescribe;
	@ViewInject(R.id.is_send)
	private CheckBox mIsSend;
	@ViewInject(R.id.is_visit)
	private CheckBox mIsVisit;
	@ViewInject(R.id.imgs)
	private GridView mGridView;

	private ImageAdapter mAdapter;

	/**
	 * Local images carry a path and a bitmap, while images loaded from an existing shop carry only
	 * a url.
	 */
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();
	/**
	 * Uploaded file paths, each followed by a comma. Two uploads "a.jpg" and "b.jpg" give
	 * "a.jpg,b.jpg,".
	 */
	private String mImgUrls = "";
	private String mImgLogoUrl = "";
	/**
	 * Entries of the form "id:name," built from the scope picker. It stays empty until a scope is
	 * chosen.
	 */
	private String mCommunitys = "";
	ShopDetail mShopDetail;

	/**
	 * Filled from the shop being edited or from the map picker; it is 0 until one of them sets it.
	 */
	double latitude;
	double longitude;
	/**
	 * True only when no "shop" extra was passed. On a successful submit it chooses between going
	 * to verification and finishing.
	 */
	private boolean isCreateShop = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityManager.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
		mShopDetail = (ShopDetail) getIntent().getSerializableExtra("shop");
		if (mShopDetail == null) {
			isCreateShop = true;
		}
		initView();
	}

	public void initView() {
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		if (mShopDetail != null) {
			mName.setText(mShopDetail.name);
			mAddress.setText(mShopDetail.address);
			latitude = mShopDetail.latitude;
			longitude = mShopDetail.longitude;
			mLocation.setText(String.format("经度:%f,纬度:%f", longitude, latitude));
			mPhone1.setText(mShopDetail.phone);
			mPhone2.setText(mShopDetail.telNumber);
			mScope.setText(mShopDetail.scope);
			mShopHours.setText(mShopDetail.shopHours);
			mDescribe.setText(mShopDetail.describe);
			imageLoader.displayImage(mShopDetail.imgUrl, mLogoIv, options);
			if (mShopDetail.isSend == 1) {
				mIsSend.setChecked(true);
			} else {
				mIsSend.setChecked(false);
			}
			if (mShopDetail.isVisit == 1) {
				mIsVisit.setChecked(true);
			} else {
				mIsVisit.setChecked(false);
			}
			mImgLogoUrl = mShopDetail.imgUrl;
			if (mShopDetail.imgUrls != null) {
				// Each comma-separated url becomes a url-only ImgFile, so the adapter loads it
				// through imageLoader rather than from a bitmap.
				String[] arrays = mShopDetail.imgUrls.split(",");
				for (String url : arrays) {
					ImgFile file = new ImgFile();
					file.url = url;
					mImgs.add(file);
				}
				ViewGroup.LayoutParams para = mGridView.getLayoutParams();
				// Making the grid 100dp wide per image with one column per image lays it out as a
				// single horizontal row. For example, 3 images give 300dp and 3 columns.
				para.width = AppUtil.dip2px(this, 100) * mImgs.size();
				mGridView.setLayoutParams(para);
				mGridView.setNumColumns(mImgs.size());
				if (mImgs.size() > 0)
					mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick({ R.id.add_img, R.id.submit, R.id.select_location_ll, R.id.scope_ll, R.id.shop_hours_ll, R.id.logo_iv })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.logo_iv:
			photoType = 1;
			dialog(1);
			break;
		case R.id.add_img:
			photoType = 2;
			// An existing shop with isAuth equal to 1 opens the picker in mode 6, which preloads
			// the current images. Every other case uses mode 1.
			if (mShopDetail != null) {
				if (mShopDetail.isAuth == 1) {
					dialog(6);
				} else {
					dialog(1);
				}
			} else {
				dialog(1);
			}
			break;
		case R.id.submit:
			if (!CheckForm.getInstance().isEmptys(
					mName, mAddress, mLocation, mPhone1, mScope, mShopHours)
					&& CheckForm.getInstance().isMobileNo(mPhone1)) {
				// The logo url is rejected when it is null, empty or the literal text "null", as
				// well as when no shop image is present.
				if (mImgLogoUrl == null || mImgLogoUrl.equals("") || mImgLogoUrl.equals("null")) {
					toast("请选择店铺LOGO");
					return;
				}
				if (mImgs.size() == 0) {
					toast("请选择店铺招牌");
					return;
				}
				uploadImage(mImgs);
			}
			break;
		case R.id.select_location_ll:
			overlay(MapSelectLocation.class, putTitle("选择位置"), 1011);
			break;
		case R.id.scope_ll:
			overlay(CommunityScopeListActivity.class, putTitle("选择服务范围"), 100);
			break;
		case R.id.shop_hours_ll:
			overlay(ShopHours.class, putTitle("营业时间"), 1012);
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1041:
			JSONObject json = message.getJsonObject();
			UserInfo customer = BaseAuth.getCustomer();
			// shopId and shopType are copied only when the response contains them, so absent keys
			// keep the stored values.
			if (json.has("shopId"))
				customer.shopId = json.optInt("shopId");
			if (json.has("shopType"))
				customer.shopType = json.optInt("shopType");
			if (isCreateShop) {
				// A newly created shop is saved with shopState 2 before the verification screen
				// opens.
				customer.shopState = 2;
				BaseAuth.saveUserInfo(customer);
				overlay(VerifyStore.class);
			} else {
				BaseAuth.saveUserInfo(customer);
				this.doFinish();
			}
			break;
		case 1017:
			// Every upload result appends, so mImgUrls grows until a failed 1041 resets it.
			mImgUrls = mImgUrls + message.getJsonObject().optString("filepath") + ",";
			break;
		case 1018:
			// Submitting needs at least one uploaded path; an empty list means no request is sent.
			if (mImgUrls.length() > 0) {
				submit();
			}
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1041:
			// A failed submit clears both urls. The next submit then fails the logo check until a
			// new logo is chosen, and the image paths are collected again.
			mImgLogoUrl = "";
			mImgUrls = "";
			break;
		}
	}

	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Name", getText(mName));
		urlParams.put("Address", getText(mAddress));
		urlParams.put("Longitude", longitude + "");
		urlParams.put("Latitude", latitude + "");
		urlParams.put("PhoneNo", getText(mPhone1));
		urlParams.put("Tel", getText(mPhone2));
		// When editing without a new scope selection, the Scope key is left out. A new shop always
		// sends it, even when empty.
		if (mShopDetail == null || mCommunitys.length() > 0)// 编辑店铺服务范围
			urlParams.put("Scope", mCommunitys);
		urlParams.put("Images", mImgUrls);
		urlParams.put("ImageUrl", mImgLogoUrl);
		urlParams.put("ShopHours", getText(mShopHours));
		urlParams.put("Describe", getText(mDescribe));
		urlParams.put("IsSend", mIsSend.isChecked() ? "1" : "0");
		urlParams.put("IsVisit", mIsVisit.isChecked() ? "1" : "0");
		// The village comes from the app-wide current community, not from the form.
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("VillageName", BaseApp.community.getName() + "");
		if (mShopDetail != null) {
			urlParams.put("ShopId", mShopDetail.id + "");
		}
		doTaskAsync(1041, "/shop/AppApi/AddShop", urlParams, "正在提交...", false);
	}

	private void dialog(int type) {
		// Type 6 preloads the current images into the shared selection so the picker opens with
		// them already chosen.
		if (type == 6 && mImgs != null) {
			Bimp.tempSelectBitmap.clear();
			for (int i = 0; i < mImgs.size(); i++) {
				Bimp.tempSelectBitmap.add(new ImageItem(mImgs.get(i).path, mImgs.get(i).bitmap));
			}
		}
		mDialog = new SelectImgDialog(this).create(type);
		mDialog.show();
	}

	/***** 从相册或者拍照 上传图片 *****/
	private SelectImgDialog mDialog;
	/**
	 * Set just before the picker opens: 1 marks a logo pick and 2 a shop-image pick.
	 * onActivityResult reads it to route camera and gallery results.
	 */
	int photoType = 1;

	private void setLogo() {

	}

	private void setImg() {
		ViewGroup.LayoutParams para = mGridView.getLayoutParams();
		para.width = AppUtil.dip2px(this, 100) * mImgs.size();
		mGridView.setLayoutParams(para);
		mGridView.setNumColumns(mImgs.size());
		if (mImgs.size() > 0)
			mGridView.setVisibility(View.VISIBLE);

		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// A camera photo for the logo goes to cropping under request 11. A shop-image
				// photo is added to the grid as a downscaled bitmap.
				if (photoType == 1) {
					Bundle bundle = putTitle("编辑图片");
					bundle.putString("path", SelectImgDialog.mCurrentPhotoPath);
					overlay(CropImageActivity.class, bundle, 11);
				} else if (photoType == 2) {
					ImgFile file = new ImgFile(SelectImgDialog.mCurrentPhotoPath, PictureUtil.getSmallBitmap(SelectImgDialog.mCurrentPhotoPath));
					mImgs.add(file);
				}
				setImg();
				PictureUtil.galleryAddPic(this, SelectImgDialog.mCurrentPhotoPath);
			}
			break;
		case 11:
			if (resultCode == RESULT_OK) {
				// A cancelled crop returns early. A successful crop clears the shared selection
				// and takes the logo url from the "url" extra.
				Bimp.tempSelectBitmap.clear();
			} else {
				return;
			}
			if (resultCode == RESULT_OK && data != null) {
				mImgLogoUrl = data.getExtras().getString("url");
				ImageLoader.getInstance().displayImage(mImgLogoUrl, mLogoIv, options);
			}
			break;
		case 17:// 相册返回列表数据
			if (resultCode == RESULT_OK) {
				if (photoType == 1) {
					// A gallery pick for the logo goes to cropping only when exactly one image was
					// selected.
					if (Bimp.tempSelectBitmap.size() == 1) {
						Bundle bundle = putTitle("编辑图片");
						bundle.putString("path", Bimp.tempSelectBitmap.get(0).getImagePath());
						overlay(CropImageActivity.class, bundle, 11);
					}
				} else if (photoType == 2) {
					// The gallery result replaces the whole image list, because the selection was
					// preloaded with the existing images. The server images lead both lists and come
					// back without a path, so each takes its url from the old list.
					List<ImgFile> vOldImgs = new ArrayList<ImgFile>(mImgs);
					mImgs.clear();
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						mImgs.add(new ImgFile(Bimp.tempSelectBitmap.get(i).getImagePath(), Bimp.tempSelectBitmap.get(i).getBitmap()));
						if (mImgs.get(i).path == null && i < vOldImgs.size())
							mImgs.get(i).url = vOldImgs.get(i).url;
					}
					Bimp.tempSelectBitmap.clear();
					setImg();
				}
			}
			break;
		case 100:// 选择服务范围
			// The scope picker reports success with result code 100, not RESULT_OK.
			if (resultCode == 100) {
				if (data == null)
					break;
				SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("Communitys");
				if (serializableMap != null) {
					Map<Integer, Community> map = serializableMap.getMap();
					Iterator<Map.Entry<Integer, Community>> entries = map.entrySet().iterator();
					mCommunitys = "";
					String name = "";
					while (entries.hasNext()) {
						Map.Entry<Integer, Community> entry = entries.next();
						mCommunitys = mCommunitys + entry.getValue().getId() + ":" + entry.getValue().getName() + ",";
						// The label joins names with " ," while mCommunitys keeps "id:name,"
						// pairs. For example, {3: A} gives "3:A," and "A ,".
						name += entry.getValue().getName() + " ,";
					}
					mScope.setText(name);
				}
			}
			// falls through
		case 1010:
			// Each case here acts only on its own result code, so falling through from the case
			// above changes nothing unless the codes match.
			if (resultCode == 1010) {
				ImgFile imgFile = new ImgFile(SelectImgDialog.mCurrentPhotoPath, PictureUtil.getSmallBitmap(SelectImgDialog.mCurrentPhotoPath));
				if (imgFile != null) {
					mLogoIv.setImageBitmap(imgFile.bitmap);
				}
			}
			break;
		case 1011:// 选择位置
			if (resultCode == 1011) {
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				// The location label is updated only for a positive latitude; the stored values
				// are replaced either way.
				if (latitude > 0) {
					mLocation.setText(String.format("经度:%f,纬度:%f", longitude, latitude));
				}
			}
			// falls through
		case 1012:// 营业确认时间
			if (resultCode == 1012) {
				// Reached by fall-through from 1011 as well, but only a 1012 result code sets the
				// hours.
				mShopHours.setText(data.getStringExtra("time"));
			}
		}
	}

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Items come straight from mImgs, so any change to that list needs
			// notifyDataSetChanged to show.
			return mImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(R.layout.img_item, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.delet = (ImageButton) convertView.findViewById(R.id.delet);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ImgFile entity = mImgs.get(position);
			// A local bitmap is shown directly, and url-only server images go through the image
			// loader.
			if (entity.bitmap != null) {
				holder.img.setImageBitmap(entity.bitmap);
			} else {
				imageLoader.displayImage(entity.url, holder.img, options);
			}
			holder.delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the position captured when this row was bound, then shrinks the grid
					// to keep one column per remaining image.
					mImgs.remove(position);
					ViewGroup.LayoutParams para;
					para = mGridView.getLayoutParams();
					para.width = AppUtil.dip2px(activity, 100) * mImgs.size();
					mGridView.setLayoutParams(para);
					mGridView.setNumColumns(mImgs.size());
					notifyDataSetChanged();
				}
			});
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImgs != null) {
						// Fills the shared selection with the current images before opening the
						// gallery, so it shows them all.
						Bimp.tempSelectBitmap.clear();
						for (int i = 0; i < mImgs.size(); i++) {
							Bimp.tempSelectBitmap.add(new ImageItem(mImgs.get(i).path, mImgs.get(i).bitmap));
						}
						GalleryActivity.makeIntent(activity, 1);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached on each row view through setTag so recycled views skip the lookups.
	 */
	class ViewHolder {
		ImageView img;
		ImageButton delet;
	}

}
