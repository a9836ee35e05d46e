/*
 * Kind of entity a search asks for, with id 0 for all and 1 to 3 for site, event and deal;
 * SearchRequest stores only the id.
 */
package com.elvavex.app.logic.model;

public enum RequestEntityType {

	ALL(0),
	SITE(1),
	EVENT(2),
	DEAL(3);

	private final int id;

	private RequestEntityType(int id) {
		this.id = id;
	}

	/**
	 * @return null will be returned for not found ids
	 */
	public static RequestEntityType getById(int id) {
		for (RequestEntityType requestEntityType : RequestEntityType.values()) {
			if (requestEntityType.getId() == id) {
				return requestEntityType;
			}
		}
		return null;
	}

	public final int getId() {
		return this.id;
	}

}
