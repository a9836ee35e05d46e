// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
