/*
 * Shows favorite DetailEntity items in a paged list, each as a compact row with a title and a
 * cover image. getView inflates a row once and keeps its views in a ViewHolder tag. On every bind
 * it resets the fields that a recycled row may still show. It then loads the medium cover through
 * ImageLoaderHelper, stopping the row's progress view when Glide finishes either way.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.TypefaceProvider;
import com.paging.listview.PagingBaseAdapter;
import com.rey.material.widget.ProgressView;

import lib.elvavexAssets.customui.widget.IconTextView;

public class FavoriteListAdapter extends PagingBaseAdapter<DetailEntity> {
    private final Context mContext;
    private String mDistanceFromText;

    public FavoriteListAdapter(Context context) {
        this.mContext = context;
        mDistanceFromText = context.getString(R.string.distance_from);
    }

    @Override
    public int getCount() {

        // Returns 0 before any items are set, so the list can be attached while empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public DetailEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each entity's own ID.
        return getItem(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailEntity currentItem = getItem(position);


        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.row_search_list_mini_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.img_search_list_row);
            holder.categoryName = (TextView) convertView.findViewById(R.id.txt_search_list_row_category);
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.img_search_list_row_category);
            holder.title = (TextView) convertView.findViewById(R.id.txt_search_list_row_title);
            holder.address = (TextView) convertView.findViewById(R.id.txt_search_list_row_address);
            holder.coloredRoban = convertView.findViewById(R.id.coloredRoban);
            holder.point = (TextView) convertView.findViewById(R.id.txt_search_list_row_point);
            // Typefaces are set only at inflation, since recycled rows keep them.
            holder.point.setTypeface(TypefaceProvider.getDefaultTypeFace(mContext));
            holder.pin = (TextView) convertView.findViewById(R.id.pinIcon);
            holder.loadingProgress = (ProgressView) convertView.findViewById(R.id.loadingProgressView);
            holder.address.setTypeface(TypefaceProvider.getDefaultTypeFace(mContext));
            holder.locationArrowIcon = (IconTextView) convertView.findViewById(R.id.locationArrowIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (currentItem != null) {
            holder.title.setText(currentItem.getTitle());

            // Address text, pin and arrow are cleared on every bind, so a recycled row never keeps
            // another entity's location info.
            holder.address.setText("");
            holder.pin.setVisibility(View.GONE);
            holder.locationArrowIcon.setVisibility(View.GONE);


            // getMainPicture() and its Picture must be non-null; only a missing medium URL falls
            // back to the placeholder.
            if (currentItem.getMainPicture().Picture.getMediumImageUrl() != null) {
                // Final copy for the listener, which runs after the load completes.
                final ViewHolder holder1 = holder;


                ImageLoaderHelper.displayImage(mContext, holder.cover,
                        currentItem.getMainPicture().Picture.getMediumImageUrl(), com.elvavex.app.R.drawable.empty_image, new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                holder1.loadingProgress.stop();
                                // Returning false lets Glide still apply its error drawable to the
                                // target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder1.loadingProgress.stop();
                                // Returning false lets Glide set the loaded image on the view as
                                // usual.
                                return false;
                            }
                        });


            } else {
                // Cancels any load still pending on this recycled view, so it cannot replace the
                // placeholder after the placeholder is set.
                Glide.clear(holder.cover);
                holder.cover.setImageResource(com.elvavex.app.R.drawable.empty_image);
            }
        }
        return convertView;
    }

    /**
     * Holds one row's view lookups, kept in the row's tag between binds.
     */
    private static class ViewHolder {
        View coloredRoban;
        ImageView cover;
        ImageView categoryImage;
        TextView title;
        TextView point;
        TextView categoryName;
        TextView address;
        Integer id;
        TextView distance;
        TextView pin;
        ProgressView loadingProgress;
        IconTextView locationArrowIcon;
    }
}
