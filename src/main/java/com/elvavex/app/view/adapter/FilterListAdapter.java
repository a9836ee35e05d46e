/*
 * Feeds an ExpandableListView with filter groups: each FilterLineItem is a group row showing its
 * title, and its sub-items become child rows. Child rows of type 0 are inflated as a titled
 * CheckBox, and group rows reuse a ParentViewHolder stored in the view tag. getChild and getGroup
 * return null and every id is 0, so the list works from positions alone.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.lineitem.FilterLineItem;
import com.elvavex.app.logic.lineitem.FilterSubItem;
import com.elvavex.app.util.TypefaceProvider;

import java.util.ArrayList;

public class FilterListAdapter extends BaseExpandableListAdapter {

    /**
     * Read by position in every callback; the list is held by reference, so changes to it show the
     * next time the list redraws.
     */
    private final ArrayList<FilterLineItem> filters;
    private Context context;
    private LayoutInflater inflater;

    public FilterListAdapter(final Context context,
                             final ArrayList<FilterLineItem> filters) {

        this.context = context;

        // Both arguments are checked here so later callbacks never meet a null context or list.
        if (this.context == null) {
            throw new RuntimeException("context must be valid !");
        }

        this.filters = filters;

        if (this.filters == null) {
            throw new RuntimeException("filters can not be null !");
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The entry is cast to FilterSubItem, so every sub-item must be one.
        final FilterSubItem subItem
                = (FilterSubItem) filters.get(groupPosition).getSubItems().get(childPosition);

        switch (subItem.getType()) {
            // check box sub item
            case 0:
                // A new view is inflated on each call instead of reusing convertView, so the
                // CheckBox always carries the current title.
                convertView = inflater.inflate(R.layout.filter_checkbox_sub_item, parent, false);
                CheckBox chk = (CheckBox) convertView.findViewById(R.id.chk_filter_list_row_title);
                chk.setText(subItem.getTitle());
                chk.setTypeface(TypefaceProvider.getDefaultTypeFace(this.context));
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count equals the size of that group's sub-item list.
        return filters.get(groupPosition).getSubItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return filters.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder parentViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_parent_line_item, parent, false);
            parentViewHolder = new ParentViewHolder();
            // The holder is built once per inflated view and stored in the tag at the end of the
            // method.
            parentViewHolder.text = (TextView) convertView.findViewById(R.id.txt_filter_list_row_title);
        } else {
            parentViewHolder = (ParentViewHolder) convertView.getTag();
        }

        final FilterLineItem lineItem = (FilterLineItem) filters.get(groupPosition);

        if (lineItem != null) {
            parentViewHolder.text.setText(lineItem.getTitle());
            parentViewHolder.text.setTypeface(TypefaceProvider.getDefaultTypeFace(this.context));
        }

        // Set on every bind; for recycled views this rewrites the same holder.
        convertView.setTag(parentViewHolder);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable in the list; the CheckBox handles its own toggling.
        return false;
    }

    private class ParentViewHolder {
        public TextView text;
    }
}
