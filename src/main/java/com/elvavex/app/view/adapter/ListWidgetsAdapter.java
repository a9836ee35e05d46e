/*
 * Lists one feature widget for each FeatureResult, building a FeatureLayout whose mode is chosen
 * from the multi-select flag and the value count, and passing in the place's current features.
 * Each getView call inflates a fresh row and a fresh widget without using convertView. It records
 * the widget in featureWidgetList, which callers read back through getFeatureWidgetList.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.FeatureResponse;
import com.elvavex.app.logic.model.FeatureResult;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.widget.FeatureLayout;

public class ListWidgetsAdapter extends BaseAdapter {
    Context mContext;
    List<FeatureResult> featureResultList;
    private final LayoutInflater mLayoutInflater;
    private List<FeatureResponse.Feature> featurs = new ArrayList<FeatureResponse.Feature>();
    public DetailEntity placeDetails;
    private FeatureResult featureResult;
    private int screenHeight, screenWidth;
    /**
     * Widgets in the order their positions were first drawn, matched index by index with
     * featureWidgetPositions.
     */
    public List<FeatureLayout> featureWidgetList = new ArrayList<FeatureLayout>();
    private List<Integer> featureWidgetPositions = new ArrayList<Integer>();
    /**
     * featureWidget, pos and featureResult only hold the values from the latest getView call.
     */
    private FeatureLayout featureWidget;
    boolean hasSet;
    private int pos;

    public ListWidgetsAdapter(Context mContext, boolean hasSet, DetailEntity details, List<FeatureResult> featureResultList, int h, int w) {
        this.mContext = mContext;
        this.featureResultList = featureResultList;
        this.screenHeight = h;
        this.screenWidth = w;
        this.hasSet = hasSet;
        this.placeDetails = details;

        this.mLayoutInflater = LayoutInflater.from(mContext);

    }


    @Override
    public int getCount() {
        return this.featureResultList.size();
    }


    public List<FeatureLayout> getFeatureWidgetList() {
        return this.featureWidgetList;
    }

    @Override
    public FeatureResult getItem(int i) {
        return this.featureResultList.get(i);
    }

    /**
     * Uses the feature's featureId as the row id.
     */
    @Override
    public long getItemId(int i) {
        return this.featureResultList.get(i).featureId;
    }

    /**
     * Reports one view type per item, and one when the list is empty.
     */
    @Override
    public int getViewTypeCount() {
        if (this.getCount() != 0) {
            return this.getCount();
        }
        return 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        this.pos = i;
        // convertView is ignored, so every call builds a new row and a new FeatureLayout.
        ViewHolder vh = new ViewHolder();
        View v = mLayoutInflater.inflate(R.layout.row_of_widget_list, viewGroup, false);
        vh.linearLayout = (LinearLayout) v.findViewById(R.id.feature_list);

        this.featureResult = this.featureResultList.get(this.pos);

        // Widget mode depends on multi-select and on the number of values
        if (this.featureResult.allowMultiSelect != null && this.featureResult.allowMultiSelect) {
            // Multi-select features always get mode 0, whatever their value count; a null
            // allowMultiSelect counts as single select.
            featureWidget = new FeatureLayout(this.mContext, 0, this.screenWidth, this.screenHeight, this.featureResult.getValues(), this.featureResult.getTitle(), this.hasSet, this.placeDetails.getFeatures(), this.featureResult);
        } else {

            // A single-select feature with 2 to 6 values gets mode 1, and one with 7 to 30 values
            // gets mode 2. Any other count, such as 0, 1 or 40, falls through to mode 4.
            if (this.featureResult.getValues().size() >= 2 && this.featureResult.getValues().size() <= 6) {
                featureWidget = new FeatureLayout(this.mContext, 1, this.screenWidth, this.screenHeight, this.featureResult.getValues(), this.featureResult.getTitle(), this.hasSet, this.placeDetails.getFeatures(), this.featureResult);

            } else if (this.featureResult.getValues().size() > 6 && this.featureResult.getValues().size() <= 30) {
                featureWidget = new FeatureLayout(this.mContext, 2, this.screenWidth, this.screenHeight, this.featureResult.getValues(), this.featureResult.getTitle(), this.hasSet, this.placeDetails.getFeatures(), this.featureResult);


            } else {

                featureWidget = new FeatureLayout(this.mContext, 4,this.screenWidth, this.screenHeight, this.featureResult.getValues(), this.featureResult.getTitle(), this.hasSet, this.placeDetails.getFeatures(), this.featureResult);


            }
        }
        vh.linearLayout.addView(this.featureWidget);
        // A repeated call for a position replaces that position's entry, so this list grows with
        // the item count. placeDetails must be set before the first call.
        int index = this.featureWidgetPositions.indexOf(i);
        // Example: drawing positions 3, 0 and then 3 again leaves featureWidgetPositions as [3,
        // 0], with the second widget for 3 replacing the first at index 0. So featureWidgetList is
        // not indexed by adapter position.
        if (index >= 0) {
            this.featureWidgetList.set(index, this.featureWidget);
        } else {
            this.featureWidgetPositions.add(i);
            this.featureWidgetList.add(this.featureWidget);
        }
        v.setTag(vh);
        return v;
    }

    public class ViewHolder {
        public LinearLayout linearLayout;
    }

    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

}
