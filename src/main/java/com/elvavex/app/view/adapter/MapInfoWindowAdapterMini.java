/*
 * Renders the full marker info window for the mini map from the snippet JSON: title, category, a
 * rate cut to three characters, and a thumbnail taken from ElvavexMapFragmentMini.thumbnails.
 * getInfoContents returns null and is not consulted, because getInfoWindow returns a view.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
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
import com.elvavex.app.view.fragment.ElvavexMapFragmentMini;

/**
 * Same info window as MapInfoWindowAdapter, but without the color strip and reading thumbnails
 * from ElvavexMapFragmentMini.
 */
public class MapInfoWindowAdapterMini implements GoogleMap.InfoWindowAdapter {
    private Context context;

    /**
     * A null context throws RuntimeException right away rather than failing later during
     * inflation.
     */
    public MapInfoWindowAdapterMini(Context mContext) {
        this.context = mContext;
        if (context == null)
            throw new RuntimeException("context must be valid !");
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View row = LayoutInflater.from(this.context).inflate(R.layout.map_info_window, null);
        TextView txtTitle = (TextView) row.findViewById(R.id.title);
        ImageView imgThumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        TextView txtProrty = (TextView) row.findViewById(R.id.categoryName);
        TextView txtRate = (TextView) row.findViewById(R.id.rate);

        Gson gson = new Gson();
        // The snippet must hold ListBaseEntity JSON; Gson returns null for a null snippet.
        ListBaseEntity temp = gson.fromJson(marker.getSnippet(), ListBaseEntity.class);

        txtTitle.setText(temp.getTitle());
        String cat = temp.getCategoryTitle();
        // A missing category shows a fixed literal here instead of the R.string.no_category
        // resource.
        if (!TextUtils.isEmpty(cat))
            txtProrty.setText(cat);
        else
        txtProrty.setText("بدون دسته");
        // The rate keeps at most three characters, so "4.25" shows as "4.2", and an empty rate
        // shows "-".
        String rate = (!TextUtils.isEmpty(temp.getRate())) ? temp.getRate() : "-";
        if (rate.length() > 3)
            rate = rate.substring(0, 3);
        txtRate.setText(rate);
        // Without a cached bitmap for this ID, the thumbnail keeps the layout's default.
        if (ElvavexMapFragmentMini.thumbnails.get(temp.getID()) != null)
            imgThumbnail.setImageBitmap(ElvavexMapFragmentMini.thumbnails.get(temp.getID()));

        return row;

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
