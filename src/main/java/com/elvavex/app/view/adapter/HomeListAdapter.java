/*
 * Feeds a ListView of home-screen rows, each with a title, an optional background image and a
 * horizontally scrolling strip of tiles built from the row's sites or, when it has none, its
 * events. The constructor captures the row list and resolves the inflater, padding and typeface
 * once. getView then rebinds a recycled row through its ViewHolder, rebuilds every tile of the row
 * on each call, and wires the clicks. Tapping a tile opens the site or event detail screen.
 * Tapping the background, title, strip or more icon goes through showMoreResultFragment, which
 * swaps in a results fragment only when the row carries a search request.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.Global;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.activity.EventDetailActivity;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.model.HomeResponse;
import com.elvavex.app.logic.model.HomeRow;
import com.elvavex.app.logic.model.ListBaseEntity;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.TypefaceProvider;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.view.fragment.ShowMoreResultFragment;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {

    /**
     * Host used for inflation, resources, starting detail screens and fragment transactions; the
     * constructor throws if it is null.
     */
    private MainActivity activity;
    private List<HomeRow> rows;
    /**
     * Application-wide context passed to ImageLoaderHelper for every image request made in
     * getView.
     */
    private Context appContext = ElvavexApplication.getAppContext();

    private LayoutInflater inflater;
    /**
     * Pixel size of R.dimen.global_padding, used both to compute the tile width and to set the
     * tile margins.
     */
    private int globalPadding;
    private Typeface typeface;
    private int tileResourceId;

    /**
     * Holds the same list object as response.data.Rows, so response and its data must be non-null
     * here; a null activity or a null row list throws RuntimeException.
     */
    public HomeListAdapter(MainActivity activity, HomeResponse response) {
        this.activity = activity;
        rows = response.data.Rows;

        if (this.activity == null)
            throw new RuntimeException("activity must be valid");
        if (rows == null)
            throw new RuntimeException("rows can not be null");

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        globalPadding = activity.getResources().getDimensionPixelSize(R.dimen.global_padding);
        typeface = TypefaceProvider.getDefaultTypeFace(this.activity);
        tileResourceId = R.layout.home_site_tile;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Returns null instead of throwing when the index is outside the list, because any exception
     * from rows.get is caught and printed.
     */
    @Override
    public Object getItem(int i) {
        Object item = null;
        try {

            item = rows.get(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final HomeRow currentRow = rows.get(i);
        ViewHolder holder;

        // On first use of a row view, the child views are looked up once and cached in a
        // ViewHolder stored as the tag; recycled views read them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.home_row, viewGroup, false);
            holder = new ViewHolder();
            holder.rowIcon = (ImageView) view.findViewById(R.id.rowIcon);
            holder.title = (TextView) view.findViewById(R.id.txt_row_title);
            holder.title.setTypeface(typeface);
            holder.background = (ImageView) view.findViewById(R.id.img_background);
            // Starts transparent, so nothing shows until a background URL loads.
            holder.background.setImageResource(R.color.transparent);
            holder.container = (LinearLayout) view.findViewById(R.id.cell_container);
            holder.divider = (ImageView) view.findViewById(R.id.divider);
            holder.moreResultIcon = (TextView) view.findViewById(R.id.moreResultIcon);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // Only the last row hides its divider; the else branch restores it because a recycled view
        // may have been showing the last row before.
        if (i == getCount() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        holder.title.setText(Global.convertToFarsiDigit(currentRow.Title));

        // Both listeners return false, so Glide goes on with its default handling and shows the
        // loaded image or the error drawable. Rows without a URL reset to transparent, so a
        // recycled view drops the previous row's picture.
        if (!TextUtils.isEmpty(currentRow.BackgroundImageUrl))
            ImageLoaderHelper.displayImage(appContext, holder.background, currentRow.BackgroundImageUrl, R.drawable.empty_image, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemory, boolean isFirstResource) {
                    return false;
                }
            });
        else
            holder.background.setImageResource(R.color.transparent);

        // Tiles come from the row's sites, otherwise from its events
        List<? extends ListBaseEntity> list = null;
        // isSite is true only when Sites is non-empty. If both lists are null or empty, list stays
        // null and the row gets no tiles and no icon.
        final boolean isSite;
        if (currentRow.Sites != null && !currentRow.Sites.isEmpty()) {
            list = currentRow.Sites;
            isSite = true;
        } else {
            isSite = false;
            if (currentRow.Events != null && !currentRow.Events.isEmpty())
                list = currentRow.Events;
        }
        // calculate layout size
        int tileWidth = (int) ((viewGroup.getMeasuredWidth() - 3 * globalPadding) / 2.5f);
        // Sizes each tile so about two and a half tiles fit the parent's measured width after
        // three paddings: with width 1080 and padding 30, (1080 − 90) / 2.5 = 396 pixels. One
        // params object is shared by every tile in this row, and the half-padding side margins put
        // neighbouring tiles one padding apart.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(globalPadding / 2, globalPadding, globalPadding / 2, globalPadding);
        // Removes the tiles left over from whatever row this view showed before, since tiles are
        // rebuilt on every bind.
        holder.container.removeAllViews();

        // Hidden by default. It is shown only when the first entity has a category icon, which is
        // loaded in white at size 64 over a circle in that entity's colour.
        holder.rowIcon.setVisibility(View.GONE);
        if (list != null) {
            if (list.get(0).getCategoryIcon() != null) {
                holder.rowIcon.setVisibility(View.VISIBLE);
                holder.rowIcon.setBackgroundDrawable(ViewUtils.getCircleDrawable(list.get(0).getColorCode()));
                ImageLoaderHelper.displayImage(appContext, holder.rowIcon, list.get(0).getCategoryIcon().getURL("white", "64"));
            }
            for (final ListBaseEntity entity : list) {

                // Inflated without a parent, so layout params from the XML root are not applied;
                // the shared params are set by hand instead.
                View tile = inflater.inflate(tileResourceId, null);
                tile.setLayoutParams(params);

                // When there is no picture or no medium URL, the thumbnail gets the empty drawable
                // as its background instead.
                if (entity.getMainPicture() != null && entity.getMainPicture().getMediumImageUrl() != null) {


                    ImageLoaderHelper.displayImage(appContext, (ImageView) tile.findViewById(R.id.img_thumbnail), entity.getMainPicture().getMediumImageUrl(), R.drawable.empty_image, new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemory, boolean isFirstResource) {
                            return false;
                        }
                    });


                } else
                    ((ImageView) tile.findViewById(R.id.img_thumbnail)).setBackgroundResource(R.drawable.empty);

                TextView title = (TextView) tile.findViewById(R.id.txt_title);
                title.setTypeface(typeface);
                title.setText(Global.getTrimmedString(entity.getTitle()));
                TextView category = (TextView) tile.findViewById(R.id.txt_category_title);
                // INVISIBLE rather than GONE keeps the category and rate lines taking up space, so
                // tiles stay aligned whether or not they have values.
                if (entity.getCategoryTitle() != null && !entity.getCategoryTitle().isEmpty()) {
                    category.setTypeface(typeface);
                    category.setText(entity.getCategoryTitle());
                    category.setVisibility(View.VISIBLE);
                } else
                    category.setVisibility(View.INVISIBLE);

                TextView point = (TextView) tile.findViewById(R.id.txt_point);
                if (entity.getRate() != null && !entity.getRate().isEmpty()) {
                    point.setTypeface(typeface);
                    point.setText(Global.convertToFarsiDigit(entity.getRate()));
                    point.setVisibility(View.VISIBLE);
                } else
                    point.setVisibility(View.INVISIBLE);

                // Captures the entity and the row-level isSite flag, so a tile opens
                // SiteDetailActivity for site rows and EventDetailActivity for event rows, passing
                // the entity's ID either way.
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (isSite)
                            activity.startActivity(SiteDetailActivity.createIntent(activity, entity.getID()));
                        else {
                            Log.e("ID is", "" + entity.getID());
                            activity.startActivity(EventDetailActivity.createIntent(activity, entity.getID()));
                        }
                    }
                });

                // Each tile is inserted at index 0, so the strip holds the list in reverse: for
                // entities A, B, C the container holds C, B, A, and the first entity ends up at
                // the right end.
                holder.container.addView(tile, 0);
            }
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll_view);
            // After 100 ms the strip scrolls fully to the right, bringing the first entity into
            // view; the delay lets this run after the new tiles have been added and laid out.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 100L);
            // The strip, background, title and more icon all lead to the same show-more action for
            // this row.
            horizontalScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null)
                        showMoreResultFragment(currentRow.Title, currentRow.showMoreSearchRequest);
                }
            });
            horizontalScrollView.scrollBy(10, 10);

        }

        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    showMoreResultFragment(currentRow.Title, currentRow.showMoreSearchRequest);
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    showMoreResultFragment(currentRow.Title, currentRow.showMoreSearchRequest);

            }
        });
        holder.moreResultIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    showMoreResultFragment(currentRow.Title, currentRow.showMoreSearchRequest);

            }
        });
        // The more icon shows only when the row has a search request; the other click targets stay
        // active, but showMoreResultFragment ignores them when the request is null.
        if (currentRow.showMoreSearchRequest == null) {
            holder.moreResultIcon.setVisibility(View.GONE);
        } else {
            holder.moreResultIcon.setVisibility(View.VISIBLE);
        }
        return view;

    }

    /**
     * Does nothing without a request. Otherwise it calls refiningToolbar, sets the row title, and
     * replaces the searchFragment container with a new ShowMoreResultFragment tagged
     * "HomeFragment". The transaction goes on the back stack, so Back restores the previous
     * fragment. The four slide animations apply to enter, exit, pop enter and pop exit, in that
     * order.
     */
    private void showMoreResultFragment(String title, SearchRequest showMoreSearchRequest) {
        if (showMoreSearchRequest != null) {
            activity.refiningToolbar();
            activity.setToolbarTitle(title);

            ShowMoreResultFragment mShowMoreFragment = new ShowMoreResultFragment();
            mShowMoreFragment.setSearchRequest(showMoreSearchRequest);
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_bottom,R.anim.slide_out_back_to_bottom,R.anim.slide_in_from_bottom,R.anim.slide_out_back_to_bottom)
                    .addToBackStack("MoreResultFragment")
                    .replace(R.id.searchFragment, mShowMoreFragment, "HomeFragment")
                    .commit();
        }
    }

    /**
     * Caches the child lookups for one row view; tiles inside the container are not cached, since
     * they are rebuilt each time.
     */
    private static class ViewHolder {
        private ImageView background;
        private LinearLayout container;
        private ImageView rowIcon, divider;
        private TextView title, moreResultIcon;
    }
}
