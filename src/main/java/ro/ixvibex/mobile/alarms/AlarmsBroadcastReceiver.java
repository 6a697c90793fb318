/*
 * Re-runs the pending-alarm check, with notification, on three broadcasts: the app's own
 * alarm-check action, boot completion and package replacement. It handles the notification's
 * delete broadcast by marking the listed shows acknowledged, and both paths go through the shared
 * ITvAlarmsManager.
 */
package ro.ixvibex.mobile.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ro.ixvibex.mobile.core.SharedServices;

public class AlarmsBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "AlarmsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive() - " + intent.getAction());

        ITvAlarmsManager tvAlarmsManager = SharedServices.getService(ITvAlarmsManager.class);
        // Action names are matched ignoring case; any other action is only logged.
        if("ixvibex.mobile.CHECK_ALARMS".equalsIgnoreCase(intent.getAction())
                || Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())
                || Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction())) {
            tvAlarmsManager.checkPendingAlarms(true);
        } else if("ixvibex.mobile.DELETE_PAST_SHOWS".equalsIgnoreCase(intent.getAction())) {
            // A missing extra yields null, which acknowledges nothing.
            int[] notificationShowsIds = intent.getIntArrayExtra("showsIds");
            tvAlarmsManager.setAlarmsAcknowledged(notificationShowsIds);
        }
    }
}
