/*
 * Pairs an image description with an image url; the no-argument constructor leaves both null.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class ImgText extends BaseModel{
	
	public String imageDesc;
	public String imgurl;
	
	public ImgText(String imageDesc, String imgurl) {
		super();
		this.imageDesc = imageDesc;
		this.imgurl = imgurl;
	}

	public ImgText() {
	}
	
	
}
