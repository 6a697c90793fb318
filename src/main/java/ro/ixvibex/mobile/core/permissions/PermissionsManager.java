/*
 * Requests Android runtime permissions at most once each. requestMissingPermissions keeps only the
 * permissions not yet granted. It then drops those whose flag in the shared preferences says they
 * were already asked for, records flags for the rest, and starts the system request. The listener
 * is told the outcome right away, before the user answers. The user's actual choice arrives
 * through the activity's permission result callback under the shared permissions request code.
 */
package ro.ixvibex.mobile.core.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ro.ixvibex.mobile.core.ActivityStartRequestCodes;

public class PermissionsManager implements IPermissionsManager {

    private final Context context;
    /**
     * Holds the "already requested" flags, which persist across launches, so a permission asked
     * for once is never prompted for again by this class.
     */
    private final SharedPreferences preferences;

    public PermissionsManager(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasRequestedPermission(String permission) {
        // Asking for either of these two marks both as requested, so requesting notifications
        // first makes a later location request report (false, false) without a dialog.
        if ("android.permission.POST_NOTIFICATIONS".equals(permission) ||
                "android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
            // notifications and location share a single "requested" flag
            return preferences.getBoolean("permissionsRequested", false);
        }

        return preferences.getBoolean("permissionRequested_" + permission, false);
    }

    @Override
    public void requestMissingPermissions(Activity activity, String[] permissions, IPermissionsListener listener) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missingPermissions.add(permission);
            }
        }

        // An empty permissions array also ends here, reporting everything as granted.
        if (missingPermissions.size() == 0) {
            listener.onPermissionsRequestFinished(true, false);
        } else {
            List<String> missingPermissionsFiltered = new ArrayList<>();
            for (String permission : missingPermissions) {
                if (!hasRequestedPermission(permission)) {
                    missingPermissionsFiltered.add(permission);
                }
            }

            // Every missing permission was asked for before, so no dialog is shown.
            if (missingPermissionsFiltered.size() == 0) {
                listener.onPermissionsRequestFinished(false, false);
            } else {
                SharedPreferences.Editor edit = preferences.edit();
                for (String permission : missingPermissionsFiltered) {
                    if ("android.permission.POST_NOTIFICATIONS".equals(permission) ||
                            "android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                        edit.putBoolean("permissionsRequested", true);
                    }
                    edit.putBoolean("permissionRequested_" + permission, true);
                }
                // commit writes synchronously, so the flags are stored before the dialog opens.
                edit.commit();

                ActivityCompat.requestPermissions(activity, missingPermissionsFiltered.toArray(new String[missingPermissionsFiltered.size()]), ActivityStartRequestCodes.ACTIVITY_REQUEST_CODE_PERMISSIONS_ENABLE);
                listener.onPermissionsRequestFinished(false, true);
            }
        }
    }
}
