/*
 * Shows one shop's goods for one category as a paged pull-to-refresh list, lets the user change
 * stock counts per goods or per specification, and uploads the changed goods in one request. Paged
 * category loads (task 1078) and keyword search (task 1075) both fill the shared commdities list,
 * and onTaskComplete turns each response into rows. Each edit from a row's + / - buttons or text
 * field goes through changeData or changeData1. These update commdities and then call changeList,
 * which keeps one pending GoodsGuiGe per goods id in list. The submit button sends that list (task
 * 1102) and closes the screen on success.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.GoodsGuiGe;
import com.zalvitra.app.model.Specification;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 说明:商品库存管理
 */
@ContentView(R.layout.store_mamage_activity)
public class StoreManageActivity extends BaseActivity implements BaseListAdapter.IBaseListAdapter<Commodity>{
	
	@ViewInject(R.id.good_name)
	private EditText good_name;
	@ViewInject(R.id.nodata)
	private View nodata;
	@ViewInject(R.id.pull)
	private View pull;
	@ViewInject(R.id.submit)
	private Button submit;
	
	/**
	 * Pending edits to upload, kept to at most one entry per goods id by changeList; empty means
	 * nothing has been changed yet, and submit is then refused.
	 */
	private List<GoodsGuiGe> list = new ArrayList<GoodsGuiGe>();
	private BaseListAdapter<Commodity> adapter;
	private PullToRefreshListView store_list;
	/**
	 * Index of the specification row last edited in any nested StoreAdapter; -1 means none, so no
	 * row takes focus on first display.
	 */
	private int Position = -1;
	/**
	 * 1-based page of the category request: reset to 1 on pull-down, incremented on pull-up or
	 * nextPage, and rolled back in onTaskErr when a later page fails.
	 */
	private int mPageIndex = 1;
	/**
	 * Goods currently shown; stays null until a first non-empty category page or search result
	 * arrives, and changeData/changeData1 search it by id.
	 */
	private List<Commodity> commdities;
	/**
	 * Set once a search result is shown, so a later category page (page above 1) is dropped
	 * instead of being appended to the search results.
	 */
	private boolean isSearchResult = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests page mPageIndex (1) of the category; the reply is handled in onTaskComplete
		// under id 1078, which uses adapter and store_list assigned below.
		GetGoodsByCategory();
		// This activity is passed in as the IBaseListAdapter, so row views come from getView and
		// further pages are requested through nextPage.
		adapter = new BaseListAdapter<Commodity>(activity, this, 12,
				R.layout.store_manage_list_item, R.layout.list_loading);
		store_list = (PullToRefreshListView) findViewById(R.id.list);
		store_list.setAdapter(adapter);
		store_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Back to the first page, so onTaskComplete replaces the shown goods instead of
				// appending to them.
				mPageIndex = 1;
				GetGoodsByCategory();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// If this page fails, onTaskErr undoes the increment so the next pull asks for the
				// same page again.
				mPageIndex++;
				GetGoodsByCategory();
			}
		});
		store_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		store_list.setMode(PullToRefreshBase.Mode.BOTH);

		good_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; any other action returns false
				// and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity,good_name);			
					// A keyword that is blank after trimming shows a hint toast instead of
					// searching.
					if (!CheckForm.isEmpty(good_name.getText().toString().trim())) {
						getData();
					}else{
						toast("请输入您要搜索的关键字!");
					}
					handled = true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Sends a keyword search for the shop's goods with ShopId and ShopType taken as int extras; it
	 * sends no page parameters, so the reply replaces the list as one batch under id 1075.
	 */
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId",new StringBuilder(String.valueOf(getIntent().getExtras().getInt("ShopId"))).toString());
		urlParams.put("ShopType",new StringBuilder(String.valueOf(getIntent().getExtras().getInt("ShopType"))).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("KeyWord", good_name.getText().toString().trim());
		urlParams.put("VillageId", new StringBuilder(String.valueOf(BaseApp.community.getId())).toString());// 小区id
		doTaskAsync(1075, "/goodsextend/AppApi/SearchGoods", urlParams, "正在搜索",
				false);
	}

	@OnClick(value = { R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Uploading is allowed only after at least one count change has been recorded through
			// changeList.
			if(list.size()>0){
				submit();
			}else
				toast("您还未修改任何商品的库存！");
			break;
		default:
			break;
		}
	}

	/**
	 * Requests one page of the category's goods: ClassifyId comes from the int extra "classid",
	 * the page is mPageIndex and the page size is fixed at 10.
	 */
	private void GetGoodsByCategory() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId",new StringBuilder(String.valueOf(getIntent().getExtras().getInt("ShopId"))).toString());
		urlParams.put("ShopType",new StringBuilder(String.valueOf(getIntent().getExtras().getInt("ShopType"))).toString());
		urlParams.put("ClassifyId",new StringBuilder(String.valueOf(getIntent().getExtras().getInt("classid"))).toString());
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId",new StringBuilder(String.valueOf(BaseApp.community.getId())).toString());
		urlParams.put("PageIndex", String.valueOf(mPageIndex));
		urlParams.put("PageSize", String.valueOf(10));
		doTaskAsync(1078, "/goodsextend/AppApi/GetGoodsByCategory",
				urlParams, false);
	}
	
	/**
	 * Wraps the serialized pending list under a goodsList key, giving a parameter of the form
	 * {"goodsList":[...]}; the reply arrives as id 1102.
	 */
	private void submit(){
		Gson gson = new Gson();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("GoodsGuiGe", "{\"goodsList\":"+gson.toJson(list)+"}");
		doTaskAsync(1102, "/goodsextend/AppApi/UpdateGoodsCount",
				urlParams, false);
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject tmpJson;
		ArrayList<Commodity> commodityTmps;
		switch (taskId) {
		case 1078:
			// The refresh indicator is stopped first, so it also clears when the reply carries no
			// array and the case ends early.
			store_list.onRefreshComplete();
			tmpJson = message.getJsonObject();
			if (tmpJson.optJSONArray("CmmodityList") == null) {
				break;
			}
			try {
				commodityTmps = (ArrayList<Commodity>) message.getResultList(
						"Commodity", tmpJson.optJSONArray("CmmodityList"));
				// Page 1 replaces the shown goods and clears the search flag; an empty page 1
				// hides the list container and shows the no-data view.
				if (mPageIndex == 1) {
					if (commodityTmps.size()>0) {
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						commdities = commodityTmps;
						isSearchResult = false;
						getCommodity(commdities);
						adapter.setInitData(commdities);
					}else{
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					}	
				} else {
					// A later page is appended only when a category page 1 has loaded and no
					// search result is on screen; for example, after a search a pull-up reply is
					// ignored.
					if (commdities == null || isSearchResult) {
						break;
					}
					// New items are parsed before appending, so their spelist and goodsCount are
					// ready when the rows are drawn.
					getCommodity(commodityTmps);
					commdities.addAll(commodityTmps);
					adapter.setInitData(commdities);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The search reply is read from the CommodityList array; unlike the category case, it
		// toggles store_list and the submit button rather than the pull container.
		case 1075:
			tmpJson = message.getJsonObject();
			if (tmpJson.optJSONArray("CommodityList") == null) {
				break;
			}
			try {
				commodityTmps = (ArrayList<Commodity>) message.getResultList(
						"Commodity", tmpJson.optJSONArray("CommodityList"));
				if (commodityTmps.size()>0) {
					store_list.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					submit.setVisibility(View.VISIBLE);
					commdities = commodityTmps;
					isSearchResult = true;
					getCommodity(commdities);
					adapter.setInitData(commdities);
				} else{
					store_list.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					submit.setVisibility(View.GONE);
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1102:
			// A successful upload shows a toast and closes the screen; list is not cleared because
			// the activity is finishing.
			toast("修改成功");
			doFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		store_list.onRefreshComplete();
		// Only a failed category page above 1 is rolled back; for example, a failure on page 3
		// sets mPageIndex to 2, so the next pull-up asks for page 3 again.
		if (taskId == 1078 && mPageIndex > 1) {
			mPageIndex--;
		}
	}

	/**
	 * Sets tag to 1 (collapsed) on every goods passed in after a load, so any expanded spec lists close
	 * when the data is replaced.
	 */
	private void getCommodity(List<Commodity> commodities){
		for(Commodity commodity : commodities){
			// Derives the specification list and the total stock of each goods from its
			// specification string; for example, "A:1:2:3:7,B:1:2:4:8" gives two entries and a
			// total of 7.
			commodity.spelist = getSpe(commodity.specification);
			commodity.goodsCount = getSpeCount(commodity.specification);
			commodity.tag = 1;
		}
	}
	
	@Override
	public List<Commodity> nextPage(int start, int size) {
		// Only starts the request and returns null; the page reaches the adapter later through
		// setInitData in onTaskComplete.
		mPageIndex = start;
		GetGoodsByCategory();
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final Commodity value) {
		// A fresh ItemView is filled on every call and is not kept as the view's tag, so each call
		// looks its child views up again.
		final ItemView itemView = new ItemView();
		itemView.store_num = (EditText) convertView.findViewById(R.id.store_num);
		itemView.store_num1 = (TextView) convertView.findViewById(R.id.store_num1);
		itemView.name = (TextView) convertView.findViewById(R.id.name);
		itemView.store_add = (ImageButton) convertView.findViewById(R.id.store_add);
		itemView.store_remove = (ImageButton) convertView.findViewById(R.id.store_remove);
		itemView.img = (ImageView) convertView.findViewById(R.id.img);
		itemView.arrow = (ImageView) convertView.findViewById(R.id.arrow);
		itemView.list = (ListView) convertView.findViewById(R.id.list);
		itemView.kuang = (RelativeLayout) convertView.findViewById(R.id.kuang);
		itemView.name.setText(value.name);
		imageLoader.displayImage(value.imgurl, itemView.img, options);
		itemView.store_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCount yields 0, with a toast, for an empty field, so pressing + on an empty
				// field shows 1.
				int count = getCount(itemView.store_num);
				itemView.store_num.setText(new StringBuilder(String.valueOf(++count)).toString());
				// changeData1 writes the value into the first specification and the goods total,
				// which suits goods with a single specification.
				changeData1(value.id,count);
			}
		});
		itemView.store_remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					int count = getCount(itemView.store_num);
					// A count would go below zero only from 0, so pressing - at 0 shows a toast
					// and leaves the field unchanged.
					if(--count<0)
						toast("库存数量不能小于零！");
					else{
						itemView.store_num.setText(new StringBuilder(String.valueOf(count)).toString());
						changeData1(value.id,count);
					}
			}
		});
		// With one specification the count box is editable in the row; with several, the box is
		// hidden but keeps its space (INVISIBLE) and the styled total is shown, and editing is
		// done in the nested list. With no specifications neither view is changed.
		if(value.spelist.size()>0){
			if(value.spelist.size()==1){
				itemView.kuang.setVisibility(View.VISIBLE);
				itemView.store_num.setText(new StringBuilder(String.valueOf(value.goodsCount)).toString());
				itemView.store_num1.setVisibility(View.GONE);
				itemView.arrow.setVisibility(View.GONE);
			}else{
				itemView.kuang.setVisibility(View.INVISIBLE);
				itemView.store_num1.setVisibility(View.VISIBLE);
				itemView.store_num1.setText(setStyle("库存("+value.goodsCount+")"));
			}
		}
		// The watcher is added after the setText above, so showing the row's starting count does
		// not record an edit through this watcher; an empty field is recorded as 0.
		itemView.store_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtil.isEmpty(s.toString()))
					changeData1(value.id,Integer.parseInt(s.toString()));
				else
					changeData1(value.id,0);
			}
		});

		// Tag 2 marks a row whose specification list is expanded, so the nested list is rebuilt
		// whenever the outer adapter redraws the row.
		if(value.tag==2){
			itemView.list.setVisibility(View.VISIBLE);
			itemView.list.setAdapter(new StoreAdapter(value.name,value.spelist));
			AppUtil.setListViewHeightBasedOnChildren(itemView.list);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only goods with more than one specification expand: tag 1 shows the nested list
				// and sets 2, otherwise the list is hidden and the tag returns to 1. The nested
				// list's height is then recomputed from its children.
				if(value.spelist.size()>1){
					if(value.tag==1){
						itemView.list.setVisibility(View.VISIBLE);
						itemView.list.setAdapter(new StoreAdapter(value.name,value.spelist));
						value.tag=2;
					}else{
						itemView.list.setVisibility(View.GONE);
						value.tag=1;
					}
					AppUtil.setListViewHeightBasedOnChildren(itemView.list);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 改变字符串内容颜色
	 * 
	 * @param text
	 * @return
	 */
	private SpannableStringBuilder setStyle(String text) {
		SpannableStringBuilder s = new SpannableStringBuilder(text);
		s.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_3)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		s.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.main_green)), 3, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		s.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_3)),
				text.length() - 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return s;
	}
	
	class ItemView {
		ImageView img,arrow;
		TextView name;
		EditText store_num;
		TextView store_num1;
		ImageButton store_add,store_remove;
		ListView list;
		RelativeLayout kuang;
	}
	
	/**
	 * Parses comma-separated entries of five colon-separated fields: a name, two decimals and two
	 * integers. For example, "A:1.5:2.0:3:7" becomes new Specification("A", 1.5, 2.0, 3, 7).
	 */
	private List<Specification> getSpe(String spec){
		List<Specification> spelist = new ArrayList<Specification>();
		String[] specifications = spec.split(",");
		if(specifications.length>0){
			for(int i=0;i<specifications.length;i++){
				String[] strings = specifications[i].split(":");
				Specification sp = new Specification(strings[0], Double.parseDouble(strings[1]), Double.parseDouble(strings[2]), Integer.parseInt(strings[3]),Integer.parseInt(strings[4]));
				spelist.add(sp);
			}
			return spelist;
		}
		return spelist;
	}
	
	/**
	 * Sums the fourth field (index 3) of each entry, the same value getSpe passes as the fourth
	 * constructor argument.
	 */
	private int getSpeCount(String spec){
		String[] specifications = spec.split(",");
		int count = 0;
		if(specifications.length>0){
			for(int i=0;i<specifications.length;i++){
				String[] strings = specifications[i].split(":");	
				count += Integer.parseInt(strings[3]);
			}
			return count;
		}
		return count;
	}
	
	/**
	 * Nested list of one goods' specifications; name is put in front of each specification label.
	 */
	class StoreAdapter  extends BaseAdapter{
		
		String name;
		List<Specification> spelist;
		
		public StoreAdapter() {
		
		}
		
		public StoreAdapter(String name, List<Specification> spelist) {
			super();
			this.name = name;
			this.spelist = spelist;
		}

		public int getCount() {
			return spelist.size();
		}

		public Object getItem(int position) {
			return spelist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row layout is inflated on every call and the passed convertView is not reused.
			convertView = getLayout(R.layout.store_manage_list_item_1);
			final ViewHolder holder = new ViewHolder();
			holder.store_num_1 = (EditText) convertView.findViewById(R.id.store_num_1);
			holder.name_1 = (TextView) convertView.findViewById(R.id.name_1);
			holder.store_add_1 = (ImageButton) convertView.findViewById(R.id.store_add_1);
			holder.store_remove_1 = (ImageButton) convertView.findViewById(R.id.store_remove_1);
			convertView.setTag(holder);
			
			holder.store_num_1.setText(new StringBuilder(String.valueOf(spelist.get(position).goodsCount)).toString());
			holder.name_1.setText(new StringBuilder(String.valueOf(name)).append(spelist.get(position).specification).toString());
			holder.store_num_1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Spec edits go through changeData, which also changes the goods total.
					// Position remembers this row so it can be focused again when the rows are
					// rebuilt.
					if(!StringUtil.isEmpty(s.toString()))
						changeData(spelist.get(position).id,Integer.parseInt(s.toString()));
					else
						changeData(spelist.get(position).id,0);
					Position = position;
				}
			});
			// The edit path runs changeData, then notifyDataSetChanged, then the outer getView,
			// which makes a new StoreAdapter for an expanded row, and this check then refocuses
			// the edited row. Position is one index shared by all goods, so the same index in any
			// other expanded goods also requests focus.
			if(position == Position){
				holder.store_num_1.setFocusable(true);
				holder.store_num_1.setFocusableInTouchMode(true);
				holder.store_num_1.requestFocus();
			}
			holder.store_add_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The outer class's getCount is named explicitly because BaseAdapter's
					// getCount() would otherwise shadow it.
					int count = StoreManageActivity.this.getCount(holder.store_num_1);
					holder.store_num_1.setText(new StringBuilder(String.valueOf(++count)).toString());
					changeData(spelist.get(position).id, count);
				}
			});
			holder.store_remove_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						int count = StoreManageActivity.this.getCount(holder.store_num_1);
						if(--count<0)
							toast("库存数量不能小于零！");
						else{
							holder.store_num_1.setText(new StringBuilder(String.valueOf(count)).toString());
							changeData(spelist.get(position).id, count);
						}
				}
			});
			return convertView;
		}
	}

	class ViewHolder{
		EditText store_num_1;
		TextView name_1; 
		ImageButton store_add_1,store_remove_1;
	}
	
	/**
	 * 改变数据
	 * @param id
	 * @param count
	 */
	private void changeData(int id ,int count){
		for(Commodity c:commdities){
			for(Specification s :c.spelist){
				if(s.id == id){
					int coun = count - s.goodsCount;
					s.goodsCount = count;
					c.goodsCount += coun;
					changeList(c.id, c);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * 改变提交的list
	 * @param id
	 * @param commodity
	 */
	private void changeList(int id,Commodity commodity){
		if(list.size()>0){
			for(GoodsGuiGe c:list){
				if(c.getGoodsId() == id){
					c.setSpecificationList(commodity.spelist);
					c.setTotalCount(commodity.goodsCount);
					return;
				}
			}
			GoodsGuiGe g = new GoodsGuiGe(id, commodity.goodsCount, commodity.spelist);
			list.add(g);
		}else{
			GoodsGuiGe g = new GoodsGuiGe(id, commodity.goodsCount, commodity.spelist);
			list.add(g);
		}
	}
	
	/**
	 * Sets the first specification and the goods total to the same count and records the goods.
	 * Unlike changeData it does not redraw the list, because the edited field already shows the
	 * value.
	 */
	private void changeData1(int id ,int count){
		for(Commodity c:commdities){
			if(c.id == id){
				c.spelist.get(0).goodsCount = count;
				c.goodsCount = count;
				changeList(c.id, c);
				return;
			}
		}
	}
	
	/**
	 * An empty field gives 0 after a toast asking for a count; any other text is parsed as an
	 * integer.
	 */
	private int getCount(TextView textView){
		int count = 0;
		if(StringUtil.isEmpty(textView.getText().toString()))
			toast("请先输入库存数量！");
		else
			count = Integer.parseInt(textView.getText().toString());
		return count;
	}
	
}
