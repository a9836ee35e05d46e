/*
 * Response whose data wraps the saved sites as a list of SavedSiteModel entries.
 */
package com.elvavex.app.logic.model;

import java.util.List;

public class SaveSiteResponse {

	public Meta meta;
	public Data data;

	public class Data {

		public List<SavedSiteModel> sites;
	}

}
