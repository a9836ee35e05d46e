/*
 * Titled filter entry that exposes the list of its sub-items.
 */
package com.elvavex.app.logic.lineitem;

import java.util.ArrayList;

public interface FilterLineItem {
    public ArrayList<FilterSubItem> getSubItems();
    public String getTitle();
}
