package ro.ixvibex.mobile.core.location;

import android.app.Activity;

public interface ILocationPermissionsHandler {
	
	/**
	 * checks for the location permission and requests it if the app has not been granted that permission
	 */
	void checkLocationPermission(Activity activity, ILocationPermissionListener locationPermissionListener);
	
	
	/**
	 * Reports the current state only and never prompts the user.
	 */
	boolean hasLocationPermission();
}
