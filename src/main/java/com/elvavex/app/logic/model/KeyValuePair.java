/*
 * Holds an id, a key string and a value string, plus an icon id; the fields are set only in the
 * constructors and never changed afterwards.
 */
package com.elvavex.app.logic.model;

public class KeyValuePair {

    private int id, icon;
    private String mKey, mValues;

    /**
     * Leaves icon at 0, so getIcon returns 0 for pairs built this way.
     */
    public KeyValuePair(int id, String key, String values) {
        this.id = id;
        this.mKey = key;
        this.mValues = values;
    }

    public KeyValuePair(int id, String key, String values, int iconId) {
        this.id = id;
        this.mKey = key;
        this.mValues = values;
        this.icon = iconId;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getmKey() {
        return mKey;
    }

    public String getmValues() {
        return mValues;
    }
}
