/*
 * Response envelope pairing one EventModel in data with the status and message in meta.
 */
package com.elvavex.app.logic.model;

public class EventResponse {
	public EventModel data;
	public Meta meta;
}
