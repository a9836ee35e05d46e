/*
 * Contact fields without SerializedName, so Gson matches JSON keys to these exact names. Most are
 * capitalized; facebookUrl is camel case.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class ContactInfoResponse {
    public String Address;
    public String CellPhoneNumber;
    public String CityCode;
    public String CityRef;
    public String Email;
    public String Fax;
    public String GooglePlusUrl;
    public String InstagramUrl;
    public String P_O_Box;
    public List<String> PhoneNumbers;
    public String TweeterUrl;
    public String WebUrl;
    public String facebookUrl;

}
