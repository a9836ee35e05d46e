/*
 * Response shape pairing a Meta block with a list of countries.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class CountriesResponseModel {

	public Meta meta;
	public List<Countries> data;

}
