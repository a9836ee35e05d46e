/*
 * A rating of a numbered object, where objectType says whether that object is a site, an event or
 * a deal.
 */
package com.elvavex.app.logic.model;

public class RateModel {

	public int objectId;
	public RateObjectType objectType;
	public int rateNumber;

	public enum RateObjectType {
		Site, Event, Deal
	}

}
