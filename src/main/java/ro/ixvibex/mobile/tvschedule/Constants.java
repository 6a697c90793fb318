/*
 * Shared constants for the TV schedule screens: a preferences key, ad placement numbers, schedule
 * lifetimes in milliseconds, a Picasso request tag and a comparator that orders events by start
 * time.
 */
package ro.ixvibex.mobile.tvschedule;

import java.util.Comparator;

import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;

public class Constants {

    public static final String PREFERENCE_KEY_MOVIE_ON_TV_FILTERS = "moviesOnTvFilters";

    public static final int IN_LIST_GOOGLE_ADS_FREQUENCY1 = 15;

    public static final int IN_LIST_GOOGLE_ADS_FREQUENCY2 = 15;

    public static final int IN_LIST_GOOGLE_ADS_FIRST = 1;

    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes.
     */
    public static final long SCHEDULE_VALIDITY_MILLIS_NOW_ON_TV = 5 * 60 * 1000;

    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, which is ten hours; the product still fits in int
     * before it widens to long.
     */
    public static final long SCHEDULE_VALIDITY_MILLIS_DEFAULT = 10 * 60 * 60 * 1000;

    /**
     * A single shared Object, so every image request tagged with it can be paused or cancelled
     * together through Picasso's tag methods.
     */
    public static final Object PICASSO_TV_LIST_IMAGE_TAG = new Object();

    public static final long INITIAL_SELECT_SHOW_ID_NONE = -1;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
     */
    public static final long MAX_TV_SCHEDULE_AGE = 30 * 60 * 1000;

    // how early before a TV event start (in nb minutes) should the alarm be triggered
    // for example 5 minutes before the start date
    public static final int TV_ALARM_LONG_CLICK_OFFSET_MINUTES = 5;

    public static final Comparator<TvEventItem> TV_EVENT_ITEM_START_DATE_COMPARATOR = new Comparator<TvEventItem>() {
        @Override
        public int compare(TvEventItem item1, TvEventItem item2) {
            long firstDate = item1.getTvEvent().getTvEventData().getStartDate().getMillis();
            long secondDate = item2.getTvEvent().getTvEventData().getStartDate().getMillis();
            // Events sort by ascending start time. The values are compared directly rather than
            // subtracted, because a long difference cast to int can overflow and flip its sign.
            return firstDate < secondDate ? -1 : (firstDate == secondDate ? 0 : 1);
        }
    };
}
