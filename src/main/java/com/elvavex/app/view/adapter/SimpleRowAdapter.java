/*
 * Base of the spinner adapters: a subclass supplies only the row text through title, and the list
 * given to the constructor decides the count and the item at each position. getView inflates a
 * simple_row only when there is no view to reuse. It stores the row's TextView in a ViewHolder tag
 * and sets the text for each position.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.util.TypefaceProvider;

import java.util.List;

/**
 * The spinner adapters' shared part, in the pattern of ProvinceAdapter and CityAdapter: each item's
 * title in a simple_row with the default typeface.
 */
public abstract class SimpleRowAdapter<T> extends BaseAdapter {

	private List<T> items;
	private LayoutInflater inflater;
	private Context context;

	private static class ViewHolder {
		private TextView title;
	}

	/**
	 * A null context or a null list fails at once with a RuntimeException rather than later in
	 * getView.
	 */
	SimpleRowAdapter(Context context, List<T> list) {
		this.context = context;
		if (this.context == null)
			throw new RuntimeException("context muse be valid !");

		this.items = list;
		if (this.items == null)
			throw new RuntimeException("items can not be null !");

		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** The text a row shows for the item. */
	abstract String title(T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so callers cannot tell items apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The typeface and holder are set only on inflation; a reused view keeps both and only
		// gets new text.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.simple_row, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.title.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(title(items.get(position)));

		return convertView;
	}
}
