/*
 * Search result payload in which data carries an item count and a list of Items. Each item
 * describes one hit with its title, map marker, counts, address, distance, picture, location and
 * category. Most counts and measures in Items, such as rate, distance, likeCount and viewCount,
 * arrive as strings, so callers must parse them when they need numbers.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse extends BaseEntity {

	public Meta meta;
	public Data data;

	public class Data {

		/**
		 * itemsCount is read as its own value and is not derived from the size of searchItems.
		 */
		@SerializedName("itemsCount")
		public int itemsCount;
		@SerializedName("searchItems")
		public List<Items> searchItems;

	}

	public class Items {

		/**
		 * Only id is numeric, and the getters below return each field unchanged.
		 */
		public int id;
		public String title;
		public String markerIconPath;
		public String type;
		public String hangoutCount;
		public String goingToEventCount;
		public String review;
		public String rate;
		public String address;
		public String distance;
		public String lastUpdate;
		public String likeCount;
		public String viewCount;
		public String checkinCount;
		public CategoryIcon categoryIcon;
		public PictureEntity mainPicture;
		public LatLngPoint geoLocation;
		public String categoryTitle;
		public String colorCode;

		public String getAddress() {
			return address;
		}

		public CategoryIcon getCategoryIcon() {
			return categoryIcon;
		}

		public String getCategoryTitle() {
			return categoryTitle;
		}

		public String getCheckinCount() {
			return checkinCount;
		}

		public String getColorCode() {
			return colorCode;
		}

		public String getDistance() {
			return distance;
		}

		public LatLngPoint getGeoLocation() {
			return geoLocation;
		}

		public String getGoingToEventCount() {
			return goingToEventCount;
		}

		public String getHangoutCount() {
			return hangoutCount;
		}

		public int getId() {
			return id;
		}

		public String getLastUpdate() {
			return lastUpdate;
		}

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

		public String getType() {
			return type;
		}

		public String getViewCount() {
			return viewCount;
		}

	}

}
