/*
 * Envelope whose data holds the list of FeatureResult entries and whose meta holds the response
 * status.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;
import java.util.List;

public class FeatureGetResponse implements Serializable {

	public List<FeatureResult> data;
	public Meta meta;

	public List<FeatureResult> getData() {
		return data;
	}
}
