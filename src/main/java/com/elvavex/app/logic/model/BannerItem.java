/*
 * Banner record with an id, an image URL and a navigate URL.
 */
package com.elvavex.app.logic.model;

public class BannerItem{

    public int id;
    public String imageUrl;
    public String navigateUrl;

}
