/*
 * Price tiers with fixed numeric ids 0 to 3, which can be looked up by id.
 */
package com.elvavex.app.logic.model;

public enum PriceLevel {

	NONE(0),
	INEXPENSIVE(1),
	NORMAL(2),
	EXPENSIVE(3);

	private final int id;

	private PriceLevel(int id) {
		this.id = id;
	}

	/**
	 * @return null will be returned for not found ids
	 */
	public static PriceLevel getById(int id) {
		// Scans the four constants in order; getById(2) returns NORMAL, while 4 or -1 match
		// nothing.
		for (PriceLevel requestEntityType : PriceLevel.values()) {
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
