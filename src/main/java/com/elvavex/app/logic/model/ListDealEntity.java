/*
 * Deal list item that presets type to DEAL and adds a sold count, read as text from the key
 * SoldCount.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class ListDealEntity extends ListBaseEntity{

    @SerializedName("SoldCount")
    private String soldCount;

    public ListDealEntity() {
        type = ListBaseEntity.TYPE.DEAL;
    }

    public String getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(String soldCount) {
        this.soldCount = soldCount;
    }
}
