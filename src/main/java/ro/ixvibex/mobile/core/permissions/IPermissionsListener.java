/*
 * Receives the outcome of a permission request: whether all were granted, and whether a dialog was
 * shown.
 */
package ro.ixvibex.mobile.core.permissions;

public interface IPermissionsListener {
    void onPermissionsRequestFinished(boolean allPermissionsGranted, boolean requestDialogShown);
}
