/*
 * A rectangle given by its south-west and north-east corner points, written to JSON under the keys
 * SouthWestPoint and NorthEastPoint.
 */
package com.elvavex.app.logic.model;

import com.google.gson.annotations.SerializedName;

public class LatLngBoundsEntity {

    @SerializedName("NorthEastPoint")
    private LatLngPoint northEastPoint;
    @SerializedName("SouthWestPoint")
    private LatLngPoint southWestPoint;

    /**
     * Leaves both corners null until the setters fill them.
     */
    public LatLngBoundsEntity() {
    }

    /**
     * Takes the south-west corner first; swapping the arguments stores each corner under the other
     * key.
     */
    public LatLngBoundsEntity(LatLngPoint southWestPoint,
                              LatLngPoint northEastPoint) {
        this.southWestPoint = southWestPoint;
        this.northEastPoint = northEastPoint;
    }

    public LatLngPoint getNorthEastPoint() {
        return northEastPoint;
    }

    public LatLngPoint getSouthWestPoint() {
        return southWestPoint;
    }

    public void setNorthEastPoint(LatLngPoint northEastPoint) {
        this.northEastPoint = northEastPoint;
    }

    public void setSouthWestPoint(LatLngPoint southWestPoint) {
        this.southWestPoint = southWestPoint;
    }

}
