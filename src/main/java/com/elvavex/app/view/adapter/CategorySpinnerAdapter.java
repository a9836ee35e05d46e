package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.CategoryEntity;
import com.elvavex.app.util.TypefaceProvider;

import java.util.List;

/**
 * List adapter that shows each category's title in a simple_row. Positions equal list indices.
 */
public class CategorySpinnerAdapter extends BaseAdapter {

	private List<CategoryEntity> categories;
	private LayoutInflater inflater;
	private Context context;

	private static class ViewHolder {
		private TextView title;
	}

	/**
	 * Both arguments are required, and a null for either throws at construction. The list is held
	 * by reference, so later edits to it show after notifyDataSetChanged.
	 */
	public CategorySpinnerAdapter(Context context, List<CategoryEntity> list) {
		this.context = context;
		if (this.context == null)
			throw new RuntimeException("context muse be valid !");

		this.categories = list;
		if (this.categories == null)
			throw new RuntimeException("categories can not be null !");

		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public CategoryEntity getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The typeface is set only when a row is first inflated. Recycled rows keep it.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.simple_row, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.title.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(categories.get(position).getTitle());

		return convertView;
	}
}
