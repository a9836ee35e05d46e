/*
 * Contract for a detailed item: id, titles and reviews each with an En variant, contact data,
 * location, pictures, counts and per-user flags. Setters for likes, dislikes, going, saving and
 * hangout let callers change these values on the object itself.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public interface DetailEntity extends Serializable{
     int getID() ;

     List<Integer> getSubCategories();

     String getAddress();

     String getMarkerIconPath() ;

     void setLikeCount(int likeCount);

     void setDisLikeCount(int disLikeCount);

     int getLikeCount();

     int getDisLikeCount();

     String getTitle();

     String getTitleEn();

     LatLngPoint getGeoLocation();

     ContactInfo getContactInfo();

     String getReview();

     String getReviewEn();

     String getColorCode() ;

    /**
     * Declares ParseException, so every caller must handle a date that cannot be parsed.
     */
    Date getlastUpdate() throws ParseException;

     List<String> getPhoneNumbers();

     String getCellPhoneNumber();

     FeatureResponse getFeatures();

    String getDistance();

     int getViewCount();

     int getPictureCount();

     int getCommentCount();

     String getRate();

     boolean isUserLikesThis();

     /**
      * The setter names differ from the getters (setUserLikeThis against isUserLikesThis), so they
      * are paired by meaning, not by spelling.
      */
     void setUserLikeThis(boolean userLikeThis);

     boolean isUserDisLikesThis();

     PictureModel getMainPicture();

     CategoryIcon getCategoryIcon();

    List<PictureModel> getMainPictures();

    boolean isUserGoingToThis();

    void setUserGoingToThis(boolean userGoingToThis);

    boolean isUserSavedThis() ;

    void setUserSaveThis(boolean userSaveThis);

    boolean isUserHangoutThis() ;

    void setUserHangoutThis(boolean userHangoutThis);

    void setUserDislikeThis(boolean userDislikeThis);

    int getGoingToEventCount();

    String getCategoryTitle();
}
