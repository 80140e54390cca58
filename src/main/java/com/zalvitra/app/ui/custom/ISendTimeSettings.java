/*
 * Callback that receives a chosen send time as a string.
 */
package com.zalvitra.app.ui.custom;

public interface ISendTimeSettings {

	public void sendTime(String sendTime);

}
