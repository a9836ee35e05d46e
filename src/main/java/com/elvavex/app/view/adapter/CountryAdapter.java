package com.elvavex.app.view.adapter;

import android.content.Context;

import com.elvavex.app.logic.model.Countries;

import java.util.List;

/**
 * List adapter that shows each country's name in a simple_row. Position 0 is the placeholder the callers put first.
 */
public class CountryAdapter extends SimpleRowAdapter<Countries> {

	public CountryAdapter(Context context, List<Countries> list) {
		super(context, list);
	}

	@Override
	String title(Countries item) {
		return item.CountryName;
	}
}
