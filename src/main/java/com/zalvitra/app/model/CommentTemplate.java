/*
 * Serializable pair of a long time value and content text, set only through the constructor and
 * never changed afterwards.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class CommentTemplate extends BaseModel implements Serializable {

	private long time;
	private String content;

	public CommentTemplate(long time, String content) {
		this.time = time;
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
