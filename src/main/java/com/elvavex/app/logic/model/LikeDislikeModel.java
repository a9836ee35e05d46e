/*
 * Pairs an entity id with a type string; the int id is widened to long when stored.
 */
package com.elvavex.app.logic.model;

public class LikeDislikeModel {
    public long id;
    public String Type;

    public LikeDislikeModel(int id, String type) {
        this.Type = type;
        this.id = id;
    }
}
