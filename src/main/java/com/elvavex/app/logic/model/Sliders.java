/*
 * One slider entry: an image URL, a title and the search request carried under
 * showMoreSearchRequest.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class Sliders {
    @SerializedName("imageUrl")
    public String ImageUrl;

    @SerializedName("title")
    public String Title;

    @SerializedName("showMoreSearchRequest")
    public SearchRequest moreSearchRequest;
}
