/*
 * Serializable module with id, sectionId, sort and chicunCode, plus title, describes, skinTitle,
 * image and icon URLs and a color string. The constructor sets only sectionId, sort and
 * chicunCode, so a freshly built Seminar has id 0 and null texts until filled; only chicunCode can
 * change later.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Seminar extends BaseModel implements Serializable {

	private int id;
	private int sectionId;
	/**
	 * A plain int; ordering by it happens outside this class.
	 */
	private int sort;
	private int chicunCode;
	private String seminarTitle;
	private String describes;
	private String skinTitle;
	private String imageUrl;
	private String iconUrl;
	/**
	 * Kept as a String in whatever format the source uses.
	 */
	private String color;

	public Seminar(int sectionId, int sort, int chicunCode) {
		this.sectionId = sectionId;
		this.sort = sort;
		this.chicunCode = chicunCode;
	}

	public int getId() {
		return id;
	}

	public int getSectionId() {
		return sectionId;
	}

	public int getSort() {
		return sort;
	}

	public int getChicunCode() {
		return chicunCode;
	}

	public void setChicunCode(int chicunCode) {
		this.chicunCode = chicunCode;
	}

	public String getSeminarTitle() {
		return seminarTitle;
	}

	public String getDescribes() {
		return describes;
	}

	public String getSkinTitle() {
		return skinTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getColor() {
		return color;
	}
}
