/*
 * Shows one channel's schedule for the day picked in the week-day chooser, which is owned by the
 * parent TvChannelSchedulePagerFragment; the parent is cast to that type. loadData looks the day
 * up in the shared memory cache by request URL. On a miss it shows the chooser, channel header and
 * a loading row, cancels any earlier request and enqueues a new one. onSuccess caches the first
 * returned schedule and calls updateListData. updateListData rebuilds every row from the schedule,
 * the selected date, the current time and the past-shows toggle, then scrolls to a show given in
 * the arguments.
 */
package ro.ixvibex.mobile.tvschedule;

import android.os.Bundle;

import app.http.ApiClient;
import app.http.SuccessListener;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IxvibexAdParams;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.model.TvChannelSchedule;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.WeekDayChooserItem;
import ro.ixvibex.mobile.utils.TimeUtils;

/**
 * Shows the schedule of a tv channel for the day selected at the top.
 */
public class TvChannelScheduleFragment extends BaseTvFragment implements SuccessListener<TvChannelSchedule[]> {

	/**
	 * Channel header row built once in onCreate and reused on each rebuild, so its favourite flag
	 * and number text reflect the state at creation.
	 */
	private TVChannelItem tvChannelItem;
	private TvChannelSchedule tvChannelSchedule;

	private ITvChannelsManager tvChannelsManager;
	private Call currentApiCall;
	private String channelId;
	private long selectedTvShowId;
	/**
	 * When false, today's list hides events that have already ended; the section header actions
	 * toggle it.
	 */
	private boolean displayCurrentDayPastShows;

	@Override public void loadData() {
		WeekDayChooserItem weekDayChooserItem = ((TvChannelSchedulePagerFragment) getParentFragment()).getWeekDayChooserItem();

		// in case a previous API call was in progress, cancel it
		if (currentApiCall != null) {
			currentApiCall.cancel();
		}

		//first try to find the data in memory cache
		HttpUrl url = HttpUrl.parse(IxvibexUrls.getTvChannelScheduleApiUrl(channelId,
				TimeUtils.formatLocalDateForApiCall(weekDayChooserItem.getSelectedDate())));
		IMemoryCache memoryCache = SharedServices.getService(IMemoryCache.class);
		// The key is the URL without its fragment, built from the channel id and selected date,
		// which is the same key onSuccess writes. Each channel and day is therefore cached
		// separately.
		tvChannelSchedule = memoryCache.get(IxvibexUrls.getUrlWithoutFragment(url.toString()), TvChannelSchedule.class);

		if (tvChannelSchedule != null) {
			updateListData();
			return;
		}

		// On a cache miss, the chooser and channel header stay visible above a loading row while
		// the request runs.
		getTvListHandler().clearItems();
		getTvListHandler().addItem(weekDayChooserItem);
		getTvListHandler().addItem(tvChannelItem);
		getTvListHandler().addLoadingItem();
		getTvListHandler().notifyDataSetChanged();

		OkHttpClient okHttp = SharedServices.getService(OkHttpClient.class);
		ApiClient apiClient = SharedServices.getService(ApiClient.class);

		Request request = new Request.Builder().url(url).build();
		// Kept so the next loadData can cancel it if it has not finished; onSuccess resets it to
		// null.
		currentApiCall = okHttp.newCall(request);

		apiClient.enqueueWithListeners(currentApiCall, TvChannelSchedule[].class, this, this);
	}

	/**
	 * Both past-show actions only flip the flag and rebuild from the schedule already held, with
	 * no new request. Returning true marks the click handled, and other actions go to the base
	 * class.
	 */
	@Override public boolean onActionClick(int action, Object extraData, int sectionHeaderPosition) {
		if (action == SectionHeaderActions.ACTION_DISPLAY_CURRENT_DAY_PASSED_SHOWS) {
			displayCurrentDayPastShows = true;
			updateListData();
			return true;
		}

		if (action == SectionHeaderActions.ACTION_HIDE_CURRENT_DAY_PASSED_SHOWS) {
			displayCurrentDayPastShows = false;
			updateListData();
			return true;
		}

		return super.onActionClick(action, extraData, sectionHeaderPosition);
	}

