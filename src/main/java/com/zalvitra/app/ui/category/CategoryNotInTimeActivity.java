/*
 * Builds the closed-hours screen at runtime: after the injected layout is in place, it adds an
 * opening-hours label and two image buttons to category_not, placing each by fixed fractions of
 * the screen size.
 */
package com.zalvitra.app.ui.category;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

@ContentView(R.layout.category_not_in_time)
public class CategoryNotInTimeActivity extends BaseActivity {
	
	
	@ViewInject(R.id.category_not)
	private LinearLayout  category_not;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int width = AppUtil.getScreenWidth(this);
		// Usable height leaves out 55 dp, and positions below are fractions of it; each multiplies
		// before dividing so integer math keeps precision, e.g. height 1068 gives label y
		// 1068*80/267 = 320.
		int height = AppUtil.getScreenHeight(this) - AppUtil.dip2px(activity, 55);
		
		TextView tv = new TextView(this);
		tv.setText("营业时间：8:30-23:30");
		tv.setTextColor(getResources().getColor(R.color.shop_time_color));
		tv.setTextSize(20);
		tv.setX(width*14/75);
		tv.setY(height*80/267);
		category_not.addView(tv);
		
		
		// The two buttons sit at 173/267 and 178/267 of that height, while their sizes and x
		// positions come from the screen width only.
		int top = height*173/267;
		int top2 = height*178/267;
		Button btn = new Button(this);
		btn.setBackground(getResources().getDrawable(R.drawable.jinruguangguang));
		btn.setLayoutParams(new ViewGroup.LayoutParams(width/3, width/11));
		btn.setX(width/3);
		btn.setY(top);
		category_not.addView(btn);
		
		
		Button btn2 = new Button(this);
		btn2.setBackground(getResources().getDrawable(R.drawable.zhengjinrukankan));
		btn2.setLayoutParams(new ViewGroup.LayoutParams(width*9/20, width*2/20));
		btn2.setX(width*7/25);
		btn2.setY(top2);
		category_not.addView(btn2);
	
		
	}
}
