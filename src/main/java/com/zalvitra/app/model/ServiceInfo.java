/*
 * Gson-mapped service contact record with an id, a phone number and content text, all held as
 * strings.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;

public class ServiceInfo {

    @SerializedName("id")
    public String id;
    @SerializedName("phone")
    public String phone;
    @SerializedName("content")
    public String content;

}
