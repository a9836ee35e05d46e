/*
 * Response with the metadata block and a list of MenuItem entries as its data.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class SiteMenuResponse {

	public Meta meta;
	public List<MenuItem> data;

}
