/*
 * Returns the freshest cached fix across every location provider, or null when neither location
 * permission is granted or no provider has a fix newer than the ten-day cutoff. It keeps no state
 * and requests no new fix; it only reads what each provider last reported.
 */
package ro.ixvibex.mobile.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Utility methods for dealing with the GPS.
 */
public class GPSUtils
{

    public static Location getUserLocation(Context context)
    {
        // The early return happens only when both permissions are missing; with either one granted
        // the loop runs, and a provider that needs the other permission throws SecurityException,
        // which is caught for that provider alone.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        // Only locations from the last 10 days are considered.
        long bestTime = System.currentTimeMillis() - 60 * 60L * 24L * 1000L * 10L;
        // The cutoff starts at now minus 864,000,000 ms (ten days), and it rises to each accepted
        // fix's time, so each later provider must beat the newest fix found so far.
        for (String provider : locManager.getAllProviders()) {
            try {
                Location lastKnownLocation = locManager.getLastKnownLocation(provider);
                if (lastKnownLocation != null) {
                    long lastKnownLocationTime = lastKnownLocation.getTime();
                    // The comparison is strict, so when two providers report the same time the one
                    // seen first is kept.
                    if (lastKnownLocationTime > bestTime) {
                        bestLocation = lastKnownLocation;
                        bestTime    = lastKnownLocationTime;
                    }
                }
            } catch (SecurityException e) {
                // Permission error, ignore.
            }
        }
        return bestLocation;
    }
}
