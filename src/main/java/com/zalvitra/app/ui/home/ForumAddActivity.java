/*
 * Composes a forum post with text, optional images and an optional location, uploads the images,
 * and then posts. mImgs is the shared image list for the grid: index 0 is an empty "add"
 * placeholder tile with no path and no url. addFirstImage keeps that placeholder in place, and
 * dialog() removes it while images are being chosen. On submit, the real images go to uploadImage.
 * Each 1017 response appends a file path to mImgUrls, 1018 triggers submit(), and 1022 returns
 * result 100 and finishes. A failure on 1017 or 1022 re-enables the submit button.
 */
package com.zalvitra.app.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.ImageItem;
import com.zalvitra.app.ui.custom.imageBrowser.ui.GalleryActivity;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.forum_add_activity)
public class ForumAddActivity extends BaseActivity {

	@ViewInject(R.id.imgs)
	private GridView mGridView;
	private SelectImgDialog_1 mDialog;
	private ImageAdapter mAdapter;
	@ViewInject(R.id.content)
	private EditText mContent;
	@ViewInject(R.id.address)
	private Button mAddress;
	private List<ImgFile> mImgs = new ArrayList<ImgFile>();
	/**
	 * Holds the uploaded paths, each followed by a comma. For example, two uploads give
	 * "a.jpg,b.jpg,".
	 */
	private String mImgUrls = "";
	private String mAddressStr = "";
	private boolean isClickable = true;
	@ViewInject(R.id.submit)
	private Button btnSubmit;
	private boolean isPreview = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isClickable = true;
		initView();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Restores the placeholder that dialog() removed before images were picked.
		isPreview= true;
		addFirstImage();
	}
	@OnClick({ R.id.submit, R.id.address })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.address:
			overlay(SelectLocationActivity.class, putTitle("所在位置"), 100);
			break;
		case R.id.submit:
			if (!CheckForm.getInstance().isEmptys(mContent)) {
				isClickable = false;
				btnSubmit.setFocusable(false);
				btnSubmit.setClickable(false);
				// A size above 1 means at least one real image sits behind the placeholder.
				if (mImgs.size() > 1) {
					List<ImgFile> tmps = new ArrayList<ImgFile>();
					tmps.addAll(mImgs);
					// If index 0 has no bitmap it is treated as the placeholder and dropped from
					// the upload copy, leaving mImgs itself intact.
					if (mImgs.get(0).bitmap == null) {
						tmps.remove(0);
					}
					// Cleared before each upload so that a retry does not append to paths from an
					// earlier attempt.
					mImgUrls = "";
					uploadImage(tmps);
				} else {
					// With no images the post goes out directly with an empty Images value.
					submit();
				}
			}
			break;
		case R.id.add_img:
			dialog();
			break;
		default:
			break;
		}
	}
	private void initView() {
		addFirstImage();
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
	}
	
	private void addFirstImage() {
		if (mImgs != null) {
			// Adds the placeholder only when the list is empty or index 0 is a real image, so
			// repeated calls never stack two placeholders.
			if (mImgs.size() == 0) {
				mImgs.add(0, new ImgFile(null, null));
			} else if (mImgs.size() > 0 && (mImgs.get(0).path != null || mImgs.get(0).url != null)) {
				mImgs.add(0, new ImgFile(null, null));
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1017:
			mImgUrls += message.getJsonObject().optString("filepath") + ",";
			LogUtil.log(message.getJsonObject().toString());
			break;
		case 1018:
			submit();
			break;

		case 1022:
			// Result code 100 signals the caller that a post was published.
			setResult(100);
			doFinish();
			toast("发布成功");
			break;
		default:
			break;
		}
	}
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		// A failed post or a failed image upload re-enables the submit button.
		case 1017:
		case 1022:
			isClickable = true;
			btnSubmit.setFocusable(true);
			btnSubmit.setClickable(true);
			break;
		default:
			break;
		}
	}
	/**
	 * 发帖
	 */
	private void submit() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", new StringBuilder(String.valueOf((BaseApp.community.getId()))).toString());
		urlParams.put("CommunityName", new StringBuilder(String.valueOf(BaseApp.community.getName())).toString());
		urlParams.put("Images", mImgUrls);
		urlParams.put("Content", getText(mContent));
		urlParams.put("Address", mAddressStr);
		doTaskAsync(1022, "/forum/AppApi/AddTextImg", urlParams,
				"正在提交...", false);
	}
	// 加载对话框

	private void dialog() {
		// The dialog receives only real images. Its callback calls addFirstImage to put the
		// placeholder back.
		if (mImgs.size() > 0 && mImgs.get(0).path == null && mImgs.get(0).url == null) {
			mImgs.remove(0);
		}
		mDialog = new SelectImgDialog_1(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addFirstImage();
			}
		});
		mDialog.setHasImgList(mImgs);
		mDialog.create_2().show();
	}
	private void setImg() {
		mAdapter.notifyDataSetChanged();
	}
	public class ImageAdapter extends BaseAdapter {
        public ImageAdapter() {

        }

        public int getCount() {
            return mImgs.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.img_item_4, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.delet = (ImageButton) view.findViewById(R.id.delet);

            // Grid position 0 is always drawn as the add button, whatever item is stored there.
            if (position == 0) {
                holder.img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.add_icon));
                holder.delet.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog();
					}
				});
            } else {
                final ImgFile value = mImgs.get(position);
                if (!((BaseActivity) activity).isEmpty(value.url)) {
                    imageLoader.displayImage(value.url, holder.img);
                }
                if (!((BaseActivity) activity).isEmpty(value.path)) {
                	holder.img.setImageBitmap(PictureUtil.getSmallBitmap(value.path));
                }
                
                holder.delet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Removing by position shifts later images down. addFirstImage then
                    	// refreshes the grid.
                    	mImgs.remove(position);
                    	addFirstImage();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mImgs != null) {
							isPreview = false;
							// Skips the placeholder at 0, so grid index maps to gallery index
							// minus one. For example, tapping position 2 opens the gallery at 1.
							for (int i = 1; i < mImgs.size(); i++) {
								Bimp.tempSelectBitmap.add(new ImageItem(mImgs.get(i).path, mImgs.get(i).bitmap));
							}
							GalleryActivity.makeIntent(activity, 1, position - 1);
						}
					}
				});
            }
            return view;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result: the photo path comes from the dialog's static mCurrentPhotoPath, and the
		// image is appended after the placeholder.
		case 0:
			if (resultCode == RESULT_OK) {
				ImgFile newImg = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
				mImgs.add(newImg);
				setImg();
				PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
			}
			break;
		// Gallery result: the list is rebuilt as the placeholder followed by the returned imgList.
		case 1:
			if (resultCode == RESULT_OK) {
				mImgs.clear();
				addFirstImage();
				List<ImgFile> tmpList = (List<ImgFile>) data.getSerializableExtra("imgList");
				mImgs.addAll(tmpList);
				setImg();
			}
			break;
		case 100:
			// Returning without data resets the location to the default label.
			if (data == null) {
				mAddressStr = "";
				mAddress.setText("所在位置");
			} else {
				mAddressStr = data.getStringExtra("data");
				mAddress.setText(mAddressStr);
			}

			break;
		default:
			break;
		}
	}

    class ViewHolder {
        ImageView img;
        ImageButton delet;
    }
}