	@Override public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		//move the policy of loading the data to the parent
		getTvListHandler().setOnSelectedDayChangeListener((TvChannelSchedulePagerFragment) getParentFragment());
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
		channelId = getArguments().getString("station_id");
		// Without a show_id argument, the default constant means no event will be scrolled to.
		selectedTvShowId = getArguments().getLong("show_id", Constants.INITIAL_SELECT_SHOW_ID_NONE);

		TvChannel tvChannel = tvChannelsManager.getTvChannelById(channelId);
		tvChannelItem = new TVChannelItem(TvListItemType.CHANNEL_HEADER, tvChannel, true, false, false);
		tvChannelItem.setFavorite(tvChannelsManager.getFavouriteTVChannelsIds().contains(channelId));
		String tvChannelLogicalNumbersString = tvChannelsManager.getLogicalNumbersString(tvChannel);
		tvChannelItem.setLogicalNumbersText(tvChannelLogicalNumbersString == null ? null : getString(R.string.tv_channel_number_with_hint, tvChannelLogicalNumbersString));

		displayCurrentDayPastShows = false;
	}

	@Override public void onDestroyView() {
		tvChannelSchedule = null;
		super.onDestroyView();
	}

	@Override public void onSuccess(Request request, TvChannelSchedule[] result) {
		currentApiCall = null;

		// Only the first schedule in the response is used. An empty response stores null, and null
		// is also what gets cached, so a later loadData gets null back and requests again.
		if (result.length == 0) {
			tvChannelSchedule = null;
		} else {
			tvChannelSchedule = result[0];
		}

		IMemoryCache memoryCache = SharedServices.getService(IMemoryCache.class);
		memoryCache.put(IxvibexUrls.getUrlWithoutFragment(request.url().toString()), tvChannelSchedule, System.currentTimeMillis() + Constants.SCHEDULE_VALIDITY_MILLIS_DEFAULT); //cache for 10 hours

		updateListData();
	}

	private void insertTvEventAds(AdData<IxvibexAdParams>[] tvEventAds, IxvibexAdParams.Position position) {
		// Nothing is inserted when the event has no ads or Ixvibex banners are disabled.
		if (tvEventAds == null || tvEventAds.length == 0) {
			return;
		}
		IAdsManager adsManager = SharedServices.getService(IAdsManager.class);
		if (!adsManager.isAdsEnabled(AdSource.IXVIBEX, AdType.BANNER)) {
			return;
		}

		// Ads are inserted in array order, each only if marked visible and placed at the requested
		// position. The same array is scanned once before and once after each event row.
		for (AdData<IxvibexAdParams> tvEventAd : tvEventAds) {
			if (tvEventAd.getParams().isVisible() && position.equals(tvEventAd.getParams().getPosition())) {
				insertAd(tvEventAd);
			}
		}
	}

	private void updateListData() {
		//fragment not initialized yet
		if (getTvListHandler() == null) {
			return;
		}

		WeekDayChooserItem weekDayChooserItem = ((TvChannelSchedulePagerFragment) getParentFragment()).getWeekDayChooserItem();

		getTvListHandler().clearItems();
		getTvListHandler().addItem(weekDayChooserItem);
		getTvListHandler().addItem(tvChannelItem);

		// Stays -1 unless the selected show is found, in which case it holds the row index to
		// scroll to.
		int selectedTvEventPosition = -1;

		if (tvChannelSchedule == null) {
			// A null schedule gives a single error text row under the chooser and header.
			getTvListHandler().addItem(new TextItem(TvListItemType.TEXT, getString(R.string.noTvScheduleDataErrorMessage)));
		} else {
			boolean selectedDateIsToday = weekDayChooserItem.selectedDateIsToday();

			if (!selectedDateIsToday) {
				getTvListHandler().addItem(new SectionHeader(TimeUtils.formatLocalDateForPrint(weekDayChooserItem.getSelectedDate())));
			}

			//for the current day add the option to hide passed shows
			if (selectedDateIsToday && displayCurrentDayPastShows) {
				getTvListHandler().addItem(new SectionHeader(getString(R.string.label_today),
						getString(R.string.hide_past_tv_shows),
						SectionHeaderActions.ACTION_HIDE_CURRENT_DAY_PASSED_SHOWS));
			}

			long now = System.currentTimeMillis();
			// we display now and next for the current day only
			boolean nextSectionAdded = false;
			TvEvent[] tvEvents = tvChannelSchedule.getTvEvents();
			int eventsCount = 0;
			int adsCount = 0;
			for (TvEvent tvEvent : tvEvents) {
				// display only future shows
				if (selectedDateIsToday && !displayCurrentDayPastShows && now > tvEvent.getTvEventData().getEndDate().getMillis()) {
					// An event ending exactly at now is not skipped, because the test is strictly
					// greater; it then gets neither a Now nor a Next header.
					continue;
				}

				// Each event whose start is at or before now and whose end is after now gets a Now
				// header. While past shows are hidden, that header carries the action to reveal
				// them.
				if (selectedDateIsToday && now >= tvEvent.getTvEventData().getStartDate().getMillis()
						&& now < tvEvent.getTvEventData().getEndDate().getMillis()) {

					if (displayCurrentDayPastShows) {
						getTvListHandler().addItem(new SectionHeader(getString(R.string.label_now)));
					} else {
						getTvListHandler().addItem(new SectionHeader(getString(R.string.label_now), getString(R.string.display_past_tv_shows),
								SectionHeaderActions.ACTION_DISPLAY_CURRENT_DAY_PASSED_SHOWS));
					}
				}

				// Only the first event starting after now gets the Next header. For example,
				// events at 20:00 and 21:00 viewed at 19:30 put Next above the 20:00 event only.
				if (selectedDateIsToday && !nextSectionAdded && now < tvEvent.getTvEventData().getStartDate().getMillis()) {
					getTvListHandler().addItem(new SectionHeader(getString(R.string.label_next)));
					nextSectionAdded = true;
				}

				if (selectedTvShowId != Constants.INITIAL_SELECT_SHOW_ID_NONE && selectedTvEventPosition == -1 && selectedTvShowId == tvEvent.getTvEventData().getId()) {
					// The index is taken before the BEFORE ads are added, so when such an ad is
					// inserted the scroll lands on that ad just above the event. Only the first
					// match is kept.
					selectedTvEventPosition = getTvListHandler().getItemsCount();
				}

				insertTvEventAds(tvEvent.getAds(), IxvibexAdParams.Position.BEFORE);

				getTvListHandler().addItem(new TvEventItem.Builder()
						.setType(tvEvent.getMovie() == null ? TvListItemType.TV_SHOW : TvListItemType.MOVIE)
						.setTvEvent(tvEvent)
						.setTvChannel(tvChannelItem.getTvChannel())
						.setShowLiveImage(tvChannelsManager.isShowLiveImageEnabled())
						.create());

				insertTvEventAds(tvEvent.getAds(), IxvibexAdParams.Position.AFTER);
				eventsCount++;
				// List ads are tried after the 1st, 16th and 31st event shown, and skipped past
				// events are not counted. adsCount rises only when an insert reports true.
				if (eventsCount == 1 && insertInListFirstAd()) {
					adsCount++;
				}
				if (eventsCount == 16 && insertInListAd()) {
					adsCount++;
				}
				if (eventsCount == 31 && insertInListAd()) {
					adsCount++;
				}
			}

			// With fewer than two such ads and at least two events shown, one more ad goes after
			// the last event; event-specific ads are not counted here.
			if (adsCount < 2 && eventsCount > 1) {
				insertInListAd();
			}
		}

		getTvListHandler().notifyDataSetChanged();

		// The scroll runs after notifyDataSetChanged, once the rebuilt rows have been published.
		if (selectedTvEventPosition != -1) {
			getTvListHandler().scrollToPosition(selectedTvEventPosition);
		}
	}
}
