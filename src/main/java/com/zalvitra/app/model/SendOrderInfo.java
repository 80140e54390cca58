/*
 * Holds order-grab statistics for today, this month and in total, as counts and yuan amounts, each
 * filled by Gson from a JSON key spelled like its field. The getters and setters only copy values;
 * no total is computed here from the daily or monthly figures.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

public class SendOrderInfo extends BaseModel {
		/**
		 * Counts are int and amounts are double, so amounts keep fractional yuan, and a missing
		 * key leaves zero in either kind.
		 */
		@SerializedName("dateSendOrderCount")
		private int dateSendOrderCount;		//(今日已抢单记录)
		@SerializedName("monthSendOrderCount")
		private int monthSendOrderCount;	//(本月抢单记录)
		@SerializedName("totalSendOrder")
		private int totalSendOrder;		//(抢单记录总条数)
		@SerializedName("dateSendOrderMoney")
		private double dateSendOrderMoney;	//(今日被抢金额(元))
		@SerializedName("monthSendOrderMoney")
		private double monthSendOrderMoney;	//(本月被抢金额(元))
		@SerializedName("totalSendOrderMoney")
		private double totalSendOrderMoney;	//(累计被抢金额(元))
		public int getDateSendOrderCount() {
			return dateSendOrderCount;
		}
		public void setDateSendOrderCount(int dateSendOrderCount) {
			this.dateSendOrderCount = dateSendOrderCount;
		}
		public int getMonthSendOrderCount() {
			return monthSendOrderCount;
		}
		public void setMonthSendOrderCount(int monthSendOrderCount) {
			this.monthSendOrderCount = monthSendOrderCount;
		}
		/**
		 * The name of the total count, in its field, key and accessors, drops the word Count that
		 * the daily and monthly counts carry.
		 */
		public int getTotalSendOrder() {
			return totalSendOrder;
		}
		public void setTotalSendOrder(int totalSendOrder) {
			this.totalSendOrder = totalSendOrder;
		}
		public double getDateSendOrderMoney() {
			return dateSendOrderMoney;
		}
		public void setDateSendOrderMoney(double dateSendOrderMoney) {
			this.dateSendOrderMoney = dateSendOrderMoney;
		}
		public double getMonthSendOrderMoney() {
			return monthSendOrderMoney;
		}
		public void setMonthSendOrderMoney(double monthSendOrderMoney) {
			this.monthSendOrderMoney = monthSendOrderMoney;
		}
		public double getTotalSendOrderMoney() {
			return totalSendOrderMoney;
		}
		public void setTotalSendOrderMoney(double totalSendOrderMoney) {
			this.totalSendOrderMoney = totalSendOrderMoney;
		}

		
}
