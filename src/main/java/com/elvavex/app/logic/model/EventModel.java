/*
 * Holds one event's detail record as Gson fills it from JSON, with each field bound to the key
 * named in its @SerializedName, and exposes it through the DetailEntity getters and setters so
 * detail screens can read any entity the same way. Most accessors return the stored field
 * unchanged. The contact getters reach through the nested contactinfo object, and getlastUpdate
 * converts the stored text to a Date on each call. The setters change only this object's local
 * like, dislike and going state, and nothing here keeps the counts and flags in step.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;
import com.elvavex.app.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class EventModel implements DetailEntity {
    @SerializedName("categoryTitle")
    public String CategoryTitle;
    @SerializedName("colorCode")
    public String ColorCode;
    @SerializedName("commentCount")
    public int CommentCount;
    @SerializedName("disLikeCount")
    public int DisLikeCount;
    /**
     * Distance arrives as text, not a number, and getDistance returns it as received without
     * formatting.
     */
    @SerializedName("distance")
    public String Distance;
    @SerializedName("geoLocation")
    public LatLngPoint GeoLocation;
    @SerializedName("goingToEventCount")
    public int GoingToEventCount;
    @SerializedName("id")
    public int ID;
    /**
     * Kept as the raw timestamp text; getlastUpdate parses it on demand rather than when the JSON
     * is read.
     */
    @SerializedName("lastUpdate")
    public String LastUpdate;
    @SerializedName("likeCount")
    public int LikeCount;
    @SerializedName("mainPicture")
    public PictureModel MainPicture;
    @SerializedName("mainPictures")
    public List<PictureModel> MainPictures;
    @SerializedName("markerIconPath")
    public String MarkerIconPath;
    @SerializedName("pictureCount")
    public int PictureCount;
    /**
     * Rate is also kept as text, so any numeric use needs parsing by the caller.
     */
    @SerializedName("rate")
    public String Rate;
    @SerializedName("review")
    public String Review;
    @SerializedName("reviewEn")
    public String reviewEn;
    @SerializedName("title")
    public String Title;
    @SerializedName("titleEn")
    public String titleEn;
    @SerializedName("userDisLikesThis")
    public boolean UserDisLikesThis;
    @SerializedName("userGoingToThis")
    public boolean UserGoingToThis;
    @SerializedName("userLikesThis")
    public boolean UserLikesThis;
    @SerializedName("viewCount")
    public int ViewCount;
    @SerializedName("contactInfo")
    public ContactInfo contactinfo;
    /**
     * features and eventDates are package-private, so code outside this package reaches them only
     * through getFeatures, getEventDates and setEventDates.
     */
    @SerializedName("features")
    FeatureResponse features;
    @SerializedName("categoryIcon")
    public CategoryIcon categoryIcon;
    /**
     * A plain number copied from the JSON; nothing in this class counts it down, so it stays at
     * the value the response carried.
     */
    @SerializedName("remainingTimeSecond")
    public long remainingTimeSecond;
    @SerializedName("eventDates")
    List<EventDates> eventDates;

    /**
     * Reads through contactinfo, so it throws NullPointerException when the JSON had no
     * contactInfo object; the same holds for getCellPhoneNumber and getPhoneNumbers.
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
    public String getDistance() {
        return Distance;
    }

    @Override
    public ContactInfo getContactInfo() {
        return contactinfo;
    }

    @Override
    public int getDisLikeCount() {
        return DisLikeCount;
    }

    public List<EventDates> getEventDates() {
        return eventDates;
    }

    @Override
    public FeatureResponse getFeatures() {
        return features;
    }

    @Override
    public List<String> getPhoneNumbers() {
        return contactinfo.PhoneNumbers;
    }

    @Override
    public int getLikeCount() {
        return LikeCount;
    }

    @Override
    public String getMarkerIconPath() {
        return MarkerIconPath;
    }

    @Override
    public boolean isUserDisLikesThis() {
        return UserDisLikesThis;
    }

    public long getRemainingTimeSecond() {
        return remainingTimeSecond;
    }

    @Override
    public boolean isUserGoingToThis() {
        return UserGoingToThis;
    }

    @Override
    public boolean isUserLikesThis() {
        return UserLikesThis;
    }

    /**
     * Writes only the local count and is not linked to the flag, so a new dislike on a count of 4
     * needs both setUserDislikeThis(true) and setDisLikeCount(5) from the caller.
     */
    @Override
    public void setDisLikeCount(int disLikeCount) {
        DisLikeCount = disLikeCount;
    }

    @Override
    public void setLikeCount(int count) {
        LikeCount = count;
    }

    @Override
    public void setUserDislikeThis(boolean userDislikeThis) {
        UserDisLikesThis = userDislikeThis;
    }

    @Override
    public void setUserGoingToThis(boolean userGoingToThis) {
        UserGoingToThis = userGoingToThis;
    }

    @Override
    public void setUserSaveThis(boolean userSaveThis) {

    }

    @Override
    public void setUserHangoutThis(boolean userHangoutThis) {

    }

    @Override
    public void setUserLikeThis(boolean userLikeThis) {
        UserLikesThis = userLikeThis;
    }

    @Override
    public List<Integer> getSubCategories() {
        return null;
    }

    @Override
    public List<PictureModel> getMainPictures() {
        return MainPictures;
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
    public String getTitleEn() {
        return titleEn;
    }

    @Override
    public PictureModel getMainPicture() {
        return MainPicture;
    }

    @Override
    public boolean isUserSavedThis() {
        return false;
    }

    @Override
    public String getRate() {
        return Rate;
    }

    @Override
    public int getPictureCount() {
        return PictureCount;
    }

    @Override
    public String getColorCode() {
        return ColorCode;
    }

    @Override
    public int getGoingToEventCount() {
        return GoingToEventCount;
    }

    /**
     * Parses LastUpdate through DateUtil.getDate on every call, so the result is not cached, and a
     * text the parser rejects reaches the caller as the checked ParseException.
     */
    @Override
    public Date getlastUpdate() throws ParseException {
        return DateUtil.getDate(LastUpdate);
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public boolean isUserHangoutThis() {
        return false;
    }

    @Override
    public String getCategoryTitle() {
        return CategoryTitle;
    }

    @Override
    public String getReview() {
        return Review;
    }

    @Override
    public int getCommentCount() {
        return CommentCount;
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public LatLngPoint getGeoLocation() {
        return GeoLocation;
    }

    @Override
    public CategoryIcon getCategoryIcon() {
        return categoryIcon;
    }

    public void setEventDates(List<EventDates> eventDates) {
        this.eventDates = eventDates;
    }

}
