/*
 * Filter sub-item with a title; every instance reports type 0, the only value this class sets.
 */
package com.elvavex.app.logic.lineitem;

public class CheckBoxSubItem implements FilterSubItem {
    private final int type;
    private final String title;

    public CheckBoxSubItem(String title) {
        this.type = 0;
        this.title = title;
    }
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }
}
