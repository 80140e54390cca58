/*
 * Shows a shop's product categories in a pull-to-refresh list and lets the user add, rename and
 * delete them or search goods by keyword. Shop id and type come from the launching intent's extras
 * and go into each request, so the activity must be started with extras. Add, rename, delete and
 * load each send an async request tagged with a task id, and onTaskComplete routes the replies by
 * that id. The isedit flag, flipped by the toolbar buttons and reset after each write, decides in
 * getView whether rows show their edit bar.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CategoryInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.NewCategoryDialog;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品分类
 *
 */
@ContentView(R.layout.categorymanage)
public class CategoryManageActivity extends BaseActivity implements BaseListAdapter.IBaseListAdapter<CategoryInfo>, PullDownListView.OnRefreshListener {
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	@ViewInject(R.id.nodata)
	private View nodata;
	@ViewInject(R.id.top)
	private LinearLayout top;
	@ViewInject(R.id.category_manage_bar)
	private LinearLayout category_manage_bar;
	@ViewInject(R.id.category_manage_bar_1)
	private LinearLayout category_manage_bar_1;

	BaseListAdapter<CategoryInfo> mAdapter;
	/**
	 * The most recently loaded categories; the add-category limit counts its size, so it is
	 * replaced on every load reply rather than appended to.
	 */
	List<CategoryInfo> categorys=new ArrayList<CategoryInfo>();
	@ViewInject(R.id.search_et)
	private EditText mSearchEt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}
	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}
	@Override
	public void onBack() {
		// Reports RESULT_OK to the caller on every back press, whether or not anything changed.
		setResult(RESULT_OK);
		super.onBack();
	}
	private void initview(){
		// The activity acts as both the row binder for the adapter, through getView, and the
		// list's refresh listener.
		mAdapter = new BaseListAdapter<CategoryInfo>(activity, this, 12, R.layout.category_manage_list_item, R.layout.list_loading);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a pull-down header row
				CategoryInfo info = (CategoryInfo) mAdapter.getItem(position - 1);
				Bundle bundle = putTitle(info.name);
				// The shop extras are forwarded so the next screen can make requests for the same
				// shop.
				bundle.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
				bundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
				bundle.putInt("ClassifyId", info.id);
				overlay(CategoryDetailActivity.class, bundle);
			}
		});
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME search action is handled; returning false for any other action
				// leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.closeIMM(activity, mSearchEt);
					if (StringUtil.isEmpty(mSearchEt.getText().toString().trim())){
						toast("请输入需要搜索的关键字！");
					}else {  
						Bundle searchBundle = new Bundle();
						searchBundle.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
						searchBundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
						searchBundle.putString("keyword", mSearchEt.getText().toString().trim());
						// FirstClassId is read with a default of 0 and sent on as a string, so a
						// missing extra becomes "0".
						searchBundle.putString("FirstClassId",getIntent().getIntExtra("FirstClassId",  0) + "");
						overlay(SearchGoodActivity.class,searchBundle);
					}
					// The action is consumed even when the keyword is empty, so the toast is the
					// only response.
					handled = true;
				}
				return handled;
			}
		});
	}
	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
		urlParams.put("ShopType", getIntent().getExtras().getInt("ShopType") + "");
		urlParams.put("Token", BaseApp.token);
		doTaskAsync(1076, "/shopextend/AppApi/GetShopCategory", urlParams,
				"正在加载。。。", false);
	}
	/**
	 * One handler serves several views bound through this annotation; the switch picks the action
	 * by view id, and any other id falls to default.
	 */
	@OnClick({ 2131231342, 2131231345, 2131231351, 2131231349, 2131231005 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_category://编辑分类
			category_manage_bar.setVisibility(View.GONE);
			category_manage_bar_1.setVisibility(View.VISIBLE);
			isedit=true;
			// Redraws the visible rows so getView shows or hides each row's edit bar according to
			// isedit.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.finish:
			category_manage_bar_1.setVisibility(View.GONE);
			category_manage_bar.setVisibility(View.VISIBLE);
			isedit=false;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.add_category://新增分类
			// The cap applies only when authState is 1 or 2; any other state skips the check. For
			// example, with a cap of 10 and 10 loaded categories, the add dialog is not opened.
			if (BaseApp.authState==1&&categorys.size()>=BaseApp.categoryCount) {
				toast("最多只能有"+BaseApp.categoryCount+"个分类");
			}else if (BaseApp.authState==2&&categorys.size()>=BaseApp.categoryCount){
				toast("未认证最多只能有"+BaseApp.categoryCount+"个分类");
			}else {
				final NewCategoryDialog dialog_2=new NewCategoryDialog(this).create_2();
				dialog_2.setOkOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog closes before the name is checked, so an empty name only
						// shows a toast and the user has to open the dialog again.
						dialog_2.dismiss();
						if(!StringUtil.isEmpty(dialog_2.getMsg())){
							addClassify(dialog_2.getMsg());
						}else {
							toast("请输入分类名称！");
						}
					}
				});
				dialog_2.show();
			}
			break;
		default:
			break;
		}
	}
	private void addClassify(String pName){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
		// ShopName is a string extra, unlike the integer shop id and type.
		urlParams.put("ShopName", getIntent().getStringExtra("ShopName"));
		urlParams.put("Name",pName);
		doTaskAsync(1043, "/category/AppApi/AddCommodityClassify", urlParams,
				"正提交请稍后...", false);
	}
	private void modifyClassify(String pName,String id){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id);
		urlParams.put("ShopId", getIntent().getExtras().getInt("ShopId") + "");
		urlParams.put("ShopName", getIntent().getStringExtra("ShopName"));
		urlParams.put("Name",pName);
		// Task id 1055 routes the reply to the rename branch of onTaskComplete.
		doTaskAsync(1055, "/category/AppApi/ModityClassify", urlParams,
				"正提交请稍后...", false);
	}
	private void Delete(String id){
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", id);
		// Sends only the token and category id; the reply under task id 1054 triggers a reload.
		doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams,
				"正在删除", false);
	}
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject object = message.getJsonObject();
		switch (taskId) {
		// Delete, add and rename all end the same way: leave edit mode, restore the normal toolbar
		// and reload, so the list reflects the server instead of being patched locally.
		case 1054:
			isedit=false;
			onRefresh();
			category_manage_bar_1.setVisibility(View.GONE);
			category_manage_bar.setVisibility(View.VISIBLE);
			break;
		case 1043:
			isedit=false;
			onRefresh();
			category_manage_bar_1.setVisibility(View.GONE);
			category_manage_bar.setVisibility(View.VISIBLE);
			break;
		case 1055:
			isedit=false;
			onRefresh();
			category_manage_bar_1.setVisibility(View.GONE);
			category_manage_bar.setVisibility(View.VISIBLE);
			break;
		case 1076:
			// The spinner is stopped only when the load came from a pull gesture; loads started by
			// resume or by a write have none to stop.
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			// If the reply has no CategoryList array, nothing changes and the list and placeholder
			// keep their previous state.
			if (object.optJSONArray("CategoryList") != null) {
				try {
					List<CategoryInfo> infos = (List<CategoryInfo>) message.getResultList("CategoryInfo", object.optJSONArray("CategoryList"));
					// A null or empty result clears the adapter and swaps the placeholder in for the
					// header area.
					if (infos != null&&infos.size()>0) {
						nodata.setVisibility(View.GONE);
						top.setVisibility(View.VISIBLE);
						// Every reply replaces the list that the add-category limit checks against.
						categorys = infos;
						mAdapter.setInitData(infos);
					}else {
						nodata.setVisibility(View.VISIBLE);
						top.setVisibility(View.GONE);
						categorys = new ArrayList<CategoryInfo>();
						mAdapter.setInitData(categorys);
					}
				} catch (Exception e) {
					// A parse failure is only logged, leaving the previous list on screen.
					e.printStackTrace();
				}
			}
			break;
			case 1075:
				JSONObject tmpJson = message.getJsonObject();
				// Parses the commodity list for its checks only, discarding the result, and opens
				// the search screen with request code 200 using the current keyword.
				if (tmpJson.optJSONArray("CommodityList") != null) {
					try {
						message.getResultList("Commodity", tmpJson.optJSONArray("CommodityList")); 
						Bundle bundle=new Bundle();
						bundle.putInt("ShopId", getIntent().getExtras().getInt("ShopId"));
						bundle.putInt("ShopType", getIntent().getExtras().getInt("ShopType"));
						bundle.putString("keyword", mSearchEt.getText().toString().trim());
						overlay(SearchGoodActivity.class,bundle,200);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		getData();
	}
	@Override
	public List<CategoryInfo> nextPage(int start, int size) {
		// Returns no further pages; the list is only filled through setInitData on each load
		// reply.
		return null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent, final CategoryInfo value) {
		// Rows are recycled, so the holder stored in the row's tag is reused and built only on
		// first use.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			holder.goods_count = (TextView) convertView.findViewById(R.id.goods_count);
			holder.edit_bar = (LinearLayout) convertView.findViewById(R.id.edit_bar);
			holder.delete = (Button) convertView.findViewById(R.id.delete_btn);
			holder.edit = (Button) convertView.findViewById(R.id.edit_btn);
			convertView.setTag(holder);
		}
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if (isedit) {
			holder.edit_bar.setVisibility(View.VISIBLE);
		}else {
			holder.edit_bar.setVisibility(View.GONE);
		}
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog=new AlertDialog(CategoryManageActivity.this).create_2();
				dialog.setTitle("确定删除该分类吗？");
				dialog.setMsg("删除后，该分类下的商品将被彻底删除");
				dialog.setMsgSize(14);
				dialog.setOkOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// value is the category bound in this call, so each row's button deletes
						// its own category, sending the id as a string.
						Delete(value.id + "");
						dialog.dismiss();
					}
				});
				dialog.show();	
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NewCategoryDialog dialog=new NewCategoryDialog(CategoryManageActivity.this).create_2();
				dialog.settitle("修改分类名称");
				dialog.setOkOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unlike the add dialog, this one stays open on an empty name so the user
						// can retry.
						if(!StringUtil.isEmpty(dialog.getMsg())){
							dialog.dismiss();
							modifyClassify(dialog.getMsg(),value.id + "");
						}else {
							toast("请输入分类名称！");
						}
					}
				});
				dialog.show();
			}
		});
		holder.category_name.setText(value.name);
		// The count is shown as plain text built from the number.
		holder.goods_count.setText(value.count + "");
		return convertView;
	}
	class ViewHolder {
		TextView category_name;
		TextView goods_count;
		LinearLayout edit_bar;
		Button delete;
		Button edit;
	}
	/**
	 * Public and read by every getView call; it changes only through the toolbar buttons and the
	 * write replies.
	 */
	public boolean isedit=false;
}
