/*
 * Holds four comment counts, goodComment, zhongComment, chaComment and imgComment, as private ints
 * behind plain getters and setters.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class CommLevel extends BaseModel{
	
	/**
	 * Each count starts at 0; no total is kept, so any sum of the buckets must be computed outside
	 * this class.
	 */
	private int goodCommentCount;
	private int zhongCommentCount;
	private int chaCommentCount;
	private int imgCommentCount;
	
	
	public int getGoodCommentCount() {
		return goodCommentCount;
	}
	public void setGoodCommentCount(int goodCommentCount) {
		this.goodCommentCount = goodCommentCount;
	}
	public int getZhongCommentCount() {
		return zhongCommentCount;
	}
	public void setZhongCommentCount(int zhongCommentCount) {
		this.zhongCommentCount = zhongCommentCount;
	}
	public int getChaCommentCount() {
		return chaCommentCount;
	}
	public void setChaCommentCount(int chaCommentCount) {
		this.chaCommentCount = chaCommentCount;
	}
	public int getImgCommentCount() {
		return imgCommentCount;
	}
	public void setImgCommentCount(int imgCommentCount) {
		this.imgCommentCount = imgCommentCount;
	}
	
	
}
