/*
 * Serializable text-and-image post: content, a string of image URLs, the author's nickname and
 * avatar, a community name, a long time value, praise and comment counters with an int isPraise
 * flag, an int deletion flag and the post's Comment list. The id, content, time, praise fields,
 * comment count and comment list have setters and can be changed in place; the images, author,
 * community and isDelet fields can only be read.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class TextImgInfo extends BaseModel implements Serializable {

	private int textImgId;
	private String content;
	/**
	 * All image URLs sit in this one String; any splitting into separate addresses happens outside
	 * this class.
	 */
	private String imgUrls;
	private String nickname;
	private String headImgUrl;
	private String communityName;
	private long time;
	private int praiseCount;
	private int isPraise;
	private int commentCount;
	private int isDelet;
	private List<Comment> commentList;

	public int getTextImgId() {
		return textImgId;
	}

	public void setTextImgId(int textImgId) {
		this.textImgId = textImgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrls() {
		return imgUrls;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getCommunityName() {
		return communityName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIsDelet() {
		return isDelet;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
