/*
 * Holds one user entry from a follow list as Gson fills it: names, contact and city details,
 * picture, counts and two follow flags. All fields are private and read through getters. Only the
 * two flags have setters, so a follow or unfollow action can update this object locally.
 * getFullName derives a display name from the two name parts.
 */
package com.elvavex.app.logic.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FollowModel implements Serializable {

    @SerializedName("address")
    private String address;

    @SerializedName("cellphoneNumber")
    private String cellphoneNumber;

    @SerializedName("cityName")
    private String cityName;

    @SerializedName("cityRef")
    private String cityRef;

    /**
     * The JSON key is spelled curentUserFollowThis and must match the server exactly; renaming the
     * field alone is harmless because the annotation fixes the key.
     */
    @SerializedName("curentUserFollowThis")
    private boolean curentUserFollowThis;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("followeeCount")
    private int followeeCount;

    @SerializedName("followerCount")
    private int followerCount;

    @SerializedName("gender")
    private String gender;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("mainProfilePicture")
    private PictureEntity mainProfilePicture;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    /**
     * Here the key uses the full spelling thisUserFollowCurrentUser, while the field and its
     * accessors keep the shorter spelling.
     */
    @SerializedName("thisUserFollowCurrentUser")
    private boolean thisUserFollowCurentUser;

    @SerializedName("uploadedPicturePath")
    private String uploadedPicturePath;

    @SerializedName("userBirthDay")
    private String userBirthDay;

    @SerializedName("userId")
    private String userId;

    public String getAddress() {
        return address;
    }

    public String getCellphoneNumber() {
        return cellphoneNumber;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityRef() {
        return cityRef;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFolloweeCount() {
        return followeeCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    /**
     * Joins the non-empty parts, with TextUtils.isEmpty treating null and empty alike. First name
     * Ann and last name Lee give "Ann Lee". No first name and last name Lee give " Lee", with a
     * leading space. Neither name gives an empty string.
     */
    public String getFullName(){
        String fullName = "";
        if (!TextUtils.isEmpty(firstName)){
            fullName += firstName;
        }
        if (!TextUtils.isEmpty(lastName)){
            fullName += " "+lastName;
        }
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public PictureEntity getMainProfilePicture() {
        return mainProfilePicture;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUploadedPicturePath() {
        return uploadedPicturePath;
    }

    public String getUserBirthDay() {
        return userBirthDay;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCurentUserFollowThis() {
        return curentUserFollowThis;
    }

    public boolean isThisUserFollowCurentUser() {
        return thisUserFollowCurentUser;
    }

    public void setCurentUserFollowThis(boolean curentUserFollowThis) {
        this.curentUserFollowThis = curentUserFollowThis;
    }

    public void setThisUserFollowCurentUser(boolean thisUserFollowCurentUser) {
        this.thisUserFollowCurentUser = thisUserFollowCurentUser;
    }

}
