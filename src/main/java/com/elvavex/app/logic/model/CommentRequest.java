/*
 * Comment to send, holding a target type, body text, an uploaded picture path and an object id.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentRequest implements Serializable {


    @SerializedName("Type")
    public Type type;
    public String BodyText;
    public String UploadedPicturePath;
    public Integer ObjectID;


    /**
     * Each constant's text equals its name and toString returns that text, so printing a Type
     * gives the same word.
     */
    public enum Type {
        Ancestor("Ancestor"),
        Event("Event"),
        Deal("Deal"),
        Site("Site");

        private Type(String type) {
            this.type = type;
        }

        public String type;

        @Override
        public final String toString() {
            return type;
        }
    }

}
