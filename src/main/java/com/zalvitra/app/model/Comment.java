/*
 * Serializable comment record that combines the author's user id, nickname and avatar URL, the
 * content and time, a praise count and flag, and order details such as specification, goods count,
 * price, title and image, plus a list of Reply objects. Nickname, praise count, praise flag and
 * replies have setters so they can be updated after loading; every other field is read-only.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class Comment extends BaseModel implements Serializable {

	private int commentId;
	private int userId;
	private String nickname;
	private String headImgUrl;
	private String content;
	private long time;
	private int praiseCount;
	private int isPraise;
	private int imagetext_id;
	/**
	 * One String, not a list, so any splitting into separate URLs happens outside this class.
	 */
	private String commentImageUrls;
	private int commentLevel;
	private int isNiMing;
	private long orderTime;
	private String specification;
	private int goodsCount;
	private double price;
	private String title;
	private String imageUrl;
	/**
	 * An unset list reads as null; setReplys swaps the whole list reference rather than copying
	 * it.
	 */
	private List<Reply> replys;

	public int getCommentId() {
		return commentId;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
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

	public int getImagetext_id() {
		return imagetext_id;
	}

	public String getCommentImageUrls() {
		return commentImageUrls;
	}

	public int getCommentLevel() {
		return commentLevel;
	}

	public int getIsNiMing() {
		return isNiMing;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public String getSpecification() {
		return specification;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public double getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public List<Reply> getReplys() {
		return replys;
	}

	public void setReplys(List<Reply> replys) {
		this.replys = replys;
	}
}
