/*
 * Holds an income and traffic report for today, this month and in total. Income amounts are
 * doubles, rates and average order values are preformatted strings, and visit, buyer, order,
 * favourite and praise figures are int counts. Every field is public and also has a getter and
 * setter that only copy the value, so reading the field directly or through its getter gives the
 * same result. No figure is derived from another here; monthly and total values are stored as they
 * are received.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class TotalPriceInfo extends BaseModel implements Serializable{
		/**
		 * Money values are binary doubles, so an amount such as 0.1 is stored only approximately;
		 * format these values before display.
		 */
		public double dateInCome;//当日收益(元)
		public double monthInCome;//本月收益钱(元)
		public double totalInCome;//累计收益金额(元)
		/**
		 * Rates and average order values are kept as strings, so they show exactly as received and
		 * cannot be added or compared as numbers without first parsing them.
		 */
		public String dataRate;//(今日转化率)
		public String totalRate;//(累计转化率)
		public String dataKeDanPrice;	//(今日客单价)
		public String totalkeDanPrice; 	//(累计客单价)
		/**
		 * Counts are int; a key absent from the data leaves zero, which reads the same as a real
		 * zero count.
		 */
		public int accessCount;			//(今日访问人数)
		public int totalAccessCount; 	//(累计访问人数)
		public int buyCount; 			//(今日购买人数)
		public int totalBuyCount; 		//(累计购买人数)
		public int ordersCount; 		//(今日订单数)
		/**
		 * The field and its accessors use the spelling mothsOrderCount, so any name-based mapping
		 * must use that exact key.
		 */
		public int mothsOrderCount; 	//(本月订单数)
		/**
		 * Orders have today, monthly and total counts, but buyers, visits and rates have no
		 * monthly field.
		 */
		public int totalOrdersCount; 	//(累计订单数)
		public int dataCollectCount; 	//(今日被收藏数)
		public int dataPraiseCount; 	//(今日被点赞数)
		/**
		 * First-order income and counts have only today and total values, with no monthly figure,
		 * unlike dateInCome and monthInCome.
		 */
		public double dateFirstInCome;//当日首次提交收益(元)
		public int dateFirstOrders;		//(今日首次下单)
		public double totalFirstInCome;//累计首次提交收益(元)
		public int totalFirstOrders;	//(累计首次下单)
		public String zaiciBuy; //再次购买率
		public double dateXianJinCome;//当日已转入现金金额
		public double dateZaiXianCome;//当日在线支付转入现金金额
		
		public double totalXianJinCome;//累计已转入现金金额
		public double totalZaiXianCome;//累计在线支付转入现金金额
		
		
		public String getZaiciBuy() {
			return zaiciBuy;
		}
		public void setZaiciBuy(String zaiciBuy) {
			this.zaiciBuy = zaiciBuy;
		}
		
		public int getDateFirstOrders() {
			return dateFirstOrders;
		}
		public void setDateFirstOrders(int dateFirstOrders) {
			this.dateFirstOrders = dateFirstOrders;
		}
		public int getTotalFirstOrders() {
			return totalFirstOrders;
		}
		public void setTotalFirstOrders(int totalFirstOrders) {
			this.totalFirstOrders = totalFirstOrders;
		}
		public double getDateFirstInCome() {
			return dateFirstInCome;
		}
		public void setDateFirstInCome(double dateFirstInCome) {
			this.dateFirstInCome = dateFirstInCome;
		}
		public double getTotalFirstInCome() {
			return totalFirstInCome;
		}
		public void setTotalFirstInCome(double totalFirstInCome) {
			this.totalFirstInCome = totalFirstInCome;
		}
		public double getDateInCome() {
			return dateInCome;
		}
		public void setDateInCome(double dateInCome) {
			this.dateInCome = dateInCome;
		}
		public double getMonthInCome() {
			return monthInCome;
		}
		public void setMonthInCome(double monthInCome) {
			this.monthInCome = monthInCome;
		}
		public double getTotalInCome() {
			return totalInCome;
		}
		public void setTotalInCome(double totalInCome) {
			this.totalInCome = totalInCome;
		}
		public String getDataRate() {
			return dataRate;
		}
		public void setDataRate(String dataRate) {
			this.dataRate = dataRate;
		}
		public String getTotalRate() {
			return totalRate;
		}
		public void setTotalRate(String totalRate) {
			this.totalRate = totalRate;
		}
		/**
		 * getDatakeDanPrice and getDataKeDanPrice further down both read the same dataKeDanPrice
		 * field, and both setters write it, so whichever setter runs last wins.
		 */
		public String getDatakeDanPrice() {
			return dataKeDanPrice;
		}
		public void setDatakeDanPrice(String datakeDanPrice) {
			this.dataKeDanPrice = datakeDanPrice;
		}
		/**
		 * In the same way, getTotalKeDanPrice and getTotalkeDanPrice below share the
		 * totalkeDanPrice field; their two spellings differ only in the case of one letter.
		 */
		public String getTotalKeDanPrice() {
			return totalkeDanPrice;
		}
		public void setTotalKeDanPrice(String totalKeDanPrice) {
			this.totalkeDanPrice = totalKeDanPrice;
		}
		public int getAccessCount() {
			return accessCount;
		}
		public void setAccessCount(int accessCount) {
			this.accessCount = accessCount;
		}
		public int getTotalAccessCount() {
			return totalAccessCount;
		}
		public void setTotalAccessCount(int totalAccessCount) {
			this.totalAccessCount = totalAccessCount;
		}
		public int getBuyCount() {
			return buyCount;
		}
		public void setBuyCount(int buyCount) {
			this.buyCount = buyCount;
		}
		public int getTotalBuyCount() {
			return totalBuyCount;
		}
		public void setTotalBuyCount(int totalBuyCount) {
			this.totalBuyCount = totalBuyCount;
		}
		public int getOrdersCount() {
			return ordersCount;
		}
		public void setOrdersCount(int ordersCount) {
			this.ordersCount = ordersCount;
		}
		public int getMothsOrderCount() {
			return mothsOrderCount;
		}
		public void setMothsOrderCount(int mothsOrderCount) {
			this.mothsOrderCount = mothsOrderCount;
		}
		public int getTotalOrdersCount() {
			return totalOrdersCount;
		}
		public void setTotalOrdersCount(int totalOrdersCount) {
			this.totalOrdersCount = totalOrdersCount;
		}
		public int getDataCollectCount() {
			return dataCollectCount;
		}
		public void setDataCollectCount(int dataCollectCount) {
			this.dataCollectCount = dataCollectCount;
		}
		public int getDataPraiseCount() {
			return dataPraiseCount;
		}
		public void setDataPraiseCount(int dataPraiseCount) {
			this.dataPraiseCount = dataPraiseCount;
		}
		public String getDataKeDanPrice() {
			return dataKeDanPrice;
		}
		public void setDataKeDanPrice(String dataKeDanPrice) {
			this.dataKeDanPrice = dataKeDanPrice;
		}
		public String getTotalkeDanPrice() {
			return totalkeDanPrice;
		}
		public void setTotalkeDanPrice(String totalkeDanPrice) {
			this.totalkeDanPrice = totalkeDanPrice;
		}
		
		public double getDateXianJinCome() {
			return dateXianJinCome;
		}
		public void setDateXianJinCome(double dateXianJinCome) {
			this.dateXianJinCome = dateXianJinCome;
		}
		public double getDateZaiXianCome() {
			return dateZaiXianCome;
		}
		public void setDateZaiXianCome(double dateZaiXianCome) {
			this.dateZaiXianCome = dateZaiXianCome;
		}
		public double getTotalXianJinCome() {
			return totalXianJinCome;
		}
		public void setTotalXianJinCome(double totalXianJinCome) {
			this.totalXianJinCome = totalXianJinCome;
		}
		public double getTotalZaiXianCome() {
			return totalZaiXianCome;
		}
		public void setTotalZaiXianCome(double totalZaiXianCome) {
			this.totalZaiXianCome = totalZaiXianCome;
		}
		
		/**
		 * Lists the fields from dateInCome through dataPraiseCount, followed by the four cash
		 * transfer amounts; the first-order figures and zaiciBuy are not printed, so they never
		 * appear in this text.
		 */
		@Override
		public String toString() {
			return "TotalPriceInfo [dateInCome=" + dateInCome
					+ ", monthInCome=" + monthInCome + ", totalInCome="
					+ totalInCome + ", dataRate=" + dataRate + ", totalRate="
					+ totalRate + ", dataKeDanPrice=" + dataKeDanPrice
					+ ", totalkeDanPrice=" + totalkeDanPrice + ", accessCount="
					+ accessCount + ", totalAccessCount=" + totalAccessCount
					+ ", buyCount=" + buyCount + ", totalBuyCount="
					+ totalBuyCount + ", ordersCount=" + ordersCount
					+ ", mothsOrderCount=" + mothsOrderCount
					+ ", totalOrdersCount=" + totalOrdersCount
					+ ", dataCollectCount=" + dataCollectCount
					+ ", dataPraiseCount=" + dataPraiseCount
					+ ", dateXianJinCome=" + dateXianJinCome
					+ ", dateZaiXianCome=" + dateZaiXianCome
					+ ", totalXianJinCome=" + totalXianJinCome
					+ ", totalZaiXianCome=" + totalZaiXianCome + "]";
		}

		
}
