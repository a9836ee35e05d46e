package com.elvavex.app.logic.model;

import java.util.List;

/**
 * Response envelope holding metadata and the list of categories.
 */
public class CategoryResponse {

	public Meta meta;
	public List<CategoryEntity> data;

	public List<CategoryEntity> getCategories() {
		return data;
	}
}
