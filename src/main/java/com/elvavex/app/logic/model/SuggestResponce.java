/*
 * Reply whose data is a single int, next to meta.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;

public class SuggestResponce implements Serializable {
    public int data;
    public Meta meta;
}
