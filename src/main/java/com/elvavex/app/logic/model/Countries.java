/*
 * Country record filled from the countryId and countryName JSON keys.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class Countries {
	@SerializedName("countryId")
	public int CountryID;
	@SerializedName("countryName")
	public String CountryName;

}
