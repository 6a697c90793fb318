/*
 * Describes a validity window for scheduled content and tests a date and time against it, with
 * Gson reading and writing the bounds as text through the schedule adapters. Every bound is
 * optional, and a null field places no constraint. isValidAt returns false at the first bound
 * violated, while isExpiredAt only looks at the end date and the weekday list.
 */
package ro.ixvibex.mobile.core.schedule;

import com.google.gson.annotations.JsonAdapter;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DateTimeSchedule implements IScheduled {
    @JsonAdapter(LocalDateAdapter.class)
    private LocalDate startDate;

    @JsonAdapter(LocalDateAdapter.class)
    private LocalDate endDate;

    @JsonAdapter(LocalTimeAdapter.class)
    private LocalTime startTime;

    @JsonAdapter(LocalTimeAdapter.class)
    private LocalTime endTime;

    /**
     * ISO day numbers from LocalDate.getDayOfWeek, 1 for Monday through 7 for Sunday; null allows
     * every day.
     */
    private int[] validWeekDays;

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public int[] getValidWeekDays() {
        return validWeekDays;
    }

    /**
     * Never looks at startDate or the time, so a schedule that has not started yet is not expired,
     * only not valid.
     */
    @Override
    public boolean isExpiredAt(LocalDate date, LocalTime time) {
        if (endDate != null) {
            if (date.isAfter(endDate)) {
                return true;
            }
        }

        // An array with no value in 1..7, including an empty one, can never match a day, so the
        // schedule counts as expired.
        if (validWeekDays != null) {
            boolean allValid = true;
            for (int wd : validWeekDays) {
                if (wd >= 1 && wd <= 7) {
                    allValid = false;
                    break;
                }
            }

            if (allValid) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isValidAt(LocalDate date, LocalTime time) {
        // Both date bounds are inclusive: a date equal to startDate or endDate passes.
        if (startDate != null) {
            if (date.isBefore(startDate)) {
                return false;
            }
        }

        if (endDate != null) {
            if (date.isAfter(endDate)) {
                return false;
            }
        }

        // Time bounds are checked separately, not as a range that wraps past midnight: startTime
        // 22:00 with endTime 02:00 matches no time.
        if (startTime != null) {
            if (time.isBefore(startTime)) {
                return false;
            }
        }

        if (endTime != null) {
            // The end time is widened to its last millisecond, so with endTime 18:30:00 a time of
            // 18:30:00.500 is still valid.
            if (time.isAfter(endTime.withMillisOfSecond(999))) {
                return false;
            }
        }

        if (validWeekDays != null) {
            int weekDay = date.getDayOfWeek();
            for (int i : validWeekDays) {
                if (i == weekDay) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    public void setValidWeekDays(int[] validWeekDays) {
        this.validWeekDays = validWeekDays;
    }
}
