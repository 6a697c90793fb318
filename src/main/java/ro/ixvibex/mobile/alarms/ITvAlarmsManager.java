package ro.ixvibex.mobile.alarms;

import java.util.List;

/**
 * Alarms are identified by event id, and all ids passed in or returned are event ids.
 */
public interface ITvAlarmsManager {
    public static final String ALARM_IDS_AS_STRING_SEPARATOR = ",";

    /**
     * Checks if any pending alarm is about to trigger in next minutes.
     *
     * @param showNotification if true and the user has pending alarm a notification will be shown
     */
    void checkPendingAlarms(boolean showNotification);

    /**
     *
     * @return string containing alarms ids separated by {@link #ALARM_IDS_AS_STRING_SEPARATOR}
     */
    String getAlarmsIds();

    /**
     * Returns {@link TvAlarm} objects with given ids.
     *
     * @param eventIds event ids
     */
    List<TvAlarm> getAlarmsWithEventIds(int[] eventIds);

    /**
     * All alarms which are scheduled to trigger.
     */
    List<TvAlarm> getNextAlarms();

    /**
     * Checks if event is already an alarm.
     *
     * @param eventId event id
     * @return true if event is already alarm
     */
    boolean hasAlarm(int eventId);

    /**
     * Returns false when no alarm exists for the event id.
     */
    boolean removeAlarm(int eventId);

    void setAlarm(TvAlarm tvAlarm);

    /**
     * Acknowledged alarms are no longer included in due-alarm notifications.
     */
    void setAlarmsAcknowledged(int[] alarmsIds);
}
