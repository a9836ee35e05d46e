/*
 * City record whose capitalized fields are filled from camel-case JSON keys.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class CityModel {
	@SerializedName("cityCode")
	public String CityCode;
	@SerializedName("cityId")
	public int CityId;
	@SerializedName("cityName")
	public String CityName;

}
