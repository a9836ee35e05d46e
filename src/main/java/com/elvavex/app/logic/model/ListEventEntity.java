/*
 * Event list item that presets type to EVENT and adds the going count, read as text from the
 * capitalized key GoingToEventCount.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class ListEventEntity extends ListBaseEntity {

    @SerializedName("GoingToEventCount")
    private String goingToEventCount;

    public ListEventEntity() {
        type = ListBaseEntity.TYPE.EVENT;
    }

    public String getGoingToEventCount() {
        return goingToEventCount;
    }

    public void setGoingToEventCount(String goingToEventCount) {
        this.goingToEventCount = goingToEventCount;
    }

}
