/*
 * Formats and parses dates and times for schedules, alarms and API calls, using both
 * java.util.Calendar and Joda-Time. The Calendar methods use the device's default time zone, while
 * the TV schedule date is worked out in a fixed zone. The weekday formatters take the locale from
 * getAppLocale, which resolves it once and caches it.
 */
package ro.ixvibex.mobile.utils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Contains various utilities regarding date-time operations.
 */
public class TimeUtils
{

    private static final String SCHEDULE_HOUR_MINUTE_FORMAT = "kk:mm";

    private static final String SCHEDULE_HOUR_FORMAT = "kk";

    /**
     * The same pattern formats schedule dates and parses URL date parameters, so changing it
     * changes both.
     */
    private static final String SCHEDULE_DATE_FORMAT = "dd.MM.yyyy";

    public static final DateTimeFormatter DATE_FORMAT_API_CALL_PARAM = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * parseApiDate builds a new formatter from this pattern on each call.
     */
    public static final String JODA_DATE_FORMAT_API_RESPONSE = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final String JODA_DATE_FORMAT_DISPLAY_TIME = "HH:mm";

    /**
     * This initializer calls getAppLocale while the class is loading. appLocale has no initializer
     * of its own, so the value set here persists; giving it one would reset it after these
     * formatters are built.
     */
    public static final DateTimeFormatter DATE_FORMAT_DAY_DATE  = DateTimeFormat.forPattern("EEEE, d MMMM").withLocale(getAppLocale());

    public static final DateTimeFormatter DATE_FORMAT_DAY = DateTimeFormat.forPattern("EEEE").withLocale(getAppLocale());

    private static final DateTimeZone TV_SCHEDULE_TIME_ZONE = DateTimeZone.getProvider().getZone("Europe/Bucharest");

    private static Locale appLocale;


