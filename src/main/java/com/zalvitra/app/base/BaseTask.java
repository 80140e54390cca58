/*
 * Callback base for BaseTaskPool jobs: an id plus empty success and error hooks that subclasses
 * override.
 */
package com.zalvitra.app.base;

public class BaseTask {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	// 非URL任务在工作线程中执行
	public void onComplete() {
	}

	public void onComplete(String httpResult) {
	}

	public void onError(String error) {
	}
}
