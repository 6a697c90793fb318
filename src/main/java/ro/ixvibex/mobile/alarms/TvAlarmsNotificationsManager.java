/*
 * Turns alarm decisions from TvAlarmsManager into system actions. It arms or cancels one exact
 * wake-up alarm that later broadcasts the check-alarms action, broadcasts a widget refresh when
 * alarms change, and posts or replaces a single notification listing due shows. The notification's
 * delete intent sends the shown ids back to the receiver to be acknowledged, and its content
 * intent opens the alarms view for those ids. One PendingIntent built in the constructor is
 * reused, so each scheduleAlarm replaces the last armed alarm and cancelScheduledAlarm matches it.
 */
package ro.ixvibex.mobile.alarms;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;
import java.util.List;

import util.StringUtils;
import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.utils.TimeUtils;

public class TvAlarmsNotificationsManager {
    private static final String LOG_TAG = "TvAlarmsNM";

    private final AlarmManager alarmManager;
    private final Context context;

    /**
     * Built once so that cancel and set target the same PendingIntent; AlarmManager keeps at most
     * one alarm per PendingIntent.
     */
    private final PendingIntent nextAlarmPendingIntent;

    public TvAlarmsNotificationsManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("ixvibex.mobile.CHECK_ALARMS");
        // Restricting to this package and including stopped packages lets the broadcast reach the
        // app's own receiver even while the package is in the stopped state.
        alarmIntent.setPackage(context.getPackageName());
        alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        nextAlarmPendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancelScheduledAlarm() {
        alarmManager.cancel(nextAlarmPendingIntent);
    }

    /**
     * Sends a package-restricted broadcast so only this app's receivers see the refresh.
     */
    public void notifyAlarmsChanged() {
        Resources resources = context.getResources();
        boolean isTablet = resources.getBoolean(R.bool.is_tablet);
        // The widget refresh is only sent when the is_tablet resource is false.
        if(!isTablet) {
            final Intent refreshIntent = new Intent("ixvibex.mobile.widget.REFRESH_ALARMS").setPackage(context.getPackageName());
            context.sendBroadcast(refreshIntent);
        }
    }

