/*
 * Stores a template's description, skin id and title, template title, image link and id, behind
 * getters and setters that only read and write those fields.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class SeminarTem extends BaseModel implements Serializable {
    private String describes;
    private String imageUrl;
    private int skinId;
    private String skinTitle;
    private int id;
    private String temTitle;

    /**
     * Builds one line of debug text in the order id, skinId, temTitle, skinTitle, describes,
     * imageUrl; unset strings print as null, so a fresh instance gives SeminarTem [id=0, skinId=0,
     * temTitle=null, skinTitle=null, describes=null, imageUrl=null].
     */
    @Override
    public String toString() {
        return "SeminarTem [id=" + id + ", skinId=" + skinId + ", temTitle="
        + temTitle + ", skinTitle=" + skinTitle + ", describes="
        + describes + ", imageUrl=" + imageUrl + "]";
    }

    public int getSkinId() {
        return skinId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public int getId() {
        return id;
    }

    public String getSkinTitle() {
        return skinTitle;
    }

    public void setSkinTitle(String skinTitle) {
        this.skinTitle = skinTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemTitle() {
        return temTitle;
    }

    public void setTemTitle(String temTitle) {
        this.temTitle = temTitle;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
