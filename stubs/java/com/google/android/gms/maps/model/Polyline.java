// Stand-in for com.google.android.gms.maps.model.Polyline of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
// A line kept by the stand-in GoogleMap in its list; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
