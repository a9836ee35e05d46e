/*
 * Gson-mapped picture entry in which each field is filled from the JSON key named in its
 * annotation; for example, photoId comes from objectId and type from objectType.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PictureModel implements Serializable {

	@SerializedName("id")
	public int ID;
	@SerializedName("objectId")
	public String photoId;
	@SerializedName("objectType")
	public String type;
	@SerializedName("user")
	public UserModel User;
	@SerializedName("picture")
	public PictureEntity Picture;
	@SerializedName("userLikesThis")
	public boolean UserLikesThis;
	@SerializedName("likeCount")
	public long LikeCount;
	@SerializedName("viewCount")
	public int ViewCount;
	@SerializedName("title")
	public String Title;
	@SerializedName("createdDate")
	public String CreatedDate;
	@SerializedName("shareUrl")
	public String shareUrl;

	public UserModel getUser(){
		return User;
	}
}
