package ro.ixvibex.mobile.alarms;

import util.CurrentTimeMinutes;

/**
 * Class whose only responsibility is to provide the current point in time in minutes.
 */
public class TimeProvider {
	/**
	 * Same unit as TvAlarm timestamps, which are compared directly against this value.
	 */
	public int currentTimeInMinutes() {
		return CurrentTimeMinutes.get();
	}
}