    public void scheduleAlarm(TvAlarm nextAlarm) {
        // On Android 12 and later without exact-alarm permission nothing is armed; since
        // scheduleNextAlarm cancels first, no alarm remains set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            Log.d(LOG_TAG, "alarmManager.set: not allowed");
            return;
        }
        // Casts to long before multiplying: a trigger of 28,000,000 minutes gives
        // 1,680,000,000,000 ms, far above the int limit.
        final long nextAlarmTimeMillis = ((long) (nextAlarm.getTimestampInMinutes()
                - nextAlarm.getNotificationOffsetMinutes())) * 60000L;
        Log.d(LOG_TAG, "alarmManager.set(): " + new Date(nextAlarmTimeMillis).toLocaleString());
        // From Android 6, setExactAndAllowWhileIdle lets the alarm fire during Doze idle.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTimeMillis, nextAlarmPendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTimeMillis, nextAlarmPendingIntent);
        }
    }

    public void showTvAlarmNotification(List<TvAlarm> alarms) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":TvAlarmNotification");
        // The timed acquire releases itself after 2000 ms, so no release call is needed.
        wakeLock.acquire(2000);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // An empty list cancels the shared notification id 1, clearing whatever list was last
        // shown; the wake lock above is still taken.
        if(alarms.size() == 0) {
            // if all notifications are confirmed, remove notification
            nm.cancel(1);
            return;
        }

        int[] alarmIds = new int[alarms.size()];
        for(int i = 0; i < alarms.size(); i++) {
            alarmIds[i] = alarms.get(i).getEventId();
        }

        // For ids 12 and 34 this yields "12,34", which is passed to the alarms URL.
        final String alarmIdsAsString = StringUtils.join(ITvAlarmsManager.ALARM_IDS_AS_STRING_SEPARATOR, alarmIds);

        // create notification with new text
        Notification.Builder alarmNotificationBuilder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_large));

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the system default notification sound when the preference is unset; an
        // empty stored value selects DEFAULT_ALL instead of a custom sound.
        String ringtone = sharedPreferences.getString("notificationRingtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

        if(StringUtils.isEmpty(ringtone)) {
            alarmNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            alarmNotificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            alarmNotificationBuilder.setSound(Uri.parse(ringtone));
        }

        // for canceling all processed notifications
        Intent deleteAlarmsIntent = new Intent("ixvibex.mobile.DELETE_PAST_SHOWS");
        // Dismissing the notification broadcasts these ids to AlarmsBroadcastReceiver, which marks
        // them acknowledged so they are not notified again.
        deleteAlarmsIntent.setPackage(context.getPackageName());
        deleteAlarmsIntent.putExtra("showsIds", alarmIds);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one delete PendingIntent and overwrites
        // its ids with this call's list.
        alarmNotificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(
                context, 0, deleteAlarmsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // show notification with shows info
        final ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        // With several alarms the notification shows one inbox line per alarm, giving the start
        // time and channel. The line adds the channel's logical number when the channels manager
        // returns one.
        if(alarms.size() > 1) {
            alarmNotificationBuilder.setTicker(context.getString(R.string.notification_title_more_shows));

            alarmNotificationBuilder.setNumber(alarms.size());

            final Notification.InboxStyle inboxStyle =
                    new Notification.InboxStyle();

            for(TvAlarm alarm : alarms) {
                final String channelLogicalNumber = tvChannelsManager.getLogicalNumbersString(alarm.getChannelId());
                if(channelLogicalNumber != null) {
                    inboxStyle.addLine(context.getString(R.string.notification_show_info_channel_number,
                            TimeUtils.timeHHMMForMinutes(alarm.getTimestampInMinutes()),
                            alarm.getChannel(),
                            channelLogicalNumber));
                } else {
                    inboxStyle.addLine(context.getString(R.string.notification_show_info,
                            TimeUtils.timeHHMMForMinutes(alarm.getTimestampInMinutes()),
                            alarm.getChannel()));
                }
            }

            alarmNotificationBuilder.setStyle(inboxStyle);
            alarmNotificationBuilder.setContentTitle(context.getString(R.string.notification_shows_count,
                    String.valueOf(alarms.size())));
            alarmNotificationBuilder.setContentText("");
        } else {
            // The single-alarm branch puts the show title in both the title and the ticker.
            final TvAlarm singleAlarm = alarms.get(0);
            final String contentTitle = context.getString(R.string.notification_title_one_show, singleAlarm.getTitle());
            alarmNotificationBuilder.setContentTitle(contentTitle);
            alarmNotificationBuilder.setTicker(contentTitle);

            final String channelLogicalNumber = tvChannelsManager.getLogicalNumbersString(singleAlarm.getChannelId());
            if(channelLogicalNumber != null) {
                alarmNotificationBuilder.setContentText(context.getString(R.string.notification_show_info_channel_number,
                        TimeUtils.timeHHMMForMinutes(singleAlarm.getTimestampInMinutes()),
                        singleAlarm.getChannel(),
                        channelLogicalNumber));
            } else {
                alarmNotificationBuilder.setContentText(context.getString(R.string.notification_show_info,
                        TimeUtils.timeHHMMForMinutes(singleAlarm.getTimestampInMinutes()),
                        singleAlarm.getChannel()));
            }
        }

        alarmNotificationBuilder.setShowWhen(true);

        // notification channels exist since Android O
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alarmNotificationBuilder.setChannelId("CHANNEL_ID_TV_ALARMS");
        }

        // set notification click to open alarms page
        final String afterClickAlarmsPageUrl = IxvibexUrls.getTvAlarmsUrl(alarmIdsAsString);

        final Resources resources = context.getResources();
        boolean isTablet = resources.getBoolean(R.bool.is_tablet);
        final Intent appLaunchAlarmsIntent = AppUtils.createAppLaunchIntent(context)
                .putExtra("showsIds", alarmIds);

        // Tablets open the alarms screen by action with the raw ids; other devices open the alarms
        // URL built from the joined ids.
        if(isTablet) {
            appLaunchAlarmsIntent.setAction("ixvibex.mobile.OPEN_ALARMS");
            appLaunchAlarmsIntent.putExtra("showsIds", alarmIds);
        } else {
            appLaunchAlarmsIntent.setAction("ixvibex.mobile.ACTION_OPEN_URL");
            appLaunchAlarmsIntent.putExtra("startupUrl", afterClickAlarmsPageUrl);
        }

        // NEW_TASK is needed because the activity is started from a notification rather than from
        // an activity context.
        appLaunchAlarmsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmNotificationBuilder.setContentIntent(PendingIntent.getActivity(
                context, 0, appLaunchAlarmsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        final Notification alarmNotification = alarmNotificationBuilder.build();

        // Posting with the fixed id 1 replaces any earlier alarm notification rather than adding
        // another.
        nm.notify(1, alarmNotification);
    }
}
