/*
 * Shows the signed-in user's activity feed as a paged pull-down list under a profile header whose
 * cover picture can be replaced. getData requests a page under task id 1046. onTaskComplete then
 * either replaces the rows (page 1) or appends them, and getView renders each row, grouping rows
 * by the day label from getTimeFormatText. A cover change runs from an image-pick dialog through a
 * cropper, and the cropped path is stored in the "cover" preferences so initView can reload it
 * later. The field items mirrors the adapter's rows because getView reads the previous row's time
 * from it.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ActivityItem;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.TextImgInfo;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.ChangeCoverDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.home.CityListActivity;
import com.zalvitra.app.ui.home.ForumAddActivity;
import com.zalvitra.app.ui.home.ForumDetailActivity;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IBaseListAdapter so the adapter calls back here for row views and further pages, and
 * OnRefreshListener for pull-down refresh.
 */
@ContentView(R.layout.activity_list_activity)
public class ActivityListActivity_1 extends BaseFinishActivity implements BaseListAdapter.IBaseListAdapter<ActivityItem>,PullDownListView.OnRefreshListener,View.OnClickListener{
	LinearLayout mListHeadViewLayout;
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	BaseListAdapter<ActivityItem> mAdapter;
	/**
	 * 1-based page number sent as PageIndex; reset to 1 on create and on refresh, and set to the
	 * adapter's start value in nextPage.
	 */
	private int mPageIndex = 1;
	@ViewInject(R.id.submit)
	private Button mSubmit;
	private ImageView img;
	private SelectImgDialog_1 mDialog;
	/**
	 * Rows currently shown, replaced on page 1 and extended on later pages in step with the
	 * adapter, so getView can compare a row's day with the row before it.
	 */
	List<ActivityItem> items = new ArrayList<ActivityItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mPageIndex = 1;
		// Cached data is allowed only on this first load; refresh and later pages pass false.
		getData(true);
	}

	private void initView() {
		mSubmit.setText("消息");
		// The page size 12 matches the PageSize parameter sent in getData.
		mAdapter  = new BaseListAdapter<ActivityItem>(activity, this, 12,
				R.layout.activity_list_item_1, R.layout.list_loading);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click's own adapter accounts for the header row, whose item is null and is
				// skipped by the check below.
				ActivityItem vActivityItem = (ActivityItem) arg0.getAdapter().getItem(arg2);
				if(vActivityItem !=null){
					TextImgInfo vTextImgInfo = new TextImgInfo();
					vTextImgInfo.setTextImgId(vActivityItem.textImgId);
					vTextImgInfo.setContent(vActivityItem.content);
					vTextImgInfo.setTime(vActivityItem.time);
					Bundle vB  = putTitle("详情");
					vB.putSerializable("TextImgInfo",vTextImgInfo);
					 // Request code 100; onActivityResult reloads the list when this screen
					 // returns result code 100.
					 overlay(ForumDetailActivity.class, vB,100);
				}
			}
		});
		// The profile header scrolls with the list; its img view holds the cover picture.
		mListHeadViewLayout  =(LinearLayout)getLayout(R.layout.activity_list_head_1);
		mListView.addHeaderView(mListHeadViewLayout);
		img = (ImageView) mListHeadViewLayout.findViewById(R.id.img);
		
		ImageView vHeadImg = (ImageView) mListHeadViewLayout.findViewById(R.id.head_img);
		ImageView vAddImgText = (ImageView) mListHeadViewLayout.findViewById(R.id.add_img_text);
		TextView vNickName = (TextView) mListHeadViewLayout.findViewById(R.id.nickname);
		
		UserInfo vUserInfo = BaseAuth.getCustomer();
		imageLoader.displayImage(vUserInfo.headImgUrl, vHeadImg, optionsRounded);
		vNickName.setText(vUserInfo.nickname);
		
		// These two views live in the inflated header, so they are wired by hand, while submit and
		// home_select_city are bound through the @OnClick annotation.
		img.setOnClickListener(this);
		vAddImgText.setOnClickListener(this);
		
		mListView.setonRefreshListener(this);
		SharedPreferences preferences = getSharedPreferences("cover", MODE_PRIVATE); 
   	    String coverPath = preferences.getString("path", "");
   	    // A stored cover path is decoded at reduced size; if decoding yields null the default
   	    // cover drawable is shown, and with no stored path the layout's own image stays.
   	    if(!"".equals(coverPath)&&coverPath!=null){
			if (PictureUtil.getSmallBitmap(coverPath) != null) {
				img.setImageBitmap(PictureUtil.getSmallBitmap(coverPath));
			} else {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_head));
			}
		}
	}
	@OnClick({R.id.submit,R.id.home_select_city})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			Bundle vBundle = putTitle("消息");
			vBundle.putInt("MsgType",2);
			overlay(NewsListActivity.class, vBundle);
			break;
		case R.id.home_select_city:
			forward(CityListActivity.class);
			break;
		case R.id.img://选择封面图片
			ChangeCoverDialog dialog = new ChangeCoverDialog(this).create_2();
			dialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the image picker built with a count of 1, then closes the cover
					// dialog.
					ActivityListActivity_1.this.dialog(1);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.add_img_text:
			// Uses the same request code 100 as the detail screen, so returning from a new post
			// triggers the same reload.
			overlay(ForumAddActivity.class, putTitle("发贴"),100);
			break;
		}		
	}
	private void dialog(int count) {
		mDialog = new SelectImgDialog_1(this).create(count);
		mDialog.setHasImgList(null);
		mDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// A camera shot is read from the picker's static mCurrentPhotoPath rather than
				// from the Intent, and is added to the gallery before cropping.
				String path = SelectImgDialog_1.mCurrentPhotoPath;
				PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bundle.putInt("type", 6);
				bundle.putInt("position", 0);
				// Request code 3 routes the cropped result to the case that saves the cover.
				overlay(MyCropper.class, bundle,3);
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<ImgFile> imgFileList = (List<ImgFile>) data.getSerializableExtra("imgList");
					if (imgFileList != null && imgFileList.size() > 0) {
						// Only the first chosen image is cropped; a null or empty list does
						// nothing.
						ImgFile imgFile = imgFileList.get(0);
						Bundle bundle = new Bundle();
						bundle.putString("path", imgFile.path);
						bundle.putInt("type", 6);
						bundle.putInt("position", 0);
						overlay(MyCropper.class, bundle,3);
					}
				}
			}
			break;
			
		case 3:
			if(resultCode == RESULT_OK){
				 if (data != null) {
				 String path = data.getStringExtra("path");
				 // The path is saved first so initView shows this cover on the next start; the
				 // bitmap is then written back to the same path at reduced size and displayed.
				 generateSp(path);
					FileUtil.saveBitmap(path, PictureUtil
							.getSmallBitmap(path));
					  img.setImageBitmap(PictureUtil.getSmallBitmap(path));
				 }
			}
			break;
		case 100:
			if(requestCode==100 && resultCode==100){
				// Shows the loading indicator and reloads from page 1.
				mListView.onLoding();
				onRefresh();
			}
			break;
		}
	}
	private void generateSp(String path) {
		SharedPreferences preferences = getSharedPreferences("cover", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("path", path);
		editor.commit();
	}
	private void getData(boolean isGetCache) {
		// During a first-page load the list is hidden unless a pull-down refresh is already
		// showing; onTaskComplete and onTaskErr make it visible again.
		if ((mPageIndex == 1) && (!mListView.isLoading())) {
			mListView.setVisibility(View.GONE);}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("PageIndex", mPageIndex+"");
		urlParams.put("PageSize", "12");
		// 1046 is the task id that onTaskComplete matches to parse this response.
		doTaskAsync(1046,"/forum/AppApi/ActivityList", urlParams, isGetCache);
	}
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1046:
			JSONObject vTmpJson = message.getJsonObject();
			try {
				List<ActivityItem> vActivityItemTmps = new ArrayList<ActivityItem>();
				if (vTmpJson.optJSONArray("ActivityList")!=null) {
					// A missing ActivityList array leaves the empty list, which takes the no-data
					// path below.
					vActivityItemTmps = (List<ActivityItem>) message.getResultList("ActivityItem",vTmpJson.optJSONArray("ActivityList"));
				}

				// Page 1 replaces every row and ends any refresh; later pages only append.
				if (mPageIndex == 1) {

					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					if (vActivityItemTmps.size() > 0) {
						 try{
                             items = vActivityItemTmps;
								mAdapter.setInitData(vActivityItemTmps);
						     }catch (Exception e) {
								e.printStackTrace();
							}
					} else {
						// An empty first page clears the rows shown and toasts that there is no
						// data.
						vActivityItemTmps.clear();
						if (mAdapter != null) {
							items = vActivityItemTmps;
							mAdapter.setInitData(vActivityItemTmps);
							mAdapter.notifyDataSetChanged();
						}
						toast("没有数据");
					}
				}else {
					if (vActivityItemTmps.size() > 0) {
						// items and the adapter grow together so getView positions keep matching
						// items.
						items.addAll(vActivityItemTmps);
						mAdapter.addData(vActivityItemTmps);	
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the first-page state is still restored so the list does not
				// stay hidden or refreshing.
				if (mPageIndex == 1) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Any task failure ends the refresh indicator and shows the list again.
		if (mListView.isLoading()) {
			mListView.onRefreshComplete();
		}
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public List<ActivityItem> nextPage(int start, int size) {
		// Stores start as the page number and fires an asynchronous request; returning null leaves
		// the rows to arrive through onTaskComplete, which appends them with addData.
		mPageIndex = start;
		getData(false);
		return null;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent, ActivityItem value) {
		// Holder views are cached in the row's tag so findViewById runs only once per recycled
		// row.
		ItemView vItemView = (ItemView)convertView.getTag();
		if (vItemView==null) {
			vItemView = new ItemView();
			vItemView.address = (TextView)convertView.findViewById(R.id.address);
			vItemView.content = (TextView)convertView.findViewById(R.id.content);
			vItemView.date = (TextView)convertView.findViewById(R.id.date);
			vItemView.time = (TextView)convertView.findViewById(R.id.time);
			vItemView.img = (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(vItemView);
		}
		vItemView.content.setText(value.content);
		vItemView.address.setText(value.address);
		// The address is hidden on every row.
		vItemView.address.setVisibility(View.GONE);	

		String pretime = "";
		// Label of the previous row, or empty for the first row; a row whose label equals the
		// previous one shows no date, so only the first row of each day carries it.
		if(position>0){
			pretime = getTimeFormatText(items.get(position-1).time);
		}
		if(pretime.equals(getTimeFormatText(value.time))){
			vItemView.address.setText("");
		}
		// Rows from today never show a date.
		if(getTimeFormatText(value.time).equals("今天")||pretime.equals(getTimeFormatText(value.time))){
			vItemView.date.setText("");
			vItemView.time.setText("");
		}else{
			// Labels in MM-dd form are split: for "03-15" the date view shows "15" and the time
			// view shows the month name for 3. Other labels, such as the one for yesterday, go
			// into the date view unchanged.
			if (getTimeFormatText(value.time).contains("-")) {
				String[] split = getTimeFormatText(value.time).split("-");
				vItemView.date.setText(split[1]);
				vItemView.time.setVisibility(View.VISIBLE);

				int month=Integer.parseInt(split[0]);
				String monthstr="";
				switch (month) {
				case 1:monthstr="一月";
					break;
				case 2:monthstr="二月";
				break;
				case 3:monthstr="三月";
				break;
				case 4:monthstr="四月";
				break;
				case 5:monthstr="五月";
				break;
				case 6:monthstr="六月";
				break;
				case 7:monthstr="七月";
				break;
				case 8:monthstr="八月";
				break;
				case 9:monthstr="九月";
				break;
				case 10:monthstr="十月";
				break;
				case 11:monthstr="十一月";
				break;
				case 12:monthstr="十二月";
				break;
				default:
					break;
				}
				vItemView.time.setText(monthstr );
			} else {
				vItemView.date.setText(getTimeFormatText(value.time));
				vItemView.time.setText("");
			}
		}
		

		//设置内容、图片
		if(value.imgUrl!=null&&!"".endsWith(value.imgUrl)&&!"null".endsWith(value.imgUrl)){
			// A row with an image shows it over a transparent text background; a row without one
			// hides the image and pads the text on the text_9 colour.
			vItemView.content.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			vItemView.img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(value.imgUrl, vItemView.img, options);
		}else{
			vItemView.img.setVisibility(View.GONE);
			vItemView.content.setPadding(10,10,10,10);
			vItemView.content.setBackgroundColor(getResources().getColor(R.color.text_9));
		}
		return convertView;
	}
	class ItemView{
		TextView date;
		TextView time;
		ImageView img;
		TextView content;
		TextView address;
	}
	/**
	 * Turns epoch milliseconds into a day label, ignoring the year. Over a day ago, it returns
	 * "昨天" when the MMdd numbers differ by exactly 1 (0315 then 0316), else "MM-dd"; across a
	 * month end, 0331 then 0401 gives 401 - 331 = 70, so "03-31". Within a day, and for future
	 * times, it returns "今天" when month and day equal today's, else "昨天".
	 */
	public static String getTimeFormatText(long dateStr) {
		Date date = new Date(dateStr);
		long diff = new Date().getTime() - date.getTime();
	
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		SimpleDateFormat format1 = new SimpleDateFormat("MMdd");
		int past = Integer.parseInt(format1.format(date));
		int now = Integer.parseInt(format1.format(new Date()));
		// 86400000 ms is 24 hours.
		if (diff > 86400000L) {
			if (now>past&&now - past == 1) {
				return "昨天";
			}
			return format.format(date);
		}else {
			if (!format.format(date).equals(format.format(new Date())))
				return "昨天";
			else {
				return "今天";
			}
		}
	}
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		// The adapter's start position is reset to 1 together with the page index.
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
	}

	@Override
	public void onLoading(int taskId) {
		super.onLoading(taskId);
		// Shows the list's loading indicator whenever a task starts loading.
		mListView.onLoding();
	}

}
