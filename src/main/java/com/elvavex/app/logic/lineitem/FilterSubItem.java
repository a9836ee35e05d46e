/*
 * Single titled filter option that carries an integer type code.
 */
package com.elvavex.app.logic.lineitem;

public interface FilterSubItem {
    public String getTitle();
    public int getType();
}
