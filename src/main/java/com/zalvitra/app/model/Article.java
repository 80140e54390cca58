/*
 * Article record with title, fu_title subtitle, content, a long time value, community name, share
 * URL, a comment count and int collect and praise flags. Only the comment count has a setter, so
 * it is the one value that can change in place after loading.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Article extends BaseModel {

	private String title;
	private String fu_title;
	private String content;
	private long time;
	private String communityName;
	private String shareUrl;
	private int commentCount;
	/**
	 * Both flags are ints rather than booleans; what each value means comes from the data source.
	 */
	private int isCollect;
	private int isPraise;

	public String getTitle() {
		return title;
	}

	public String getFu_title() {
		return fu_title;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public String getCommunityName() {
		return communityName;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public int getIsPraise() {
		return isPraise;
	}
}
