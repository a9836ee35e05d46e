// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
