/*
 * Holds an image's path, bitmap, url and description; constructors set nothing or path and bitmap,
 * optionally describe, which otherwise starts empty, and url is set only by assignment.
 */
package com.zalvitra.app.model;

import android.graphics.Bitmap;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class ImgFile extends BaseModel implements Serializable {
	public String path;
	public Bitmap bitmap;
	public String url;
	public String describe="";

	public ImgFile() {
	}
	
	public ImgFile(String path, Bitmap bitmap) {
		this.path = path;
		this.bitmap = bitmap;
	}

	public ImgFile(String path, Bitmap bitmap, String describe) {
		this.path = path;
		this.bitmap = bitmap;
		this.describe = describe;
	}

}
