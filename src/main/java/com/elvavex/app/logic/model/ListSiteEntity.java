/*
 * Site list item that presets type to SITE and adds a hangout count, read as text from the key
 * HangoutCount.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class ListSiteEntity extends ListBaseEntity {

    @SerializedName("HangoutCount")
    private String hangoutCount;

    public ListSiteEntity() {
        type = ListBaseEntity.TYPE.SITE;
    }



    public String getHangoutCount() {
        return hangoutCount;
    }

    public void setHangoutCount(String hangoutCount) {
        this.hangoutCount = hangoutCount;
    }

}
