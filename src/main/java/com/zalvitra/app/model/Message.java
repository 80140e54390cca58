/*
 * Read-only message record with a String id, source text, commentId, content, nickname, avatar
 * URL, time and image URL. Unlike Comment, its time is a String and its id is not an int.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Message extends BaseModel {

	private String id;
	private String source;
	private int commentId;
	private String content;
	private String nickname;
	private String headImgUrl;
	private String time;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public int getCommentId() {
		return commentId;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getTime() {
		return time;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
