/*
 * Runs the screen for posting a second-hand item or editing an existing one. If the intent carries
 * a "used" extra, the screen pre-fills the form and image grid; otherwise it starts blank. Photos
 * collect in mImgs from the picker dialog, the camera and the cropper, each arriving through
 * onActivityResult, and ImageAdapter shows them in a single-row grid. Submitting validates the
 * form, locks the button and uploads the images. Task 1017 results gather file paths into
 * mImgUrls, and task 1018 calls submit(), which sends an add (1019) or modify (1047) request;
 * success closes the screen and a failure unlocks the button.
 */
package com.zalvitra.app.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

/**
 * 二手物品
 * 
 */
@ContentView(R.layout.used_add_activity_1)
public class UsedAddActivity_1 extends BaseActivity {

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
	@ViewInject(R.id.scope)
	private Button mScope;

	@ViewInject(R.id.submit)
	private Button btnSubmit;

	/**
	 * Item being edited; null means create mode, which makes initView skip pre-filling and submit
	 * send the add request.
	 */
	private Used mUsed;
	/**
	 * Scope value sent as "Scope". It is built as "id:name," pairs from the picker result, or
	 * taken from getScopeStr when editing.
	 */
	private String mCommunitys = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUsed = (Used) getIntent().getSerializableExtra("used");
		initView();
	}

	/**
	 * 编辑修改，初始化视图
	 */
	private void initView() {
		if (mUsed != null) {
			mTitle.setText(mUsed.getTitle());
			mInfo.setText(mUsed.getInfo());
			// Pre-filled fields are right-aligned and recoloured: the price uses text_5 and the
			// other fields use gray.
			mPrice.setGravity(Gravity.RIGHT);
			mPrice.setTextColor(getResources().getColor(R.color.text_5));
			mPrice.setText(mUsed.getPrice() + "");

			mOriginalPrice.setGravity(Gravity.RIGHT);
			mOriginalPrice.setTextColor(getResources().getColor(
					R.color.text_gray));
			mOriginalPrice.setText(mUsed.getOriginalPrice() + "");

			mLabel.setGravity(Gravity.RIGHT);
			mLabel.setTextColor(getResources().getColor(R.color.text_gray));
			mLabel.setText(mUsed.getLabel());

			mPhoneNo.setGravity(Gravity.RIGHT);
			mPhoneNo.setTextColor(getResources().getColor(R.color.text_gray));
			mPhoneNo.setText(mUsed.getPhone());

			mAddress.setGravity(Gravity.RIGHT);
			mAddress.setTextColor(getResources().getColor(R.color.text_gray));
			mAddress.setText(mUsed.getAddress());

			mScope.setGravity(Gravity.RIGHT);
			mScope.setTextColor(getResources().getColor(R.color.text_gray));
			mScope.setText(mUsed.getScope());
			// Keeping the stored scope string means a re-submit without reopening the scope picker
			// still sends the item's current scope.
			mCommunitys = mUsed.getScopeStr();

			if (mUsed.getImgUrls() != null) {
				// Each comma-separated entry becomes an ImgFile with only url set, so the adapter
				// loads it remotely; for example "a.jpg,b.jpg" gives two images.
				String[] strs = mUsed.getImgUrls().split(",");
				for (String s : strs) {
					ImgFile img = new ImgFile();
					img.url = s;
					mImgs.add(img);
				}

				if (mImgs.size() > 0) {
					ViewGroup.LayoutParams params = mGridView.getLayoutParams();
					// The grid is 100dp wide per image with one column per image, so it stays one
					// row; three images give a 300dp-wide, three-column grid.
					params.width = mImgs.size()
							* AppUtil.dip2px(UsedAddActivity_1.this, 100);
					mGridView.setLayoutParams(params);
					mGridView.setNumColumns(mImgs.size()); // 设置列数量=列表集合数
					mGridView.setVisibility(View.VISIBLE);
					mAdapter = new ImageAdapter();
					mGridView.setAdapter(mAdapter);
				}
			}
		}
	}

	@OnClick({ R.id.add_img, R.id.scope, R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:
			dialog();
			break;
		case R.id.scope:
			// Request code 100 brings the chosen communities back to onActivityResult, which fills
			// mCommunitys and the button label.
			Bundle bundle = putTitle("选择服务范围");
			bundle.putInt("type", 1);
			overlay(CommunityScopeListActivity.class, bundle, 100);
			break;
		case R.id.submit:
			// Checks run in order: all fields filled, then a valid mobile number, then at least
			// one image; only then does the upload start.
			if (!CheckForm.getInstance().isEmptys(mTitle, mInfo, mPrice,
					mOriginalPrice, mLabel, mPhoneNo, mAddress, mScope)) {
				if (CheckForm.getInstance().isMobileNo(mPhoneNo)) {
					if (mImgs.size() > 0) {
						// The button stays disabled until the upload, add or modify call fails
						// (onTaskErr) or succeeds and the screen closes.
						btnSubmit.setFocusable(false);
						btnSubmit.setClickable(false);
						// Cleared before each upload so a retry after a failure does not append
						// new paths to the old ones.
						mImgUrls = "";
						uploadImage(mImgs);
					} else {
						toast("请选择图片");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage msg) {
		super.onTaskComplete(taskId, msg);
		switch (taskId) {
		case 1017:
			// Each 1017 completion appends its file path and a comma; two uploads returning "p1"
			// and "p2" leave "p1,p2,".
			mImgUrls += msg.getJsonObject().optString("filepath") + ",";
			LogUtil.log(msg.getJsonObject().toString());
			break;
		case 1018:
			// Task 1018 closes the upload phase, so submit sends the full mImgUrls gathered so
			// far.
			submit();
			break;
		case 1019:
			toast("发布成功");
			// The caller gets result code 1 after a new post and 100 after an edit, so it can tell
			// the two apart.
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

	@Override
	public void onTaskErr(int taskId, BaseMessage msg) {
		super.onTaskErr(taskId, msg);
		// Upload, add and modify failures re-enable the submit button.
		switch (taskId) {
		case 1017:
		case 1018:
		case 1019:
			btnSubmit.setFocusable(true);
			btnSubmit.setClickable(true);
			break;
		case 1047:
			btnSubmit.setFocusable(true);
			btnSubmit.setClickable(true);
			break;
		}
	}

	private void submit() {
		HashMap<String, String> params = new HashMap<String, String>();
		// BaseApp.community must be set before submitting, since its id and name are read here.
		params.put("Token", BaseApp.token);
		params.put("VillageId", BaseApp.community.getId() + "");
		params.put("VillageName", BaseApp.community.getName());

		params.put("Images", mImgUrls);
		params.put("Title", getText(mTitle));
		params.put("Info", getText(mInfo));
		params.put("Price", getText(mPrice));
		params.put("OriginalPrice", getText(mOriginalPrice));
		params.put("Label", getText(mLabel));
		params.put("PhoneNo", getText(mPhoneNo));
		params.put("Address", getText(mAddress));
		// mCommunitys can only be null in edit mode, when getScopeStr returned null; the Scope key
		// is then left out.
		if (mCommunitys != null) {
			params.put("Scope", mCommunitys);
		}

		// The Id parameter is sent only when editing, and it picks the modify endpoint and task
		// 1047.
		if (mUsed != null) {
			params.put("Id", mUsed.getId() + "");
			doTaskAsync(1047, "/goods/AppApi/modifyUsed", params, "正在提交...",
					false);
		} else {
			doTaskAsync(1019, "/goods/AppApi/AddUsed", params, "正在提交...", false);
		}
	}

	/**
	 * Shared image list, read by ImageAdapter, handed to the picker dialog and passed to
	 * uploadImage.
	 */
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();

	private SelectImgDialog_1 mDialog;
	private String mImgUrls = "";

	private void dialog() {
		mDialog = new SelectImgDialog_1(this);
		mDialog.setHasImgList(mImgs);
		mDialog.create(6).show();
	}

	@ViewInject(R.id.addImgs)
	private View addImgs;
	@ViewInject(R.id.imgs)
	private GridView mGridView;
	private ImageAdapter mAdapter;

	/**
	 * Recomputes grid width and column count from mImgs. The adapter is created lazily on the
	 * first image. An empty list gives width 0 and leaves the grid visible.
	 */
	private void setImg() {
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = mImgs.size()
				* AppUtil.dip2px(UsedAddActivity_1.this, 100);
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(mImgs.size()); // 设置列数量=列表集合数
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
		// Request 0 is a camera shot saved at mCurrentPhotoPath; on cancel the temporary file is
		// deleted instead of added.
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				ImgFile tmpImg = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
				mImgs.add(tmpImg);
				setImg();
				PictureUtil
						.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
			} else {
				PictureUtil.deleteTempFile(SelectImgDialog_1.mCurrentPhotoPath);
			}
			break;
		// Request 1 replaces the whole list with the returned "imgList" rather than appending.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					mImgs.clear();
					List<ImgFile> tmpList = (List<ImgFile>) data
							.getSerializableExtra("imgList");
					mImgs.addAll(tmpList);
					setImg();
				}
			}
			break;
		case 3:
			// Request 3 comes from the cropper and does not check resultCode. A position of -1
			// means no slot to replace; otherwise the cropped file replaces the image at that
			// position.
			if (data != null) {
				try {
					String path = data.getStringExtra("path");
					ImgFile imgFile = new ImgFile(path,
							Bimp.revisionImageSize(path));
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						mImgs.remove(position);
						mImgs.add(position, imgFile);
						mAdapter.notifyDataSetChanged();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 100:
			// Request 100 builds two strings from the chosen communities: for A (1) and B (2),
			// mCommunitys becomes "1:A,2:B," and the label "A ,B".
			if (resultCode == 100 && data != null) {
				SerializableMap tmpmap = (SerializableMap) data
						.getSerializableExtra("Communitys");
				if (tmpmap != null) {
					Map<Integer, Community> communitys = tmpmap.getMap();

					Iterator iter = communitys.entrySet().iterator();
					mCommunitys = "";
					String str = "";
					while (iter.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) iter.next();
						mCommunitys += ((Community) entry.getValue()).getId()
								+ ":"
								+ ((Community) entry.getValue()).getName()
								+ ",";
						if (iter.hasNext()) {
							str += ((Community) entry.getValue()).getName()
									+ " ,";
						} else {
							str += ((Community) entry.getValue()).getName();
						}
					}
					mScope.setText(str);
				}
			}
			break;
		}
	}

	/**
	 * Reads mImgs directly, so callers must call notifyDataSetChanged after changing the list.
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
			ViewHolder holder;
			// A recycled view without a holder tag is treated like a missing one and inflated
			// fresh.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.img_item,
						parent, false);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.delet = (ImageButton) convertView
						.findViewById(R.id.delet);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtil
					.dip2px(activity, 90), AppUtil.dip2px(activity, 65)));
			ImgFile value = (ImgFile) mImgs.get(position);
			// The remote url is loaded first; a local path, when set, then overrides it with the
			// local bitmap.
			if (!UsedAddActivity_1.this.isEmpty(value.url)) {
				imageLoader.displayImage(value.url, holder.img, options);
			}
			if (!UsedAddActivity_1.this.isEmpty(value.path)) {
				holder.img.setImageBitmap(PictureUtil.getSmallBitmap(value.path));
			}
			holder.delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the image at the position this cell was bound with, then resizes the
					// grid the same way setImg does.
					mImgs.remove(position);
					ViewGroup.LayoutParams params = mGridView.getLayoutParams();
					params.width = mImgs.size()
							* AppUtil.dip2px(UsedAddActivity_1.this, 100);
					mGridView.setLayoutParams(params);
					mGridView.setNumColumns(mImgs.size()); // 设置列数量=列表集合数
					notifyDataSetChanged();
					addImgs.postInvalidate();
				}
			});
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Sends url, path, position and type 2 to the cropper; its result comes back
					// as request 3 and replaces this slot.
					bundle.putString("imgurl", mImgs.get(position).url);
					bundle.putString("path", mImgs.get(position).path);
					bundle.putInt("type", 2);
					bundle.putInt("position", position);
					overlay(MyCropper.class, bundle, 3);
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
