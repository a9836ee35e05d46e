/*
 * Envelope whose Data holds content rows and sliders, both lists starting empty when Data is built
 * through its constructor.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeResponse {
    public Data data;
    public Meta meta;

    public class Data {
        @SerializedName("rows")
        public List<HomeRow> Rows = new ArrayList<>();
        @SerializedName("sliders")
        public List<Sliders> Sliders = new ArrayList<>();
    }
}
