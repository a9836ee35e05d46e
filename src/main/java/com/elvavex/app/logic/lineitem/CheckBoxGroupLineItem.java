/*
 * Filter group made of a title and a required list of sub-items.
 */
package com.elvavex.app.logic.lineitem;

import java.util.ArrayList;

public class CheckBoxGroupLineItem implements FilterLineItem {
    private final String title;
    private final ArrayList<FilterSubItem> subItems;

    public CheckBoxGroupLineItem(String title, ArrayList<FilterSubItem> subItems) {
        this.title = title;
        this.subItems = subItems;
        // Only the list is checked, so the title may be null. The list is kept by reference, so
        // the caller's later changes show through getSubItems.
        if (this.subItems == null)
            throw new RuntimeException("subitems can not be null !");
    }

    @Override
    public ArrayList<FilterSubItem> getSubItems() {
        return subItems;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
