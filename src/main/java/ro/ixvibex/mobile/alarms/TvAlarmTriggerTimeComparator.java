/*
 * Orders alarms by start minute ascending, not by trigger time, so notification offsets are
 * ignored. Equal starts compare as 0, and with starts 1000 and 1005 the first sorts earlier.
 */
package ro.ixvibex.mobile.alarms;

import java.util.Comparator;

/**
 * Orders {@link ro.ixvibex.mobile.alarms.TvAlarm}s according to their start timestamp.
 */
public class TvAlarmTriggerTimeComparator implements Comparator<TvAlarm> {
    @Override
    public int compare(TvAlarm a1, TvAlarm a2) {
        final int a1Timestamp = a1.getTimestampInMinutes();
        final int a2Timestamp = a2.getTimestampInMinutes();

        if (a1Timestamp < a2Timestamp) {
            return -1;
        } else if (a1Timestamp == a2Timestamp) {
            return 0;
        } else {
            return 1;
        }
    }
}
