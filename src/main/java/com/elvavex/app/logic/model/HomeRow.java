/*
 * One row: a background image URL, a title, the sites and events it lists, and a SearchRequest
 * stored under showMoreSearchRequest.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeRow {
	@SerializedName("backgroundImageUrl")
	public String BackgroundImageUrl;
	@SerializedName("title")
	public String Title;
	/**
	 * Initialized empty, so a row built through its constructor starts with non-null lists.
	 */
	@SerializedName("sites")
	public List<ListSiteEntity> Sites = new ArrayList<>();
	@SerializedName("events")
	public List<ListEventEntity> Events = new ArrayList<>();
	@SerializedName("showMoreSearchRequest")
	public SearchRequest showMoreSearchRequest;

}
