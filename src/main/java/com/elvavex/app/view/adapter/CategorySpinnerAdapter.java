package com.elvavex.app.view.adapter;

import android.content.Context;

import com.elvavex.app.logic.model.CategoryEntity;

import java.util.List;

/**
 * List adapter that shows each category's title in a simple_row. Positions equal list indices.
 */
public class CategorySpinnerAdapter extends SimpleRowAdapter<CategoryEntity> {

	public CategorySpinnerAdapter(Context context, List<CategoryEntity> list) {
		super(context, list);
	}

	@Override
	String title(CategoryEntity item) {
		return item.getTitle();
	}
}
