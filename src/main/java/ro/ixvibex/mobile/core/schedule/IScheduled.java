/*
 * Lets callers test an item against a local date and time for expiry and validity.
 */
package ro.ixvibex.mobile.core.schedule;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public interface IScheduled {
    boolean isExpiredAt(LocalDate date, LocalTime time);
    boolean isValidAt(LocalDate date, LocalTime time);
}
