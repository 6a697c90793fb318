/*
 * Lists TV alarms in two groups. First come the alarms whose event ids appear in the show_ids
 * query parameter of the pageUrl argument. Then come the upcoming alarms from the alarms manager,
 * with the ids already shown left out. Each row carries the channel's logical numbers string. When
 * neither group adds a row, a hint section with a title, text and tutorial image fills the empty
 * list.
 */
package ro.ixvibex.mobile.tvschedule;

import util.StringUtils;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.viewmodel.ImageItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVAlarmItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;

/**
 * Shows the alarms for the shows given in the page url, followed by the next alarms.
 */
public class TvAlarmsFragment extends BaseTvFragment {

	private static final String SCREEN_ID = "program-tv/alerte";
	private static final String LOG_TAG = "TvAlarmsFragment";

	@Override public void loadData() {
		getTvListHandler().clearItems();

		// the alarms for the show ids given in the page url are displayed first
		Set<Integer> tvEventIdsToDisplayFirst = null;
		ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
		// The code expects a pageUrl argument; for example, a URL ending in ?show_ids=12,34 yields
		// the ids 12 and 34.
		Uri uri = Uri.parse(getArguments().getString("pageUrl"));
		String showIdsAsString = uri.getQueryParameter("show_ids");
		if (!StringUtils.isEmpty(showIdsAsString)) {
			String[] showIds = showIdsAsString.split(",");
			if (showIds != null && showIds.length > 0) {
				// A single part that is not an integer, such as in 12,x, throws before any lookup.
				// The catch then logs it and no alarms are shown first, while the upcoming alarms
				// below still load.
				try {
					int[] ids = new int[showIds.length];
					for (int i = 0; i < showIds.length; i++) {
						ids[i] = Integer.parseInt(showIds[i]);
					}
					ITvAlarmsManager alarmsManager = SharedServices.getService(ITvAlarmsManager.class);
					List<TvAlarm> tvAlarms = alarmsManager.getAlarmsWithEventIds(ids);
					if (tvAlarms.size() > 0) {
						// Remembers the event ids shown here so the second group can skip them.
						tvEventIdsToDisplayFirst = new HashSet<>(tvAlarms.size());
						for (TvAlarm tvAlarm : tvAlarms) {
							tvEventIdsToDisplayFirst.add(tvAlarm.getEventId());
							getTvListHandler().addItem(new TVAlarmItem(tvAlarm, tvChannelsManager.getLogicalNumbersString(tvAlarm.getChannelId())));
						}
					}
				} catch (NumberFormatException nfe) {
					Log.w(LOG_TAG, "Error parsing show ids" + nfe, nfe);
				}
			}
		}

		// Upcoming alarms are added in the order the manager returns them.
		List<TvAlarm> tvAlarms = SharedServices.getService(ITvAlarmsManager.class).getNextAlarms();
		if (tvAlarms.size() > 0) {
			for (TvAlarm tvAlarm : tvAlarms) {
				//avoid the possible duplicate
				if (tvEventIdsToDisplayFirst != null && tvEventIdsToDisplayFirst.contains(tvAlarm.getEventId())) {
					continue;
				}
				getTvListHandler().addItem(new TVAlarmItem(tvAlarm, tvChannelsManager.getLogicalNumbersString(tvAlarm.getChannelId())));
			}
		}

		// The count covers both groups, so the hint appears only when no alarm row was added at
		// all.
		if (getTvListHandler().getItemsCount() == 0) {
			getTvListHandler().addItem(new SectionHeader(getString(R.string.set_alarm_hint_title)));
			getTvListHandler().addItem(new TextItem(TvListItemType.TEXT, getString(R.string.set_alarm_hint_text)));
			getTvListHandler().addItem(new ImageItem(TvListItemType.IMAGE_BIG, R.drawable.tutorial_set_alert));
		}

		getTvListHandler().notifyDataSetChanged();
	}

	@Override public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		getActivity().setTitle(getString(R.string.title_tv_alarms));
		SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, SCREEN_ID);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
