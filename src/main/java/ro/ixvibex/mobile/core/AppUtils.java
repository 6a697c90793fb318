/*
 * App-level helpers that build intents to open the main activity or a browser and that read the
 * package version once into static caches. createAppLaunchIntent feeds openUrlInApp, and
 * getAppVersion feeds the user agent suffix built by getUserAgentExtension.
 */
package ro.ixvibex.mobile.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

public class AppUtils {

    private static final String LOG_TAG = "AppUtils";

    /**
     * A null value means the version has not been read yet. A failed lookup leaves it null, so the
     * next call tries again.
     */
    private static String appVersion = null;
    /**
     * The value -1 marks the cache as unread, in the same way null does for appVersion.
     */
    private static int appVersionCode = -1;

    /**
     * Loads the activity by its string name, so a missing class throws a RuntimeException to the
     * caller instead of returning null. setPackage keeps the intent inside this app.
     */
    public static Intent createAppLaunchIntent(Context context) {
        Class appClass = null;
        try {
            appClass = Class.forName(AppConstants.IXVIBEX_MAIN_ACTIVITY_CLASS);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        return new Intent(context, appClass).setPackage(context.getPackageName());
    }

    public static String getAppVersion(Context context) {
        if (appVersion == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.w(LOG_TAG, "Error getting package versionName", e);
            }
        }

        return appVersion;
    }

    public static int getAppVersionCode(Context context) {
        if (appVersionCode == -1) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionCode = packageInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.w(LOG_TAG, "Error getting package versionCode", e);
            }
        }

        return appVersionCode;
    }

    /**
     * The result is the resource prefix, plus an extra word when the boolean resource is true,
     * then "/" and the version. For example, a prefix "Foo" with the flag false and version "1.2"
     * gives "Foo/1.2". If the version is null, Java's string concatenation writes "null" after the
     * slash.
     */
    public static String getUserAgentExtension(Context context) {
        Resources resources = context.getResources();
        String prefix = resources.getString(R.string.user_agent_prefix);
        String userAgentExtension;

        if (resources.getBoolean(R.bool.vodafone_build)) {
            userAgentExtension = prefix + "Vodafone";
        }
        else {
            userAgentExtension = prefix;
        }

        return userAgentExtension + "/" + getAppVersion(context);
    }

    public static void openUrlInApp(Context context, String url, boolean isFromWidget) {
        try {
            Intent intent = AppUtils.createAppLaunchIntent(context)
                    .setAction(AppConstants.ACTION_OPEN_URL)
                    .setData(Uri.parse(url));

            // An activity started from a widget uses a context that is not an Activity, and
            // Android needs FLAG_ACTIVITY_NEW_TASK there. setFlags replaces any flags already on
            // the intent.
            if (isFromWidget) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "openUrlInApp error: " + e);
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "openUrlInBrowser error: " + e);
        }
    }

}
