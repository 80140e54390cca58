/*
 * Builds and shows a full-width dialog anchored bottom-left that lists categories with their item
 * counts. Tapping a name toggles it in a multi-selection. Each createDialog call clears the
 * selection, so one instance backs one dialog at a time. Submit passes the selected CategoryInfo
 * list to OkListener. The add button appears only for type 1 or 3 and calls addListener with null
 * data; cancel only dismisses.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.CategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogChoiceClassify{

	protected static final String CategoryInfo = null;
	private CategoryInfo mInfo;
	
	private List<CategoryInfo> info_list = new ArrayList<CategoryInfo>();
	
	public Dialog createDialog(Context context, int type,List<CategoryInfo> pCategoryInfo,
			CustomOnClickListener addListener, CustomOnClickListener OkListener){
		return createDialog(context, type,pCategoryInfo, R.style.custom_dialog_2, addListener,
				OkListener);
	}

	/**
	 * Ids of the selected categories; the presence of a key marks a selection and the Boolean
	 * value is never read.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer,Boolean>();
	
	public Dialog createDialog(Context context, int type,List<CategoryInfo> pCategoryInfo, int style,
			final CustomOnClickListener addListener, final CustomOnClickListener OkListener) {
		// Clears the previous dialog's selection, including the list an earlier OkListener
		// received.
		mInfo = null;
		info_list.clear();
		state.clear();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogView = (LinearLayout) inflater.inflate(
				R.layout.dialog_choice_classify, null);
		final Dialog customDialog = new Dialog(context, style);
		WindowManager.LayoutParams localLayoutParams = customDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		localLayoutParams.x = 0;// 设置x坐标
		localLayoutParams.y = 0;// 设置y坐标
		
		// The context is cast to Activity here to read the screen width, so callers pass an
		// Activity.
		int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		dialogView.setMinimumWidth(screenWidth+0);
		customDialog.onWindowAttributesChanged(localLayoutParams);
		customDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(true);
		// This later call overrides the false set two lines above, so outside taps and the back
		// key both cancel the dialog.
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setContentView(dialogView);
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			// The dialog is shown before the rows are added; the rows are added to its live view
			// afterwards.
			if(!activity.isFinishing()){
				customDialog.show();
			}
		}
		LinearLayout container = (LinearLayout) dialogView
				.findViewById(R.id.container);
		
		for(int i = 0 ;i < pCategoryInfo.size();i++){
			View view = inflater.inflate(R.layout.classify_cateogry_item, null);
			final TextView text = (TextView) view.findViewById(R.id.name);
			text.setText(pCategoryInfo.get(i).getName());
			text.setTag(pCategoryInfo.get(i));
			
			text.setOnClickListener(new View.OnClickListener(){//处理所有分类的单击事件

				@Override
				public void onClick(View v) {
					CategoryInfo info =  (CategoryInfo) text.getTag();
					// Toggle: a first tap adds the id and the item and marks the text selected,
					// and a second tap removes both again.
					if(state.containsKey(info.id)){
						state.remove(info.id);
						text.setSelected(false);
						info_list.remove(info);
					}else {
						state.put(info.id, true);
						text.setSelected(true);
						info_list.add(info);
					}
					// Records the last tapped category whether the tap selected or deselected it.
					mInfo = (CategoryInfo) text.getTag();
				}
				
			});
			
			final TextView count = (TextView) view.findViewById(R.id.count);
			count.setText("共"+pCategoryInfo.get(i).getCount()+"件商品");
			container.addView(view);
		}
		if(type == 1 || type == 3){
			dialogView.findViewById(R.id.add).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					addListener.onClick(customDialog, null);
				}
				
			});
		}else{
			dialogView.findViewById(R.id.add).setVisibility(View.GONE);
		}
		

		
		dialogView.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						
					}
				});
		dialogView.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands over the live info_list and leaves dismissing the dialog to
						// OkListener.
						OkListener.onClick(customDialog, info_list);
					}
				});
		return customDialog;
	}
	
	public interface CustomOnClickListener {

		void onClick(Dialog dialog, Object data);
	}
	
	
}
