package time;

/**
 * The current time in whole seconds since the epoch, the unit of the widget feed's timestamps.
 */
public final class CurrentTimeMinutes {

    private CurrentTimeMinutes() {
    }

    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int now() {
        return getCurrentTime();
    }
}
