/*
 * Shows the user's collected shops in a pull-down list that is loaded in one request, with an
 * empty view shown when there are none. getData posts the token and "Source" 2 as task 1038, and
 * onTaskComplete replaces the adapter data with the parsed "ShopList". Tapping a shop opens
 * ShopDetailActivity. A long press asks for confirmation and then posts task 1068 to delete that
 * collect entry; when it completes, a toast is shown, the list is put into its loading state and
 * everything is reloaded through onRefresh.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.home.ShopDetailActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 店铺收藏：点击进入店铺，长按取消收藏
 */
@ContentView(R.layout.shop_collect)
public class ShopCollectActivity extends BaseFinishActivity implements IBaseListAdapter<ShopDetail>, OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.shop_collect_empty)
	private View mEmpty;
	private BaseListAdapter<ShopDetail> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page size of 100000, together with a nextPage that requests nothing, means the whole
		// collection comes from the single 1038 response.
		mAdapter = new BaseListAdapter<ShopDetail>(this, this, 100000, R.layout.neighbor_shop_item,
				R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof ShopDetail) {
					Shop vShop = new Shop();
					vShop.id = ((ShopDetail) item).id;
					// Only the shop id is set on the Shop. The bundle carries "Shop" and a "Type"
					// of 1, and unlike the neighbour shop list it has no "type" key.
					Bundle vB = putTitle("店铺");
					vB.putSerializable("Shop", vShop);
					vB.putInt("Type", 1);
					overlay(ShopDetailActivity.class, vB);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Object item = parent.getAdapter().getItem(position);
				// Returning false for rows that are not shops leaves the long press unconsumed.
				if (!(item instanceof ShopDetail)) {
					return false;
				}
				final AlertDialog dialog = new AlertDialog(ShopCollectActivity.this).create_2();
				dialog.setMsg("确定取消收藏" + ((ShopDetail) item).name + "吗？");
				dialog.setOkOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> urlParams = new HashMap<String, String>();
						urlParams.put("Token", BaseApp.token);
						// The "Source" value matches the one getData sends, so the delete is sent
						// with the same "Source" value that the list was loaded with.
						urlParams.put("Source", "2");
						urlParams.put("Id", ((ShopDetail) item).id + "");
						doTaskAsync(1068, "/collect/AppApi/DeleteCollect", urlParams, false);
						// The dialog closes as soon as the request is started; the list reloads
						// only once task 1068 completes.
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so it does not also count as a normal
				// item click.
				return true;
			}
		});
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "2");
		doTaskAsync(1038, "/collect/AppApi/GetCollect_1", urlParams, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1038:
			// onRefreshComplete runs only when the list is in its loading state, which happens
			// after a pull-down or after the onLoding call in the 1068 branch.
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			try {
				List<ShopDetail> shops = new ArrayList<ShopDetail>();
				JSONArray array = message.getJsonObject().optJSONArray("ShopList");
				if (array != null) {
					shops = (List<ShopDetail>) message.getResultList("ShopDetail", array);
				}
				mAdapter.setInitData(shops);
				// The empty view is visible exactly when the parsed list is empty, which includes
				// the case where "ShopList" is missing.
				mEmpty.setVisibility(shops.size() == 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1068:
			toast("已取消收藏");
			// Entering the loading state first means the 1038 response, which checks isLoading,
			// calls onRefreshComplete to end it.
			mListView.onLoding();
			onRefresh();
			break;
		}
	}

	@Override
	public List<ShopDetail> nextPage(int start, int pagesize) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ShopDetail item) {
		imageLoader.displayImage(item.imgUrl, (ImageView) convertView.findViewById(R.id.shop_img), options);
		((TextView) convertView.findViewById(R.id.shop_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.shop_hours)).setText("营业时间：" + item.shopHours);
		((TextView) convertView.findViewById(R.id.shop_describe)).setText(item.describe);
		convertView.setTag(item);
		return convertView;
	}

	@Override
	public void onRefresh() {
		// There is no page index here; each refresh reloads the whole collection and replaces the
		// list.
		getData();
	}
}
