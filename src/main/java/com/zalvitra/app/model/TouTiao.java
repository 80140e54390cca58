/*
 * Model exposing only a read-only article id.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class TouTiao extends BaseModel {

	private int articleId;

	public int getArticleId() {
		return articleId;
	}
}
