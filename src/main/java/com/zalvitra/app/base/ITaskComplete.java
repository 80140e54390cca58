package com.zalvitra.app.base;

/**
 * Callbacks keyed by task id for completion, task and network errors, loading, plus a toast
 * message.
 */
public interface ITaskComplete {
	void onTaskComplete(int taskId, BaseMessage message);

	void onTaskComplete(int taskId);

	void onTaskErr(int taskId, BaseMessage message);

	void onNetworkError(int taskId, String msg);

	void onLoading(int taskId);

	void toast(String msg);
}
