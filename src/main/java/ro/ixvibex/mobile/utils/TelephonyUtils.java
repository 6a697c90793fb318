/*
 * Looks up the SIM operator once and keeps it in a static field, so later calls return the cached
 * value without touching the telephony service.
 */
package ro.ixvibex.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Utility methods for retrieving telephony-related information.
 */
public class TelephonyUtils {

    /** Cached SIM operator. */
    private static String simOperator;

    public static final String getSimOperator(Context context) {
        // A null result is not cached. On devices without telephony, or when a SecurityException
        // is thrown, null is returned and the lookup is retried on the next call.
        if (simOperator == null) {
            final PackageManager packageManager = context.getPackageManager();
            final boolean isPhone = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (isPhone) {
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    simOperator = telephonyManager.getSimOperator();
                } catch (SecurityException e) {
                    // Ignored, the operator stays unknown.
                }
            }
        }
        return simOperator;
    }

}
