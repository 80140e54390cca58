/*
 * Shows one shop category's commodities as a paged pull-down list, and lets the user tick items to
 * delete them or move them to another category. onCreate builds the adapter and asks for the first
 * page, and onTaskComplete handles each server reply by task id: 1078 for a list page, 1076 for
 * the category list, 1023 for a delete and 1079 for a category change. The edit button turns on
 * isedit, which getView reads to show row checkboxes. Ticked ids gather in add_ids, which Delete
 * and ModifyGoodsCategory both send as a comma-joined string.
 */
package com.zalvitra.app.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CategoryInfo;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.DialogChoiceClassify;
import com.zalvitra.app.ui.custom.NewCategoryDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.category_detail)
public class CategoryDetailActivity extends BaseActivity implements BaseListAdapter.IBaseListAdapter<Commodity>,PullDownListView.OnRefreshListener {

	@ViewInject(R.id.list)
	private PullDownListView mListView;
	/**
	 * The adapter calls back into this activity through IBaseListAdapter, using getView for rows
	 * and nextPage for further pages.
	 */
	BaseListAdapter<Commodity> mAdapter;
	/**
	 * Ids of ticked commodities in the order they were ticked. They stay here when edit mode is
	 * left with done or finish, so the same rows show ticked again on the next edit.
	 */
	private List<Integer> add_ids=new ArrayList<Integer>();
	@ViewInject(R.id.classifyName)
	private TextView tvClassifyName;

