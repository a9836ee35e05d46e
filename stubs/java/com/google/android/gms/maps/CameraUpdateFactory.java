// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
// Zoom levels follow the Web Mercator scale the real map uses: the world is 256 dp wide at zoom 0 and doubles per level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((current, width, height, density) -> CameraPosition.builder().target(current.target).zoom(current.zoom + 1).build());
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((current, width, height, density) -> CameraPosition.builder().target(current.target).zoom(current.zoom - 1).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) -> CameraPosition.builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the map less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            double fit = Math.min(Math.max(width - 2 * padding, 1) / Math.max(east - west, 1e-9), Math.max(height - 2 * padding, 1) / Math.max(south - north, 1e-9));
            float zoom = (float) (Math.log(fit / (256 * density)) / Math.log(2));
            return CameraPosition.builder().target(center).zoom(zoom).build();
        });
    }
}
