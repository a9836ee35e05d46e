/*
 * Map sort orders, each with a fixed numeric id.
 */
package com.elvavex.app.logic.model;

public enum MapSortType {

	NONE(0), LIKE(1), VIEW_COUNT(2), COMMENT_COUNT(3), RATE_AVERAGE(4), NEAR(5);

	/**
	 * Linear scan: getById(5) gives NEAR, and an unmatched id gives null.
	 */
	public static MapSortType getById(int id) {
		for (MapSortType e : values()) {
			if (e.getId() == id)
				return e;
		}
		return null;
	}

	private final int id;

	private MapSortType(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}
}
