/*
 * Token request body with the keys of an OAuth 2.0 password grant. The grant type and client
 * fields come from initializers, so only username and password are null at construction.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenModel implements Serializable {
    @SerializedName("grant_type")
    private String grantType = "password";
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("client_id")
    private String clientID = "YOUR_CLIENT_ID";
    @SerializedName("client_secret")
    private String clientSecret = "YOUR_CLIENT_SECRET";
}
