/*
 * Maps a time section from JSON through Gson: its id, status text, start and end times, type and
 * the list of seminars it holds.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class Section extends BaseModel implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("statue")
    public String statue;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("sectionType")
    public String sectionType;
    @SerializedName("seminarList")
    public List<Seminar> seminarList;

    /**
     * Sets only the times and type, so id, statue and seminarList stay null until assigned; the
     * argument order is start, end, type.
     */
    public Section(String startTime, String endTime, String sectionType) {
        super();
        this.endTime = endTime;
        this.startTime = startTime;
        this.sectionType = sectionType;
    }
}
