/*
 * Main-thread bridge that turns task messages into calls on an ITaskComplete, either a fragment or
 * an activity. For what 0 it parses the body with AppUtil.getMessage. Code 100, or no code with a
 * JSON object, means completion. Any other code, or neither, means error, and a null body means
 * plain completion. what 1 reports an error plus a network error, what 4 an error plus a toast.
 * Unlisted codes are ignored.
 */
package com.zalvitra.app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvitra.app.util.AppUtil;

import org.json.JSONException;

/**
 * 消息处理基础类
 * */
public class BaseHandler extends Handler {
	protected ITaskComplete ui;

	public BaseHandler(BaseFragment ui) {
		this.ui = ui;
	}
	
	public BaseHandler(BaseActivity ui) {
		this.ui = ui;
	}
	
	/**
	 * This constructor leaves ui unset.
	 */
	public BaseHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			//请求成功
			int taskId = msg.getData().getInt("task");
			String result = msg.getData().getString("data");
			
			try {
				if (result != null) {
					BaseMessage baseMessage = AppUtil.getMessage(result);
					if (baseMessage.getCode() != null) {
						// 服务器端异常消息
						if (Integer.parseInt(baseMessage.getCode()) == 100) {
							ui.onTaskComplete(taskId, baseMessage);
						} else {
							ui.onTaskErr(taskId, baseMessage);
						}
					} else if (baseMessage.getJsonObject() != null) {
						// 服务器端正常消息
						ui.onTaskComplete(taskId, baseMessage);
					} else {
						// 服务器响应内容错误
						ui.onTaskErr(taskId, baseMessage);

					}

				} else {
					// 无任何返回内容
					if (!AppUtil.isEmptyInt(taskId)) {
						ui.onTaskComplete(taskId);
					} else {
						ui.toast("消息错误");
					}
				}
			} catch (JSONException e) {
				ui.onTaskErr(taskId, null);
				ui.onNetworkError(taskId, "数据错误");
			} catch (Exception e) {
				ui.onTaskErr(taskId, null);
				e.printStackTrace();
				ui.toast(e.getMessage());
				
			}

			break;
		//任务出错
		case 1:
			int taskId_err = msg.getData().getInt("task");
			String result_err = msg.getData().getString("data");
			ui.onTaskErr(taskId_err, null);
			//网络错误消息处理
			ui.onNetworkError(taskId_err, result_err);
			break;
		case 2:
			int taskId_err2 = msg.getData().getInt("task");
			ui.onTaskErr(taskId_err2, null);
			break;
		case 3:
			int taskId_err3 = msg.getData().getInt("task");
			ui.onTaskErr(taskId_err3, null);
			break;	
		//出错并提示消息
		case 4:
			int taskId_toast = msg.getData().getInt("task");
			ui.onTaskErr(taskId_toast, null);
			String result_toast = msg.getData().getString("data");
			ui.toast(result_toast);
			break;
		case 6:
			int taskId_loading = msg.getData().getInt("task");
			ui.onTaskErr(taskId_loading, null);
			taskId_loading = msg.getData().getInt("task");
			ui.onLoading(taskId_loading);
			break;
		default:
			break;
		}

	}

}
