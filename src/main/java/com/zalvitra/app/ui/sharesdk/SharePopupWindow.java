/*
 * A popup that lists four share targets plus a cancel row, and shares the prepared content to the
 * tapped platform through ShareSDK. onClick shares whatever shareParams holds at that moment, so
 * initShareParams has to run before a platform row is tapped. showWindow only builds the content
 * and sets the size, focus and background; it does not display the popup. Share results go to the
 * listener that was set through setPlatformActionListener.
 */
package com.zalvitra.app.ui.sharesdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.util.AppUtil;

/**
 * 分享平台选择Popup，选中平台后按 ShareModel 的内容分享，结果交给 PlatformActionListener
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * NAMES and PLATFORMS are parallel arrays: label i names the ShareSDK platform at
	 * PLATFORMS[i], so both arrays must keep the same length and order.
	 */
	private static final String[] NAMES = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间" };
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone" };

	private Context context;
	private PlatformActionListener platformActionListener;
	private Platform.ShareParams shareParams;

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void initShareParams(ShareModel model) {
		shareParams = new Platform.ShareParams();
		shareParams.title = model.getTitle();
		shareParams.text = model.getText();
		shareParams.url = model.getUrl();
		shareParams.imageUrl = model.getImageUrl();
		shareParams.imagePath = model.getImagePath();
	}

	public void showWindow() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = AppUtil.dip2px(context, 14);
		// The loop runs one step past the end of NAMES (i <= length) to add the cancel row; with
		// four names it builds rows tagged 0 to 3 for platforms and 4 for cancel.
		for (int i = 0; i <= NAMES.length; i++) {
			TextView item = new TextView(context);
			item.setText(i < NAMES.length ? NAMES[i] : "取消");
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, padding, 0, padding);
			// The tag is the row index that onClick reads back to pick the platform.
			item.setTag(i);
			item.setOnClickListener(this);
			layout.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// ColorDrawable(0) is fully transparent. PopupWindow needs a background drawable set
		// before an outside touch can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// An index equal to NAMES.length can only come from the extra cancel row.
		if (index == NAMES.length) {
			dismiss();
			return;
		}
		// WXEntryActivity tells a share from a WeChat login by this flag
		BaseApp.isShare = true;
		// Starting a share does not dismiss the popup; only the cancel row dismisses it here.
		Platform platform = ShareSDK.getPlatform(PLATFORMS[index]);
		platform.setPlatformActionListener(platformActionListener);
		platform.share(shareParams);
	}
}
