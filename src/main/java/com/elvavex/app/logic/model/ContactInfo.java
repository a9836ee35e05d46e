/*
 * Contact details that Gson reads from JSON, each field bound to its camel-case key by
 * SerializedName. The fields are public and also have setters, so code can fill or change an
 * instance either way. Only the two country fields have getters.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContactInfo implements Serializable {
    @SerializedName("address")
    public String address;
    @SerializedName("cellPhoneNumber")
    public String cellPhoneNumber;
    @SerializedName("cityCode")
    public String cityCode;
    @SerializedName("cityName")
    public String cityName;
    /**
     * As an int, cityRef reads as 0 when the key is absent, while the String fields stay null.
     */
    @SerializedName("cityRef")
    public int cityRef;
    @SerializedName("countryId")
    public String countryId;
    @SerializedName("countryName")
    public String countryName;
    /**
     * The key "email" fills the capitalized field Email, which setEmail also writes.
     */
    @SerializedName("email")
    public String Email;
    /**
     * The key "facebookUrl" fills a field spelt facebookUri, and setFacebookUri writes that same
     * field.
     */
    @SerializedName("facebookUrl")
    public String facebookUri;
    @SerializedName("fax")
    public String fax;
    @SerializedName("googlePlusUrl")
    public String googlePlusUrl;
    @SerializedName("instagramUrl")
    public String instagramUrl;
    /**
     * The key "p_O_Box" fills P_O_Box, which setP_O_Box assigns from its lower-case parameter.
     */
    @SerializedName("p_O_Box")
    public String P_O_Box;
    /**
     * setPhoneNumbers stores the caller's list itself, so later changes to that list show here.
     */
    @SerializedName("phoneNumbers")
    public List<String> PhoneNumbers;
    @SerializedName("provinceRef")
    public String provinceRef;
    @SerializedName("twitterUrl")
    public String twitterUrl;

    /**
     * The key "webUrl" fills webUrl, and setWebUrl replaces it.
     */
    @SerializedName("webUrl")
	public String webUrl;

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        this.cellPhoneNumber = cellPhoneNumber;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityRef(int cityRef) {
        this.cityRef = cityRef;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFacebookUri(String facebookUri) {
        this.facebookUri = facebookUri;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setGooglePlusUrl(String googlePlusUrl) {
        this.googlePlusUrl = googlePlusUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public void setP_O_Box(String p_O_Box) {
        P_O_Box = p_O_Box;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        PhoneNumbers = phoneNumbers;
    }

    public void setProvinceRef(String provinceRef) {
        this.provinceRef = provinceRef;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
