package com.elvavex.app.logic.model;

/**
 * Ids are boxed Long values.
 */
public interface SearchableEntity {

	/**
	 * return entities id
	 */
	Long getId();

}
