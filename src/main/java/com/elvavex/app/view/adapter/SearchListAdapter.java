/*
 * Binds search results to rows of a caller-chosen layout, showing title, address, distance,
 * rating, a colour strip, a cover image with a spinner, and category name and icon. Items live in
 * the items list inherited from PagingBaseAdapter, which clear empties. Because the layout can
 * vary, the distance and category-name views are optional and are checked for null before use.
 * Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.Global;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.TypefaceProvider;
import com.paging.listview.PagingBaseAdapter;
import com.rey.material.widget.ProgressView;

public class SearchListAdapter extends PagingBaseAdapter<SearchResponse.Items> {

	/**
	 * Layout inflated for each new row; it must contain the ids looked up in getView, with
	 * distance and category name optional.
	 */
	private int rowLayoutResId;
	private final Context context;
	/**
	 * Format string loaded once in the constructor; a non-empty item distance is inserted into it
	 * with String.format.
	 */
	private String distanceFromText;

	public SearchListAdapter(Context context, int rowLayoutResId) {
		this.context = context;
		distanceFromText = context.getString(R.string.distance_from);
		this.rowLayoutResId = rowLayoutResId;
	}

	/**
	 * Clears the shared items list and tells the list to redraw, so the view shows no rows.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchResponse.Items getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id when the position is in range and holds a non-null item; any
		// other position gives 0.
		return position < items.size() && items.get(position) != null ? getItem(position).id : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final SearchResponse.Items item = getItem(position);
		final ViewHolder holder;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(rowLayoutResId, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) view.findViewById(R.id.img_search_list_row);
			holder.categoryName = (TextView) view.findViewById(R.id.txt_search_list_row_category);
			holder.categoryImage = (ImageView) view.findViewById(R.id.img_search_list_row_category);
			holder.title = (TextView) view.findViewById(R.id.txt_search_list_row_title);
			holder.address = (TextView) view.findViewById(R.id.txt_search_list_row_address);
			holder.coloredRoban = view.findViewById(R.id.coloredRoban);
			holder.point = (TextView) view.findViewById(R.id.txt_search_list_row_point);
			holder.point.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
			holder.pin = (TextView) view.findViewById(R.id.txt_pin_icon);
			holder.loadingProgress = (ProgressView) view.findViewById(R.id.loadingProgressView);
			holder.address.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
			// The distance view is looked up when the row is first created, and is null when the
			// row layout has none.
			holder.distance = (TextView) view.findViewById(R.id.distance);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null item leaves the recycled row's previous contents unchanged.
		if (item != null) {
			String address = "";
			if (item.getAddress() != null)
				address = item.getAddress();
			// A null address becomes "", so the text is always reset; digits go through
			// Global.convertToFarsiDigit.
			holder.address.setText(Global.convertToFarsiDigit(address));

			// When the layout has a distance view, a missing distance blanks it, so a recycled row
			// does not show an old value.
			if (holder.distance != null && !TextUtils.isEmpty(item.getDistance())) {
				holder.distance.setText(String.format(distanceFromText, item.getDistance()));
			} else if (holder.distance != null) {
				holder.distance.setText("");
			}

			// The colour code must be in a form Color.parseColor accepts, such as "#RRGGBB".
			holder.coloredRoban.setBackgroundColor(Color.parseColor(item.getColorCode()));

			// An empty rate shows "0"; otherwise the rate goes through
			// GeneralHelper.ConvertToNormalRate and then Farsi digits.
			if(TextUtils.isEmpty(item.getRate()))
				holder.point.setText("0");
			else
				holder.point.setText(Global.convertToFarsiDigit(GeneralHelper.ConvertToNormalRate(item.getRate())));

			if (!TextUtils.isEmpty(item.getTitle()))
				holder.title.setText(item.getTitle().trim());
			else
				holder.title.setText("");

			// The cover loads only when a medium image URL exists, with the spinner stopped by
			// either listener callback. Returning false lets Glide place the image or its fallback
			// drawable itself.
			if (item.getMainPicture() != null && item.getMainPicture().getMediumImageUrl() != null ) {
				holder.loadingProgress.start();
				ImageLoaderHelper.displayImage(context, holder.cover, item.getMainPicture().getMediumImageUrl(), R.drawable.empty_image,new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						holder.loadingProgress.stop();
						return false;
					}
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						holder.loadingProgress.stop();
						return false;
					}

				});
			} else {
				// Without a picture, splash_logo is shown and the spinner is stopped, in case the
				// recycled row left it running.
				holder.cover.setImageResource(R.drawable.splash_logo);
				holder.loadingProgress.stop();
			}

			// Only layouts that include a category name view get one. An empty title hides it, and
			// a non-empty one makes it visible again on recycled rows.
			if (holder.categoryName != null) {
				if (!TextUtils.isEmpty(item.getCategoryTitle())) {
					holder.categoryName.setText(item.getCategoryTitle());
					holder.categoryName.setVisibility(View.VISIBLE);
				} else {
					holder.categoryName.setVisibility(View.GONE);
				}
			}

			// getCategoryIcon is dereferenced without a null check. The gray 64 variant URL is
			// loaded only when non-empty, and otherwise the row keeps whatever icon it showed
			// before.
			if (!TextUtils.isEmpty(item.getCategoryIcon().getURL("Gray", "64")))
				ImageLoaderHelper.displayImage(context, holder.categoryImage, item.getCategoryIcon().getURL("Gray", "64"));
		}

		return view;
	}

	private static class ViewHolder {
		ImageView cover;
		ImageButton like;
		ImageButton visit;
		View coloredRoban;
		TextView distance;
		TextView title;
		TextView address;
		TextView time;
		Integer id;
		TextView categoryName;
		TextView point;
		TextView pin;
		ProgressView loadingProgress;
		ImageView categoryImage;
	}
}
