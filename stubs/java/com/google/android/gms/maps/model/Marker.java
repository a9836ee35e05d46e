// Stand-in for com.google.android.gms.maps.model.Marker of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
// A marker placed on the stand-in GoogleMap: it keeps what its options gave; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String snippet;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
