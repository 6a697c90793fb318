package ro.ixvibex.mobile.core.location;

public interface ILocationUpdateHandler {

    /**
     * Requests a single location update if the last one is older than 15 minutes
     * and a location permission is granted
     */
    void updateLocation();

    /**
     * Removes the listener, so any pending single update is dropped.
     */
    void stopUpdates();
}
