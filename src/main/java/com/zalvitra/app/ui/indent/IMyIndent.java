package com.zalvitra.app.ui.indent;

import com.zalvitra.app.model.MyIndent;

/**
 * Callbacks a host implements for actions on an order list row.
 */
public interface IMyIndent {
    /**
     * 点击条目
     * 
     * @param position
     */
    public void onItemClick(int position);

    /**
     * 联系
     * 
     * @param phone
     *            电话号码
     */
    public void contact(String phone);

    /**
     * 查看物流
     * 
     * @param mIndent
     *            订单
     */
    public void logistics(MyIndent mIndent);
    
    /**
     * Requests delivery handling for the given order.
     */
    public void deliver(MyIndent mIndent);

}
