/*
 * Profile of a user as exchanged with the server through Gson. It covers name, contact and
 * location data, counts of followers, followees, photos, comments and hangouts, follow relations
 * with the current user, and unread notification counts. Most members are plain accessors over
 * fields. getPictureProfile picks a picture URL by falling back through several sources, and
 * getUnreadCount sums the two unread counters. Because the class is Serializable, Java
 * serialization of an instance also needs every non-null field type it holds to be serializable.
 */
package com.elvavex.app.logic.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserModel implements Serializable {
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("cellphoneNumber")
    private String CellphoneNumber;
    @SerializedName("phoneNumber")
    private String PhoneNumber;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userId")
    private String userId;
    @SerializedName("address")
    private String address;
    /**
     * Has no annotation, so Gson reads and writes it under the key pictureProfile; once non-null
     * it overrides the main picture in getPictureProfile.
     */
    private String pictureProfile;
    @SerializedName("uploadedPicturePath")
    private String uploadedPicturePath;
    @SerializedName("mainProfilePicture")
    private PictureEntity mainProfilePicture;
    /**
     * countryId, provinceRef and countryName are public while the other fields are private, so
     * these three can also be changed directly without the setters.
     */
    @SerializedName("countryId")
    public int countryId;
    @SerializedName("provinceRef")
    public String provinceRef;
    @SerializedName("cityRef")
    private String cityRef;
    @SerializedName("countryName")
    public String countryName;
    @SerializedName("userBirthDay")
    private String userBirthDay;
    @SerializedName("followerCount")
    private int followerCount;
    @SerializedName("followeeCount")
    private int followeeCount;
    @SerializedName("photoCount")
    private int photoCount;
    @SerializedName("commentCount")
    private int commentCount;
    @SerializedName("hangoutCount")
    private int hangoutCount;
    /**
     * Both follow flags default to false when their keys are absent.
     */
    @SerializedName("thisUserFollowCurentUser")
    private boolean thisUserFollowCurentUser;
    @SerializedName("curentUserFollowThis")
    private boolean curentUserFollowThis;
    /**
     * The two unread counters are kept separate and are combined only by getUnreadCount.
     */
    @SerializedName("unReadFollowNotification")
    private int unReadFollowNotification;
    @SerializedName("unReadSocialActivityNotification")
    private int unReadSocialActivityNotification;

    /**
     * Gson can build instances through this no-argument constructor, which leaves every field
     * null, 0 or false until it is set.
     */
    public UserModel() {
    }


    public String getAddress() {
        return address;
    }

    public String getCellphoneNumber() {
        return CellphoneNumber;
    }

    public String getCityRef() {
        return cityRef;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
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

    public String getGender() {
        return gender;
    }

    public int getHangoutCount() {
        return hangoutCount;
    }

    public String getLastName() {
        return lastName;
    }

    public PictureEntity getMainProfilePicture() {
        return mainProfilePicture;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    /**
     * Returns the first usable source. That is pictureProfile when it is non-null, even if empty;
     * otherwise the main picture's large URL, then its medium URL, each skipped when
     * TextUtils.isEmpty finds it null or empty; otherwise the small URL as it is, which may itself
     * be null or empty. With neither source it returns an empty string. Example: pictureProfile
     * null, large empty and medium "m.jpg" give "m.jpg".
     */
    public String getPictureProfile() {
        if (pictureProfile != null)
            return pictureProfile;
        else if (mainProfilePicture != null) {
            if (!TextUtils.isEmpty(mainProfilePicture.getLargeImageUrl()))
                return mainProfilePicture.getLargeImageUrl();
            else if (!TextUtils.isEmpty(mainProfilePicture.getMediumImageUrl()))
                return mainProfilePicture.getMediumImageUrl();
            else
                return mainProfilePicture.getSmallImageUrl();
        } else
            return "";
    }

    public String getProvinceRef() {
        return provinceRef;
    }

    public int getUnReadFollowNotification() {
        return unReadFollowNotification;
    }

    public int getUnReadSocialActivityNotification() {
        return unReadSocialActivityNotification;
    }

    /**
     * Adds the follow and social activity unread counts, so 3 and 4 give 7; neither count is reset
     * here.
     */
    public int getUnreadCount() {
        return unReadFollowNotification + unReadSocialActivityNotification;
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

    public String getUserName() {
        return userName;
    }

    public boolean isCurentUserFollowThis() {
        return curentUserFollowThis;
    }

    public boolean isThisUserFollowCurentUser() {
        return thisUserFollowCurentUser;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCellphoneNumber(String cellphoneNumber) {
        CellphoneNumber = cellphoneNumber;
    }

    public void setCityRef(String cityRef) {
        this.cityRef = cityRef;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        // ignored; the value is kept as received
    }

    public void setCurentUserFollowThis(boolean curentUserFollowThis) {
        this.curentUserFollowThis = curentUserFollowThis;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFolloweeCount(int followeeCount) {
        this.followeeCount = followeeCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHangoutCount(int hangoutCount) {
        this.hangoutCount = hangoutCount;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Consulted by getPictureProfile only while pictureProfile is null.
     */
    public void setMainProfilePicture(PictureEntity mainProfilePicture) {
        this.mainProfilePicture = mainProfilePicture;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    /**
     * Any non-null value, including an empty string, makes getPictureProfile return it instead of
     * the main picture URLs; null restores the fallback.
     */
    public void setPictureProfile(String pictureProfile) {
        this.pictureProfile = pictureProfile;
    }

    public void setProvinceRef(String provinceRef) {
        this.provinceRef = provinceRef;
    }

    public void setThisUserFollowCurentUser(boolean thisUserFollowCurentUser) {
        this.thisUserFollowCurentUser = thisUserFollowCurentUser;
    }

    /**
     * Both unread counts feed getUnreadCount directly, so setting either one changes the total on
     * the next call.
     */
    public void setUnReadFollowNotification(int unReadFollowNotification) {
        this.unReadFollowNotification = unReadFollowNotification;
    }

    public void setUnReadSocialActivityNotification(int unReadSocialActivityNotification) {
        this.unReadSocialActivityNotification = unReadSocialActivityNotification;
    }


    public void setUploadedPicturePath(String uploadedPicturePath) {
        this.uploadedPicturePath = uploadedPicturePath;
    }

    public void setUserBirthDay(String userBirthDay) {
        this.userBirthDay = userBirthDay;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
