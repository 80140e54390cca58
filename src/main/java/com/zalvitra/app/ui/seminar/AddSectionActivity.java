/*
 * Edits or creates a seminar entry in a form. The title, description and skin fields are filled
 * from the Seminar passed in the intent. The template, skin and cover are picked on
 * SystemModelActivity under request codes 1, 2 and 3, and onActivityResult stores each pick in
 * maintem, skintem or covertem. The goods list is filled only by the receiver listening for
 * "intent.fscommodity", which is registered in onCreate and unregistered in onDestroy. Submit
 * validates the fields, getData posts everything as task 1124, and completion of that task returns
 * RESULT_OK and finishes.
 */
package com.zalvitra.app.ui.seminar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Commodity_2;
import com.zalvitra.app.model.Seminar;
import com.zalvitra.app.model.SeminarTem;
import com.zalvitra.app.ui.store.CategoryActivity;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能: 添加模板
 */
@ContentView(R.layout.add_section_activity)
public class AddSectionActivity extends BaseActivity {
	
	@ViewInject(R.id.section_tittle)
	private TextView section_tittle;
	
	@ViewInject(R.id.section_describe)
	private TextView section_describe;
	
	@ViewInject(R.id.choosegood)
	private TextView choosegood;
	
	@ViewInject(R.id.choosecover)
	private TextView choosecover;
	
	
	@ViewInject(R.id.chooseskin)
	private TextView chooseskin;
	
	@ViewInject(R.id.chooseskin_ll)
	private LinearLayout chooseskin_ll;
	
	@ViewInject(R.id.choosegood_ll)
	private LinearLayout choosegood_ll;
	
	@ViewInject(R.id.choosecover_ll)
	private LinearLayout choosecover_ll;
	
	//模板
	private SeminarTem maintem;
	
	//肤色
	private SeminarTem skintem;
	
	//封面
	private SeminarTem covertem;
	
	//选择美导模板
	private Seminar seminar;
	
