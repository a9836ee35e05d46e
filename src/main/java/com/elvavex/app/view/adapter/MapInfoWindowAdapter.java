/*
 * Supplies the whole info window for map markers. It reads the marker's snippet as ListBaseEntity
 * JSON and fills in the title, colour strip, category, rate and a cached thumbnail. Because
 * getInfoWindow returns a view, Google Maps uses it in place of its default frame, and the null
 * from getInfoContents is not used.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.ListBaseEntity;
import com.elvavex.app.view.fragment.ElvavexMapFragment;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public MapInfoWindowAdapter(Context mContext) {
        this.context = mContext;
        if (context == null)
            throw new RuntimeException("context must be valid !");
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View row = LayoutInflater.from(context).inflate(R.layout.map_info_window, null);
        TextView txtTitle = (TextView) row.findViewById(R.id.title);
        ImageView imgThumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        TextView txtProrty = (TextView) row.findViewById(R.id.categoryName);
        TextView txtRate = (TextView) row.findViewById(R.id.rate);
        ImageView imgRoban = (ImageView) row.findViewById(R.id.windowRoban);

        Gson gson = new Gson();
        // Every marker shown with this adapter must carry ListBaseEntity JSON in its snippet; Gson
        // returns null for a null snippet.
        ListBaseEntity temp = gson.fromJson(marker.getSnippet(), ListBaseEntity.class);

        txtTitle.setText(temp.getTitle());
        // Color.parseColor throws when the colour code is missing or cannot be parsed.
        imgRoban.setBackgroundColor(Color.parseColor(temp.getColorCode()));
        String cat = temp.getCategoryTitle();
        if (!TextUtils.isEmpty(cat))
            txtProrty.setText(cat);
        else
            txtProrty.setText(R.string.no_category);
        String rate = (!TextUtils.isEmpty(temp.getRate())) ? temp.getRate() : "-";
        // The rate keeps at most three characters, so "4.25" shows as "4.2", and an empty rate
        // shows "-".
        if (rate.length() > 3)
            rate = rate.substring(0, 3);
        txtRate.setText(rate);
        // When ElvavexMapFragment.thumbnails has no bitmap for this ID, the thumbnail keeps
        // whatever the layout defines.
        if (ElvavexMapFragment.thumbnails.get(temp.getID()) != null)
            imgThumbnail.setImageBitmap(ElvavexMapFragment.thumbnails.get(temp.getID()));

        return row;

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
