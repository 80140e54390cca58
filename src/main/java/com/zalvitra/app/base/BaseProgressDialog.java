package com.zalvitra.app.base;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseProgressDialog {
	private ProgressDialog pd;
	private int taskId;

	/**
	 * @return the pd
	 */
	public ProgressDialog getPd() {
		return pd;
	}

	/**
	 * @param pd
	 *            the pd to set
	 */
	public void setPd(ProgressDialog pd) {
		this.pd = pd;
	}

	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId
	 *            the taskId to set
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void show(Activity context, CharSequence title,
			CharSequence message, int taskId) {
		// No dialog is made for a finishing activity; pd then stays null and dismiss does nothing.
		if (!context.isFinishing()) {
			pd = ProgressDialog.show(context, title, message);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(true);
			this.taskId = taskId;
		}
	}

	public void dismiss() {
		
			if (pd != null) pd.dismiss();
		
	}

}
