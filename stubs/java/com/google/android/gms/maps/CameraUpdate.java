// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
// A change of camera that the stand-in GoogleMap applies to its position, given the map's size in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
