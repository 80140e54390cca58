/*
 * Runs numbered HTTP tasks through a BaseTaskPool for its subclasses and brings the results back
 * through BaseHandler messages. doTaskAsync adds an AppKey to the arguments, can open a progress
 * dialog tied to the task id, and queues the task. Its callbacks post message what 0 on success or
 * what 1 on failure, carrying the task id and the payload. onTaskComplete and onTaskErr close the
 * matching dialog, settle the list's refresh state, and turn server error codes into toasts or a
 * logout. It also holds shared image-loading options, navigation with a slide animation,
 * sequential image upload and a share popup.
 */
package com.zalvitra.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.model.FileBean;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshGridView;
import com.zalvitra.app.ui.me.LoginActivity_2;
import com.zalvitra.app.ui.sharesdk.ShareModel;
import com.zalvitra.app.ui.sharesdk.SharePopupWindow;
import com.zalvitra.app.util.AppCache;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.ConfigCacheUtil;
import com.zalvitra.app.util.EncryptUtil;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class BaseActivity extends FragmentActivity implements ITaskComplete,
		Handler.Callback {
	protected Activity activity;
	protected BaseApp app;
	/**
	 * Only one dialog is tracked, and its task id decides which task's callback may close it.
	 */
	private BaseProgressDialog pd;// Progress
	protected BaseHandler handler;// Handler
	protected BaseTaskPool taskPool;
	protected boolean showLoadBar = false;// 是否显示等待动画
	protected SharePopupWindow mSharePopupWindow;
	/**
	 * Holds the addTask result of the last full doTaskAsync call; onTaskComplete reads it once to
	 * post message 6 and then clears it.
	 */
	boolean isLoadingList;

	// image loader
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions optioncircle;
	public DisplayImageOptions options;
	public DisplayImageOptions options2;
	public DisplayImageOptions optionsRounded;
	public DisplayImageOptions optionsUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);
		debugMemory("onCreate");

		// Activity与Handler关联起来
		handler = new BaseHandler(this);
		taskPool = new BaseTaskPool(this);
		activity = this;
		// The cast requires the application class to be BaseApp, otherwise ClassCastException is
		// thrown here.
		app = (BaseApp) getApplication();

		// image loader
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// Corners are rounded with an 8 px radius. RGB_565 uses 2 bytes per pixel instead of
		// ARGB_8888's 4. The default user photo covers loading, empty URIs and failures.
		optioncircle = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_photo)
				.showImageForEmptyUri(R.drawable.default_user_photo)
				.showImageOnFail(R.drawable.default_user_photo)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(8)).build();
		
		optionsUser = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_user_photo)
		.showImageForEmptyUri(R.drawable.default_user_photo)
		.showImageOnFail(R.drawable.default_user_photo)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(8)).build();
		// optionsRounded points to the same options object as optionsUser, not a copy.
		optionsRounded = optionsUser;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_setting_two)
				.showImageForEmptyUri(R.drawable.default_setting_two)
				.showImageOnFail(R.drawable.default_setting_two)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Matches options except for EXACTLY_STRETCHED, which scales the image to the target size
		// and enlarges it if needed.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_setting_two)
				.showImageForEmptyUri(R.drawable.default_setting_two)
				.showImageOnFail(R.drawable.default_setting_two)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Runs last, after activity is assigned, because setTitle looks the view up through it.
		setTitle();
	}

	@Override
	public void onDestroy() {
		debugMemory("onDestroy");
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		debugMemory("onResume");
		// A popup left open by share() is removed when this screen resumes, and the reference is
		// dropped so a later share builds a new one.
		if (mSharePopupWindow != null) {
			mSharePopupWindow.dismiss();
			mSharePopupWindow = null;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		debugMemory("onPause");
		// Hides the soft keyboard before pausing; any exception is printed and ignored so
		// super.onPause still runs.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()
					&& this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		debugMemory("onStart");
		super.onStart();

	}

	@Override
	public void onStop() {
		debugMemory("onStop");
		super.onStop();
	}

	private void setTitle() {
		// Reads the "top_title" extra that putTitle builds. If the content view is not set yet,
		// findViewById returns null and the title stays unchanged.
		Bundle vB = getIntent().getExtras();
		if (vB != null) {
			String vTitle = vB.getString("top_title");
			if (vTitle != null) {
				TextView vTitleTv = (TextView) activity
						.findViewById(R.id.top_bar_title);
				if (vTitleTv != null) {
					vTitleTv.setText(vTitle);
				}
			}
		}

	}

	@Override
	public void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void overlay(Class<?> classObj) {
		// A request code of -1 makes overlay use a plain startActivity with no result callback.
		overlay(classObj, null, -1);
	}

	public void overlay(Class<?> classObj, Bundle params) {
		overlay(classObj, params, -1);
	}

	public void overlay(Class<?> classObj, int requestCode) {
		overlay(classObj, null, requestCode);
	}

	public void overlay(Class<?> classObj, Bundle params, int requestCode) {
		Intent intent = new Intent(this, classObj);
		if (params != null)
			intent.putExtras(params);

		// For example, requestCode 0 gives startActivityForResult(intent, 0), while -1 gives
		// startActivity(intent).
		if (requestCode >= 0)
			startActivityForResult(intent, requestCode);
		else
			startActivity(intent);

		// 定义Intent动画
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	public void forward(Class<?> classObj) {
		forward(classObj, null);
	}

	public void forward(Class<?> classObj, Bundle params) {
		Intent intent = new Intent();
		intent.setClass(activity, classObj);
		// With CLEAR_TOP, if the target already exists in the task, the activities above it are
		// finished. Unlike overlay, forward also finishes this screen afterwards.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (params != null) {
			intent.putExtras(params);
		}
		startActivity(intent);

		// 定义Intent动画
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
		doFinish();
	}

	public Bundle putTitle(String pTitle) {
		Bundle vB = new Bundle();
		vB.putString("top_title", pTitle);
		return vB;
	}

	public Context getContext() {
		return activity;
	}

	public BaseHandler getHandler() {
		return handler;
	}

	public BaseHandler setHandler(BaseHandler handler) {
		this.handler = handler;
		return this.handler;
	}

	public LayoutInflater getLayout() {
		return (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int layoutId) {
		// A null root means the layout params on the XML root are not applied until the view is
		// added to a parent.
		return getLayout().inflate(layoutId, null);
	}

	public View getLayout(int layoutId, int itemId) {
		return getLayout(layoutId).findViewById(itemId);
	}

	public void doFinish() {
		activity.finish();
	}

	/**
	 * Posts to this activity's handler field, so the handler set by setHandler receives every
	 * later message.
	 */
	public void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	public void sendMessage(Handler handler, int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	public void sendMessage(Handler handler, int what, Object data) {
		Message m = new Message();
		m.what = what;
		m.obj = data;
		handler.sendMessage(m);
	}

	public void sendMessageDelayed(int what, long delayMillis) {
		Message m = new Message();
		m.what = what;
		handler.sendMessageDelayed(m, delayMillis);
	}

	/**
	 * The task id goes under the "task" key, the same key the other task-carrying overloads use.
	 */
	public void sendMessageDelayed(int what, int taskId, long delayMillis) {
		Bundle b = new Bundle();
		b.putInt("task", taskId);
		Message m = new Message();
		m.what = what;
		m.setData(b);
		handler.sendMessageDelayed(m, delayMillis);
	}

	public void sendMessage(int what, String data) {
		Bundle b = new Bundle();
		b.putString("data", data);
		Message m = new Message();
		m.what = what;
		m.setData(b);
		handler.sendMessage(m);
	}

	public void sendMessage(int what, Bundle data) {
		Message m = new Message();
		m.what = what;
		m.setData(data);
		handler.sendMessage(m);
	}

	/**
	 * The task callbacks use this form. A null data stores a null string under "data".
	 */
	public void sendMessage(int what, int taskId, String data) {
		Bundle b = new Bundle();
		b.putInt("task", taskId);
		b.putString("data", data);
		Message m = new Message();
		m.what = what;
		m.setData(b);
		handler.sendMessage(m);
	}

	@Override
	public void onNetworkError(int taskId, String msg) {
		// The dialog is closed first in every case. Tasks 1060, 1063 and 1065 then fail without a
		// toast.
		closeProgressDialog(taskId);
		if ((taskId != 1060)
				&& (taskId != 1063)
				&& (taskId != 1065)) {
			toast(msg);
		}
	}

	public void debugMemory(String tag) {
		LogUtil.log(getClass().getSimpleName(), tag + ":"
				+ AppUtil.getUsedMemory());
	}

	public void onBack(View vView) {
		doFinish();
	}

	public BaseTaskPool getTaskPool() {
		return taskPool;
	}

	public void delCache(int taskId) {
		// Uses the URL the pool recorded for this task id; nothing happens if the task never
		// registered one.
		String url = taskPool.mCacheUrls.get(taskId);
		if (url != null) {
			ConfigCacheUtil.delCache(url);
		}
	}

	public void invalid(int taskId) {
		// Same lookup as delCache, but marks the cached entry invalid instead of deleting it.
		String url = taskPool.mCacheUrls.get(taskId);
		if (url != null) {
			ConfigCacheUtil.invalid(url);
		}

	}

	public void doLogout() {
		// 删除会话数据
		BaseAuth.setLogin(false);
		BaseApp.token = "";
		overlay(LoginActivity_2.class, putTitle("登录"));
	}

	// 发起一个http task任务(异步&&没有指明输入参数&&直接处理加载数据)
	public void doTaskAsync(int taskId, int delayTime) {
		// A task with no URL runs after delayTime. Completion posts what 0 and failure posts what
		// 1, both with the task id and null data.
		taskPool.addTask(taskId, new BaseTask() {
			@Override
			public void onComplete() {
				BaseActivity.this.sendMessage(0,
						this.getId(), null);
			}

			@Override
			public void onError(String error) {
				BaseActivity.this.sendMessage(1, this
						.getId(), null);
			}
		}, delayTime);
	}

	// 发起一个http task任务(异步&&没有指明输入参数&&已经有task)
	public void doTaskAsync(int taskId, BaseTask baseTask, int delayTime) {
		taskPool.addTask(taskId, baseTask, delayTime);
	}

	/**
	 * 发起一个http task任务(异步&&没有指明输入参数&&没有指定加载指示器)
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskUrl
	 *            任务URL
	 */
	public void doTaskAsync(int taskId, String taskUrl) {
		// Each shorter overload fills in null arguments, a null dialog message and true before
		// calling the five-argument form.
		doTaskAsync(taskId, taskUrl, null, null, true);

	}

	public void doTaskAsync(int taskId, String taskUrl, boolean isGetCache) {
		doTaskAsync(taskId, taskUrl, null, null, isGetCache);

	}

	/**
	 * 发起一个http task任务(异步&&指明输入参数&&没有指定加载指示器)
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskUrl
	 *            任务URL
	 * @param taskArgs
	 *            任务参数
	 */
	public void doTaskAsync(int taskId, String taskUrl,
			HashMap<String, String> taskArgs) {
		doTaskAsync(taskId, taskUrl, taskArgs, null, true);

	}

	public void doTaskAsync(int taskId, String taskUrl,
			HashMap<String, String> taskArgs, boolean isGetCache) {
		doTaskAsync(taskId, taskUrl, taskArgs, null, isGetCache);

	}

	/**
	 * 发起一个http task任务(异步&&没有指明输入参数&&指定加载指示器)
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskUrl
	 *            任务URL
	 * @param dialogMsg
	 *            Loading提示文字
	 */
	public void doTaskAsync(int taskId, String taskUrl, String dialogMsg) {
		doTaskAsync(taskId, taskUrl, null, dialogMsg, true);

	}

	public void doTaskAsync(int taskId, String taskUrl, String dialogMsg,
			boolean isGetCache) {
		doTaskAsync(taskId, taskUrl, null, dialogMsg, isGetCache);

	}

	/**
	 * 发起一个http task任务(异步&&指明输入参数&&指定加载指示器)
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskUrl
	 *            任务URL
	 * @param taskArgs
	 *            任务参数 * @param dialogMsg Loading提示文字
	 */
	public void doTaskAsync(int taskId, String taskUrl,
			HashMap<String, String> taskArgs, String dialogMsg) {
		doTaskAsync(taskId, taskUrl, taskArgs, dialogMsg, true);

	}

	/**
	 * 发起一个http task任务(异步&&指明输入参数&&指定加载指示器)
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskUrl
	 *            任务URL
	 * @param taskArgs
	 *            任务参数 * @param dialogMsg Loading提示文字
	 */
	public void doTaskAsync(int taskId, String taskUrl,
			HashMap<String, String> taskArgs, String dialogMsg, boolean isGetCache) {
		// A caller's non-null map is changed in place and comes back with an "AppKey" entry.
		if (taskArgs == null)
			taskArgs = new HashMap<String, String>();
		// The key is computed from the arguments before "AppKey" itself is added to the map.
		String appKey = EncryptUtil.getAppKey(taskArgs);
		taskArgs.put("AppKey", appKey);

		// Reset first so a flag left by an earlier call cannot survive if this call opens a dialog
		// and then queues.
		isLoadingList = false;
		if (dialogMsg != null) {
			openProgressDialog(dialogMsg, taskId);
		}
		// Each callback runs the BaseTask default first, then posts what 0 with the HTTP result or
		// what 1 with the error text, under the task's id.
		boolean isLoading = taskPool.addTask(taskId, taskUrl, taskArgs,
				new BaseTask() {
					@Override
					public void onComplete(String httpResult) {
						super.onComplete(httpResult);
						BaseActivity.this.sendMessage(0,
								this.getId(), httpResult);
					}

					@Override
					public void onError(String error) {
						super.onError(error);
						BaseActivity.this.sendMessage(1,
								this.getId(), error);
					}
				}, 0, false);
		isLoadingList = isLoading;

	}

	@Override
	public void onTaskComplete(int taskId) {
		onTaskComplete(taskId, null);
	}

	/**
	 * 任务完成回调
	 * 
	 * @param taskId
	 *            任务ID
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// Closes the dialog only if it belongs to this task.
		closeProgressDialog(taskId);
		if (isLoadingList) {
			// Posts message 6 with the task id and a 0 ms delay, then clears the flag so only one
			// such message goes out per load.
			sendMessageDelayed(6, taskId, 0L);
			isLoadingList = false;
		}

	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {

		closeProgressDialog(taskId);
		// Stops a pull-down list or grid with id list and makes it visible, so a failed load does
		// not leave it spinning or hidden.
		View vListView = findViewById(R.id.list);
		if (vListView != null) {
			if (vListView instanceof PullDownListView) {
				PullDownListView vListView2 = (PullDownListView) vListView;
				if (vListView2.isLoading()) {
					vListView2.onRefreshComplete();
				}
				vListView2.setVisibility(View.VISIBLE);
			}
			if (vListView instanceof PullToRefreshGridView) {
				PullToRefreshGridView vListView2 = (PullToRefreshGridView) vListView;
				if (vListView2.isRefreshing()) {
					vListView2.onRefreshComplete();
				}
				vListView2.setVisibility(View.VISIBLE);
			}
		}
		if (message != null && message.getCode() != null) {
			// The code must be decimal text, or parseInt throws NumberFormatException.
			int vCode = Integer.parseInt(message.getCode());

			if (taskId != 1060
					&& taskId != 1063
					&& taskId != 1065) {
				toast(message.getMessage());
			}

			// Code 102 always logs out. Code 101 logs out only when the message contains "Token",
			// which is a case-sensitive check.
			if (vCode == 102) {
				doLogout();
			}
			if (vCode == 101 && message.getMessage().contains("Token")) {
				doLogout();
			}
		}

		// Upload task 1017 adds a fixed failure toast after any server message toast.
		switch (taskId) {
		case 1017:
			toast("图片上传失败");
			break;

		default:
			break;
		}

	}

	// ==========================================================
	// 回调函数
	// 启动Fragment
	public void startFragment(Class<? extends BaseActivity> pClss, Bundle pArgs) {
	}

	// 回退
	public void onBack() {
	}

	public String getText(TextView vTv) {
		return vTv.getText().toString().trim();
	}

	public void openProgressDialog(String msg, int taskId) {
		// msg must not be null. An empty msg is replaced by a default loading text.
		if (msg.equals("")) {
			msg = "加载中。。。";
		}
		// Only one dialog is tracked; opening a second dismisses the first before replacing the
		// reference.
		if (pd != null) {
			// Opening a new dialog dismisses the old one, so the old task's callback can no longer
			// close anything.
			pd.dismiss();
		}
		pd = new BaseProgressDialog();
		pd.show(activity, "", msg, taskId);
	}

	public void closeProgressDialog(int taskId) {
		// A callback for another task leaves the dialog open. For example, a dialog opened for
		// 1017 stays up when task 5 completes.
		if (pd != null && pd.getTaskId() == taskId) {
			pd.dismiss();
		}
	}

	public void loadImage(final String url, final int imgeViewId) {
		// Uses task id 0. After caching the image it posts what 5 with the view id in the "task"
		// slot and the URL as data.
		taskPool.addTask(0, new BaseTask() {

			@Override
			public void onComplete() {
				AppCache.getCachedImage(BaseActivity.this.getContext(), url);
				BaseActivity.this.sendMessage(5, imgeViewId, url);
			}

		}, 0);
	}

	// 上传图片
	public void uploadImage(final List<ImgFile> pImgs) {
		uploadImage(pImgs, null);
	}

	// 上传图片
	public void uploadImage(final List<ImgFile> pImgs, String dialogMsg) {
		// The dialog is tied to id 1017, the same id the upload task is queued under.
		if (dialogMsg != null) {
			openProgressDialog(dialogMsg, 1017);
		} else {
			openProgressDialog("正在上传图片。。。", 1017);
		}
		taskPool.addTask(1017, new BaseTask() {

			@Override
			public void onComplete() {
				String data = "";
				// Images upload one at a time. Each response is posted as what 0 under this task's
				// id, and the next image starts only if the response succeeded.
				for (ImgFile vImg : pImgs) {
					try {
						// An image that already has a url skips the network and gets a built
						// success response with code "100" and that url as filepath.
						if (vImg.url == null) {
							String filePath = vImg.path;
							FileBean bean = new FileBean();
							String content = "";
							// An in-memory bitmap takes priority over reading the file at path.
							if (vImg.bitmap == null) {
								content = PictureUtil
										.bitmapToString(vImg.path);
							} else {
								content = PictureUtil
										.bitmapToString(vImg.bitmap);
							}
							bean.setFileContent(content);
							new File(filePath);
							// The name is "kmi_", then the current milliseconds, then the Random
							// object's string, then ".jpg".
							String fileName = "kmi_"
									+ System.currentTimeMillis()
									+ new Random(10L) + ".jpg";
							bean.setFileName(fileName);
							data = FileUtil.upload(new Gson().toJson(bean));
						} else {
							data = String.format(
									"{\"msg\":\"成功\",\"filepath\":\"%s\",\"code\":\"100\"}", vImg.url);
						}
						BaseActivity.this.sendMessage(0, this.getId(),
								data);
						// A null upload result is still posted, then ends the loop with no 1018
						// message.
						if (data == null) {
							return;
						}
					} catch (Exception e) {
						// Exceptions go through this task's onError, posting what 1. A null
						// exception message becomes an empty string.
						onError(e.getMessage() == null ? "" : e.getMessage());
						return;
					}
					// 只有返回成功(100)才继续上传下一张
					try {
						// Only code 100 moves on to the next image. A parse failure, a missing
						// code or any other code falls through to the return and stops silently.
						BaseMessage vBm = AppUtil.getMessage(data);
						if (vBm.getCode() != null) {
							int vCode = Integer.parseInt(vBm.getCode());
							if (vCode == 100) {
								continue;
							}
						}
					} catch (JSONException e) {
					} catch (Exception e) {
					}
					return;
				}
				// Reached only when every image succeeded. It posts what 0 under id 1018 with the
				// last response. For an empty list, data is still "" and 1018 is posted at once.
				BaseActivity.this.sendMessage(0, 1018,
						data);

			}

			@Override
			public void onError(String error) {
				super.onError(error);
				BaseActivity.this.sendMessage(1, this.getId(), error);
			}

		}, 0);
	}

	@Override
	public void onLoading(int taskId) {
		// Shows the list's loading state only if it is not already loading, so repeated calls do
		// not restart the indicator.
		View vListView = findViewById(R.id.list);
		if (vListView != null) {
			if (vListView instanceof PullDownListView) {
				PullDownListView vListView2 = (PullDownListView) vListView;
				vListView2.setVisibility(View.VISIBLE);

				if (!vListView2.isLoading()) {
					LogUtil.log("下拉");
					vListView2.onLoding();
				}
			}

			if (vListView instanceof PullToRefreshGridView) {
				PullToRefreshGridView vListView2 = (PullToRefreshGridView) vListView;
				vListView2.setVisibility(View.VISIBLE);

				if (!vListView2.isRefreshing()) {
					LogUtil.log("下拉");
					vListView2.setRefreshing(true);
				}
			}
		}

	}
	
	// 分享
	public void share(final String title, final String text,
			final String url, final String imageUrl, final String imagePath) {
		try {
			// A new popup is built on each call. onResume and handleMessage dismiss it.
			mSharePopupWindow = new SharePopupWindow(this);
			mSharePopupWindow
					.setPlatformActionListener(new PlatformActionListener() {

						/**
						 * 分享出错时回调
						 */
						@Override
						public void onError(Platform platform, int errorCode,
								Throwable throwable) {
							// All three callbacks send their message through UIHandler to this
							// activity's handleMessage.
							Message msg = new Message();
							msg.what = 1;
							UIHandler.sendMessage(msg, BaseActivity.this);
						}

						/**
						 * 分享完成时回调
						 */
						@Override
						public void onComplete(Platform plat, int action,
								HashMap<String, Object> res) {
							// what keeps its default of 0 here, so handleMessage only dismisses
							// the popup without a toast.
							Message msg = new Message();
							msg.arg1 = 1;
							msg.arg2 = action;
							msg.obj = plat;
							UIHandler.sendMessage(msg, BaseActivity.this);
						}

						/**
						 * 取消分享时回调
						 */
						@Override
						public void onCancel(Platform platform, int action) {
							Message msg = new Message();
							msg.what = 0;
							UIHandler.sendMessage(msg, BaseActivity.this);
						}
					});

			ShareModel model = new ShareModel();
			model.setText(text);
			model.setTitle(title);
			model.setUrl(url);
			model.setImageUrl(imageUrl);
			model.setImagePath(imagePath);

			mSharePopupWindow.initShareParams(model);
			mSharePopupWindow.showWindow();
			mSharePopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			// Any exception while building or showing the popup results in only a toast.
			toast("分享失败");
		}

	}
	@Override
	public boolean handleMessage(Message msg) {
		// Only the error callback sets what to 1. Cancel and completion just dismiss the popup,
		// and false is always returned.
		if (msg.what == 1) {
			toast("分 享失败");
		}
		if (mSharePopupWindow != null) {
			mSharePopupWindow.dismiss();
		}
		return false;
	}
	
	public boolean isEmpty(String text)
	{
		// The literal text "null" counts as empty, but whitespace-only text does not.
		return text == null || text.equals("null") || text.toString().length() == 0;
	}
}
