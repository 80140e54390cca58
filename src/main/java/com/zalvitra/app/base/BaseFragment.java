/*
 * Base fragment for screens that run background tasks and get their results back as messages on
 * the thread that created the fragment. doTaskAsync and loadImage queue work in a BaseTaskPool.
 * Finished tasks post Messages to a BaseHandler, which calls back onTaskComplete, onTaskErr or
 * onNetworkError here, and those close the progress dialog opened for the same task id. The host
 * activity is stored in onAttach, which the framework runs before onCreate, and onCreate then
 * builds the handler and pool that every message and task helper depends on. Navigation helpers
 * either stack a new activity (overlay) or replace the current one (forward).
 */
package com.zalvitra.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitra.app.ui.me.LoginActivity_2;
import com.zalvitra.app.util.AppCache;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.EncryptUtil;
import com.zalvitra.app.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class BaseFragment extends Fragment implements ITaskComplete {
	
	protected BaseApp app;
	protected View mView;
	protected Activity activity;
	protected BaseHandler handler;
	protected BaseTaskPool taskPool;
	protected boolean showLoadBar = false;
	private BaseProgressDialog pd;	
	public DisplayImageOptions options;
	public DisplayImageOptions optionsRounded;
	public ImageLoader imageLoader=ImageLoader.getInstance();
	public SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debugMemory("onCreate");
		
		// The handler and pool exist only from onCreate on. sendMessage and doTaskAsync called
		// earlier would dereference null fields.
		handler = new BaseHandler(this);
		taskPool = new BaseTaskPool(this);
		
		// Reads the activity stored in onAttach, and assumes the application object is a BaseApp,
		// otherwise the cast throws ClassCastException.
		app = (BaseApp)activity.getApplication();
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
	}

	
	
	/**
	 * Keeps one inflated view for the fragment's lifetime. On a later call the cached view is
	 * detached from its old parent, because a View may have only one parent. setupView runs only
	 * on the first inflate, and layoautId is ignored after that.
	 */
	protected View initView(LayoutInflater inflater, int layoautId, ViewGroup container){
		if(mView!=null){
			ViewGroup parent = (ViewGroup)mView.getParent();
			if(parent!=null){
				parent.removeView(mView);
			}
		}else{
			mView = inflater.inflate(layoautId, container, false);
			setupView(mView);
		}
		
		return mView;
	}
	
	/**
	 * Subclass hook, called once with the freshly inflated view.
	 */
	protected void setupView(View v){
		
	}
	
	@Override
    public void onAttach(Activity activity) {
		debugMemory("onAttach");
		this.activity = activity;
		
		super.onAttach(activity);
	}

    @Override
    public void onDestroy() {
    	debugMemory("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
    	debugMemory("onResume");
        super.onResume();
        setTitle();
    }

    @Override
    public void onPause() {
    	debugMemory("onPause");
    	super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	debugMemory("onActivityCreated");
    	super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	debugMemory("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
    	debugMemory("onDestroyView");
    	super.onDestroyView();
    }

    @Override
    public void onDetach() {
    	debugMemory("onDetach");
    	super.onDetach();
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
	

	private void setTitle(){
		Bundle bundle = getArguments();
		if(bundle!=null){
			bundle.getString("top_title");
		}
	}
	
	public void toast(String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts the target on top of the host activity, which stays in the back stack. The
	 * clear-when-task-reset flag lets the new activity be dropped if the task is reset.
	 */
	public void overlay(Class<?> classObj){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
		intent.setClass(activity, classObj);
		startActivity(intent);
	}
	
	public void overlay(Class<?> classObj, Bundle params){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
		intent.setClass(activity, classObj);
		intent.putExtras(params);
		startActivity(intent);
	}
	
	/**
	 * The result comes back to this fragment's onActivityResult with the same requestCode.
	 */
	public void overlay(Class<?> classObj, int requestCode){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
		intent.setClass(activity, classObj);
		startActivityForResult(intent, requestCode);
	}
	public void overlay(Class<?> classObj, Bundle params, int requestCode){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
		intent.setClass(activity, classObj);
		intent.putExtras(params);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * Replaces the host: CLEAR_TOP removes activities above an existing instance of the target,
	 * then the host finishes.
	 */
	public void forward(Class<?> classObj){
		Intent intent = new Intent();
		intent.setClass(activity, classObj);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		activity.finish(); 
	}
	
	public void forward(Class<?> classObj, Bundle params){
		Intent intent = new Intent();
		intent.setClass(activity, classObj);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(params);
		startActivity(intent);
		activity.finish(); 
	}
	
	/**
	 * Builds the "top_title" bundle that setTitle looks up in the fragment arguments; doLogout
	 * uses it for the login screen.
	 */
	public Bundle putTitle(String pTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("top_title", pTitle);
        return bundle;
	}
	
	/**
	 * Returns the activity stored in onAttach, so it is null before attachment.
	 */
	public Context getContext(){
		return activity;
	}
	
	public BaseHandler getHandler(){
		return handler;
	}
	
	public void setHandler(BaseHandler handler){
		this.handler = handler;
	}
	
	public LayoutInflater getLayout(){
		return (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Inflates with no parent, so the root's layout params are not applied and the view is not
	 * attached anywhere.
	 */
	public View getLayout(int layoutId){
		return getLayout().inflate(layoutId, null);
	}
	
	/**
	 * Each call inflates a whole new layout only to return one child of it.
	 */
	public View getLayout(int layoutId, int itemId){
		return getLayout(layoutId).findViewById(itemId);
	}
	
	public void doFinish(){
		activity.finish();
	}
	
	/**
	 * No bundle is attached, so BaseHandler reads task id 0 and null data for this message.
	 */
	public void sendMessage(int what){
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}
	
	public void sendMessageDelayed(int what,long delayMillis){
		Message m = new Message();
		m.what = what;
		handler.sendMessageDelayed(m, delayMillis);
	}
	
	public void sendMessage(int what, String data){
		Bundle b = new Bundle();
		b.putString("data", data);
		Message m = new Message();
		m.what = what;
		m.setData(b);
		handler.sendMessage(m);
	}
	
	/**
	 * This bundle layout ("task" int, "data" string) is what BaseHandler reads. what 0 means
	 * success and 1 means error.
	 */
	public void sendMessage(int what, int taskId, String data){
		Bundle b = new Bundle();
		b.putInt("task", taskId);
		b.putString("data", data);
		Message m = new Message();
		m.what = what;
		m.setData(b);
		handler.sendMessage(m);
	}
	
	public void onNetworkError(int taskId,String msg){
		closeProgressDialog(taskId);
		toast(msg);
	}
	
	public void  debugMemory(String tag){
		LogUtil.log(this.getClass().getSimpleName(), tag+":"+AppUtil.getUsedMemory());
	}
	
	public void onBack(View view){
		doFinish();
	}
	
	public BaseTaskPool getTaskPool(){
		return taskPool;
	}
	
	/**
	 * Clears the login flag and the static token before showing the login screen, so later
	 * requests go without a token.
	 */
	public void doLogout(){
		BaseAuth.setLogin(false);
		BaseApp.token="";
		overlay(LoginActivity_2.class, putTitle("登录"));
	}
	
	public void onBack(){
		
	}
	
	public void onBack(String name,int flags){
		
	}
	
	public void startFragment(Class<? extends BaseFragment> fragmentClass,Bundle args) {
        
        
    }
	
	/**
	 * Queues a task with no URL. On completion it posts what 0 with null data, which BaseHandler
	 * turns into onTaskComplete(taskId) unless the id counts as empty. Both callbacks report the
	 * task's own getId().
	 */
	public void doTaskAsync(int taskId, int delayTime){
		
		taskPool.addTask(taskId, new BaseTask() {
			@Override
			public void onComplete() {
				sendMessage(0, getId(), null);
			}

			@Override
			public void onError(String error) {
				sendMessage(1, this.getId(), null);
			}
		}, delayTime);
	}
	
	public void doTaskAsync(int taskId, BaseTask baseTask, int delayTime){
		
		taskPool.addTask(taskId, baseTask, delayTime);
	}
	
	public void doTaskAsync(int taskId, String taskUrl){
		doTaskAsync(taskId, taskUrl, null, null);
	}
	
	public void doTaskAsync(int taskId, String taskUrl, HashMap<String,String> taskArgs){

		doTaskAsync(taskId, taskUrl, taskArgs, null);
	}
	
	public void doTaskAsync(int taskId, String taskUrl, String dialogMsg){

		doTaskAsync(taskId, taskUrl, null, dialogMsg);
	}
	
	/**
	 * Main request path. A null args map is replaced with a new one; a caller's map is modified in
	 * place. The AppKey is added, a dialog opens only when dialogMsg is non-null, and the pool
	 * posts what 0 with the response body, or what 1 on error.
	 */
	public void doTaskAsync(int taskId, String taskUrl, HashMap<String,String> taskArgs, String dialogMsg){
		if(taskArgs==null){
			taskArgs = new HashMap<String,String>();
		}
		
		// The key is computed from the arguments before the "AppKey" entry is put, so that entry
		// is not part of its own input.
		String appKey = EncryptUtil.getAppKey(taskArgs);
		 
		taskArgs.put("AppKey", appKey);
		
		if(dialogMsg!=null){
			openProgressDialog(dialogMsg,taskId);
		}
		
		taskPool.addTask(taskId, taskUrl, taskArgs, new BaseTask(){
			@Override
			public void onComplete(String httpResult) {
				super.onComplete(httpResult);
				sendMessage(0, getId(), httpResult);
			}
			@Override
			public void onError(String error) {
				super.onError(error);
				sendMessage(1, this.getId(), null);
			}
		}, 0, true);
	}
	
	/**
	 * Subclasses override the two-argument form to read results; this path passes a null message.
	 */
	public void onTaskComplete(int taskId) {
		onTaskComplete(taskId, null);

	}
	
	public void onTaskComplete(int taskId, BaseMessage message) {
		closeProgressDialog(taskId);
	}

	/**
	 * Any code is parsed as an int, and a non-numeric code throws NumberFormatException. The
	 * server text is toasted first. Code 102 always logs out, and 101 logs out only if the text
	 * contains "Token", e.g. "Token expired".
	 */
	public void onTaskErr(int taskId, BaseMessage message) {
		closeProgressDialog(taskId);
		if(message != null && message.getCode()!=null){
			int code = Integer.parseInt(message.getCode());
			toast(message.getMessage());
			if(code == 102){
				doLogout();
			}
			if(code == 101 && message.getMessage().contains("Token")){
				doLogout();
			}
		}
	}
	
	
	public String getText(TextView textView){
		return textView.getText().toString();
	}
	
	public void openProgressDialog(String msg, int taskId){
		// An empty message gets default loading text, and the dialog is tied to taskId so only
		// that task's completion or error closes it.
		if(msg.equals("")) msg = "加载中。。。";		
		if(pd!=null) pd.dismiss();
		pd = new BaseProgressDialog();
		pd.show(activity, "", msg, taskId);
	}
	
	/**
	 * Only the most recent dialog is tracked; opening a second dismisses the first.
	 */
	public void closeProgressDialog(int taskId){
		// A result for another task id leaves the dialog open. pd is not cleared after dismissing.
		if(pd!=null && pd.getTaskId()==taskId){
			pd.dismiss();
		}
	}
	
	
	/**
	 * Goes through getView(), which is null before onCreateView returns and after the view is
	 * destroyed.
	 */
	public View findViewById(int id){
		return this.getView().findViewById(id);
	}
	
	/**
	 * Queued under task id 0. After caching the image, it posts what 5, carrying the view id under
	 * "task" and the url under "data".
	 */
	public void loadImage(final String url,final int imgeViewId){
		taskPool.addTask(0, new BaseTask() {
			@Override
			public void onComplete() {
				AppCache.getCachedImage(getContext(), url);
				sendMessage(5,imgeViewId, url);
			}
		}, 0);
	}

	public void onLoading(int taskId) {
		
	}

    protected Dialog onCreateDialog(int id) {
        return null;
    }
	
}
