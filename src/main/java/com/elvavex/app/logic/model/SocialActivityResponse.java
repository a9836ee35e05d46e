/*
 * Reply holding a list of activities inside data, next to meta.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;
import java.util.List;

public class SocialActivityResponse implements Serializable {

    public Data data;

    public Meta meta;

    public class Data {
        public List<Activities> activities;
    }
}
