/*
 * Lets the user fill in a listing for a used item, attach images and pick a service scope, then
 * uploads the images and sends the listing to the server. When started with a "used" extra, it
 * prefills the form and sends a modify request instead of an add. Submitting runs a chain of async
 * tasks: each completed task 1017 appends a returned file path to mImgUrls, task 1018 calls
 * submit, and the add (1019) or modify (1047) result closes the screen. mImgs is shared by the
 * grid adapter, the image dialog, the camera, picker and cropper results, and the upload.
 */
package com.zalvitra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.model.Used;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.used_add_activity)
public class UsedAddActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private EditText mTitle;
	@ViewInject(R.id.info)
	private EditText mInfo;
	@ViewInject(R.id.price)
	private EditText mPrice;
	@ViewInject(R.id.original_price)
	private EditText mOriginalPrice;
	@ViewInject(R.id.label)
	private EditText mLabel;
	@ViewInject(R.id.phone_no)
	private EditText mPhoneNo;
	@ViewInject(R.id.address)
	private EditText mAddress;
	@ViewInject(R.id.submit)
	private Button btnSubmit;
	@ViewInject(R.id.scope)
	private Button mScope;
	@ViewInject(R.id.addImgs)
	private View addImgs;
	@ViewInject(R.id.imgs)
	private GridView mGridView;
	private ImageAdapter mAdapter;
	/**
	 * Images in grid order; entries from an edited listing carry only a url, while camera and
	 * cropper entries carry a local path.
	 */
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();

	private SelectImgDialog_1 mDialog;
	/**
	 * Comma-terminated list of uploaded file paths: two completed uploads returning a and b give
	 * "a,b,".
	 */
	private String mImgUrls = "";
	/**
	 * Scope sent to the server as id:name pairs joined by commas, e.g. "1:A,2:B"; empty means no
	 * scope has been chosen.
	 */
	private String mCommunitys = "";
	/**
	 * Item being edited, or null when adding a new one; its presence picks the modify request over
	 * the add request.
	 */
	private Used mUsed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUsed = (Used) getIntent().getSerializableExtra("used");
		initView();
	}

	private void initView() {
		// Only edit mode prefills; the prices are numbers, so appending "" turns them into text.
		if (mUsed != null) {
			mTitle.setText(mUsed.getTitle());
			mInfo.setText(mUsed.getInfo());
			mPrice.setText(mUsed.getPrice() + "");
			mOriginalPrice.setText(mUsed.getOriginalPrice() + "");
			mLabel.setText(mUsed.getLabel());
			mPhoneNo.setText(mUsed.getPhone());
			mAddress.setText(mUsed.getAddress());
			mScope.setText(mUsed.getScope());
			if (mUsed.getScopeStr() != null) {
				mCommunitys = mUsed.getScopeStr();
			}
			if (mUsed.getImgUrls() != null) {
				// The stored url list is comma separated; each part becomes an ImgFile with only a
				// url, so the adapter loads it remotely.
				String[] vImgs = mUsed.getImgUrls().split(",");
				for (String string : vImgs) {
					ImgFile vImg = new ImgFile();
					vImg.url = string;
					mImgs.add(vImg);
				}
				if (mImgs.size() > 0) {
					ViewGroup.LayoutParams params = mGridView.getLayoutParams();
					// One 100dp column per image keeps all images on one row: three images give a
					// 300dp wide grid with 3 columns.
					params.width = AppUtil.dip2px(this, 100) * mImgs.size();
					mGridView.setLayoutParams(params);
					mGridView.setNumColumns(mImgs.size());
					mGridView.setVisibility(View.VISIBLE);
					mAdapter = new ImageAdapter();
					mGridView.setAdapter(mAdapter);
				}
			}
		}
	}

	@OnClick({ R.id.submit, R.id.add_img, R.id.scope })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// isEmptys also checks the scope button's text, and the phone must pass the mobile
			// number check before anything else runs.
			if (!CheckForm.getInstance().isEmptys(mTitle, mInfo, mPrice,
					mOriginalPrice, mLabel, mPhoneNo, mAddress, mScope)
					&& CheckForm.getInstance().isMobileNo(mPhoneNo)) {

				// mCommunitys holds the edited item's scope or the scope picker result (request 100).
				if (mCommunitys.length() == 0) {
					toast("请选择服务范围");
					break;
				}

				if (mImgs.size() > 0) {
					btnSubmit.setFocusable(false);
					btnSubmit.setClickable(false);
					// Cleared because each 1017 completion appends to it; without this, a second
					// attempt would also send the first attempt's paths.
					mImgUrls = "";
					// The button stays disabled here; onTaskErr enables it again when the upload, add
					// or modify fails.
					uploadImage(mImgs);
				} else {
					toast("请选择图片");
				}
			}

			break;
		case R.id.add_img:
			dialog(6);
			break;
		case R.id.scope:// 选择服务范围
			// Request 100 returns the chosen communities, which onActivityResult turns into
			// mCommunitys.
			Bundle vB = putTitle("选择服务范围");
			vB.putInt("type", 1);
			overlay(CommunityScopeListActivity.class, vB, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		case 1017:
		case 1019:
			btnSubmit.setFocusable(true);
			btnSubmit.setClickable(true);
			break;
		case 1047:
			btnSubmit.setFocusable(true);
			btnSubmit.setClickable(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1017:
			// optString gives an empty string when filepath is missing, so such a response still
			// adds a bare comma.
			mImgUrls += message.getJsonObject().optString("filepath") + ",";
			LogUtil.log(message.getJsonObject().toString());
			break;
		case 1018:
			// Sends the listing itself with the paths collected so far.
			submit();
			break;
		case 1019:
			toast("发布成功");
			// The result codes 1 and 100 tell the caller whether an add or a modify succeeded.
			setResult(1);
			doFinish();
			break;
		case 1047:
			toast("修改成功");
			setResult(100);
			doFinish();
			break;
		}
	}

	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The community id and name come from the app-wide current community, not from the chosen
		// scope.
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("VillageName", BaseApp.community.getName());
		urlParams.put("Images", mImgUrls);
		urlParams.put("Title", getText(mTitle));
		urlParams.put("Info", getText(mInfo));
		urlParams.put("Price", getText(mPrice));
		urlParams.put("OriginalPrice", getText(mOriginalPrice));
		urlParams.put("Label", getText(mLabel));
		urlParams.put("PhoneNo", getText(mPhoneNo));
		urlParams.put("Address", getText(mAddress));
		// New listings always send Scope; an edit sends it only when a scope string exists and
		// otherwise leaves it out of the request.
		if (mUsed == null || mCommunitys.length() > 0) {
			urlParams.put("Scope", mCommunitys);
		}
		if (mUsed != null) {
			urlParams.put("Id", mUsed.getId() + "");
			doTaskAsync(1047, "/goods/AppApi/modifyUsed",
					urlParams, "正在提交...", false);
		} else {

			doTaskAsync(1019, "/goods/AppApi/AddUsed",
					urlParams, "正在提交...", false);
		}
	}

	private void dialog(int count) {
		// Passes mImgs so the dialog knows which images are already chosen; the cap of 6 is fixed
		// here.
		mDialog = new SelectImgDialog_1(this);
		mDialog.setHasImgList(mImgs);
		mDialog.create(6).show();
	}

	private void setImg() {
		// Resizes the grid to the current count before checking it, then creates the adapter on
		// first use and refreshes it; addImgs is redrawn so the add area reflects the new count.
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = AppUtil.dip2px(this, 100) * mImgs.size();
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(mImgs.size());
		if (mImgs.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
			if (mAdapter == null) {
				mAdapter = new ImageAdapter();
				mGridView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
		addImgs.postInvalidate();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Camera capture: the photo path lives in SelectImgDialog_1's static field, and a
				// cancelled capture deletes that temp file instead.
				ImgFile vTmp = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil
								.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
				mImgs.add(vTmp);
				setImg();
				PictureUtil.galleryAddPic(UsedAddActivity.this,
						SelectImgDialog_1.mCurrentPhotoPath);
			} else {
				PictureUtil
						.deleteTempFile(SelectImgDialog_1.mCurrentPhotoPath);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The returned list replaces mImgs entirely rather than adding to it.
					mImgs.clear();
					List<ImgFile> tmpList = (List<ImgFile>) data
							.getSerializableExtra("imgList");
					mImgs.addAll(tmpList);
					setImg();
				}
			}
			break;
		case 3:
			// edited image returned from the cropper
			if (data != null) {
				try {
					String vPath = data.getStringExtra("path");
					// revisionImageSize can throw IOException, in which case the catch leaves
					// mImgs unchanged.
					ImgFile vImgFile = new ImgFile(vPath,
							Bimp.revisionImageSize(vPath));
					// The cropper echoes back the position it was opened with, so the edited image
					// takes the old one's slot; -1 means no position, and the result is dropped.
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						mImgs.remove(position);
						mImgs.add(position, vImgFile);
						mAdapter.notifyDataSetChanged();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 100:
			if (resultCode == 100) {
				if (data != null) {
					SerializableMap tmpmap = (SerializableMap) data
							.getSerializableExtra("Communitys");
					if (tmpmap == null) {
						return;
					}
					Map<Integer, Community> vCommunitys = tmpmap.getMap();
					Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys
							.entrySet().iterator();
					// Scope is rebuilt from the returned map; a null map returned early above and
					// kept the previous scope.
					mCommunitys = "";
					String vCommunityNames = "";
					while (vCommunityss.hasNext()) {
						Map.Entry<Integer, Community> vEntry = vCommunityss.next();
						// Only the last entry skips the separator: entries 1:A then 2:B give
						// mCommunitys "1:A,2:B" and names "A ,B", in the map's iteration order.
						if (vCommunityss.hasNext()) {
							mCommunitys += vEntry.getValue().getId() + ":"
									+ vEntry.getValue().getName() + ",";
							vCommunityNames += vEntry.getValue().getName()
									+ " ,";
						} else {
							mCommunitys += vEntry.getValue().getId() + ":"
									+ vEntry.getValue().getName();
							vCommunityNames += vEntry.getValue().getName();
						}
					}
					mScope.setText("交易范围  " + vCommunityNames);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Backs the grid directly from mImgs; getView reads mImgs by position, and getItem is not used
	 * for lookups.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a holder tag is inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.img_item, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.delet = (ImageButton) convertView
						.findViewById(R.id.delet);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtil
					.dip2px(activity, 90), AppUtil.dip2px(activity, 65)));
			final ImgFile value = mImgs.get(position);
			// A remote url is loaded through imageLoader; a local path is set after it, so it wins
			// when both exist.
			if (!UsedAddActivity.this.isEmpty(value.url)) {
				imageLoader.displayImage(value.url, holder.img, options);
			}
			if (!UsedAddActivity.this.isEmpty(value.path)) {
				holder.img.setImageBitmap(PictureUtil.getSmallBitmap(value.path));
			}
			holder.delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this view was bound, then shrinks the
					// grid by one 100dp column.
					mImgs.remove(position);
					ViewGroup.LayoutParams params = mGridView.getLayoutParams();
					params.width = AppUtil.dip2px(activity, 100) * mImgs.size();
					mGridView.setLayoutParams(params);
					mGridView.setNumColumns(mImgs.size());
					ImageAdapter.this.notifyDataSetChanged();
					addImgs.postInvalidate();
				}
			});
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the cropper as request 3 with the position, so onActivityResult can
					// put the edited image back in the same slot.
					Bundle vBundle = new Bundle();
					vBundle.putString("imgurl", mImgs.get(position).url);
					vBundle.putString("path", mImgs.get(position).path);
					vBundle.putInt("type", 2);
					vBundle.putInt("position", position);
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
