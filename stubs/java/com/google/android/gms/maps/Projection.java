// Stand-in for com.google.android.gms.maps.Projection of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
// Works out the visible region from the stand-in map's camera and size in Web Mercator; x and y below are world fractions 0..1.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * density * Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude), cy = y(camera.target.latitude);
        double halfWidth = Math.min(width / world / 2, 0.5), halfHeight = height / world / 2;
        LatLng southwest = new LatLng(latitude(Math.min(cy + halfHeight, 1)), longitude(cx - halfWidth));
        LatLng northeast = new LatLng(latitude(Math.max(cy - halfHeight, 0)), longitude(cx + halfWidth));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
