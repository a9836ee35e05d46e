/*
 * Response shape pairing a Meta block with a list of cities.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class CityResponse {

	public Meta meta;
	public List<CityModel> data;

}
