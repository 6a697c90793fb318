/*
 * Turns a saved TV alarm into the text lines of an alarm list row. Each detail getter builds its
 * line on the first call and caches it in a field. Later calls return that same object and ignore
 * the Resources they are given. The channel line uses the logical-number template only when a
 * channel number text was passed to the constructor.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import util.StringUtils;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.TvListItemType;
import ro.ixvibex.mobile.utils.TimeUtils;

public class TVAlarmItem extends TvListItem {
	private final TvAlarm tvAlarm;
	private String details1String;

	private Spanned details2String;
	private Spanned details3String;
	private final String channelLogicalNumberText;
	/**
	 * Shared by all instances and loaded once, from the first Resources passed to
	 * getDetails4String.
	 */
	private static String[] monthsNames;
	private Spanned details4String;

	public String getDetails1String() {
		if (details1String == null) {
			// Each empty part is skipped, but " - " is added before country and categories whether
			// or not an earlier part exists. Year "2001" with categories "Drama" gives "2001 -
			// Drama", while an empty year gives " - Drama".
			details1String = "";
			if (!StringUtils.isEmpty(tvAlarm.getYear())) {
				details1String += tvAlarm.getYear();
			}
			if (!StringUtils.isEmpty(tvAlarm.getCountry())) {
				details1String += " - " + tvAlarm.getCountry();
			}
			if (!StringUtils.isEmpty(tvAlarm.getCategories())) {
				details1String += " - " + tvAlarm.getCategories();
			}
		}
		return details1String;
	}

	public Spanned getDetails2String(Resources resources) {
		if (details2String == null) {
			details2String = Html.fromHtml(resources.getString(R.string.movie_details_2_template, tvAlarm.getCast()));
		}
		return details2String;
	}

	public Spanned getDetails3String(Resources resources) {
		if (details3String == null) {
			if (channelLogicalNumberText != null) {
				details3String = Html.fromHtml(resources.getString(R.string.tv_show_channel_template_logical_number,
						tvAlarm.getChannel(), channelLogicalNumberText));
			} else {
				details3String = Html.fromHtml(resources.getString(R.string.tv_show_channel_template, tvAlarm.getChannel()));
			}
		}
		return details3String;
	}

	public Spanned getDetails4String(Resources resources) {
		if (details4String == null) {
			// The alarm stores its time in minutes, and multiplying by 60 gives seconds; for
			// example, 100 minutes becomes 6000 seconds.
			int timestampInSeconds = tvAlarm.getTimestampInMinutes() * 60;
			if (monthsNames == null) {
				monthsNames = resources.getStringArray(R.array.months_names);
			}
			// The template receives the day number, a space and the month name looked up in
			// monthsNames.
			details4String = Html.fromHtml(resources.getString(R.string.tv_alarm_date_template,
					TimeUtils.getDateDay(timestampInSeconds) + " " + TimeUtils.getDateMonthText(monthsNames, timestampInSeconds).toString()));
		}
		return details4String;
	}

	public TvAlarm getTvAlarm() {
		return tvAlarm;
	}

	public TVAlarmItem(TvAlarm tvAlarm, String channelLogicalNumberText) {
		super(TvListItemType.TV_ALARM);
		this.tvAlarm = tvAlarm;
		this.channelLogicalNumberText = channelLogicalNumberText;
	}

}
