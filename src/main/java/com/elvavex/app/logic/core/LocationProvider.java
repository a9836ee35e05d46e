package com.elvavex.app.logic.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's location through LocationManager. Keeps the application context, so the same
 * instance serves every screen.
 */
public class LocationProvider {

    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;
    /**
     * Given by getLocation while no fix is known (central Tehran).
     */
    private static final double DEFAULT_LATITUDE = 35.6892;
    private static final double DEFAULT_LONGITUDE = 51.3890;

    private static LocationProvider ourInstance;

    private final LocationManager locationManager;
    private Location lastLocation;
    private boolean singleUpdate;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (singleUpdate) finishLocationTracker();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationProvider getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new LocationProvider(context.getApplicationContext());
        return ourInstance;
    }

    public boolean isGpsOn() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts listening to the GPS and network providers that are on. With singleUpdate the
     * listening stops after the first fix; otherwise it goes on until finishLocationTracker.
     * Without the location permission nothing is started.
     */
    public void initLocationTracker(boolean singleUpdate) {
        this.singleUpdate = singleUpdate;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never null: the newest fix from the tracker, else the providers' last known one, else the
     * default point.
     */
    public Location getLocation() {
        if (lastLocation == null) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime()))
                        lastLocation = known;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (lastLocation != null)
            return lastLocation;
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(DEFAULT_LATITUDE);
        location.setLongitude(DEFAULT_LONGITUDE);
        return location;
    }

    public void finishLocationTracker() {
        locationManager.removeUpdates(locationListener);
    }
}
