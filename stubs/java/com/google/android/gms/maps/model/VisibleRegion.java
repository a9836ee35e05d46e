// Stand-in for com.google.android.gms.maps.model.VisibleRegion of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
