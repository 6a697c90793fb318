/*
 * Builds DateTimeSchedule objects from JSON with Gson, as the server's text would arrive. It
 * checks isValidAt and isExpiredAt against fixed Joda dates and times. Being valid needs the date
 * inside the date range, the time inside the time range and a listed week day. Expiry depends only
 * on the end date and on whether any listed day is a real one.
 */
package ro.ixvibex.mobile.core.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;

/** The rules a splash schedule, as the server sends it, applies to a date and a time. */
public class DateTimeScheduleTest {

    private static DateTimeSchedule parse(String json) {
        return new Gson().fromJson(json, DateTimeSchedule.class);
    }

    // 2024-06-03 is a Monday (1), 2024-06-08 a Saturday (6)
    private static final LocalDate MONDAY = new LocalDate(2024, 6, 3);
    private static final LocalDate SATURDAY = new LocalDate(2024, 6, 8);
    private static final LocalTime NOON = new LocalTime(12, 0);

    @Test
    public void validOnlyInsideItsDatesTimesAndWeekDays() {
        DateTimeSchedule s = parse("{\"startDate\":\"2024-06-03\",\"endDate\":\"2024-06-08\","
                + "\"startTime\":\"06:00:00\",\"endTime\":\"18:30:00\",\"validWeekDays\":[1,6]}");
        assertTrue(s.isValidAt(MONDAY, NOON));
        assertTrue(s.isValidAt(SATURDAY, NOON));
        assertFalse("day before the start", s.isValidAt(MONDAY.minusDays(1), NOON));
        assertFalse("day after the end", s.isValidAt(SATURDAY.plusDays(1), NOON));
        assertFalse("a Tuesday, not listed", s.isValidAt(MONDAY.plusDays(1), NOON));
        assertTrue("start time included", s.isValidAt(MONDAY, new LocalTime(6, 0)));
        assertFalse("before the start time", s.isValidAt(MONDAY, new LocalTime(5, 59, 59)));
        // 18:30:00.999 is the last millisecond of the end second, so the end time covers all of
        // 18:30:00, while 18:30:01 falls outside.
        assertTrue("the whole end second included", s.isValidAt(MONDAY, new LocalTime(18, 30, 0, 999)));
        assertFalse("after the end second", s.isValidAt(MONDAY, new LocalTime(18, 30, 1)));
    }

    @Test
    public void missingBoundsAllowEverythingAndEmptyWeekDaysNothing() {
        // A null or empty string means no bound, and a null week-day list means all days. This
        // schedule is therefore valid late on a Saturday and still unexpired fifty years on.
        DateTimeSchedule open = parse("{\"startDate\":null,\"endDate\":\"\",\"startTime\":null,\"validWeekDays\":null}");
        assertTrue(open.isValidAt(SATURDAY, new LocalTime(23, 59, 59)));
        assertFalse(open.isExpiredAt(SATURDAY.plusYears(50), NOON));

        // An empty week-day list, unlike a null one, matches no day, so the schedule is never
        // valid and counts as expired at once.
        DateTimeSchedule noDays = parse("{\"validWeekDays\":[]}");
        assertFalse(noDays.isValidAt(MONDAY, NOON));
        assertTrue(noDays.isExpiredAt(MONDAY, NOON));
    }

    @Test
    public void expiresAfterTheEndDateOrWithNoRealWeekDay() {
        DateTimeSchedule ended = parse("{\"endDate\":\"2024-06-03\",\"validWeekDays\":[1]}");
        // With endDate 2024-06-03, the schedule is not expired on the 3rd but is expired on the
        // 4th, so the end date is inclusive.
        assertFalse("the end date itself still counts", ended.isExpiredAt(MONDAY, NOON));
        assertTrue(ended.isExpiredAt(MONDAY.plusDays(1), NOON));

        // Joda numbers days 1 (Monday) to 7 (Sunday), so 0 and 8 can never match and the schedule
        // is already expired.
        assertTrue("no day in 1..7", parse("{\"validWeekDays\":[0,8]}").isExpiredAt(MONDAY, NOON));
        DateTimeSchedule weekend = parse("{\"validWeekDays\":[6,7]}");
        assertFalse("a valid week day keeps it, even on other days", weekend.isExpiredAt(MONDAY, NOON));
        assertFalse(weekend.isValidAt(MONDAY, NOON));
    }
}
