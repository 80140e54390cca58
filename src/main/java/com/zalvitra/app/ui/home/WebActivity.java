/*
 * Shows a service either as a web page or, when the given link is not an http or https address, as
 * HTML content fetched from the server together with a dial button. initData picks the path from
 * the WebUrl extra; the second path sends task 1116 with the id extra. onTaskComplete loads the
 * returned content and stores the phone number that the dial button passes to CallTipsDialog.
 */
package com.zalvitra.app.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ServiceInfo;
import com.zalvitra.app.ui.custom.CallTipsDialog;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * <p>
 * <p>
 * ----服务信息外部网页加载Activity
 * </p>
 * </p>
 * </p>
 */
@ContentView(R.layout.activity_external_web)
public class WebActivity extends BaseActivity {
	@ViewInject(R.id.external_web)
	private WebView externalWeb;
	@ViewInject(R.id.dialup)
	private Button dialup;
	/**
	 * Set only by the task 1116 reply; a tap before it arrives passes null to the dialog.
	 */
	private String phoneNo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initExternalWeb();
		initData();
	}

	private void initExternalWeb() {
		WebSettings settings = externalWeb.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultFontSize(18);
		externalWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links followed inside the page load in this same WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Network images are allowed while a page loads and blocked once it finishes,
				// until the next page starts.
				externalWeb.getSettings().setBlockNetworkImage(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				externalWeb.getSettings().setBlockNetworkImage(true);
			}
		});
	}

	private void initData() {
		String url = getIntent().getStringExtra("WebUrl");

		// A missing WebUrl leaves the page blank and sends no request.
		if (url != null)
		{
			if (url.contains("http://") || url.contains("https://"))
			{
				externalWeb.loadUrl(url);
			}
			else
			{
				dialup.setVisibility(View.VISIBLE);
				getData();
			}
		}
	}

	@OnClick({ R.id.dialup })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialup:
			CallTipsDialog dialog = new CallTipsDialog(this).create_2();
			dialog.setPhone(phoneNo);
			dialog.show();
			break;

		default:
			break;
		}
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("id", getIntent().getStringExtra("id"));
		doTaskAsync(1116, "/sysextend/AppApi/GetServiceDetail", urlParams, "正在获取数据...", false);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		try {
			JSONObject obj = message.getJsonObject();
			// A reply without serviceInfo leaves the page blank and phoneNo null.
			if (obj.has("serviceInfo")) {
				ServiceInfo info = JsonUtils.readJson2Object(obj.getString("serviceInfo"),
						ServiceInfo.class);
				if (info != null) {
					phoneNo = info.phone;
					externalWeb.loadDataWithBaseURL(null, info.content, "text/html", "utf-8", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
