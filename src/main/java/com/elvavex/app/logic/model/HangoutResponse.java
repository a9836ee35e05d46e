/*
 * Envelope whose inner Data carries a list of saved sites, plus meta.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class HangoutResponse {
	public Data data;
	public Meta meta;

	public class Data {
		public List<SavedSiteModel> sites;
	}
}
