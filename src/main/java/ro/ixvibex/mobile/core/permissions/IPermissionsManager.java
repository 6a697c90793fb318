/*
 * Checks granted permissions, tracks which were already requested, and asks an activity for the
 * missing ones.
 */
package ro.ixvibex.mobile.core.permissions;

import android.app.Activity;

public interface IPermissionsManager {
    boolean hasPermission(String permission);
    boolean hasRequestedPermission(String permission);
    void requestMissingPermissions(Activity activity, String permissions[], IPermissionsListener listener);
}
