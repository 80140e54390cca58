/*
 * Read-only item keyed by articleId with title, fu_title, image URL, a long time value and int hot
 * and type codes; Notice and Notification use the same articleId key.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class New extends BaseModel {

	private int articleId;
	private String title;
	private String fu_title;
	private String imgUrl;
	private long time;
	private int hot;
	private int type;

	public int getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getFu_title() {
		return fu_title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public long getTime() {
		return time;
	}

	public int getHot() {
		return hot;
	}

	public int getType() {
		return type;
	}
}
