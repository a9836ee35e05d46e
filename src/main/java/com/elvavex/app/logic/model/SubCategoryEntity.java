/*
 * Sub-category read from JSON, with an icon, marker icon URLs for sites and events, and a drawable
 * cached only in memory. The drawable is filled later through setIconDrawable, and getIconDrawable
 * returns null until then.
 */
package com.elvavex.app.logic.model;

import android.graphics.drawable.StateListDrawable;

import com.google.gson.annotations.SerializedName;

public class SubCategoryEntity {

    @SerializedName("iconUrl")
    private CategoryIcon categoryIcon;
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("siteMarkerIconUrl")
    private String siteMarkerIconUrl;
    @SerializedName("eventMarkerIconUrl")
    private String eventMarkerIconUrl;
    /**
     * Marked transient so Gson neither reads nor writes it; it lasts only as long as this object.
     */
    private transient StateListDrawable iconDrawable;

    public SubCategoryEntity(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getEventMarkerIconUrl() {
        return eventMarkerIconUrl;
    }

    public StateListDrawable getIconDrawable() {
        return iconDrawable;
    }

    public CategoryIcon getIconUrl() {
        return categoryIcon;
    }

    public int getId() {
        return id;
    }

    public String getSiteMarkerIconUrl() {
        return siteMarkerIconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setIconDrawable(StateListDrawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }
}
