/*
 * A plain holder for share content: text, title, link URL, a remote image URL and a local image
 * path, each with a getter and setter and no validation. SharePopupWindow.initShareParams copies
 * these five values into ShareSDK share parameters.
 */
package com.zalvitra.app.ui.sharesdk;

/**
 * 分享内容
 */
public class ShareModel {
	private String text;
	private String title;
	private String url;
	private String imageUrl;
	private String imagePath;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