	/**
	 * Goods picked elsewhere. It stays null until the first broadcast arrives, and each broadcast
	 * replaces it whole.
	 */
	private List<Commodity_2> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This may be null. initview allows that, but onClick and getData read its id, sort,
		// section id and chicunCode without a check, so callers are expected to pass it.
		seminar = (Seminar)this.getIntent().getSerializableExtra("seminar");
		initview();
		// The receiver must be registered before the goods screens are opened so their result is
		// caught; its filter admits only the "intent.fscommodity" action.
		mReceiver = new FscommodityBroadcastReceiver();
        // 注册广播接收：
        IntentFilter filter = new IntentFilter();
        // 设置接受的广播类型
        filter.addAction("intent.fscommodity");
        this.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mReceiver != null) {
            // 解除广播接受绑定：
			this.unregisterReceiver(mReceiver);
		}
		
	}
	
	
	private void initview(){
		if(seminar != null){
			InitView(section_tittle,seminar.getSeminarTitle());
			InitView(section_describe,seminar.getDescribes());
			InitView(chooseskin,seminar.getSkinTitle());
		}
	}
	
	/**
	 * Only non-empty text overwrites the view, so empty seminar fields leave whatever the layout
	 * shows.
	 */
	private void InitView(TextView view,String text){
		if(!StringUtil.isEmpty(text)){
			view.setText(text);
		}
	}
	
	@OnClick(value={R.id.submit,R.id.btnSubmit,R.id.choosecover_ll, R.id.choosegood_ll,R.id.chooseskin_ll})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// The checks run in order, and the first empty field stops submission with its toast.
			// The cover is judged by its label, which onActivityResult case 3 sets.
			if(StringUtil.isEmpty(section_tittle.getText().toString())){
				toast("请选择模板！");
				return;
			}
			if(StringUtil.isEmpty(section_describe.getText().toString())){
				toast("请填写模板详情！");
				return;
			}
			if(StringUtil.isEmpty(chooseskin.getText().toString())){
				toast("请选择皮肤！");
				return;
			}
			// A null list passes only for a saved seminar, whose goods are kept on the server.
			if(list == null ? seminar.getId() <= 0 : list.size()<=0){
				// Example: a new seminar (id 0) with no broadcast yet stops here, and so does any
				// seminar whose last broadcast carried an empty list.
				toast("请选择商品！");
				return;
			}
			if(StringUtil.isEmpty(choosecover.getText().toString())){
				toast("请选择展示图！");
				return;
			}
			getData();
			break;
		case R.id.btnSubmit:
			Bundle vb = putTitle("系统模板");
			vb.putInt("source",1);
			// The request code given as the third argument selects the onActivityResult branch
			// that stores the pick: 1 template, 2 skin, 3 cover.
			overlay(SystemModelActivity.class,vb,1);
			break;
		case R.id.chooseskin_ll:
			Bundle vb1 = putTitle("选择皮肤");
			vb1.putInt("source",2);
			overlay(SystemModelActivity.class,vb1,2);
			break;
		case R.id.choosegood_ll:
			// A saved seminar (id > 0) opens its own goods list, and a new one opens the category
			// list. Neither call passes a request code, so the picks can only reach list through
			// the broadcast receiver.
			if(seminar.getId()>0){
				Bundle vb2 = putTitle("商品列表");
				vb2.putInt("seminarId",seminar.getId());
				overlay(ChooseSeminarCommodityActivity.class,vb2);
			}else{
				Bundle vb3 = putTitle("分类列表");
				vb3.putInt("type",1);
				vb3.putInt("seminarType",1);
				overlay(CategoryActivity.class,vb3);
			}
			break;
		case R.id.choosecover_ll:
			Bundle vb4 = putTitle("选择展示图");
			vb4.putInt("source",3);
			vb4.putInt("chicunCode",seminar.getChicunCode());
			overlay(SystemModelActivity.class,vb4,3);
			break;
		}
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// 1124 is the id getData uses, so only the save response closes the screen.
		case 1124:
			setResult(RESULT_OK);
			doFinish();
			break;
		}	
	}
	
	/**
	 * 
	 * 功能 保存或更新
	 */
	private void getData(){
		Gson gson = new Gson();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("seminarTitle", getText(section_tittle));
		urlParams.put("sectionId", seminar.getSectionId()+"");
		urlParams.put("describes", getText(section_describe));
		urlParams.put("shopId", BaseAuth.getCustomer().shopId+"");
		// skinId from skintem is written first and then overwritten when a template was chosen.
		// Example: skintem id 7 and a template whose skin is 3 sends skinId "3".
		if(skintem!=null){
			urlParams.put("skinId", skintem.getId()+"");
		}
		if(maintem!=null){
			urlParams.put("temId", maintem.getId()+"");
			urlParams.put("skinId", maintem.getSkinId()+"");
		}
		if(covertem!=null){
			urlParams.put("chicunId", covertem.getId()+"");
		}
		// The id goes out only when it is positive, so a seminar with id 0 is sent without one.
		if(seminar.getId()>0){
			urlParams.put("id", seminar.getId()+"");
		}
		urlParams.put("sort", seminar.getSort()+"");
		if(list != null && list.size()>0){
			// The Gson array is wrapped in an object under the key goodsList. The parameter is
			// omitted entirely when list is null or empty.
			urlParams.put("goodsId", "{\"goodsList\":"+gson.toJson(list)+"}");
		}
		doTaskAsync(1124,"/seminar/AppApi/SaveOrEditSeminar", urlParams,"正在加载...",false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// data is null when the picker closes without a result. resultCode is not examined, so
			// any returned intent is used.
			if(data!=null){
				maintem = (SeminarTem) data.getExtras().getSerializable("seminartem");
				System.out.println(maintem.toString()+"------------");
				// Once a template is chosen, its title, description and skin are shown, the two
				// text fields stop taking focus, and the skin row stops taking clicks.
				section_tittle.setFocusable(false);
				section_tittle.setFocusableInTouchMode(false);
				section_describe.setFocusable(false);
				section_describe.setFocusableInTouchMode(false);
				chooseskin_ll.setClickable(false);
				section_tittle.setText(maintem.getTemTitle());
				section_describe.setText(maintem.getDescribes());
				chooseskin.setText(maintem.getSkinTitle());
			}
			break;
		case 2:
			if(data!=null){
				skintem = (SeminarTem) data.getExtras().getSerializable("seminartem");
				chooseskin.setText(skintem.getSkinTitle());
			}
			break;
		case 3:
			if(data!=null){
				covertem = (SeminarTem) data.getExtras().getSerializable("seminartem");
				// Only the label is set here. The cover id itself travels in covertem to getData
				// as chicunId.
				choosecover.setText("已选");
			}
			break;
		}
	}
	

	/**
	 * Created in onCreate, and released in onDestroy when non-null.
	 */
	FscommodityBroadcastReceiver mReceiver;
    /**
     * 广播接收者：
     */
    private class FscommodityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
             if (intent.getAction().equals("intent.fscommodity")) {
            	 list = (List<Commodity_2>)intent.getSerializableExtra("commoditysid");
            	 // list is assigned even when null or empty, but the label changes only for a
            	 // non-empty list, so an older count can stay on screen while submit rejects the
            	 // empty list.
            	 if(list != null && list.size() > 0){
            		 choosegood.setText("已选择"+list.size()+"件商品");
            	 }
             }
        }
    }
	
	
}
