/*
 * Carries one sale start slot as an id, its time as text and an int type, with Gson reading the
 * first two from JSON keys spelled like the fields.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class SaleTime extends BaseModel implements Serializable{
		@SerializedName("id")
		private int id;		//开抢时间ID
		@SerializedName("saleTime")
		private String saleTime;		//开抢时间
		/**
		 * This field has no annotation, so Gson falls back to the field name unless a naming
		 * policy is configured.
		 */
		private int type;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getSaleTime() {
			return saleTime;
		}
		public void setSaleTime(String saleTime) {
			this.saleTime = saleTime;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	

}
