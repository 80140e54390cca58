/*
 * Collects a rating, text and photos for each product of one order, plus a shop star rating and an
 * anonymity flag, and posts them as a single comment request. onCreate reads the order from the
 * intent, and setupView builds per-product lists that line up by index with commodityList. getView
 * and the level listeners write each row's edits back into those lists. Tapping publish walks the
 * products one by one through getAllImgUrl and onTaskComplete, uploading each product's photos,
 * and then calls comment(). onResume loads shop details to set the collect and praise buttons;
 * those buttons also toggle on the server and stay disabled until the reply arrives.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CommodityBean;
import com.zalvitra.app.model.GoodComment;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.IndentBean;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_comment_1)
public class CommentActivity extends BaseActivity implements
		BaseListAdapter.IBaseListAdapter<CommodityBean> {

	// 布局组件
	@ViewInject(R.id.praise_btn)
	private Button btnPraise;
	@ViewInject(R.id.collect_btn)
	private Button btnCollect;
	@ViewInject(R.id.rate)
	private RatingBar rate;
	@ViewInject(R.id.list)
	private ListView mListview;
	@ViewInject(R.id.isNiMing)
	private Button mBtnIsNiMing;
	@ViewInject(R.id.btnPublish)
	private Button btnPublish;
	private GridView mGridView;
	/**
	 * Comma-joined server paths of the photos uploaded for the current product, each followed by a
	 * comma, e.g. "a.jpg,b.jpg,"; getAllImgUrl clears it before each product's upload.
	 */
	String mImgUrls = "";
	@ViewInject(R.id.btn_photos)
	private Button btn_photos;

	// 数据适配器
	private BaseListAdapter<CommodityBean> adapter;

	/**
	 * Products of the order; the lists below each hold one entry per product, and entry i belongs
	 * to product i.
	 */
	private List<CommodityBean> commodityList;
	private List<String> contentList = new ArrayList<String>();
	/**
	 * 0 means no level chosen, which blocks publishing; 1 to 3 come from the row's level buttons,
	 * and every row starts at 1.
	 */
	private List<Integer> levelList = new ArrayList<Integer>();
	private List<List<ImgFile>> mImgss = new ArrayList<List<ImgFile>>();
	private List<String> imgurlList = new ArrayList<String>();
	private List<ImageAdapter> adapterList = new ArrayList<ImageAdapter>();
	private List<GoodComment> goodcommentList = new ArrayList<GoodComment>();
	/**
	 * Row whose photo button was tapped last; onActivityResult adds the returned images to this
	 * row's list.
	 */
	private int btnlevel = 0;

	IndentBean bean;// 订单
	/**
	 * Scratch value shared by all level listeners; each click sets it and then copies it into
	 * levelList for that listener's row.
	 */
	private int commentlevel = 0;

	/**
	 * Index of the product whose photos are being handled in the publish chain; it rises from 0 to
	 * commodityList.size().
	 */
	private int state = 0;

	// 组件状态码
	private int mIsCollect = 0;// 是否收藏
	private int mIsPraise = 0;// 是否点赞
	/**
	 * Starts at 1 to match the button selected in onCreate; it is sent as IsNiMing.
	 */
	private int mIsNiMing = 1; // 是否匿名

	@ViewInject(R.id.content)
	private EditText content;

	@ViewInject(R.id.list_loading)
	private View listLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order must come as the "indentbean" extra, because the next line dereferences it.
		bean = (IndentBean) getIntent().getSerializableExtra("indentbean");
		commodityList = bean.getCommodityList();
		setupView();
		mBtnIsNiMing.setSelected(true);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the collect and praise buttons are reloaded from the server
		// (task 1025).
		getShopDetail(bean.getShopId() + "");
	}

	private void setupView() {

		// Adds one default entry per product so every index used by getView and the publish chain
		// exists: a preset comment text, level 1, no images and an empty URL string.
		for (int i = 0; i < commodityList.size(); i++) {
			List<ImgFile> files = new ArrayList<ImgFile>();
			mImgss.add(files);
			contentList.add("送货很满意，服务很好，超级赞的购物体验，支持K米生活，居家必备");
			levelList.add(1);
			imgurlList.add("");
		}

		adapter = new BaseListAdapter<CommodityBean>(activity, this, 12,
				R.layout.list_comment_order_child_item, R.layout.list_loading);
		try {
			// All products are given at once here; nextPage returns null, so no further pages are
			// loaded.
			adapter.setInitData(commodityList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mListview.setAdapter(adapter);
		// Sizes the list to its full content; setImg and image deletion call it again when row
		// heights change.
		AppUtil.setListViewHeightBasedOnChildren(mListview);
		// Default of 5 stars; publishing needs a rating above 0.
		rate.setRating(5);
	}

	@Override
	public List<CommodityBean> nextPage(int pageIndex, int pageSize) {

		return null;
	}

	@OnClick({ 2131230937, 2131230919, 2131230936, 2131231702, 2131230938 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_btn:// 收藏店铺
			// Stays disabled until task 1013 completes or fails, so repeated taps send no
			// duplicate requests.
			btnCollect.setClickable(false);
			if (btnCollect.isSelected()) {
				// Sends "0" to undo when the button is selected and "1" otherwise; the selection
				// itself flips only in onTaskComplete once the server accepts.
				collect("0");
			} else {
				collect("1");
			}
			break;
			
		case R.id.btnPublish:
			// Example: levels [1, 0] make IsAllComment false, so the toast shows and nothing is
			// sent.
			if (IsAllComment()&&rate.getRating()>0) {// 判断是否全部评论
				// Publish stays disabled for the whole upload-and-comment chain; onTaskErr
				// re-enables it if task 1017, 1018 or 1085 fails.
				btnPublish.setFocusable(false);
				btnPublish.setClickable(false);
				getAllImgUrl();
			} else {
				toast("您还有商品未评论！");
			}
			break;

		case R.id.praise_btn:// 点赞
			btnPraise.setClickable(false);
			if (btnPraise.isSelected()) {
				praise("0");
			} else {
				praise("1");
			}
			break;

		case R.id.isNiMing:// 匿名
			// Local toggle only; the value is read when comment() builds the request.
			if (mBtnIsNiMing.isSelected()) {
				mBtnIsNiMing.setSelected(false);
				mIsNiMing = 0;
			} else {
				mBtnIsNiMing.setSelected(true);
				mIsNiMing = 1;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Recursive step of the publish chain. Example with three products where only product 1 has
	 * photos: state 0 stores "" and recurses, state 1 starts an upload and returns, task 1018
	 * stores the paths and moves to state 2, which stores "", and state 3 equals the size, so
	 * comment() runs.
	 */
	private void getAllImgUrl() {
		if (state < commodityList.size()) {
			if (mImgss.get(state).size() > 0) {
				// Passes a copy, so the upload gets its own list, apart from the row's list that
				// the grid and the delete buttons change.
				List<ImgFile> tmps = new ArrayList<ImgFile>();
				tmps.addAll(mImgss.get(state));
				mImgUrls = "";
				uploadImage(tmps);
			} else {
				imgurlList.set(state, "");
				state++;
				getAllImgUrl();
			}
		} else {
			comment();
		}
	}

	/**
	 * Returns true for an empty list, so an order with no products passes this check.
	 */
	private boolean IsAllComment() {
		for (int i = 0; i < levelList.size(); i++) {
			if (levelList.get(i) == 0) {
				return false;
			}
		}
		return true;
	}

	/*********************** 请求接口方法 ***************************************/

	// 点赞
	private void praise(String operation) {
		// operation "1" praises the shop and "0" takes the praise back; the reply arrives as task
		// 1012.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("operation", operation);
		urlParams.put("Source", "3");
		urlParams.put("Id", bean.getShopId() + "");

		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams,
				"正在提交, 请稍候...", false);
	}

	// 收藏
	private void collect(String operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("operation", operation);
		urlParams.put("Source", "3");
		urlParams.put("Id", bean.getShopId() + "");

		doTaskAsync(1013, "/collect/AppApi/Collect", urlParams,
				"正在提交, 请稍候...", false);
	}

	private void comment() {
		// Sends the per-product comments, the shop star rating and the anonymity flag in one
		// request (task 1085).
		Gson gson = new Gson();

		getCommentGoodsListString();

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);

		// Wraps the serialized list as {"commentGoodsList":[...]}, built by string concatenation
		// around Gson output.
		urlParams.put("CommentGoodsList", "{\"commentGoodsList\":"
				+ gson.toJson(goodcommentList) + "}");
		urlParams.put("SendUserId",
				getIntent().getStringExtra("sendUserid"));
		// The cast truncates, so a rating of 4.5 is sent as "4".
		urlParams.put("XingLevel", (int) rate.getRating() + "");
		urlParams.put("IsNiMing", mIsNiMing + "");
		doTaskAsync(1085, "/comment/AppApi/CommentGoods", urlParams,
				"正在获取评论...", false);
	}

	// 获取店铺详情
	private void getShopDetail(String shopId) {
		// Reply comes back as task 1025, which sets the collect and praise buttons.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", shopId);
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", "1");
		urlParams.put("ShopType", bean.getShop_type() + "");

		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams,
				"正在获取数据...", false);

	}

	private void getCommentGoodsListString() {
		// 重新提交时不重复添加
		goodcommentList.clear();
		for (int i = 0; i < commodityList.size(); i++) {
			GoodComment g = new GoodComment(commodityList.get(i).getId(),
					bean.getId(), contentList.get(i), levelList.get(i),
					imgurlList.get(i));
			goodcommentList.add(g);
		}
	}

	/*********************** 请求接口方法 ***************************************/

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		// 服务器请求回调
		switch (taskId) {

		// Selection flips and the button is re-enabled only after the server confirms.
		case 1012:// 点赞

			if (btnPraise.isSelected()) {
				btnPraise.setSelected(false);
			} else {
				btnPraise.setSelected(true);
			}
			btnPraise.setClickable(true);
			break;

		case 1013:// 收藏

			if (btnCollect.isSelected()) {
				btnCollect.setSelected(false);
			} else {
				btnCollect.setSelected(true);
			}
			btnCollect.setClickable(true);
			break;

		case 1018:

			// Ends the current product's upload: stores the gathered paths at index state, then
			// moves the chain to the next product.
			imgurlList.set(state, mImgUrls);
			state++;
			getAllImgUrl();
			break;

		case 1017:
			// Runs once per uploaded file; optString returns "" when "filepath" is absent, so a
			// lone comma is appended in that case.
			mImgUrls = mImgUrls + message.getJsonObject().optString("filepath")
					+ ",";
			LogUtil.log(message.getJsonObject().toString());
			break;

		case 1025:

			try {
				// If "Shop" is absent or is not a JSONObject, the exception is caught below and
				// both buttons keep their current state.
				JSONObject json_1 = (JSONObject) message.getJsonObject().opt(
						"Shop");

				if (json_1.has("isCollect")) {
					mIsCollect = json_1.getInt("isCollect");
					System.out.println(mIsCollect + "-----+++----");

					// Values other than 0 and 1 leave the button as it is.
					switch (mIsCollect) {
					case 0:// 未收藏

						btnCollect.setSelected(false);
						break;

					case 1:// 已收藏

						btnCollect.setSelected(true);
						break;
					default:
						break;
					}
				}

				if (json_1.has("isPraise")) {

					mIsPraise = json_1.getInt("isPraise");
					System.out.println(mIsPraise + "---------");
					switch (mIsPraise) {
					case 0:// 未赞

						btnPraise.setSelected(false);
						break;

					case 1:// 已赞

						btnPraise.setSelected(true);

						break;
					default:
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1085:
			// The result is set before finishing so the calling screen receives RESULT_OK.
			setResult(RESULT_OK);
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
		// Only re-enables the buttons that were disabled for the failed task; selection states
		// stay unchanged.
		switch (taskId) {
		case 1012:// 点赞
			btnPraise.setClickable(true);
			break;
		case 1013:// 收藏
			btnCollect.setClickable(true);
			break;
		case 1017:
		case 1018:
		case 1085:
			btnPublish.setClickable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes one row's three level buttons act like radio buttons that can also be turned off;
	 * tapping the selected one sets the level to 0.
	 */
	class onClickListener implements View.OnClickListener {
		private int position;
		private Button btnCommentLevel_1;

		public onClickListener(int position, Button btn1, Button btn2,
				Button btn3) {
			super();
			this.position = position;
			this.btnCommentLevel_1 = btn1;
			this.btnCommentLevel_2 = btn2;
			this.btnCommentLevel_3 = btn3;
		}

		private Button btnCommentLevel_2;
		private Button btnCommentLevel_3;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_level_one:
				if (btnCommentLevel_1.isSelected()) {
					commentlevel = 0;
					btnCommentLevel_1.setSelected(false);
				} else {
					commentlevel = 1;
					btnCommentLevel_1.setSelected(true);
				}
				btnCommentLevel_2.setSelected(false);
				btnCommentLevel_3.setSelected(false);
				break;

			case R.id.comment_level_two:
				if (btnCommentLevel_2.isSelected()) {
					commentlevel = 0;
					btnCommentLevel_2.setSelected(false);
				} else {
					commentlevel = 2;
					btnCommentLevel_2.setSelected(true);
				}
				btnCommentLevel_1.setSelected(false);
				btnCommentLevel_3.setSelected(false);

				break;
			case R.id.comment_level_three:
				if (btnCommentLevel_3.isSelected()) {
					commentlevel = 0;
					btnCommentLevel_3.setSelected(false);
				} else {
					commentlevel = 3;
					btnCommentLevel_3.setSelected(true);
				}
				btnCommentLevel_1.setSelected(false);
				btnCommentLevel_2.setSelected(false);

				break;
			}
			// Saves the level for this listener's row, so it survives when the row is recycled.
			levelList.set(position, commentlevel);
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent,
			CommodityBean value) {

		// The holder is cached in the tag, so the child views are looked up only the first time a
		// row view is bound.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {

			holder = new ViewHolder();
			holder.ivCommdify = (ImageView) convertView
					.findViewById(R.id.image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
			holder.btnCommentLevel_1 = (Button) convertView
					.findViewById(R.id.comment_level_one);
			holder.btnCommentLevel_2 = (Button) convertView
					.findViewById(R.id.comment_level_two);
			holder.btnCommentLevel_3 = (Button) convertView
					.findViewById(R.id.comment_level_three);
			holder.btnPhotos = (Button) convertView
					.findViewById(R.id.btn_photos);
			holder.content = (EditText) convertView.findViewById(R.id.content);
			holder.imgs = (GridView) convertView.findViewById(R.id.imgs);

			convertView.setTag(holder);
		}

		holder.tvTitle.setText(value.getName());
		holder.tvPrice.setText("￥" + value.getPrice());
		imageLoader.displayImage(value.getImgurl(), holder.ivCommdify);
		// New listeners on every bind carry the current position, because a recycled row view may
		// now show another product.
		holder.btnCommentLevel_1.setOnClickListener(new onClickListener(
				position, holder.btnCommentLevel_1, holder.btnCommentLevel_2,
				holder.btnCommentLevel_3));
		// Marks the level buttons each time the row is drawn, matching the stored value in
		// levelList.
		holder.btnCommentLevel_1.setSelected(levelList.get(position) == 1);
		holder.btnCommentLevel_2.setSelected(levelList.get(position) == 2);
		holder.btnCommentLevel_3.setSelected(levelList.get(position) == 3);
		holder.btnCommentLevel_2.setOnClickListener(new onClickListener(
				position, holder.btnCommentLevel_1, holder.btnCommentLevel_2,
				holder.btnCommentLevel_3));
		holder.btnCommentLevel_3.setOnClickListener(new onClickListener(
				position, holder.btnCommentLevel_1, holder.btnCommentLevel_2,
				holder.btnCommentLevel_3));
		holder.btnPhotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the row before opening the dialog, since the camera or gallery result is
				// handled later in onActivityResult.
				btnlevel = position;
				dialog(position);

			}
		});

		holder.content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Copies the typed text into this row's entry, replacing the preset default text.
				contentList.set(position, s + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Wraps the row's own list from mImgss, not a copy, so gallery results and deletions
		// change the data that publish uploads.
		ImageAdapter imageAdapter = new ImageAdapter(mImgss.get(position));

		holder.imgs.setAdapter(imageAdapter);

		return convertView;
	}

	private SelectImgDialog_1 mDialog;

	private void dialog(int j) {
		mDialog = new SelectImgDialog_1(this).create(5);
		// The dialog receives the row's current images.
		mDialog.setHasImgList(mImgss.get(j));
		mDialog.show();
	}

	/**
	 * Rebinds all rows so each grid picks up its changed image list, then resizes the list to the
	 * new row heights.
	 */
	private void setImg() {
		adapter.notifyDataSetChanged();
		AppUtil.setListViewHeightBasedOnChildren(mListview);
	}

	final class ViewHolder {
		ImageView ivCommdify;
		TextView tvTitle;
		TextView tvPrice;
		Button btnCommentLevel_1;
		Button btnCommentLevel_2;
		Button btnCommentLevel_3;
		Button btnPhotos;
		EditText content;
		GridView imgs;
	}

	public class ImageAdapter extends BaseAdapter {
		List<ImgFile> mImgs;

		public ImageAdapter(List<ImgFile> mImgs) {
			this.mImgs = mImgs;
		}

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
			// Inflates a new view on every call; views are not reused.
			View view = getLayoutInflater().inflate(R.layout.img_item_4,
					parent, false);

			ViewHolder1 holder = new ViewHolder1();

			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.delet = (ImageButton) view.findViewById(R.id.delet);
			ImgFile value = mImgs.get(position);

			// Shows the in-memory bitmap first, then a remote URL, then a local file path; with
			// none of them the image stays empty.
			if (value.bitmap != null) {
				holder.img.setImageBitmap(value.bitmap);
			} else {
				if (value.url != null) {
					imageLoader
							.displayImage(value.url, holder.img, options);
				} else if (value.path != null) {
					try {
						holder.img.setImageBitmap(Bimp
								.revisionImageSize(value.path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			holder.delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the image from the shared per-row list, so it is neither shown nor
					// uploaded.
					mImgs.remove(position);
					notifyDataSetChanged();
					AppUtil.setListViewHeightBasedOnChildren(mListview);
				}
			});

			return view;
		}
	}

	class ViewHolder1 {

		ImageView img;
		ImageButton delet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 adds one camera photo to the row in btnlevel; request 1 replaces that row's
		// images with the gallery selection.
		switch (requestCode) {
		case 0:// 拍照归来
			if (resultCode == RESULT_OK) {
				// The photo path comes from a static field of the dialog, which is set before the
				// camera result arrives here.
				ImgFile vTmp = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath,
						PictureUtil.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
				mImgss.get(btnlevel).add(vTmp);
				setImg();
				// 把图片放到图库中
				PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
			}
			break;

		case 1:// 从相册归来
			if (resultCode == RESULT_OK && null != data) {
				List<ImgFile> imgFileList = (List<ImgFile>) data
						.getSerializableExtra("imgList");
				if (imgFileList != null && imgFileList.size() > 0) {
					// Clearing before adding makes the returned list the row's full selection; a
					// null or empty result leaves the row unchanged.
					mImgss.get(btnlevel).clear();
					mImgss.get(btnlevel).addAll(imgFileList);

					setImg();
				}
			}
			break;

		default:
			break;
		}
	}
}
