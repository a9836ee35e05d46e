/*
 * Binds SavedSiteModel entries from the paging list base class into rows with a cover image, a
 * title, like and comment counts, and a category icon. The isFavoriteAdapter flag, fixed at
 * construction, picks either the bookmark icon in red or the umbrella icon in blue for every row.
 * Cover images load through ImageLoaderHelper with a progress spinner that the load callbacks
 * stop, and models without a medium image URL get a fixed drawable instead.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.SavedSiteModel;
import com.elvavex.app.util.ImageLoaderHelper;
import com.paging.listview.PagingBaseAdapter;
import com.rey.material.widget.ProgressView;

import lib.elvavexAssets.customui.widget.PersianTextView;

public class SimpleAdapter extends PagingBaseAdapter<SavedSiteModel> {

    private final Context mContext;
    private boolean isFavoriteAdapter;

    public SimpleAdapter(Context context , boolean isFavoriteAdapter ) {
        mContext = context;
        this.isFavoriteAdapter = isFavoriteAdapter;
    }

    /**
     * Empties the inherited items list in place and leaves a null list alone; the list view only
     * reflects the change once the caller refreshes it.
     */
    public void clear() {
        if (items != null)
            items.clear();
    }

    @Override
    public int getCount() {
        // Reads the inherited items list directly, so that list has to be non-null whenever the
        // view asks for rows.
        return items.size();
    }

    @Override
    public SavedSiteModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids carry no meaning for this list.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        final SavedSiteModel model = getItem(i);
        // A new row is inflated and its child views are looked up once, then stored as the tag so
        // recycled rows skip findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_user_details_simple, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) view.findViewById(R.id.img_search_list_row);
            viewHolder.categoryName = (TextView) view.findViewById(R.id.txt_search_list_row_category);
            viewHolder.title = (TextView) view.findViewById(R.id.txt_search_list_row_title);
            viewHolder.likeCount = (PersianTextView) view.findViewById(R.id.likeCount);
            viewHolder.txtCommentCount = (PersianTextView) view.findViewById(R.id.txtCommentCount);
            viewHolder.titleIcon = (TextView) view.findViewById(R.id.img_search_list_row_category);
            viewHolder.pin = (TextView) view.findViewById(R.id.txt_pin_icon);
            viewHolder.loadingProgress = (ProgressView) view.findViewById(R.id.loadingProgressView);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();
        if (model != null) {
            viewHolder.txtCommentCount.setText(String.valueOf(model.commentCount));
            viewHolder.likeCount.setText(String.valueOf(model.likeCount));
            // An empty or null title is written as an empty string, so a recycled row never keeps
            // the previous entry's title.
            if (!TextUtils.isEmpty(model.title))
                viewHolder.title.setText(model.title);
            else
                viewHolder.title.setText("");
            // Each link of mainPicture.Picture.getMediumImageUrl() is null-checked, and a missing
            // link at any level falls through to the placeholder logo.
            if (model.mainPicture != null && model.mainPicture.Picture != null && model.mainPicture.Picture.getMediumImageUrl() != null) {
                // The spinner runs from here until Glide reports success or failure; both
                // callbacks return false, so Glide still applies its default handling of the
                // result to the target.
                viewHolder.loadingProgress.start();
                ImageLoaderHelper.displayImage(mContext, viewHolder.cover, model.mainPicture.Picture.getMediumImageUrl(), R.drawable.empty_image, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        viewHolder.loadingProgress.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        viewHolder.loadingProgress.stop();
                        return false;
                    }
                });
            } else {
                // Without an image URL, the row shows the splash logo and hides the spinner
                // instead of starting it.
                viewHolder.cover.setImageResource(R.drawable.splash_logo);
                viewHolder.loadingProgress.setVisibility(View.GONE);
            }

            // Set on each bind; because the flag is fixed per adapter, every row gets the same
            // icon and colour.
            if (isFavoriteAdapter){
                viewHolder.titleIcon.setText(R.string.icon_bookmark_filled);
                viewHolder.titleIcon.setTextColor(mContext.getResources().getColor(R.color.red_roban));
            } else {
                viewHolder.titleIcon.setText(R.string.icon_umbrella);
                viewHolder.titleIcon.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            }
        }
        return view;
    }

    private static class ViewHolder {
        TextView titleIcon;
        TextView title;
        ImageView cover;
        Integer id;
        TextView categoryName;
        TextView pin;
        PersianTextView likeCount;
        PersianTextView txtCommentCount;
        ProgressView loadingProgress;
    }

}
