package ro.ixvibex.mobile.tvschedule;

/**
 * Defines possible actions when clicking the section header item.
 */
public class SectionHeaderActions {

	/**
	 * onActionClick handlers compare against these values, so each must stay distinct.
	 */
	static final int ACTION_DISPLAY_CURRENT_DAY_PASSED_SHOWS = 1;
	static final int ACTION_HIDE_CURRENT_DAY_PASSED_SHOWS = 2;
	static final int ACTION_EXPAND_HOUR_MOVIES = 3;
	static final int ACTION_CHOOSE_TV_SERVICE_PROVIDER = 4;
	static final int ACTION_DELETE_LAST_VISITED_CHANNELS = 5;
	static final int ACTION_SHOW_ADS_REASON = 6;
}
