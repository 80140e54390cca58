/*
 * Edits an existing shop's profile and lets the owner close or delete the shop. When a "shop"
 * extra is present, onCreate requests the full shop detail as task 1025, and that task's
 * completion fills the form through initView. Submitting runs a chain: the logo is uploaded first,
 * task 1017 results then start the shop-image uploads, task 1018 calls submit, and the AddShop
 * reply (task 1041) writes the returned shop id and type into the stored user info. The photoType
 * field must be set before any picker or cropper opens, because onActivityResult reads it to
 * decide whether a result replaces the logo or changes the shop-image list.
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
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.RoundedImageView;
import com.zalvitra.app.ui.custom.SelectImgDialog;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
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

@ContentView(R.layout.add_shop_activity_2)
public class AddShopActivity_2 extends BaseActivity {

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

	@ViewInject(R.id.head_img)
	private RoundedImageView head_img;

	@ViewInject(R.id.add_img)
	private ImageView add_img;

	@ViewInject(R.id.imgs)
	private GridView mGridView;

	@ViewInject(R.id.scope_ll)
	private View scope_ll;

	@ViewInject(R.id.is_send)
	private CheckBox mIsSend;

	@ViewInject(R.id.is_visit)
	private CheckBox mIsVisit;

	@ViewInject(R.id.pay_weixin)
	private CheckBox pay_weixin;

	@ViewInject(R.id.pay_alipay)
	private CheckBox pay_alipay;

	@ViewInject(R.id.pay_goods)
	private CheckBox pay_goods;

	private ImageAdapter mAdapter;
	/**
	 * Shop images shown in the grid. Each entry may carry a bitmap, a remote url from the server
	 * detail, or a local path, and the adapter uses them in that order.
	 */
	private ArrayList<ImgFile> mImgs = new ArrayList<ImgFile>();

	/**
	 * Holds the logo at index 0. initView seeds it with the server logo url, and crop results
	 * replace that slot.
	 */
	private List<ImgFile> mImgLogos = new ArrayList<ImgFile>();
	/**
	 * Uploaded shop-image paths, each followed by a comma, e.g. "a.jpg,b.jpg,". submit sends this
	 * as Images.
	 */
	private String mImgUrls = "";
	/**
	 * While this is empty, the next task 1017 result is taken as the logo; once it is set, later
	 * results count as shop images.
	 */
	private String mImgLogoUrl = ""; // logo图片

	double latitude;
	double longitude;

	/**
	 * Service scope as "id:name" pairs joined by commas, built from the community picker result
	 * (request 100). submit sends it only when non-empty.
	 */
	private String mCommunitys = "";
	ShopDetail mShopDetail;
	/**
	 * Set to 1 only when the delete confirmation is accepted, so the task 1072 handler can tell
	 * deleting from closing and clear the shop type.
	 */
	private int delete=0;

	// 1: logo, 2: shop images
	int photoType = 1;

	/**
	 * Customer record read once in onCreate. Its shopType goes into the detail and delete
	 * requests, and task 1041 writes the new shop id and type back into it before saving.
	 */
	UserInfo vUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityManager.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);

		mShopDetail = (ShopDetail) getIntent().getSerializableExtra("shop");

		vUserInfo = BaseAuth.getCustomer();

		if (mShopDetail != null) {
			getData(false);
		}

	}

	/**
	 * Requests this shop's detail as task 1025. isGetCache is passed straight to doTaskAsync, and
	 * Type is fixed at "1".
	 */
	private void getData(boolean isGetCache) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		urlParams.put("ShopType", new StringBuilder(String.valueOf(vUserInfo.shopType)).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", "1");

		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams, "正在加载...", isGetCache);
	}

	/**
	 * Creates the grid adapter and, when shop detail is present, copies its fields into the form.
	 * The 1025 handler calls this after a shop is parsed.
	 */
	public void initView() {
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);

		if (mShopDetail != null) {

			mName.setText(mShopDetail.name);
			mAddress.setText(mShopDetail.address);
			// The coordinates are kept in fields because submit sends these values, not the label
			// text. The label shows longitude first, with six decimals from %f.
			latitude = mShopDetail.latitude;
			longitude = mShopDetail.longitude;
			mLocation.setText(String.format("经度:%f,纬度:%f", longitude, latitude));
			mPhone1.setText(mShopDetail.phone);
			mPhone2.setText(mShopDetail.telNumber);
			mScope.setText(mShopDetail.scope);
			mShopHours.setText(mShopDetail.shopHours);
			mDescribe.setText(mShopDetail.describe);

			imageLoader.displayImage(mShopDetail.imgUrl, head_img, options);
			
			// The flags arrive as ints. Only 1 checks a box; any other value leaves it unchecked.
			if(mShopDetail.isSend==1){
				mIsSend.setChecked(true);
			}else{
				mIsSend.setChecked(false);
			}
			
			if(mShopDetail.isVisit==1){
				mIsVisit.setChecked(true);
			}else{
				mIsVisit.setChecked(false);
			}
			// payType is a comma list of codes, and the text "null" counts as absent. For example,
			// "2,3" checks pay_weixin and pay_alipay. A non-numeric code makes Integer.parseInt
			// throw; the catch in the 1025 handler absorbs this, and the rest of the form stays
			// unfilled.
			if (mShopDetail.payType != null && !mShopDetail.payType.equals("")
					&& !mShopDetail.payType.equals("null")) {

				String[] pay = mShopDetail.payType.split(",");

				for (int i = 0; i < pay.length; i++) {

					int pay_way = Integer.parseInt(pay[i]);
					// Each known code restores its checkbox.
					switch (pay_way) {
					// The mapping is 1 to pay_goods, 2 to pay_weixin and 3 to pay_alipay, which
					// matches the codes submit writes. Unknown codes are ignored.
					case 1:
						pay_goods.setChecked(true);
						break;
					case 2:
						pay_weixin.setChecked(true);
						break;
					case 3:
						pay_alipay.setChecked(true);
						break;
					}
				}

			}

			// 显示logo图片

			ImgFile vLogoImg = new ImgFile();
			// The server logo url becomes the single logo entry, so submit's logo check passes for
			// an existing shop even without a new pick.
			vLogoImg.url = mShopDetail.imgUrl;
			mImgLogos.add(vLogoImg);

			if (mShopDetail.imgUrls != null) {
				// Each comma piece becomes a url-only entry. An empty imgUrls still yields one
				// entry with an empty url, because "".split(",") returns one empty string.
				String[] vImgs = mShopDetail.imgUrls.split(",");
				for (String string : vImgs) {
					ImgFile vImg = new ImgFile();
					vImg.url = string;
					mImgs.add(vImg);
				}

				// Each image gets a 100dp column, so the width is count × 100dp and the column
				// count equals the image count, keeping all images in one row. For example, three
				// images give 300dp and three columns.
				android.view.ViewGroup.LayoutParams params = mGridView.getLayoutParams();
				params.width = mImgs.size() * AppUtil.dip2px(this, 100);
				mGridView.setLayoutParams(params);
				mGridView.setNumColumns(mImgs.size());
				if (mImgs.size() > 0) {
					mGridView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@OnClick({ R.id.submit, R.id.select_location_ll, R.id.scope_ll, R.id.shop_hours_ll, R.id.relative_logo,
			R.id.add_img,R.id.close_shop,R.id.delete_shop })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// Submission goes on only when the required fields are filled and mPhone1 passes the
			// mobile check. mPhone2 and the description are optional.
			if (!CheckForm.getInstance().isEmptys(mName, mAddress, mLocation, mPhone1, mScope, mShopHours)) {

				if (CheckForm.getInstance().isMobileNo(mPhone1)) {
					if (mImgLogos.size() == 0) {
						toast("请选择店铺LOGO");
						return;
					}
					if (mImgs.size() == 0) {
						toast("请选择店铺招牌");
						return;
					}

					// Both urls are cleared so that the first 1017 result is treated as the logo.
					mImgLogoUrl = "";
					mImgUrls = "";
					uploadImage(mImgLogos);
				}
			}
			break;
		case R.id.add_img:
			photoType = 2;
			// Shop images pass BaseApp.daohangCount as the dialog count, while the logo passes 1.
			dialog(BaseApp.daohangCount);
			break;
		case R.id.select_location_ll:
			// Request codes 1011, 100 and 1012 are matched in onActivityResult. There, each result
			// is also checked against that same number as its result code.
			overlay(MapSelectLocation.class, putTitle("选择位置"), 1011);
			break;
		case R.id.scope_ll:
			// Scope cannot be picked when the shop's type is 3.
			if (mShopDetail.type !=3) {
				overlay(CommunityScopeListActivity.class, putTitle("选择服务范围"), 100);
			}

			break;
		case R.id.shop_hours_ll:
			overlay(ShopHours.class, putTitle("营业时间"), 1012);
			break;
		case R.id.relative_logo:
			photoType = 1;
			dialog(1);
			break;
		
		case R.id.close_shop:
			final AlertDialog dialog1 = new AlertDialog(this).create_2();
			dialog1.setMsg("您的店铺信息将被保留，期待您回来哦~");
			dialog1.setMsgSize(13);
			dialog1.setOkOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					 // Source 1 closes the shop. Delete passes 2 and sets delete first, so the
					 // result handler also clears the shop type.
					 Delete_shop(false,1);
					
				}
			});
			
			dialog1.show();
			break;
		case R.id.delete_shop:	
			final AlertDialog dialog = new AlertDialog(this).create_2();
			dialog.setMsg("删除店铺后，您的所有数据将被统一删除");
			dialog.setMsgSize(13);
			dialog.setOkOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					delete=1;
					Delete_shop(false,2);
					
				}
			});
			
			dialog.show();
			
			break;
		}
	}
	/**
	 * Sends DeleteMyShop as task 1072 for this shop. Source tells the server whether to close (1)
	 * or delete (2).
	 */
	private void Delete_shop(boolean isGetCache, int source) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		urlParams.put("ShopType", new StringBuilder(String.valueOf(vUserInfo.shopType)).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", new StringBuilder(String.valueOf(source)).toString());
		doTaskAsync(1072, "/shopextend/AppApi/DeleteMyShop", urlParams,isGetCache);
		

	}
	
	

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		// Every upload result lands here. While mImgLogoUrl is empty, the result is the logo, and
		// only then is the shop-image batch started, so the logo uploads before the images. Later
		// results append their filepath plus a comma to mImgUrls.
		case 1017:
			LogUtil.log(message.getJsonObject().toString());
			if (mImgLogoUrl.length() == 0) {
				mImgLogoUrl = message.getJsonObject().optString("filepath");
				uploadImage(mImgs);
			} else {
				mImgUrls += message.getJsonObject().optString("filepath") + ",";
			}
			break;

		case 1018:
			// AddShop is sent only if at least one shop-image path came back; otherwise the chain
			// stops without a message.
			if (mImgUrls.length() > 0) {
				submit();
			}
			break;

		case 1025:
			JSONObject vTmpJson = message.getJsonObject();
			ShopDetail vShopTmp = null;

			try {

				// The detail sits under "Shop". A missing object or a failed parse leaves vShopTmp
				// null, which shows a "no data" toast instead of filling the form.
				if (vTmpJson.optJSONObject("Shop") != null) {

					vShopTmp = (ShopDetail) message.getResult("ShopDetail", vTmpJson.optJSONObject("Shop"));
				}

				if (vShopTmp != null) {
					mShopDetail = vShopTmp;
					initView();
				} else {
					toast("没有数据");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// AddShop succeeded. shopId and shopType are copied only when present in the reply, and
		// the user info is saved before the screen closes.
		case 1041:
			JSONObject vJSONObject = message.getJsonObject();
			if (vJSONObject.has("shopId")) {
				vUserInfo.shopId = vJSONObject.optInt("shopId");
			}
			if (vJSONObject.has("shopType")) {
				vUserInfo.shopType = vJSONObject.optInt("shopType");
			}
			BaseAuth.saveUserInfo(vUserInfo);

			doFinish();
			break;
		case 1072:
			try {
				// getInt throws when shopStatus is missing, which skips the save and the
				// broadcast; the screen still closes at the end of the case. The "intent.addshop"
				// broadcast reaches receivers registered for that action after the state change.
				int shopState = message.getJsonObject().getInt("shopStatus");
				UserInfo pUserInfo = BaseAuth.getCustomer();
				 pUserInfo.setShopState(shopState);
				 if (delete==1) {
					 pUserInfo.setShopType(0);
				}
				BaseAuth.saveUserInfo(pUserInfo);
				Intent intent = new Intent();
				intent.setAction("intent.addshop");
				sendBroadcast(intent);
				doFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			doFinish();
			break;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {

		// Clearing both urls after a failed AddShop makes the next submit re-run the whole upload
		// chain, logo first.
		case 1041:
			mImgLogoUrl = "";
			mImgUrls = "";
			break;
		}

	}

	/**
	 * Builds the AddShop request from the form and the uploaded urls. When the launching intent's
	 * type is 3, Scope is the current city as "id:name"; otherwise it is mCommunitys.
	 */
	private void submit() {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("Token", BaseApp.token);
		urlParams.put("Name", getText(mName));
		urlParams.put("Address", getText(mAddress));
		urlParams.put("Longitude", new StringBuilder(String.valueOf(longitude)).toString());
		urlParams.put("Latitude", new StringBuilder(String.valueOf(latitude)).toString());
		urlParams.put("PhoneNo", getText(mPhone1));
		urlParams.put("Tel", getText(mPhone2));

		if (getIntent().getIntExtra("type", 0) == 3) {
			StringBuffer sb = new StringBuffer();
			sb.append(BaseApp.city.getId()).append(":").append(BaseApp.city.getName());
			urlParams.put("Scope", sb.toString());
		} else {
			if (!StringUtil.isEmpty(mCommunitys)) {
				urlParams.put("Scope", mCommunitys);
			}
		}

		urlParams.put("Images", mImgUrls);
		urlParams.put("ImageUrl", mImgLogoUrl);
		urlParams.put("Describe", getText(mDescribe));

		urlParams.put("VillageId", new StringBuilder(String.valueOf(BaseApp.community.getId())).toString());
		urlParams.put("VillageName", new StringBuilder(String.valueOf(BaseApp.community.getName())).toString());
		if (mShopDetail != null) {
			urlParams.put("ShopId", new StringBuilder(String.valueOf(mShopDetail.id)).toString());
		}
		
		urlParams.put("IsSend", mIsSend.isChecked()?"1":"0");
		urlParams.put("IsVisit", mIsVisit.isChecked()?"1":"0");
		urlParams.put("ShopHours", getText(mShopHours));
		// Codes are appended in the fixed order 1, 2, 3, with commas only between them. For
		// example, pay_goods plus pay_alipay gives "1,3", and nothing checked gives "".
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

		urlParams.put("PayType", sb.toString());
		
		// AuthId is added only when the stored shop state is 2.
		if (vUserInfo.getShopState()==2) {
			
			urlParams.put("AuthId", new StringBuilder(String.valueOf(vUserInfo.getAuthId())).toString());
		}
		doTaskAsync(1041, "/shop/AppApi/AddShop", urlParams, "正在提交...", false);
	}

	/**
	 * Opens the picker with the given count. For shop images it is also handed the current list.
	 * onActivityResult handles the results under requests 0 and 1.
	 */
	private void dialog(int count) {
		SelectImgDialog_1 dialog = new SelectImgDialog_1(activity);
		if (photoType == 2) { // 多图
			dialog.setHasImgList(mImgs);
		}
		dialog.create(count).show();
	}

	/**
	 * Resizes the grid to the current image count, shows it once the list is non-empty, and
	 * refreshes the adapter. The grid is not hidden here when the list becomes empty.
	 */
	private void setImg() {

		android.view.ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = mImgs.size() * AppUtil.dip2px(this, 100);
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(mImgs.size());
		if (mImgs.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0: // 拍照
			// A camera logo goes through the cropper at position 0. A camera shop image is
			// appended uncropped as a downscaled bitmap and added to the gallery.
			if (resultCode == RESULT_OK) {
				if (photoType == 1) { // 单图
					Bundle vBundle = new Bundle();
					vBundle.putString("path", SelectImgDialog_1.mCurrentPhotoPath);
					vBundle.putInt("type", 1);// 1都是截取，2url
					vBundle.putInt("position", 0);
					overlay(MyCropper.class, vBundle, 3);
				} else if (photoType == 2) { // 多图
					mImgs.add(new ImgFile(SelectImgDialog_1.mCurrentPhotoPath, PictureUtil
							.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath)));
					PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
					setImg();
				}

			}
			break;

		case 1:

			// For a logo, only the first chosen file is used. For shop images, the returned
			// selection replaces the whole list, so earlier entries not in it are dropped.
			if (resultCode == RESULT_OK) {

				if (photoType == 1) {
					ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) data.getSerializableExtra("imgList");
					Bundle vBundle = new Bundle();
					vBundle.putString("path", imgList.get(0).path);
					vBundle.putInt("position", 0);
					vBundle.putInt("type", 1);// 1都是截取，2url
					overlay(MyCropper.class, vBundle, 3);
				} else if (photoType == 2) {

					ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) data.getSerializableExtra("imgList");
					mImgs.clear();
					mImgs.addAll(imgList);
					setImg();
				}
			}
			break;

		case 3: // 裁剪图片

			// A position of -1 (the extra is absent) discards the result. For the logo, the old
			// entry is removed first, so the list keeps one item; for a shop image, the entry at
			// that position is swapped in place.
			if (data != null) {
				try {
					String vPath = data.getStringExtra("path");

					ImgFile vImgFile = new ImgFile(vPath, Bimp.revisionImageSize(vPath));

					int position = data.getIntExtra("position", -1);
					if (position != -1) {

						if (photoType == 1) {

							if (mImgLogos.size() > 0) {
								mImgLogos.remove(position);
							}

							mImgLogos.add(position, vImgFile);
							head_img.setImageBitmap(Bimp.revisionImageSize(vImgFile.path));
						} else if (photoType == 2) {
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

		case 100:
			// The community picker answers with result code 100 and a map of choices. With two
			// entries, 1:A and 2:B, the label becomes "A ,B" and mCommunitys becomes "1:A,2:B";
			// the last entry gets no separator. Their order follows the map's iterator.
			if (resultCode == 100) {

				if (data == null) {
					return;
				}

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

		case 1010: // add img

			// When a scope result falls through into this case, the 1010 check fails, so nothing
			// more happens.
			if (resultCode == 1010) {

				ImgFile vImgFile = new ImgFile(SelectImgDialog.mCurrentPhotoPath,
						PictureUtil.getSmallBitmap(SelectImgDialog.mCurrentPhotoPath));
			}

			break;

		case 1011:
			// A latitude of 0 or below leaves the label unchanged, though both fields are still
			// overwritten. The fall-through into 1012 has no effect, because the result code here
			// is 1011.
			if (resultCode == 1011) {
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);

				if (latitude > 0) {
					mLocation.setText(String.format("经度:%f,纬度:%f", longitude, latitude));
				}
			}
			// falls through

		case 1012:
			if (resultCode == 1012) {
				mShopHours.setText(data.getStringExtra("time"));
			}
			break;
		}

	}

	/**
	 * Renders mImgs in the grid. getItem returns null, so any code that needs an entry must read
	 * mImgs directly.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A recycled view without a holder tag is inflated fresh.
			if (convertView == null || convertView.getTag() == null) {

				convertView = getLayoutInflater().inflate(R.layout.img_item, parent, false);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.delet = (ImageButton) convertView.findViewById(R.id.delet);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ImgFile value = mImgs.get(position);

			// The bitmap is used first, then the remote url through imageLoader, then a decode of
			// the local path. An entry with none of these keeps whatever image the recycled view
			// last held.
			if (value.bitmap == null) {

				if (value.url != null) {
					imageLoader.displayImage(value.url, holder.img, options);
				} else if (value.path != null) {
					try {
						holder.img.setImageBitmap(Bimp.revisionImageSize(value.path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				holder.img.setImageBitmap(value.bitmap);
			}

			holder.delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removal uses the position captured when this row was bound. The grid is then
					// resized to the new count; for example, going from 3 images to 2 gives 200dp
					// and 2 columns.
					mImgs.remove(position);

					ViewGroup.LayoutParams params = mGridView.getLayoutParams();
					params.width = mImgs.size() * AppUtil.dip2px(activity, 100);
					mGridView.setLayoutParams(params);
					mGridView.setNumColumns(mImgs.size());
					notifyDataSetChanged();
				}
			});

			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the cropper in edit mode (type 3) with this row's position, so the
					// request 3 result replaces this exact entry.
					photoType = 2;
					Bundle vBundle = new Bundle();
					vBundle.putString("imgurl", value.url);
					vBundle.putString("path", value.path);
					vBundle.putInt("type", 3);// 1都是截取，2url，3编辑图片
					vBundle.putInt("position", position);// 多图片时
					overlay(MyCropper.class, vBundle, 3);

				}
			});

			return convertView;

		}

	}

	class ViewHolder {
		ImageView img;
		ImageButton delet;
	}

}
