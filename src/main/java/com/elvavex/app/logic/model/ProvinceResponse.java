/*
 * Holds the metadata block and a list of ProvinceModel objects, each of which carries its own meta
 * and provinces.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class ProvinceResponse {
	public Meta meta;
	public List<ProvinceModel> data;
}
