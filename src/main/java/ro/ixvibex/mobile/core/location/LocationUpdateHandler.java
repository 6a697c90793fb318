/*
 * Requests a single coarse, low-power location fix, but only when at least fifteen minutes have
 * passed since the last fix and a coarse or fine location permission is granted. The instance
 * listens for its own requests. onLocationChanged only records when each fix arrived, and that
 * timestamp is the only state that gates later requests. The location value itself is not stored
 * or passed on. stopUpdates unregisters the listener, which also cancels any single update still
 * pending.
 */
package ro.ixvibex.mobile.core.location;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ro.ixvibex.mobile.core.permissions.IPermissionsManager;

public class LocationUpdateHandler implements LocationListener, ILocationUpdateHandler {
    private final LocationManager locationManager;
    private final IPermissionsManager permissionsManager;

    /**
     * Starts at 0, so the first updateLocation call always passes the age check. It advances only
     * when a fix arrives, so each call keeps requesting until one does.
     */
    private long lastLocationUpdateTime;

    public LocationUpdateHandler(Context applicationContext, IPermissionsManager permissionsManager) {
        this.locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);

        this.permissionsManager = permissionsManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocationUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void stopUpdates() {
        this.locationManager.removeUpdates(this);
    }

    @Override
    public void updateLocation() {
        // request a single location update
        boolean requestLocationUpdate = System.currentTimeMillis() - this.lastLocationUpdateTime > 15 * 60 * 1000;

        // Either permission is enough, because the criteria below ask only for coarse accuracy.
        if (requestLocationUpdate &&
                (this.permissionsManager.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || this.permissionsManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // A null Looper delivers the callback on the calling thread's Looper, so this must be
            // called from a thread that has one, such as the main thread.
            this.locationManager.requestSingleUpdate(criteria, this, null);
        }
    }
}
