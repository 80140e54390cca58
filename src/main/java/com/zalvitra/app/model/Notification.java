/*
 * Read-only articleId and title pair, the smallest of the articleId-keyed records.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Notification extends BaseModel {

	private int articleId;
	private String title;

	public int getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}
}