    public static CharSequence alarmTimeForSeconds(int secondsFromEpoch)
    {
        Calendar c = Calendar.getInstance();
        // The cast comes before the multiplication because the int product overflows above about
        // 2,147,483 seconds.
        c.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, c);
    }

    /**
     * Takes milliseconds, not seconds, and compares the year and the day of the year in the
     * default time zone.
     */
    public static boolean dateIsToday(long dateTime)
    {
        Calendar scheduledDate = Calendar.getInstance();
        scheduledDate.setTimeInMillis(dateTime);

        Calendar today = Calendar.getInstance();

        return today.get(Calendar.YEAR) == scheduledDate.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == scheduledDate.get(Calendar.DAY_OF_YEAR);
    }

    public static CharSequence formatDateForSchedule(Calendar calendarDate){
        return DateFormat.format(SCHEDULE_DATE_FORMAT, calendarDate);
    }

    public static DateTime parseApiDate(String apiDate)
    {
        // Joda's parseDateTime throws IllegalArgumentException when the text does not match the
        // pattern.
        return DateTimeFormat.forPattern(JODA_DATE_FORMAT_API_RESPONSE).parseDateTime(apiDate);
    }

    public static int getDateDay(int secondsFromEpoch)
    {
        Calendar scheduledDate = Calendar.getInstance();
        scheduledDate.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        return scheduledDate.get(Calendar.DAY_OF_MONTH);
    }

    public static CharSequence timeForAlarm(String[] weekDays, int secondsFromEpoch)
    {
        Calendar today = Calendar.getInstance();
        int dayOfMonthToday = today.get(Calendar.DAY_OF_MONTH);

        Calendar alarmDate = Calendar.getInstance();
        alarmDate.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        int dayOfMonthAlarm = alarmDate.get(Calendar.DAY_OF_MONTH);
        CharSequence time = DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, alarmDate);

        // When the alarm's day of the month matches today's, only the time is returned; otherwise
        // the weekday name comes first.
        if(dayOfMonthToday == dayOfMonthAlarm)
            return time;
        else{
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekDays needs seven entries
            // starting with Sunday. For example, Monday gives 2 - 1 = 1.
            int weekDayAlarm = alarmDate.get(Calendar.DAY_OF_WEEK) -1;
            return weekDays[weekDayAlarm] + " " + time;
        }
    }

    public static CharSequence timeForSchedulePreview(String[] weekDays, String[] months, int secondsFromEpoch)
    {
        Calendar alarmDate = Calendar.getInstance();
        alarmDate.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        int dayOfMonthAlarm = alarmDate.get(Calendar.DAY_OF_MONTH);
        CharSequence time = DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, alarmDate);

        int weekDayAlarm = alarmDate.get(Calendar.DAY_OF_WEEK)-1;
        // MONTH is zero-based (January is 0), so months needs twelve entries starting with
        // January.
        int monthAlarm = alarmDate.get(Calendar.MONTH);
        String date = weekDays[weekDayAlarm] + " " + dayOfMonthAlarm + " " + months[monthAlarm];
        return date + " " + time;
    }

    public static CharSequence getDateMonthText(String[] months, int secondsFromEpoch)
    {
        Calendar alarmDate = Calendar.getInstance();
        alarmDate.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        int monthAlarm = alarmDate.get(Calendar.MONTH);
        return months[monthAlarm];
    }

    public static CharSequence timeHHForSeconds(int secondsFromEpoch)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        return DateFormat.format(SCHEDULE_HOUR_FORMAT, c);
    }

    public static String timeHHMMForMinutes(int minutes)
    {
        Calendar c = Calendar.getInstance();
        // The minutes are treated as minutes since the epoch and shown as clock time in the
        // default time zone.
        c.setTimeInMillis((long) minutes * (long) 60000);
        return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, c).toString();
    }

    public static String timeHHMM(long milliseconds)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, c).toString();
    }

    public static CharSequence timeHHMMForSeconds(int secondsFromEpoch)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) secondsFromEpoch * (long) 1000);
        return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, c);
    }

    public static String timeHHMM(DateTime dateTime)
    {
        // Joda prints in the DateTime's own zone, with hours from 00 to 23.
        return DateTimeFormat.forPattern(JODA_DATE_FORMAT_DISPLAY_TIME).print(dateTime);
    }

    /**
     * Gets the app's locale.
     *
     * @return The app's locale.
     */
    public static Locale getAppLocale() {
        // Picks the first available locale whose ISO3 country is "ROU" and caches it. Locales
        // whose getISO3Country throws are skipped. If none match, the device default is used.
        if (appLocale == null) {
            final Locale[] locales = Locale.getAvailableLocales();
            for (final Locale locale : locales) {
                try {
                    if ("ROU".equals(locale.getISO3Country())) {
                        appLocale = locale;
                        break;
                    }
                } catch (MissingResourceException e) {
                    // This is thrown when retrieving the ISO3 country. Ignore it.
                }
            }
            if (appLocale == null) {
                appLocale = Locale.getDefault();
            }
        }
        return appLocale;
    }

    public static LocalDate getTvScheduleCurrentDate() {
        DateTime currentDate = DateTime.now(TV_SCHEDULE_TIME_ZONE);
        DateTime scheduleDate;
        // Hours 0 to 6 count as the previous day: at 06:59 the result is yesterday, at 07:00 it is
        // today.
        if (currentDate.getHourOfDay() < 7) {
            // If the current hour is before 7 AM, show the schedule for night hours (between midnight & 7 AM) of
            // the day before.
            scheduleDate = currentDate.minusDays(1);
        } else {
            scheduleDate = currentDate;
        }
        // The LocalDate takes its date fields in the Bucharest zone, not the device zone.
        return new LocalDate(scheduleDate);
    }

    public static LocalDate parseTvScheduleUrlParamDate(String dateParam) {
        return DateTimeFormat.forPattern(SCHEDULE_DATE_FORMAT).parseLocalDate(dateParam);
    }

    public static String formatLocalDateForApiCall(LocalDate date) {
        // Prints the date as yyyy-MM-dd, for example 2-digit month and day with a 4-digit year.
        return DATE_FORMAT_API_CALL_PARAM.print(date);
    }

    public static String getDayLabel(LocalDate date) {
        // Takes the first character of the full weekday name in the app locale and upper-cases it
        // with the default locale, so "luni" gives "L".
        return String.valueOf(DATE_FORMAT_DAY.print(date).charAt(0)).toUpperCase();
    }

    public static String formatLocalDateForPrint(LocalDate date) {
        // Prints the full weekday, the day number and the full month name in the app locale.
        return DATE_FORMAT_DAY_DATE.print(date);
    }

}
