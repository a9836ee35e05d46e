/*
 * Serializable picture record that Gson fills. The JSON key "id" goes into the field ID, and each
 * of the three size URLs has a getter and a setter. The id has no setter, so only parsing sets it,
 * while the URLs can be replaced after parsing.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One picture in three sizes, each an absolute URL.
 */
public class PictureEntity implements Serializable {

	/**
	 * A primitive int, so it can never be null.
	 */
	@SerializedName("id")
	private int ID;
	@SerializedName("smallImageUrl")
	private String smallImageUrl;
	@SerializedName("mediumImageUrl")
	private String mediumImageUrl;
	@SerializedName("largeImageUrl")
	private String largeImageUrl;

	public PictureEntity() {
	}

	/**
	 * 0 when the JSON had no id.
	 */
	public int getID() {
		return ID;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public String getMediumImageUrl() {
		return mediumImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	/**
	 * Nothing here checks that the value is an absolute URL.
	 */
	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public void setMediumImageUrl(String mediumImageUrl) {
		this.mediumImageUrl = mediumImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}
}
