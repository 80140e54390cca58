/*
 * Serializable, read-only record keyed by articleId with title, content, an int type and status,
 * and a reason text. Beyond Notification's articleId and title it adds the content plus the status
 * and reason fields.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Notice extends BaseModel implements Serializable {

	private int articleId;
	private String title;
	private String content;
	private int type;
	private int status;
	private String reason;

	public int getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}
}
