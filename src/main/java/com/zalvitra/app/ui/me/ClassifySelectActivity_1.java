/*
 * Shows first-level categories and routes a tap according to the logged-in user's shopType. For
 * shopType 1 or 3 the list comes from task 1076, and a tap opens StoreManageActivity directly. For
 * shopType 2 the list comes from task 1077, and a tap requests second-level categories (task
 * 1080), which appear in a side PopupWindow. A tap in that popup does one of three things, chosen
 * by the "type" and "Type" intent extras: it opens stock management, opens
 * ClassifySelectActivity_2, or returns the choice to the caller. Every response arrives in
 * onTaskComplete, which switches on the task id that the request used.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.SecondClassify;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_classify_select_1)
public class ClassifySelectActivity_1 extends BaseActivity implements BaseListAdapter.IBaseListAdapter<Classify>, PullDownListView.OnRefreshListener{

	@ViewInject(R.id.list)
	private PullDownListView lv_classify_category;
	@ViewInject(R.id.rootView)
	private View rootView;
	private BaseListAdapter<Classify>   adapter;
	private BaseListAdapter<Classify> secondAdapter;
	/**
	 * Null whenever no popup exists. The 1080 response checks it to decide between refreshing the
	 * open popup and building a new one, so every place that dismisses the popup also sets this
	 * back to null.
	 */
	private PopupWindow window = null;
	private UserInfo     user;
	/**
	 * Stays 0 until a shopType 2 user taps a first-level row. The popup's listener then forwards
	 * it as FirstClassifyId.
	 */
	private int mFirstClassifyId = 0;//1级分类ID
	private SecondCategoryAdapter secondCategoryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	private void setupView() {
		user = BaseAuth.getCustomer();

		// Passes this activity as the IBaseListAdapter, so first-level rows are bound by this
		// class's getView.
		adapter = new BaseListAdapter<Classify>(activity, this, 120, R.layout.classify_first_category_item, R.layout.list_loading);

		// The list stays hidden until the first response or error arrives. Both onTaskComplete and
		// onTaskErr make it visible.
		lv_classify_category.setVisibility(View.GONE);
		lv_classify_category.setonRefreshListener(this);
		lv_classify_category.setOnItemClickListener(onItemClickListener);
		lv_classify_category.setAdapter(adapter);

		// Any other shopType sends no request, so the list never becomes visible.
		if(user.shopType == 2)
			getData();
		else if(user.shopType == 1 ||
				user.shopType == 3){
			GetShopCategory();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			Classify vClassify = (Classify) ((Adapter) parent.getAdapter()).getItem(position);

			if(user.shopType == 2){
				// The id is remembered here so that a later tap in the popup can pass it on with
				// the second-level choice.
				GetSecondCategory(vClassify.getId());
				mFirstClassifyId = vClassify.getId();
			}
			else if (user.shopType == 1 ||
					user.shopType == 3){
				// These shop types have no second level on this screen, so the first-level id goes
				// straight to stock management as classid.
				Bundle bundle = putTitle("库存管理");
				bundle.putInt("classid", vClassify.getId());
				bundle.putInt("ShopId", user.shopId);
				bundle.putInt("ShopType", user.shopType);
				overlay(StoreManageActivity.class, bundle);
			}
		}
	};

	private void GetShopCategory(){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", user.shopId+"");
		urlParams.put("ShopType", user.shopType+"");
		urlParams.put("Token", BaseApp.token);
		doTaskAsync(1076, "/shopextend/AppApi/GetShopCategory", urlParams, false);
	}

	private AdapterView.OnItemClickListener onSecondItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			SecondClassify vSecondClassify = (SecondClassify) ((Adapter) parent.getAdapter()).getItem(position);
			// A lowercase "type" of 1 always means stock management. Any other value falls through
			// to the capitalised "Type" extra. Type 0 opens ClassifySelectActivity_2 for the
			// chosen second-level id. Type 1 returns ClassifyName, ClassifyId and FirstClassifyId
			// with RESULT_OK and finishes. Any other Type value does nothing.
			switch (getIntent().getIntExtra("type", 0)){
				case 1: {
					Bundle bundle = putTitle("库存管理");
					bundle.putInt("classid", vSecondClassify.id);
					bundle.putInt("ShopId", user.shopId);
					bundle.putInt("ShopType", user.shopType);
					overlay(StoreManageActivity.class, bundle);
					break;
				}
				default:
					switch (getIntent().getIntExtra("Type", 0)) {
						case 0:
							Bundle bundle = putTitle(vSecondClassify.name);
							bundle.putString("title", vSecondClassify.name);
							bundle.putInt("classifyId", vSecondClassify.id);
							bundle.putInt("FirstClassifyId",mFirstClassifyId);
							overlay(ClassifySelectActivity_2.class, bundle);
							break;
						case 1:
							Bundle bundle1 = new Bundle();
							bundle1.putString("ClassifyName", vSecondClassify.name);
							bundle1.putInt("ClassifyId", vSecondClassify.id);
							bundle1.putInt("FirstClassifyId",mFirstClassifyId);
							Intent intent = new Intent();
							intent.putExtras(bundle1);
							setResult(RESULT_OK, intent);
							doFinish();
							break;
					}
					break;
			}
		}
	};

	/**
	 * Called only when no popup is showing; otherwise the 1080 response updates the open popup's
	 * adapter instead.
	 */
	private void createPopupWindow(List<SecondClassify> data) {
		window = new PopupWindow(activity);
		View contentView = getLayout().inflate(R.layout.window_classify_category, null);
		window.setContentView(contentView);
		//设置背景框
		window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.setTouchable(true);
		// Integer division runs first, so the result is about two thirds of the screen width. For
		// example, a width of 1000 gives 1000/3 = 333, then 333*2 = 666.
		window.setWidth(AppUtil.getScreenWidth(activity) / 3 * 2);
		window.setHeight(AppUtil.getScreenHeight(activity) - AppUtil.getStatusBarHeight(activity));
		window.setAnimationStyle(R.style.push_right_window);
		// Anchored bottom-right, with the full height minus the status bar, so the popup fills the
		// right-hand side below the status bar.
		window.showAtLocation(rootView, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);

		PullDownListView lv_second_category = (PullDownListView) contentView.findViewById(R.id.list);
		lv_second_category.setOnItemClickListener(onSecondItemClickListener);
		lv_second_category.setFocusable(true);
		secondCategoryAdapter = new SecondCategoryAdapter(data);
		lv_second_category.setAdapter(secondCategoryAdapter);
		contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field makes the next 1080 response build a fresh popup instead of
				// updating one that is no longer shown.
				window.dismiss();
				window = null;
			}
		});
	}

	private void getData() {
		// Reads the customer again rather than using the cached user field.
		UserInfo vUser = BaseAuth.getCustomer();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopId", String.valueOf(vUser.getShopId()));
		urlParams.put("Type", "2");
		doTaskAsync(1077, "/category/AppApi/GetShopFirstCategory", urlParams, "正在获取数据...", false);
	}

	private void GetSecondCategory(int id) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("FirstClassId", String.valueOf(id));
		doTaskAsync(1080, "/category/AppApi/GetSecondCategory", urlParams, "正在获取数据...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1076:
				lv_classify_category.onRefreshComplete();
				lv_classify_category.setVisibility(View.VISIBLE);
				JSONObject json1 = message.getJsonObject();
				// When CategoryList is missing, or the parsed list is empty, the adapter keeps its
				// previous rows. A refresh that returns nothing therefore leaves the old
				// categories on screen.
				if (json1.optJSONArray("CategoryList") != null) {
					List<Classify> infos = null;
					try {
						infos = (List<Classify>) message.getResultList("Classify", json1.optJSONArray("CategoryList"));
						if (infos.size() > 0) {
							adapter.setInitData(infos);//第一次数据处理
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case 1077:
				try {
					lv_classify_category.onRefreshComplete();
					lv_classify_category.setVisibility(View.VISIBLE);
					// getString throws when ClassifyList is absent. The catch below only prints
					// the exception, so the adapter keeps its old data.
					List<Classify> classify_list = JsonUtils.readJson2List(message.getJsonObject().getString("ClassifyList"), Classify.class);
					if (classify_list != null) {
						adapter.setInitData(classify_list);//第一次数据处理
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1080:
				try {
					List<SecondClassify> second_classify_list = JsonUtils.readJson2List(message.getJsonObject().getString("SecondList"), SecondClassify.class);
					if (second_classify_list != null) {
						// While the popup is open, tapping another first-level row swaps its list
						// in place rather than stacking a second popup.
						if (window != null && window.isShowing()) {
							secondCategoryAdapter.changeList(second_classify_list);
						} else {
							createPopupWindow(second_classify_list);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		lv_classify_category.onRefreshComplete();
		lv_classify_category.setVisibility(View.VISIBLE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Classify value) {
		// Reads the tag without checking convertView for null, so it relies on BaseListAdapter
		// passing an already-inflated row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.classify_first_category_name);
			convertView.setTag(holder);
		}
		// INVISIBLE keeps the icon's space, so names stay aligned. Any other shopType leaves
		// whatever visibility a recycled row already had.
		if(user.shopType == 1 ||
				user.shopType == 3){
			holder.image.setVisibility(View.INVISIBLE);
		} else if(user.shopType == 2){
			holder.image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(value.getIconUrl(), holder.image, options);
		}
		holder.name.setText(value.getName());

		return convertView;
	}

	private final class ViewHolder {
		ImageView image;
		TextView name;
	}

	@Override
	public List<Classify> nextPage(int start, int size) {
		return null;
	}

	@Override
	public void onRefresh() {
		// The popup is closed first because its second-level list belongs to the first-level data
		// that is about to be reloaded.
		if (window != null) {
			window.dismiss();
			window = null;
		}
		if(user.shopType == 1 ||
				user.shopType == 3)
			GetShopCategory();
		else if(user.shopType == 2)
			getData();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the popup from staying attached to the destroyed activity's
		// window.
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}

	/**
	 * Keeps the given list by reference. A null list becomes an empty one, so getCount and getView
	 * work before any data arrives.
	 */
	private class SecondCategoryAdapter extends BaseAdapter {
		private List<SecondClassify> dataList;

		public SecondCategoryAdapter(List<SecondClassify> sendClassifies) {
			if (sendClassifies != null)
				this.dataList = sendClassifies;
			else {
				this.dataList = new ArrayList<SecondClassify>();
			}
		}

		public void changeList(List<SecondClassify> sendClassifies) {
			if (sendClassifies != null)
				this.dataList = sendClassifies;
			else {
				this.dataList = new ArrayList<SecondClassify>();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if (null == convertView) {
				viewHolder = new ViewHolder() ;
				convertView = getLayout().inflate(R.layout.classify_first_category_item_2, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(dataList.get(position).name);
			return convertView;
		}

		private class ViewHolder{
			TextView name;
		}
	}

}
