/*
 * Serializable holder for one event day's display fields, filled by Gson from the keys in the
 * annotations. Each getter returns the parsed string as it stands, so a key missing from the JSON
 * leaves it null.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day of an event. status is "past", "curent" (sic) or "future".
 */
public class EventDates implements Serializable {

	@SerializedName("status")
	private String status;
	@SerializedName("dayOfWeek")
	private String dayOfWeek;
	@SerializedName("day")
	private String day;
	@SerializedName("monthName")
	private String monthName;

	public String getStatus() {
		return status;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public String getDay() {
		return day;
	}

	public String getMonthName() {
		return monthName;
	}
}
