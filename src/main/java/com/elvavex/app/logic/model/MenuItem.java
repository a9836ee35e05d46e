package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a place's price list.
 */
public class MenuItem {

	@SerializedName("title")
	public String title;
	@SerializedName("cost")
	public String cost;

	public MenuItem(String title, String cost) {
		this.title = title;
		this.cost = cost;
	}
}
