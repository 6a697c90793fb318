package util;

/**
 * The current time in whole minutes since the epoch, the unit of the TV alarms and tickets.
 */
public final class CurrentTimeMinutes {

    private CurrentTimeMinutes() {
    }

    public static int toMinutes(long timeMillis) {
        return (int) (timeMillis / 60000L);
    }

    public static int get() {
        return toMinutes(System.currentTimeMillis());
    }
}
