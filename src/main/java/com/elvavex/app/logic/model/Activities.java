package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

/**
 * One social-activity row. type is "Site", "Deal", "Event" or "User"; id is a number for the
 * first three and a user id for "User". date starts "yyyy-MM-dd".
 */
public class Activities {

	@SerializedName("id")
	private String id;
	@SerializedName("type")
	public String type;
	@SerializedName("title")
	private String title;
	@SerializedName("displayText")
	private String displayText;
	@SerializedName("image")
	private String image;
	@SerializedName("icon")
	private String icon;
	@SerializedName("colorCode")
	private String colorCode;
	@SerializedName("date")
	public String date;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getImage() {
		return image;
	}

	public String getIcon() {
		return icon;
	}

	public String getColorCode() {
		return colorCode;
	}
}
