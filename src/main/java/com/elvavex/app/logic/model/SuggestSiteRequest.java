/*
 * Carries a suggested site to the server: contact info, position, category choices, menu items,
 * feature values, and titles and reviews in two languages. Each private field is written under the
 * JSON key in its annotation, so renaming a field does not change the key. Every field is reached
 * through a plain getter and setter pair.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SuggestSiteRequest implements Serializable {

    @SerializedName("contactinfo")
    private ContactInfo contactinfo;

    @SerializedName("FeatureValues")
    private List<Integer> featureValues;

    /**
     * Boxed so it can stay null; Gson leaves null fields out of its output unless it is set to
     * serialize nulls, so an unset id is not sent.
     */
    @SerializedName("ID")
    private Integer id;

    /**
     * Primitive coordinates default to 0.0 and are always written, so both must be set before
     * sending.
     */
    @SerializedName("Latitude")
    private double Latitude;

    @SerializedName("Longitude")
    private double Longitude;

    /**
     * Also primitive, so it is sent as 0 when never set.
     */
    @SerializedName("MainSubcategory")
    private int MainSubcategory;

    @SerializedName("MenuItems")
    private List<MenuItem> MenuItems;

    @SerializedName("Review")
    private String Review;

    @SerializedName("ReviewEn")
    private String ReviewEn;

    @SerializedName("SubCategories")
    private List<Integer> SubCategories;

    /**
     * The key here is lower-case title, while the English title uses TitleEn.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("TitleEn")
    private String TitleEn;


    public ContactInfo getContactinfo() {
        return contactinfo;
    }

    public List<Integer> getFeatureValues() {
        return featureValues;
    }

    public Integer getId() {
        return id;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public int getMainSubcategory() {
        return MainSubcategory;
    }

    public List<MenuItem> getMenuItems() {
        return MenuItems;
    }

    public String getReview() {
        return Review;
    }

    public String getReviewEn() {
        return ReviewEn;
    }

    public List<Integer> getSubCategories() {
        return SubCategories;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return TitleEn;
    }

    public void setContactinfo(ContactInfo contactinfo) {
        this.contactinfo = contactinfo;
    }

    public void setFeatureValues(List<Integer> featureValues) {
        this.featureValues = featureValues;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setMainSubcategory(int mainSubcategory) {
        MainSubcategory = mainSubcategory;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        MenuItems = menuItems;
    }

    public void setReview(String review) {
        Review = review;
    }

    public void setReviewEn(String reviewEn) {
        ReviewEn = reviewEn;
    }

    public void setSubCategories(List<Integer> subCategories) {
        SubCategories = subCategories;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        TitleEn = titleEn;
    }
}
