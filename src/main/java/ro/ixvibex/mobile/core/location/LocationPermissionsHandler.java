package ro.ixvibex.mobile.core.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import h.a.a.c_2;

/**
 * manages the retrieval and state of the location permissions of the application
 */
public class LocationPermissionsHandler implements ILocationPermissionsHandler {
	
	private final Context context;
	
	private final c_2 dialogHandler;
	
	private final SharedPreferences preferences;
	
	
	public LocationPermissionsHandler(Context context, c_2 dialogHandler, SharedPreferences sharedPreferences) {
		this.context = context;
		this.dialogHandler = dialogHandler;
		this.preferences = sharedPreferences;
	}
	
	/**
	 * checks for the location permission and requests it if the app has not been granted that permission
	 */
	@Override
	public void checkLocationPermission(Activity activity, ILocationPermissionListener locationPermissionListener) {
		if (hasLocationPermission()) {
			locationPermissionListener.onLocationPermissionRequestFinished(true, false);
			// permission already granted, nothing to do
		} else {
			// This flag is never cleared here, so after the first request every later call reports
			// denied without prompting.
			if (preferences.getBoolean("locationPermissionsRequested", false)) {
				// location permission request was made before, do not ask again
				locationPermissionListener.onLocationPermissionRequestFinished(false, false);
			} else {
				// The flag is saved synchronously before prompting, so the prompt appears at most
				// once even if the user never answers.
				preferences.edit().putBoolean("locationPermissionsRequested", true).commit();
				// location permission request was not made before, need to request
				// the permissions
				
				// requests OS for permissions
				androidx.core.app.ActivityCompat.a(activity, new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
				}, 1);
				
				// The user's answer is not known yet.
				locationPermissionListener.onLocationPermissionRequestFinished(false, true);
			}
		}
	}
	
	@Override
	public boolean hasLocationPermission() {
		// Either permission counts, so coarse location alone is enough.
		return ContextCompat.a(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
			   ContextCompat.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
