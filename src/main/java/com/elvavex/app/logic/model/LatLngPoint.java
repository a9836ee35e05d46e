/*
 * Serializable map point that Gson fills from "latitude" and "longitude". It can also be built
 * from an Android Location, a Maps LatLng or two Doubles. Coordinates are boxed and can be set
 * later.
 */
package com.elvavex.app.logic.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A point on the map. The values are boxed, so a point whose JSON had no coordinates holds null.
 */
public class LatLngPoint implements Serializable {

    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;

    /**
     * Leaves both coordinates null until they are set or filled by parsing.
     */
    public LatLngPoint() {
    }

    public LatLngPoint(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Takes the primitive coordinates of the fix, which autoboxing turns into Doubles.
     */
    public LatLngPoint(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public LatLngPoint(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    /**
     * Can return null; unboxing that into a double throws NullPointerException.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * The setters take primitive doubles, so they can fill a coordinate but never set it back to
     * null.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
