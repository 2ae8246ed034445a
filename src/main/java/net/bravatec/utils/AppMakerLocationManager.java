/*
 * Registers one static listener for updates from every enabled location provider, and removes it
 * again when the screen stops needing fixes. The listener only logs what it receives.
 */
package net.bravatec.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Starts/stops location updates from the enabled providers while a screen needs a fresh fix.
 */
public class AppMakerLocationManager {

    private static final String TAG = "AppMakerLocationManager";
    /**
     * Passed to every provider as hints: at most about one update a minute, and only after moving
     * about 50 m.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    /**
     * A single shared instance, so stopUpdateLocation removes every registration made by
     * requestLocation, from any caller.
     */
    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, location.getProvider() + " fix " + location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, provider + " status " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, provider + " disabled");
        }
    };

    public static void requestLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are returned; with none enabled, nothing is registered.
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, LISTENER);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission: " + e.getMessage());
        }
    }

    public static void stopUpdateLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(LISTENER);
    }
}
