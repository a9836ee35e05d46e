/*
 * Request body naming the user to follow, sent under the key FolloweeUserId.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class FollowRequest {

    @SerializedName("FolloweeUserId")
    public String userId;

    public FollowRequest(String userID) {
        this.userId = userID;
    }
}
