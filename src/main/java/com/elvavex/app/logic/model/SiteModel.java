/*
 * Holds one site as Gson parses it from a server reply, with each annotated field bound to its
 * JSON key, and numbers and flags left at 0 or false when a key is absent. Through DetailEntity it
 * shows the site to code that also handles other detail types. Most overrides return a field
 * directly, while the address and phone getters reach into the nested contact info. The per-user
 * flags and the like and dislike counts can be overwritten after parsing through setters, which
 * change only this object.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;
import com.elvavex.app.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class SiteModel implements DetailEntity {

    @Override
    public ContactInfo getContactInfo() {
        return contactinfo;
    }

    /**
     * Reads the address from the nested contact info rather than the Address field, and like the
     * two phone getters below throws NullPointerException when contactInfo was absent from the
     * JSON.
     */
    @Override
    public String getAddress() {
        return contactinfo.address;
    }

    @Override
    public String getCellPhoneNumber() {
        return contactinfo.cellPhoneNumber;
    }

    @Override
    public List<String> getPhoneNumbers() {
        return contactinfo.PhoneNumbers;
    }

    @SerializedName("contactInfo")
    public ContactInfo contactinfo;

    @SerializedName("pictureCount")
    public int PictureCount;

    @Override
    public com.elvavex.app.logic.model.CategoryIcon getCategoryIcon() {
        return CategoryIcon;
    }

    @SerializedName("categoryIcon")
    public CategoryIcon CategoryIcon;

    @SerializedName("address")
    public String Address;

    @Override
    public String getMarkerIconPath() {
        return MarkerIconPath;
    }

    /**
     * Without an annotation, Gson matches this field to the JSON key EventDates exactly as
     * spelled.
     */
    public List<String> EventDates;

    @SerializedName("markerIconPath")
    public String MarkerIconPath;

    @Override
    public String getColorCode() {
        return ColorCode;
    }

    /**
     * Package-private, yet Gson still fills it by reflection under subCategories.
     */
    @SerializedName("subCategories")
    List<Integer> subCategories;

    @Override
    public List<Integer> getSubCategories() {
        return subCategories;
    }

    /**
     * The going count for a site is its hangout count.
     */
    @Override
    public int getGoingToEventCount() {
        return HangoutCount;
    }

    @SerializedName("hangoutCount")
    public int HangoutCount;

    @Override
    public int getPictureCount() {
        return PictureCount;
    }

    @SerializedName("colorCode")
    public String ColorCode;

    @Override
    public boolean isUserSavedThis() {
        return userSavedThis;
    }

    /**
     * The user flag setters change only this object; nothing here sends them to the server.
     */
    public void setUserSaveThis(boolean userSaveThis) {
        this.userSavedThis = userSaveThis;
    }

    /**
     * The four user flags have no annotation, so Gson uses their field names as keys and leaves
     * them false when absent.
     */
    public boolean userSavedThis;

    @Override
    public boolean isUserDisLikesThis() {
        return userDisLikesThis;
    }

    public void setUserDislikeThis(boolean userDislikeThis) {
        this.userDisLikesThis = userDislikeThis;
    }

    public boolean userDisLikesThis;

    @Override
    public boolean isUserHangoutThis() {
        return userHangoutedThis;
    }

    /**
     * Reads the same flag as isUserHangoutThis, so it changes only through setUserHangoutThis.
     */
    @Override
    public boolean isUserGoingToThis() {
        return userHangoutedThis;
    }

    @Override
    public void setUserGoingToThis(boolean userGoingToThis) {
        // not stored for sites
    }

    public void setUserHangoutThis(boolean userHangoutThis) {
        this.userHangoutedThis = userHangoutThis;
    }

    public boolean userHangoutedThis;

    @Override
    public boolean isUserLikesThis() {
        return userLikesThis;
    }

    public void setUserLikeThis(boolean userLikeThis) {
        this.userLikesThis = userLikeThis;
    }

    public boolean userLikesThis;

    @SerializedName("mainPictures")
    public List<PictureModel> MainPictures;

    @Override
    public List<PictureModel> getMainPictures() {
        return MainPictures;
    }

    @SerializedName("geoLocation")
    public LatLngPoint GeoLocation;

    @Override
    public LatLngPoint getGeoLocation() {
        return GeoLocation;
    }

    @SerializedName("mainPicture")
    public PictureModel MainPicture;


    /**
     * Kept as the raw string; getlastUpdate parses it on each call.
     */
    @SerializedName("lastUpdate")
    public String LastUpdate;

    @SerializedName("likeCount")
    public int LikeCount;

    @SerializedName("commentCount")
    public int CommentCount;

    /**
     * Filled from the checkinPermission key; false when that key is missing.
     */
    @SerializedName("checkinPermission")
    public boolean canCheckThisSite;

    @SerializedName("viewCount")
    public int ViewCount;

    @SerializedName("disLikeCount")
    public int DisLikeCount;

    @Override
    public int getDisLikeCount() {
        return DisLikeCount;
    }

    @SerializedName("review")
    public String Review;
    @SerializedName("reviewEn")
    public String reviewEn;
    @SerializedName("rate")
    public String Rate;
    @SerializedName("id")
    public int ID;
    @SerializedName("title")
    public String Title;
    @SerializedName("titleEn")
    public String titleEn;
    @SerializedName("categoryTitle")
    public String CategoryTitle;
    @SerializedName("distance")
    public String Distance;

    @Override
    public String getCategoryTitle() {
        return CategoryTitle;
    }

    @Override
    public String getDistance() {
        return Distance;
    }

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    @Override
    public String getTitleEn() {
        return titleEn;
    }

    @Override
    public String getReview() {
        return Review;
    }

    @Override
    public String getReviewEn() {
        return reviewEn;
    }

    @Override
    public int getViewCount() {
        return ViewCount;
    }

    @Override
    public int getLikeCount() {
        return LikeCount;
    }

    @Override
    public String getRate() {
        return Rate;
    }

    @Override
    public PictureModel getMainPicture() {
        return MainPicture;
    }

    @Override
    public FeatureResponse getFeatures() {
        return features;
    }

    @SerializedName("features")
    FeatureResponse features;

    /**
     * Overwrites the count rather than adjusting it, so the caller passes the new total, e.g. 11
     * after one like on 10.
     */
    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public void setDisLikeCount(int disLikeCount) {
        DisLikeCount = disLikeCount;
    }

    @Override
    public int getCommentCount() {
        return CommentCount;
    }

    /**
     * Parses LastUpdate through DateUtil on every call and lets a ParseException reach the caller.
     */
    public Date getlastUpdate() throws ParseException {
        return DateUtil.getDate(LastUpdate);
    }
}
