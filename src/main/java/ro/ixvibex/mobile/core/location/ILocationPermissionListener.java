package ro.ixvibex.mobile.core.location;

/**
 * Result of one location permission check; the handler below passes granted as false whenever
 * pendingResult is true.
 */
public interface ILocationPermissionListener {

	/**
	 * @param granted
	 *            was the permission given or not
	 * @param pendingResult
	 *            <code>true</code> - the permission was not granted/denied and the request is pending;
	 *            <code>false</code> means the permissions have been requested before and the result was notified,
	 *            or there was no need to request the permission since there is already one
	 */
	void onLocationPermissionRequestFinished(boolean granted, boolean pendingResult);
}
