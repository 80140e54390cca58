/*
 * Lets the user pick several commodities from one shop category and broadcasts the picks to the
 * caller. getData requests one page of 20 for the category in the "classifyId" extra, and
 * onTaskComplete either replaces the adapter data (page 1) or appends to it. When the adapter
 * wants another page it calls nextPage, which sets mPageIndex before calling getData. Taps toggle
 * entries in mSelect, and getView draws each checkbox from that map. On confirm, the selection is
 * sent as two parallel lists and the screen finishes.
 */
package com.zalvitra.app.ui.flashsale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Commodity_2;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 从店铺某个分类里多选商品，确定后以广播intent.fscommodity发出(分类页收到后也会关闭)
 */
@ContentView(R.layout.choose_commodity)
public class ChooseCommodityActivity extends BaseFinishActivity implements IBaseListAdapter<Commodity> {

	@ViewInject(R.id.choose_list)
	private ListView mListView;
	private BaseListAdapter<Commodity> mAdapter;
	/**
	 * Selected commodities keyed by id. LinkedHashMap keeps tap order, so both broadcast lists
	 * follow the order items were picked, and an id seen again on a later page still has only one
	 * entry.
	 */
	private Map<Integer, Commodity> mSelect = new LinkedHashMap<Integer, Commodity>();
	/**
	 * Page to request. onTaskComplete reads it to choose between replace and append, so it must be
	 * set before getData runs.
	 */
	private int mPageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 20 here matches the PageSize sent in getData.
		mAdapter = new BaseListAdapter<Commodity>(this, this, 20, R.layout.choose_commodity_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof Commodity) {
					Commodity commodity = (Commodity) item;
					// remove returns null only when the id was not selected, so one call both
					// un-selects and detects a new pick: the first tap on id 7 adds it and the
					// second tap removes it.
					if (mSelect.remove(commodity.id) == null) {
						mSelect.put(commodity.id, commodity);
					}
					// Rows are recycled, so a redraw is needed for getView to re-read the checkbox
					// state from mSelect.
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", BaseAuth.getCustomer().shopId + "");
		urlParams.put("ShopType", BaseAuth.getCustomer().getShopType() + "");
		// A missing "classifyId" extra is sent as 0.
		urlParams.put("ClassifyId", getIntent().getIntExtra("classifyId", 0) + "");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", BaseApp.community.getId() + "");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", "20");
		doTaskAsync(1078, "/goodsextend/AppApi/GetGoodsByCategory", urlParams, "正在加载...", false);
	}

	@OnClick({ R.id.choose_ok })
	public void onClick(View view) {
		// With nothing selected the screen stays open and nothing is broadcast.
		if (mSelect.size() == 0) {
			toast("请选择商品");
			return;
		}
		List<Commodity> commoditys = new ArrayList<Commodity>(mSelect.values());
		List<Commodity_2> ids = new ArrayList<Commodity_2>();
		for (Commodity commodity : commoditys) {
			ids.add(new Commodity_2(commodity.id, commodity.isRecommend));
		}
		Intent intent = new Intent("intent.fscommodity");
		// Restricting the package limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("commoditys", (Serializable) commoditys);
		intent.putExtra("commoditysid", (Serializable) ids);
		sendBroadcast(intent);
		doFinish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		if (taskId != 1078) {
			return;
		}
		try {
			List<Commodity> list = new ArrayList<Commodity>();
			JSONArray array = message.getJsonObject().optJSONArray("CmmodityList");
			// If the array is absent, the list stays empty, so on page 1 the adapter is cleared
			// and the empty-category toast shows.
			if (array != null) {
				list = (List<Commodity>) message.getResultList("Commodity", array);
			}
			if (mPageIndex == 1) {
				mAdapter.setInitData(list);
				if (list.size() == 0) {
					toast("该分类下没有商品");
				}
			} else {
				mAdapter.addData(list);
			}
		} catch (Exception e) {
			// On a parse failure the adapter keeps its previous rows.
			e.printStackTrace();
		}
	}

	@Override
	public List<Commodity> nextPage(int start, int pagesize) {
		mPageIndex = start;
		getData();
		// No rows are returned here; they arrive later through onTaskComplete, which adds them to
		// the adapter.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Commodity item) {
		((CheckBox) convertView.findViewById(R.id.choose_check)).setChecked(mSelect.containsKey(item.id));
		// Only the first of the comma-separated image URLs is shown; an empty imgurl passes null
		// to the image loader.
		imageLoader.displayImage(isEmpty(item.imgurl) ? null : item.imgurl.split(",")[0],
				(ImageView) convertView.findViewById(R.id.choose_img), options);
		((TextView) convertView.findViewById(R.id.choose_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.choose_price)).setText("￥" + item.price);
		convertView.setTag(item);
		return convertView;
	}
}
