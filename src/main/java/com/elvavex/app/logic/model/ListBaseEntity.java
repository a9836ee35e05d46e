/*
 * Shared list-item shape for sites, events and deals, filled by Gson from the summary JSON: title,
 * category, picture, location, counts and a TYPE tag. Subclasses each add one count and preset
 * type in their constructors, so code holding a ListBaseEntity can branch on getEntityType. Counts
 * such as likeCount and viewCount are kept as text, not numbers.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class ListBaseEntity extends BaseEntity {

	@SerializedName("address")
	private String address;

	@SerializedName("categoryTitle")
	private String CategoryTitle;

	@SerializedName("categoryIcon")
	private CategoryIcon CategoryIcon;

	private String Distance;

	@SerializedName("lastUpdate")
	private String lastUpdate;

	@SerializedName("mainPicture")
	private PictureEntity mainPicture;

	@SerializedName("markerIconPath")
	private String markerIconPath;

	@SerializedName("rate")
	private String rate;

	@SerializedName("review")
	private String review;

	@SerializedName("title")
	private String title;

	@SerializedName("viewCount")
	private String viewCount;

	@SerializedName("likeCount")
	private String likeCount;

	@SerializedName("colorCode")
	private String colorCode;

	@SerializedName("geoLocation")
	private LatLngPoint GeoLocation;

	/**
	 * Boxed Integer, so it is null when the JSON has no id, and getID then returns null.
	 */
	@SerializedName("id")
	protected Integer ID;

	/**
	 * Protected so the subclass constructors can preset it; a type value in the JSON, when
	 * present, replaces that preset.
	 */
	@SerializedName("type")
	protected TYPE type;


	public String getAddress() {
		return address;
	}

	public CategoryIcon getCategoryIcon(){return CategoryIcon;}

	public String getCategoryTitle() {
		return CategoryTitle;
	}

	public String getColorCode() {
		return colorCode;
	}

	public String getDistance() {
		return Distance;
	}

	public TYPE getEntityType() {
		return type;
	}

	public LatLngPoint getGeoLocation() {
		return GeoLocation;
	}

	public Integer getID() {
		return ID;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * Returns text, not an int, so numeric sorting or arithmetic needs parsing first.
	 */
	public String getLikeCount() {
		return likeCount;
	}

	public PictureEntity getMainPicture() {
		return mainPicture;
	}

	public String getMarkerIconPath() {
		return markerIconPath;
	}

	public String getRate() {
		return rate;
	}

	public String getReview() {
		return review;
	}

	public String getTitle() {
		return title;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCategoryTitle(String categoryTitle) {
		CategoryTitle = categoryTitle;
	}

	public void setCategoryIcon(CategoryIcon categoryIcon){
		CategoryIcon = categoryIcon;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public void setGeoLocation(LatLngPoint geoLocation) {
		GeoLocation = geoLocation;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public void setMainPicture(PictureEntity picture) {
		mainPicture = picture;
	}

	public void setMarkerIconPath(String markerIconPath) {
		this.markerIconPath = markerIconPath;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Each constant carries a display word that toString returns: SITE prints as Site, while
	 * name() still gives SITE.
	 */
	public static enum TYPE {
		SITE("Site"), EVENT("Event"), DEAL("Deal"), ALL("All");
		private String value;

		private TYPE(String value) {
			this.value = value;
		}

		@Override
		public final String toString() {
			return this.value;
		}
	}

}
