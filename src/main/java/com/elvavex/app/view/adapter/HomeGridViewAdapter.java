/*
 * Fills a grid of tiles, each showing a thumbnail, title, category and rate, from a list of
 * ListBaseEntity. Title, category and rate text pass through Global.convertToFarsiDigit. The
 * constructor rejects a null context or list and gets the layout inflater. getView inflates a tile
 * or reuses a recycled one, then fills it from the entity at that position. The list is kept by
 * reference, so changes made to it appear after the next redraw.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavex.app.Global;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.ListBaseEntity;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.TypefaceProvider;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Wildcard type so lists of any ListBaseEntity subtype can be shown; the adapter only reads
     * from it.
     */
    private List<? extends ListBaseEntity> entityList;

    private static class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView categoryTitle;
        private TextView point;
    }

    public HomeGridViewAdapter(Context context, List<? extends ListBaseEntity> entityList) {
        this.context = context;
        this.entityList = entityList;

        // Failing fast on null here lets getCount and getView use the context and list without
        // null checks.
        if (this.context == null)
            throw new RuntimeException("context must be valid !");

        if (this.entityList == null)
            throw new RuntimeException("data can not be null !");

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the entity's own ID, so it stays tied to the entity rather than to
        // its position.
        return entityList.get(position).getID().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.home_site_tile, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            // Typefaces are applied only at inflation, because recycled tiles keep the typeface
            // they were given.
            viewHolder.title.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
            viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.txt_category_title);
            viewHolder.categoryTitle.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
            viewHolder.point = (TextView) convertView.findViewById(R.id.txt_point);
            viewHolder.point.setTypeface(TypefaceProvider.getDefaultTypeFace(context));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ListBaseEntity listBaseItem = entityList.get(position);

        // Spaces are stripped from the small image URL before loading; for example, "a b.jpg"
        // becomes "ab.jpg".
        String imageUrl = listBaseItem.getMainPicture().getSmallImageUrl().replace(" ", "");
        ImageLoaderHelper.displayImage(ElvavexApplication.getAppContext(), viewHolder.image, imageUrl);

        viewHolder.title.setText(Global.convertToFarsiDigit(listBaseItem.getTitle()));
        String categoryTitle = Global.convertToFarsiDigit(listBaseItem.getCategoryTitle());
        // The null and empty checks run on the converted text, so a null or empty category hides
        // the line.
        if (categoryTitle != null && !categoryTitle.isEmpty()) {
            viewHolder.categoryTitle.setText(categoryTitle);
            viewHolder.categoryTitle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the category line's space, so tiles stay the same height whether or
            // not a category exists. The old text stays in the hidden view until a later bind
            // replaces it.
            viewHolder.categoryTitle.setVisibility(View.INVISIBLE);
        }
        // The rate is passed through the same digit conversion as the title before it is
        // displayed.
        viewHolder.point.setText(Global.convertToFarsiDigit(listBaseItem.getRate()));
        return convertView;
    }
}
