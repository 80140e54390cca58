/*
 * Pairs an image link with its description text, which Gson fills from the JSON keys imgurl and
 * imageDesc; the class neither extends the shared base model nor is Serializable.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;

public class TextImage {
		@SerializedName("imageDesc")
		private String imageDesc;
		@SerializedName("imgurl")
		private String imgurl;
		public String getImageDesc() {
			return imageDesc;
		}
		public void setImageDesc(String imageDesc) {
			this.imageDesc = imageDesc;
		}
		public String getImgurl() {
			return imgurl;
		}
		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}
		
}