	/**
	 * getView reads this on every row bind, so each change is followed by notifyDataSetChanged to
	 * show or hide the checkboxes.
	 */
	public boolean isedit=false;
	@ViewInject(R.id.category_manage_bar)
	private LinearLayout category_manage_bar;
	@ViewInject(R.id.nodata)
	private View nodata;
	@ViewInject(R.id.rela)
	private View rela;
	@ViewInject(R.id.edit)
	private Button edit;
	@ViewInject(R.id.done)
	private Button done;
	@ViewInject(R.id.finish_bar)
	private LinearLayout finish_bar;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initview must run before getData, because the 1078 reply uses mAdapter and mListView.
		initview();
		getData();
	}
	private void initview(){
		mAdapter = new BaseListAdapter<Commodity>(activity, this,
				12, R.layout.commodity_list_item_1, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position whose adapter item is null is ignored, so a click opens the editor
				// only for a real commodity.
				Commodity commodity = ((Commodity) ((Adapter) parent.getAdapter()).getItem(position));
				if (commodity != null) {
					Bundle bundle = putTitle("商品信息");
					bundle.putString("className", getIntent().getStringExtra("top_title"));
					// Shop and category come from this activity's own intent, and the goods id
					// comes from the clicked row. Request code 300 is the one onActivityResult
					// answers with a reload.
					bundle.putInt("classifyId", getIntent().getExtras().getInt("ClassifyId"));
					bundle.putInt("shopId", getIntent().getExtras().getInt("ShopId"));
					bundle.putString("shopName",commodity.shopName);
					// FirstClassId is sent as a string, so a missing extra becomes "0".
					bundle.putString("FirstClassId", getIntent().getIntExtra("FirstClassId", 0)+"");
					bundle.putInt("GoodsId", commodity.id);
					bundle.putInt("ShopType", getIntent().getIntExtra("ShopType", 0));
					bundle.putInt("source", 1);
					overlay(AddCommodityActivity_1.class, bundle, 300);

				}
			}
		});

	}

	/**
	 * Linear scan that unboxes each Integer, so ids are compared by value. For ids [3, 7] and id 7
	 * it returns true, and an empty list gives false.
	 */
	public boolean find(List<Integer> ids,int id){
		boolean found = false;
		for(Integer idTemp : ids){
			if(idTemp == id){
				found =  true;
				break;
			}
		}
		return found;
	}
	private void getData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ShopId", getIntent().getExtras().getInt("ShopId")+"");
		params.put("ShopType", getIntent().getExtras().getInt("ShopType")+"");
		params.put("ClassifyId", getIntent().getExtras().getInt("ClassifyId")+"");
		params.put("Token", BaseApp.token);
		params.put("VillageId", BaseApp.community.getId() + "");
		// mPageIndex picks the page, and the page size is fixed at 10.
		params.put("PageIndex", String.valueOf(mPageIndex));
		params.put("PageSize", String.valueOf(10));
		// The reply comes back through onTaskComplete as task 1078.
		doTaskAsync(1078, "/goodsextend/AppApi/GetGoodsByCategory", params, false);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1078:
			JSONObject json = message.getJsonObject();
			// Stops the pull-down indicator when this reply ends a refresh.
			if (mListView.isLoading()) {

				mListView.onRefreshComplete();
			}
			// A reply without the "CmmodityList" array leaves the list and all views as they were.
			if(json.optJSONArray("CmmodityList")!=null){
				try {
					ArrayList<Commodity> data = (ArrayList<Commodity>) message
							.getResultList("Commodity", json.optJSONArray("CmmodityList"));
					// A non-empty page goes to setInitData. A null or empty page hides the list
					// and both the edit and done buttons, and shows the nodata view instead.
					if(data!=null&&data.size()>0){
						rela.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mAdapter.setInitData(data);
					}else{
						rela.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						edit.setVisibility(View.GONE);
						done.setVisibility(View.GONE);
					}
				}
				catch (Exception e) {

					e.printStackTrace();
				}

			}
			break;
		case 1076:
			try {
				// The CategoryList string is parsed into CategoryInfo objects, and the chooser
				// opens only when parsing gives a list.
				List<CategoryInfo> categoryInfos = JsonUtils.readJson2List(message.getJsonObject().getString("CategoryList"),
						CategoryInfo.class);
				if (categoryInfos != null) {
					showCategoryDialog(categoryInfos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			// After a delete (1023) or a category change (1079), edit mode is left and the first
			// page is reloaded. The selected ids in add_ids are cleared here.
			case 1023:
				add_ids.clear();
				edit.setVisibility(View.VISIBLE);
				category_manage_bar.setVisibility(View.GONE);
				onRefresh();
				isedit=false;
				break;
			case 1079:
				add_ids.clear();
				edit.setVisibility(View.VISIBLE);
				category_manage_bar.setVisibility(View.GONE);
				onRefresh();
				isedit=false;
				break;
		}
	}
	
	private void showCategoryDialog(final List<CategoryInfo> categoryInfos) {
		final UserInfo user = BaseAuth.getCustomer();
		DialogChoiceClassify defineDialog = new DialogChoiceClassify();
		defineDialog.createDialog(activity, user.getShopType(), categoryInfos, new DialogChoiceClassify.CustomOnClickListener() {
			@Override
			public void onClick(Dialog dialog, Object obj) {
				// The limit is checked only when authState is 1 or 2. For example, with
				// categoryCount 5 and 5 existing categories the user gets a toast; otherwise the
				// chooser closes and a name-entry dialog opens.
				if (BaseApp.authState == 1 && categoryInfos.size() >= BaseApp.categoryCount) {
					toast("最多只能有" + BaseApp.categoryCount + "个分类");
				} else if (BaseApp.authState == 2 && categoryInfos.size() >= BaseApp.categoryCount) {
					toast("未认证最多只能有" + BaseApp.categoryCount + "个分类");
				} else {
					dialog.dismiss();
					final NewCategoryDialog categoryDialog = new NewCategoryDialog(activity);
					categoryDialog.create_2();
					categoryDialog.settitle("请输入分类名称");
					categoryDialog.setOkOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
					categoryDialog.setCancelOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							categoryDialog.dismiss();
						}
					});
					categoryDialog.show();
				}
			}
		}, new DialogChoiceClassify.CustomOnClickListener() {
			@Override
			public void onClick(Dialog dialog, Object obj) {
				// The dialog hands back the list of chosen categories; the goods move to the last one chosen.
				List<CategoryInfo> chosen = (List<CategoryInfo>) obj;
				// For a chosen list [A, B], only B's id is sent. An empty list sends nothing, but
				// the dialog is still dismissed.
				CategoryInfo categoryInfo = chosen.isEmpty() ? null : chosen.get(chosen.size() - 1);
				if (categoryInfo!=null){
					ModifyGoodsCategory(categoryInfo.id+"");
				}

				dialog.dismiss();
			}
		});
	}
	/**
	 * 修改商品分类
	 * @param ClassifyId
	 */
	private void ModifyGoodsCategory(String ClassifyId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		params.put("ShopId", getIntent().getExtras().getInt("ShopId")+"");
		params.put("ClassifyId", ClassifyId);
		// add_ids [12, 7, 30] prints as "[12, 7, 30]". The substring drops the brackets and the
		// replace gives "12,7,30". An empty list gives "".
		params.put("GoodsId", add_ids.toString().
				substring(1,add_ids.toString().length()-1).
				replace(", ",","));

		// The 1079 reply clears the selection, leaves edit mode and reloads page 1.
		doTaskAsync(1079, "/goodsextend/AppApi/ModifyGoodsCategory", params, false);
	}
	private void getGoodsCategory(){
		BaseAuth.getCustomer();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		params.put("ShopId", getIntent().getExtras().getInt("ShopId")+"");
		params.put("ShopType", getIntent().getExtras().getInt("ShopType")+"");
		// The 1076 reply parses CategoryList and opens showCategoryDialog.
		doTaskAsync(1076, "/shopextend/AppApi/GetShopCategory", params, false);
	}
	@OnClick({ R.id.add_category, R.id.done, R.id.finish, R.id.delete_good,R.id.edit})
	public void onClick(View v) {
		switch (v.getId()) {
			// Enters edit mode by showing the manage bar and done button and hiding edit.
			// Rebinding the rows lets getView show the checkboxes.
			case R.id.edit:
				category_manage_bar.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				edit.setVisibility(View.GONE);
				done.setVisibility(View.VISIBLE);
				finish_bar.setVisibility(View.GONE);
				isedit=true;

				break;
			// Leaves edit mode without changing the edit and done buttons. The ticked ids stay in
			// add_ids.
			case R.id.finish:
				finish_bar.setVisibility(View.GONE);
				category_manage_bar.setVisibility(View.GONE);
				isedit=false;
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.delete_good:
				// The confirmation dialog is built first but shown only when something is ticked;
				// otherwise a toast asks for a selection.
				final AlertDialog dialog = new AlertDialog(this).create_2();
				dialog.setMsg("确定将该商品彻底删除？");
				dialog.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Delete();
					}
				});
				if(add_ids.size()>0){
					dialog.show();

				}else{
					toast("请选择要删除的商品！");
				}

				break;
			case R.id.add_category:
				// The category list is fetched only when at least one item is ticked, because
				// ModifyGoodsCategory sends add_ids.
				if(add_ids.size()>0){
					getGoodsCategory();
				}else{
					toast("请选择要修改的商品！");
				}
				break;
			case R.id.done:
				// Leaves edit mode and restores the edit button, without clearing add_ids.
				category_manage_bar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				edit.setVisibility(View.VISIBLE);
				done.setVisibility(View.GONE);
				finish_bar.setVisibility(View.GONE);
				isedit=false;
				break;
		}
	}

	/**
	 * 删除商品
	 */
	private void Delete(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Token", BaseApp.token);
		params.put("Source", "2");
		// The ids are joined the same way as in ModifyGoodsCategory, and the reply comes back as
		// task 1023.
		params.put("Id", add_ids.toString().
				substring(1,add_ids.toString().length()-1).
				replace(", ",","));
		doTaskAsync(1023, "/forum/AppApi/Delete", params, "正在删除", false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer to request 300 reloads the list; every other result is ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 300:
				onRefresh();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Page number starting at 1. onRefresh resets it, nextPage sets it, and getData sends it as
	 * PageIndex.
	 */
	int mPageIndex = 1;
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mAdapter.setStartPosition(mPageIndex);
		getData();
	}

	@Override
	public List<Commodity> nextPage(int position, int pageSize) {
		mPageIndex = position;
		getData();
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final Commodity value) {

		// A row view without a tag is new, so its child views are looked up once and cached in a
		// ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			
			holder = new ViewHolder();
			
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.sc = (ImageButton) convertView.findViewById(R.id.sc);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.originalPrice);
			holder.saleNumber = (TextView) convertView.findViewById(R.id.saleNumber);
			holder.goods_arrow = (TextView) convertView.findViewById(R.id.goods_arrow);
			holder.chosen_1 = (CheckBox) convertView.findViewById(R.id.chosen_1);


			
			convertView.setTag(holder);
		}
		if(isedit){
			holder.chosen_1.setVisibility(View.VISIBLE);
		}else{
			holder.chosen_1.setVisibility(View.GONE);
		}
		// The old listener is detached before setChecked. Otherwise, restoring a recycled row's
		// state would fire the listener of the item it last showed and change add_ids.
		holder.chosen_1.setOnCheckedChangeListener(null);
		holder.chosen_1.setChecked(find(add_ids, value.id));
		holder.chosen_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Writing isChecked into add_ids happens on every change. getView sets the row's
			// checked state from add_ids before attaching it, so a recycled row shows the tick
			// of its own item.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							add_ids.add(value.id);
						}else{
							// Boxing to Integer calls remove(Object), which removes the value. For
							// add_ids [5, 9] and id 9 it removes 9 rather than trying index 9.
							add_ids.remove(new Integer(value.id));

						}
				System.out.println(add_ids.toString().
						substring(1,add_ids.toString().length()-1));
			}
		});

		// Every row hides the sc button and the original price, and shows the arrow.
		holder.sc.setVisibility(View.GONE);
		holder.name.setText(value.name);
		holder.price.setText("￥" + value.price);
		
		holder.originalPrice.setVisibility(View.GONE);
		holder.saleNumber.setText("销量    " + value.saleNumber);

		holder.goods_arrow.setVisibility(View.VISIBLE);
		// Loads value.imgurl into the row image with the activity's shared imageLoader and
		// options.
		imageLoader.displayImage(value.imgurl, holder.img, options);
		return convertView;
	}

	/**
	 * Holds a row's child views so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView img;
		ImageButton sc;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView saleNumber;
		TextView goods_arrow;
		CheckBox chosen_1;
	}
}
