/*
 * Holds the current date and a selected date for a day-chooser row. The selection starts at the
 * current date, and selectedDateIsToday compares the two with equals.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class WeekDayChooserItem extends TvListItem {
	private final LocalDate currentDate;
	private LocalDate selectedDate;

	public LocalDate getCurrentDate() {
		return currentDate;
	}

	public LocalDate getSelectedDate() {
		return selectedDate;
	}

	public boolean selectedDateIsToday() {
		return currentDate.equals(selectedDate);
	}

	public void setSelectedDate(LocalDate selectedDate) {
		int daysDiff = Days.daysBetween(currentDate, selectedDate).getDays();
		// Accepts only dates from one day before to five days after the current date. Any other
		// date, such as six days ahead, resets the selection to the current date.
		if (daysDiff >= -1 && daysDiff <= 5) {
			this.selectedDate = selectedDate;
		} else {
			this.selectedDate = currentDate;
		}
	}

	public WeekDayChooserItem(LocalDate currentDate) {
		super(TvListItemType.WEEK_DAYS);
		this.currentDate = currentDate;
		selectedDate = currentDate;
	}
}
