package ro.ixvibex.mobile.alarms;

/**
 * Both values are minutes: 7*24*60 = 10080 and 24*60 = 1440.
 */
public class TvAlarmsConstants {
    // how long past alarms are kept, in minutes
    public static final int MAX_KEEP_ALARM_OFFSET_MINUTES = 7 * 24 * 60;

    // alarms which started more than this many minutes ago are no longer notified
    public static final int ADD_NOTIFICATION_MAX_ALARM_OFFSET_MINUTES = 24 * 60;
}
