package com.elvavex.app.view.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * List adapter that shows each sort option in a simple_row. Index 0 is the "choose" placeholder.
 */
public class SortAdapter extends SimpleRowAdapter<String> {

	public SortAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}

	@Override
	String title(String item) {
		return item;
	}
}
