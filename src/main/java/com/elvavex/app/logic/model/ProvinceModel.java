/*
 * Holds the metadata block and a list of Provinces entries as its data.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class ProvinceModel {
	public Meta meta;
	public List<Provinces> data;
}
