/*
 * Shows one of three HTML text assets in a WebView, chosen by the intent's "type" extra. The file
 * is read on a background thread into the shared data field. An empty message on the handler then
 * loads that text on the main thread and hides the loading overlay.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.util.Util;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

/**
 * @explain 用户条款和隐私条款
 */
@ContentView(R.layout.text_activity)
public class TextActivity extends BaseFinishActivity {
  @ViewInject(R.id.content)
  public WebView mContent;
  @ViewInject(R.id.isLoading)
  public FrameLayout isLoading;
  /**
   * 1 selects protocol.txt, 2 secret.txt and 3 desc.txt; any other value reads no file.
   */
  int type = 0;

  String data = "";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    type = getIntent().getIntExtra("type", 0);
    initView();
  }
  private void initView() {
    // 在后台线程读取 assets 文本,读完后交给主线程显示
    new Thread(new Runnable() {

      @Override
      public void run() {
        switch (type) {
        case 1:
          data = Util.getFromAssets(activity, "protocol.txt");
          break;
        case 2:
          data = Util.getFromAssets(activity, "secret.txt");
          break;
        case 3:
          data = Util.getFromAssets(activity, "desc.txt");
          break;
        }
        // Sent after data is assigned, so the handler reads the finished text; it is sent even
        // when no asset was read.
        handler.sendEmptyMessage(0);
      }
    }).start();
  }
  /**
   * Created with the no-argument constructor while the activity is constructed, so it binds to the
   * main looper and may touch the views.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      mContent.loadDataWithBaseURL(null, data, "text/html",
          "utf-8", null);
      isLoading.setVisibility(View.GONE);
    }
  };
}
