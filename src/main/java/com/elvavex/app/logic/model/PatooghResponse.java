/*
 * Envelope whose package-private Data holds a list of SiteModel entries.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;
import java.util.List;

public class PatooghResponse implements Serializable{

	Data data;
	Meta meta;

	public class Data{
		List<SiteModel> sites;
	}
}
