// Stand-in for com.google.android.gms.maps.MapsInitializer of Google Maps (play-services-maps), which no registry serves for support-v4 builds.
// The stand-in map needs no setup, so initialising always succeeds (0 is ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
