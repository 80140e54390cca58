/*
 * Lists a shop's goods, grouped into category tabs. Which categories load depends on the
 * `ShopType` extra: 2 loads second-level categories (task 1080), while 1 or 3 loads the shop's own
 * categories (task 1076). Either response stores the list in `mClassifyss` and requests the goods
 * of its first category (task 1078). The goods response attaches that list, with a placeholder in
 * front, to the matching category. `setClassify` then rebuilds one radio tab per category, tagged
 * with its goods list. Checking a tab swaps `mCommoditys`, which `CommodityAdapter` reads each
 * time the grid draws.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.SelectAddCommodityDialog;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.commodify_mamage_activity_1)
public class CommodityManageActivity_1 extends BaseActivity
{
	/**
	 * One radio button per category, each preceded by a vertical line view; a button's view id is
	 * its category id.
	 */
	@ViewInject(R.id.classify_list)
	private RadioGroup mClassifyRG;
	/**
	 * Shows the goods list of the checked tab through `CommodityAdapter`, which reads
	 * `mCommoditys`.
	 */
	@ViewInject(R.id.commodity_list)
	private GridView mCommodityList;
	/**
	 * Hidden in `initView`; `setClassify` subtracts its width from the tab space only while it is
	 * visible.
	 */
	@ViewInject(R.id.add_classify)
	private Button mAddClassify;
	
	private CommodityAdapter mCommodityAdapter;

	@ViewInject(R.id.center_linear)
	private LinearLayout center_linear;
	@ViewInject(R.id.nodata)
	private View nodata;
	@ViewInject(R.id.search_bar)
	private LinearLayout search_bar;
	@ViewInject(R.id.goods_manage_bar) 
	private LinearLayout goods_manage_bar;
	@ViewInject(R.id.goods_manage_bar_1)
	private LinearLayout goods_manage_bar_1;
	@ViewInject(R.id.good_name)
	private EditText good_name;
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Tab width chosen in `setClassify` from the number of categories.
	 */
	private LayoutParams lpRg;
	/**
	 * A separator one pixel wide and as tall as the group.
	 */
	private LayoutParams lpLine = new LayoutParams(1, -1);
	private RadioButton currentRadio;
	/**
	 * Selects the grid mode. 1 uses edit layouts and shows the placeholder entry as an add button;
	 * 0 uses the shop item layout and skips the entry at index 0.
	 */
	private int state = 1;
	/**
	 * Id of the category whose goods were last requested. The goods response is attached to this
	 * category, and `setClassify` checks this category's tab.
	 */
	private int classid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		
		center_linear.setVisibility(LinearLayout.VISIBLE);
		// Requires the starting intent to carry extras. A `ShopType` other than 1, 2 or 3 requests
		// nothing and leaves the empty centre area showing.
		if(getIntent().getExtras().getInt("ShopType")==2){
			goods_manage_bar.setVisibility(LinearLayout.GONE);
			goods_manage_bar_1.setVisibility(LinearLayout.VISIBLE);
			GetSecondCategory();
		}
		else if(getIntent().getExtras().getInt("ShopType")==1||getIntent().getExtras().getInt("ShopType")==3){
			goods_manage_bar_1.setVisibility(LinearLayout.GONE);
			goods_manage_bar.setVisibility(LinearLayout.VISIBLE);
			GetShopCategory();
		}
		
	}
	private void initView(){
		mAddClassify.setVisibility(View.GONE);
		mCommodityAdapter = new CommodityAdapter();
		mCommodityList.setAdapter(mCommodityAdapter);
		
		// Only the IME search action is handled and consumed (returns true); other actions return
		// false so default handling continues.
		good_name.setOnEditorActionListener(new EditText.OnEditorActionListener(){  
			  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	boolean ret = false;
                switch (actionId){
                case EditorInfo.IME_ACTION_SEARCH:  
                	 AppUtil.closeIMM(activity, good_name);
                		 // An empty trimmed keyword only shows a toast. Otherwise the search
                		 // screen gets the shop id, shop type, keyword and `FirstClassId` (0 if
                		 // absent).
                		 if(!CheckForm.isEmpty(good_name.getText().toString().trim())) {
                			Bundle vB2 = new Bundle();
                			vB2.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
                 			vB2.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
                 			vB2.putString("keyword",good_name.getText().toString().trim());
                 			vB2.putInt("FirstClassId", getIntent().getIntExtra("FirstClassId",0));
                 			overlay(SearchGoodActivity.class,vB2);
                		 } else {
                			 toast("请输入您要搜索的关键字!");
                		 }
                	// 处理事件  
                	ret = true;
                	break;
                }  
                return ret;  
            }  
  
        });
	}
	private void GetShopCategory()
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
		urlParams.put("ShopType", getIntent().getExtras().getInt("ShopType") + "");
		urlParams.put("Token", BaseApp.token);
		// Task id 1076 routes the response to the matching case in `onTaskComplete`.
		doTaskAsync(1076, "/shopextend/AppApi/GetShopCategory", urlParams, false);
	}
	private void GetSecondCategory(){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		// A missing `FirstClassId` extra is sent as 0.
		urlParams.put("FirstClassId", getIntent().getIntExtra("FirstClassId", 0)+"");
		doTaskAsync(1080, "/category/AppApi/GetSecondCategory", urlParams, false);
	}
	
	private void GetGoodsByCategory(int pClassid ){
		// Set before the request is sent so the 1078 response can find the category it belongs to
		// and which tab to check.
		classid = pClassid;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
		urlParams.put("ShopType", getIntent().getExtras().getInt("ShopType") + "");
		urlParams.put("ClassifyId",pClassid+"");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", BaseApp.community.getId()+"");
		// Page 1 with a page size of 1000000 asks for all of the category's goods in a single
		// page.
		urlParams.put("PageIndex", String.valueOf(1));
		urlParams.put("PageSize", String.valueOf(1000000));
		
		doTaskAsync(1078, "/goodsextend/AppApi/GetGoodsByCategory", urlParams,"正在加载。。。", false);
	}

	private void deletCommodity(Commodity pCommodity){
		// Remembered so the 1023 response knows which entry to remove from the displayed list.
		mDeletCommodity = pCommodity;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "2");
		//商品的ID
		urlParams.put("Id", pCommodity.id + "");
		doTaskAsync(1023, "/forum/AppApi/Delete", urlParams,"正在删除", false);
	}
	
	@OnClick({ R.id.category_manage, R.id.add_goods_btn, R.id.store_manage,R.id.add_classify})
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.add_classify:
			Bundle vB = putTitle("添加分类");
			vB.putInt("type", 8);
			vB.putInt("shopId", getIntent().getIntExtra("ShopId", 0));
			vB.putString("shopName", getIntent().getStringExtra("ShopName"));
			overlay(ModifyTextActivity.class, vB, 100);
			break;

		case R.id.store_manage:
			// Category selection opens only once the latest category response has filled
			// `mClassifyss`.
			if(mClassifyss.size()>0){
				overlay(ClassifySelectActivity_1.class, putTitle("分类选择"));
			}else{
				toast("请先添加商品！");
			}
			break;

		case R.id.category_manage:
			Bundle categoryBundle = putTitle("分类管理");
			categoryBundle.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
			categoryBundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
			categoryBundle.putString("ShopName", getIntent().getStringExtra("ShopName"));
			overlay(CategoryManageActivity.class, categoryBundle, 200);
			break;

		case R.id.add_goods_btn:
			// The dialog offers two actions. The first opens category selection; the second opens
			// the add screen with request code 300 so its result can reload a category.
			new SelectAddCommodityDialog().createDialog(activity, 
					new OnClickListener(){
						@Override
						public void onClick(View v) {
							Bundle v3 = putTitle("分类选择");
							overlay(ClassifySelectActivity_1.class, v3);
						}
					}, 
					new OnClickListener(){
						@Override
						public void onClick(View v) {
							Bundle v2 = putTitle("发布商品");
							v2.putInt("shopId" , getIntent().getExtras().getInt("ShopId"));
							v2.putInt("ShopType" , getIntent().getExtras().getInt("ShopType"));
							v2.putString("shopName", getIntent().getStringExtra("ShopName"));
							v2.putInt("source", 1);
							overlay(AddCommodityActivity_1.class,v2, 300);
							
						}
					});

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Returning from category management (code 200) repeats the `onCreate` branch. This
			// reloads the categories and then the goods of the first one.
			case 200:
				if(getIntent().getExtras().getInt("ShopType")==2){
					GetSecondCategory();
				}
				else if(getIntent().getExtras().getInt("ShopType")==1||getIntent().getExtras().getInt("ShopType")==3)
				{
					GetShopCategory();
				}
				break;
			case 300:
				// Code 300 ignores `resultCode`. It reloads the returned `classid` (default 0)
				// only when that id is among the loaded categories.
				if(data != null)
				{
					int id = data.getIntExtra("classid", 0);
					if (isExist(id)) {
						GetGoodsByCategory(id);
					}
				}
				break;
		}
	}

	/**
	 * Linear search by id over `mClassifyss`; an empty list gives false.
	 */
	private boolean isExist(int id) {
		boolean ret = false;
		for(Classify i : mClassifyss) {
			if(i.getId() == id) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	/**
	 * After a goods response, `mClassifys` (the list `setClassify` draws) and `mClassifyss` (the
	 * latest category response) are the same list object. `mCommoditys` is whatever list the
	 * checked tab carries as its tag.
	 */
	private List<Classify> mClassifys = new ArrayList<Classify>();
	private List<Classify> mClassifyss = new ArrayList<Classify>();
	private List<Commodity> mCommoditys = new ArrayList<Commodity>();
	@Override
	public void onTaskComplete(int taskId, BaseMessage message)
	{
		super.onTaskComplete(taskId, message);

		switch (taskId)
		{
			case 1076:
			{
				JSONObject json=message.getJsonObject();
				// A response without `CategoryList` is ignored; parse failures are only printed.
				if (json.optJSONArray("CategoryList") != null) {
					try {
						List<Classify> infos = (List<Classify>) message.getResultList("Classify", json.optJSONArray("CategoryList"));
						if(infos.size()>0){
							mClassifyss = infos;
							// Example: categories with ids [5, 8] request the goods of 5. After
							// the goods arrive, tab 5 is checked and its list fills the grid.
							GetGoodsByCategory(infos.get(0).id);
						}
						else{
							//一个都没有
							center_linear.setVisibility(LinearLayout.GONE);
							search_bar.setVisibility(LinearLayout.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
			case 1080:{
				try{
					// `SecondList` is read as a JSON string and parsed. `getString` throws when
					// the key is absent, and the catch only prints it.
					List<Classify> second_classify_list = JsonUtils.readJson2List(
							message.getJsonObject().getString("SecondList"), Classify.class);
					if(second_classify_list.size()>0){
						mClassifyss = second_classify_list;
						GetGoodsByCategory(second_classify_list.get(0).id);
					}
					else
					{
						//一个都没有
						center_linear.setVisibility(LinearLayout.GONE);
						search_bar.setVisibility(LinearLayout.GONE);
						nodata.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				 }
	 
			}break;
			case 1078:
			{
				// 商品List
				JSONObject vTmpJson = message.getJsonObject();
				if (vTmpJson.optJSONArray("CmmodityList") != null)
				{
					try
					{
						ArrayList<Commodity> vCommodityTmps = (ArrayList<Commodity>) message.getResultList("Commodity", vTmpJson.optJSONArray("CmmodityList"));
						// Only the category matching `classid` receives the new list; other
						// categories keep whatever list they held before.
						for (Classify vClassify : mClassifyss)
						{
							if (vClassify.id == classid)
							{
								List<Commodity> vCommodityTmps2 = new ArrayList<Commodity>();
								if (vCommodityTmps != null && vCommodityTmps.size() > 0)
								{
									for (Commodity vCommodity : vCommodityTmps)
									{
										vCommodityTmps2.add(vCommodity);
									}
									mClassifyss.removeAll(vCommodityTmps2);
								}
								vClassify.commodityList = vCommodityTmps2;
								// A new entry goes in at index 0. In state 1, an entry with id 0
								// draws as the add-goods cell; in state 0, index 0 is skipped.
								// Example: 3 goods become 4 entries, giving 4 cells in state 1 and
								// 3 in state 0.
								Commodity nullCommodity = new Commodity();
								vClassify.commodityList.add(0, nullCommodity);
							}
						}
						// Both fields now point to the same list object, so `setClassify` draws
						// the freshly updated categories.
						mClassifys = mClassifyss;
						// Categories are redrawn whenever a goods list is returned, even an empty
						// one. A missing list instead hides the whole centre area and shows the no-data view.
						if(vCommodityTmps != null)
						{
							center_linear.setVisibility(LinearLayout.VISIBLE);
							nodata.setVisibility(View.GONE);
							setClassify();
						}else
						{
							center_linear.setVisibility(LinearLayout.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
				break;

			case 1023:
			{
				toast("删除成功");
				mCommoditys.remove(mDeletCommodity);
				mCommodityAdapter.notifyDataSetChanged();
			}
				break;
			case 1054:
			{
				toast("删除成功");
				myHandler.sendEmptyMessage(0);
			}
				break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message)
	{
		super.onTaskErr(taskId, message);
		switch (taskId)
		{

		}
	}

	Commodity mDeletCommodity;
	private void setClassify()
	{
		// Old tabs are dropped, and `check(-1)` clears the group's checked id. That lets
		// `setChecked(true)` below register as a change even for the same id.
		mClassifyRG.removeAllViews();
		mClassifyRG.check(-1);
		// Installed before the buttons are added. Checking the `classid` tab in the loop therefore
		// fires this listener and loads that tab's list into the grid.
		mClassifyRG.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				View vChild = group.findViewById(checkedId);
				if (vChild != null)
				{
					// The tag is the category's goods list and may be null for a category whose
					// goods were never loaded; `getCount` treats null as 0.
					mCommoditys = (List<Commodity>) vChild.getTag();
					mCommodityAdapter.notifyDataSetChanged();
				}
			}
		});
		if (mClassifys != null)
		{
			mCommodityList.setVisibility(View.VISIBLE);

			// Only subtracted when the add-category button is visible; `getWidth` is 0 until the
			// view has been laid out.
			int width = 0;
			if(mAddClassify.getVisibility() == View.VISIBLE) {
				width = mAddClassify.getWidth();
			}

			// One tab takes the full width; two or three split it, minus 1 px each for the
			// separator; more tabs get a fixed 110 dp. Example: `screenWidth` 1080 with 3 tabs
			// gives 1080 / 3 - 1 = 359 px each.
			if(mClassifys.size() == 1)
			{
				lpRg = new LayoutParams(BaseApp.screenWidth - width, LayoutParams.MATCH_PARENT);
			}
			else if(mClassifys.size() == 2)
			{
				lpRg = new LayoutParams((BaseApp.screenWidth - width) / 2 - 1, LayoutParams.MATCH_PARENT);
				lpRg.weight = 1.0f;
			}
			else if(mClassifys.size() == 3)
			{
				lpRg = new LayoutParams((BaseApp.screenWidth - width) / 3 - 1, LayoutParams.MATCH_PARENT);
				
			}
			else 
			{
				lpRg = new LayoutParams(AppUtil.dip2px(this, 110), LayoutParams.MATCH_PARENT);
			}
			for (int i = 0; i < mClassifys.size(); i++)
			{
				final Classify classify = mClassifys.get(i);
				RadioButton vRb = (RadioButton) getLayout(R.layout.shop_radiobutton);
				vRb.setText(classify.name);
				View vLine = getLayout(R.layout.vertical_line);
				// Using the category id as the view id makes `checkedId` and
				// `getCheckedRadioButtonId()` equal the category id, which the item clicks pass on
				// as `classifyId`.
				vRb.setId(classify.id);
				vRb.setTag(classify.commodityList);
				// Every tab click requests that category's goods from the server again, even when
				// already checked.
				vRb.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						GetGoodsByCategory(classify.id);
					}
				});

				mClassifyRG.addView(vLine, lpLine);
				mClassifyRG.addView(vRb, lpRg);
				// Only the tab of the last requested category is checked.
				if(classid == mClassifys.get(i).id)
				{
					vRb.setChecked(true);
				}
			}
		} else
		{
			mCommodityList.setVisibility(View.GONE);
		}
	}

	private void deleteClassify(Classify classify)
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", classify.id + "");
		// Branches on the signed-in customer's shop type, not the intent's. Only types 1 and 2
		// send the request; any other type sends nothing.
		int shopType = BaseAuth.getCustomer().shopType;
		switch (shopType)
		{
			case 1:
				doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams, false);
				break;
			case 2:
				doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams, false);
				break;
		}
	}

	/**
	 * Runs `handleMessage` on the thread that created the activity, so the tab removal touches
	 * views there.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			System.err.println("删除成功");
			mClassifyRG.removeView(currentRadio);
		}
	};

	/**
	 * Reads `mCommoditys` and `state` on every call, so swapping the list and calling
	 * `notifyDataSetChanged` is enough to redraw.
	 */
	public class CommodityAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// In state 0 the placeholder is not counted. Example: 4 entries give 3 cells.
			return mCommoditys == null ? 0 : state == 0 ? mCommoditys.size() - 1 : mCommoditys.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Always null; `getView` reads the list directly instead.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			Commodity vCommodity;
			View layout;
			ViewHolder holder;
			// State 0 shifts each position by one to skip the placeholder. A new view is inflated
			// on every call, and `convertView` is not used.
			if (state == 0)
			{
				vCommodity = mCommoditys.get(position + 1);
				layout = getLayout(R.layout.shop_commodity_item);
			} else
			{
				vCommodity = mCommoditys.get(position);

				if (vCommodity.id == 0)
				{
					layout = getLayout(R.layout.add_commodity_button_item);
				} else
				{
					layout = getLayout(R.layout.shop_commodity_edit_item);
				}
			}
			
			final int vGoodsId = vCommodity.id;
			// The placeholder cell opens the add screen. It passes the checked tab's text and id,
			// so a tab must be checked when it is clicked.
			if(vCommodity.id == 0) {
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle v2 = putTitle("添加商品");
						v2.putString("className", ((RadioButton)mClassifyRG.findViewById(mClassifyRG.getCheckedRadioButtonId())).getText().toString());
						v2.putInt("classifyId", mClassifyRG.getCheckedRadioButtonId());
						v2.putInt("shopId" , getIntent().getIntExtra("ShopId", 0));
						v2.putString("shopName", getIntent().getStringExtra("ShopName"));
						v2.putInt("FirstClassId", getIntent().getIntExtra("FirstClassId", 0));
						v2.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
						v2.putInt("source", 1);
						overlay(AddCommodityActivity_1.class, v2, 300);
					}
				});
			} else {
				// A real item opens the same screen with its `GoodsId` for editing, again with
				// request code 300.
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle vB = putTitle("商品信息");
						vB.putString("className", ((RadioButton) mClassifyRG.findViewById(mClassifyRG.getCheckedRadioButtonId())).getText().toString());
						vB.putInt("classifyId", mClassifyRG.getCheckedRadioButtonId());
						vB.putInt("shopId" , getIntent().getIntExtra("ShopId", 0));
						vB.putString("shopName", getIntent().getStringExtra("ShopName"));
						vB.putInt("FirstClassId", getIntent().getIntExtra("FirstClassId", 0));
						vB.putInt("GoodsId", vGoodsId);
						vB.putInt("ShopType" , getIntent().getExtras().getInt("ShopType"));
						vB.putInt("source", 1);
						overlay(AddCommodityActivity_1.class, vB, 300);
					}
				});

				// A fresh holder is built and stored as the view's tag on every call.
				holder = new ViewHolder();
				holder.img = (ImageView) layout.findViewById(R.id.img);
				//判断编辑还是退出编辑
				if (state == 0)
				{
					holder.sc = layout.findViewById(R.id.sc);
				} else
				{
					holder.sc = layout.findViewById(R.id.preview_btn);
					holder.delete = layout.findViewById(R.id.delete_btn);
				}
				holder.name = (TextView) layout.findViewById(R.id.name);
				holder.price = (TextView) layout.findViewById(R.id.price);
				holder.originalPrice = (TextView) layout.findViewById(R.id.originalPrice);
				holder.saleNumber = (TextView) layout.findViewById(R.id.saleNumber);
				layout.setTag(holder);
				// Non-focusable buttons inside a grid cell leave the cell itself clickable.
				holder.sc.setFocusable(false);
				// 数据赋值
				holder.name.setText(vCommodity.name);
				holder.price.setText("￥" + vCommodity.price);
				holder.originalPrice.setText("￥" + vCommodity.originalPrice);
				holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				holder.saleNumber.setText(vCommodity.saleNumber + "人");
				// Uses `imageLoader` and `options` inherited from `BaseActivity`.
				imageLoader.displayImage(vCommodity.imgurl, holder.img, options);

				holder.sc.setTag(vCommodity);
				//显示是否编辑
				if (state == 0)
				{
					holder.sc.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Adding to the cart requires a login; otherwise the login screen
							// opens.
							if (BaseAuth.isLogin()) {
								new AddCartDailog(CommodityManageActivity_1.this, (Commodity) v.getTag(), 1).show();
							} else {
								overlay(LoginActivity_1.class);
							}
						}
					});
				} else
				{
					holder.sc.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The commodity comes from the view's tag set above, not from the
							// adapter position.
							final Commodity vCommodity = (Commodity) v.getTag();
							Bundle vB = putTitle("商品详情");
							vB.putSerializable("Commodity", vCommodity);
							vB.putInt("source", 1);
							overlay(CommodityDetailActivity_1.class, vB);
						}
					});
					holder.delete.setFocusable(false);
					holder.delete.setTag(vCommodity);
					holder.delete.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Asks for confirmation first. OK sends the delete request (task 1023)
							// and closes the dialog.
							final AlertDialog vDialog = new AlertDialog(CommodityManageActivity_1.this).create_2();
							vDialog.setMsg("确定删除该商品？");
							final Commodity vCommodity = (Commodity) v.getTag();
							vDialog.setOkOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									deletCommodity(vCommodity);
									vDialog.dismiss();
								}
							});
							vDialog.show();
						}
					});
				}
			}

			return layout;
		}

	}

	/**
	 * Holds the cell views; `sc` and `delete` point to different controls depending on `state`,
	 * and `delete` is only set in edit mode.
	 */
	class ViewHolder
	{
		ImageView img;
		TextView name, price, originalPrice, saleNumber;
		View sc, delete;
	}
}
