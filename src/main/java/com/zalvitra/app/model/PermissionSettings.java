/*
 * Serializable settings record, not a BaseModel, with a state, category and scope limits, an id, a
 * price and a daohang limit, exposed as public fields and through getters and setters.
 */
package com.zalvitra.app.model;

import java.io.Serializable;

public class PermissionSettings implements Serializable {
 public int authstate;  //权限状态 1 开通 2 不开通
 /**
  * categoryCount and scopeCount are independent ints; nothing here checks one against the other.
  */
 public int categoryCount; //类目个数
 public int scopeCount; //每个类目下可以添加二级分类个数
 public int id; //id
 /**
  * authPrice is a double; its setter stores any value, negative included.
  */
 public double authPrice; //开通权限金额
 public int daohangCount; //最多导航广告個數
 
public double getAuthPrice() {
	return authPrice;
}
public void setAuthPrice(double authPrice) {
	this.authPrice = authPrice;
}
public int getDaohangCount() {
	return daohangCount;
}
public void setDaohangCount(int daohangCount) {
	this.daohangCount = daohangCount;
}
public int getAuthstate() {
	return authstate;
}
public void setAuthstate(int authstate) {
	this.authstate = authstate;
}
public int getCategoryCount() {
	return categoryCount;
}
public void setCategoryCount(int categoryCount) {
	this.categoryCount = categoryCount;
}
public int getScopeCount() {
	return scopeCount;
}
public void setScopeCount(int scopeCount) {
	this.scopeCount = scopeCount;
}
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
 
}
