/*
 * Token reply whose field names are its exact JSON keys.
 */
package com.elvavex.app.logic.model;

public class TokenResponse {
    public String access_token;
    public String token_type;
    public String UserID;
}
