/*
 * Builds the list of what is airing now on the user's favourite channels. loadData first looks for
 * the response in the shared memory cache, keyed by the request URL without its fragment. On a hit
 * it rebuilds the list at once; otherwise it shows a loading row and enqueues an HTTP request.
 * onSuccess caches the result under that same key and rebuilds. updateListData alone turns the
 * stored schedules into channel headers, event rows, ads and, when there are no favourites, a
 * hint.
 */
package ro.ixvibex.mobile.tvschedule;

import android.os.Bundle;

import java.util.List;

import app.http.ApiClient;
import app.http.SuccessListener;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.model.TvChannelSchedule;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.viewmodel.ImageItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextLinkItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;

/**
 * Shows the tv events that display now on TV for the user's favourite tv channels.
 */
public class NowOnTvFragment extends BaseTvFragment implements SuccessListener<TvChannelSchedule[]> {

	private static final String SCREEN_ID = "program-tv/acum-la-tv";

	/**
	 * Holds the schedules last received or read from the cache, and is cleared when the view is
	 * destroyed.
	 */
	private TvChannelSchedule[] tvChannelScheduleArray;
	private ITvChannelsManager tvChannelsManager;

	@Override public void loadData() {
		// The favourite channel ids, joined by commas, choose which channels the API returns.
		// tvChannelsManager is set in onCreate, so this must run after it.
		HttpUrl url = HttpUrl.parse(IxvibexUrls.getNowOnTvApiUrl(tvChannelsManager.getCommaSeparatedFavouriteTVChannelsIds()));
		tvChannelScheduleArray = SharedServices.getService(IMemoryCache.class).get(
				IxvibexUrls.getUrlWithoutFragment(url.toString()), TvChannelSchedule[].class);

		if (tvChannelScheduleArray != null) {
			updateListData();
			return;
		}

		// On a cache miss, any old rows are replaced by a single loading row until onSuccess
		// rebuilds the list.
		getTvListHandler().clearItems();
		getTvListHandler().addLoadingItem();
		getTvListHandler().notifyDataSetChanged();

		OkHttpClient okHttp = SharedServices.getService(OkHttpClient.class);
		ApiClient apiClient = SharedServices.getService(ApiClient.class);

		Request request = new Request.Builder().url(url).build();
		Call call = okHttp.newCall(request);

		apiClient.enqueueWithListeners(call, TvChannelSchedule[].class, this, this);
	}

	@Override public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		getActivity().setTitle(getString(R.string.title_now_on_tv));
		SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, SCREEN_ID);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
	}

	@Override public void onDestroyView() {
		tvChannelScheduleArray = null;
		super.onDestroyView();
	}

	@Override public void onSuccess(Request request, TvChannelSchedule[] result) {
		this.tvChannelScheduleArray = result;

		IMemoryCache memoryCache = SharedServices.getService(IMemoryCache.class);
		// The expiry is an absolute time, now plus the now-on-TV validity. The key matches the one
		// loadData looks up, so a reload within that window skips the network.
		memoryCache.put(IxvibexUrls.getUrlWithoutFragment(request.url().toString()), result, System.currentTimeMillis() + Constants.SCHEDULE_VALIDITY_MILLIS_NOW_ON_TV);

		updateListData();
	}

	private void updateListData() {
		//fragment not initialized yet
		if (getTvListHandler() == null) {
			return;
		}

		getTvListHandler().clearItems();

		List<String> favouriteChannelIdentifiers = tvChannelsManager.getFavouriteTVChannelsIds();
		int eventsCount = 0;
		int adsCount = 0;
		// Each schedule becomes one channel header followed by its events, in array order.
		for (TvChannelSchedule tvChannelSchedule : tvChannelScheduleArray) {
			TVChannelItem item = new TVChannelItem(TvListItemType.CHANNEL_HEADER2, tvChannelSchedule.getTvChannel(), true, false, false);
			item.setFavorite(favouriteChannelIdentifiers.contains(tvChannelSchedule.getTvChannel().getId()));
			String tvChannelLogicalNumbersString = tvChannelsManager.getLogicalNumbersString(tvChannelSchedule.getTvChannel().getId());
			// A null logical numbers string leaves the header without number text; otherwise the
			// numbers are formatted through a string resource.
			item.setLogicalNumbersText(tvChannelLogicalNumbersString == null ? null : getString(R.string.tv_channel_number_with_hint, tvChannelLogicalNumbersString));
			getTvListHandler().addItem(item);

			for (TvEvent tvEvent : tvChannelSchedule.getTvEvents()) {
				getTvListHandler().addItem(new TvEventItem.Builder()
						.setType(tvEvent.getMovie() == null ? TvListItemType.TV_SHOW : TvListItemType.MOVIE)
						.setTvEvent(tvEvent)
						.setTvChannel(tvChannelSchedule.getTvChannel())
						.setShowLiveImage(tvChannelsManager.isShowLiveImageEnabled())
						.create());
				eventsCount++;
				// Ads are tried after the 1st, 16th and 31st event, counted across all channels,
				// and adsCount grows only when an insert reports true. For example, with 20 events
				// an ad is tried after event 1 and again after event 16.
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
		}

		// With fewer than two ads placed and at least two events, one more ad goes after the last
		// event. For example, 10 events with only the first ad placed give adsCount 1, so this
		// adds a second ad, whose result is not counted.
		if (adsCount < 2 && eventsCount > 1) {
			insertInListAd();
		}

		// With no favourite channels, a title, a link to the channels page and a tutorial image
		// are appended after whatever the schedules produced.
		if (favouriteChannelIdentifiers.size() == 0) {
			getTvListHandler().addItem(new SectionHeader(getString(R.string.add_favorite_tv_channel_hint_title)));
			getTvListHandler().addItem(new TextLinkItem(TvListItemType.TEXT_LINK, getString(R.string.add_favorite_tv_channel_hint_text), IxvibexUrls.getTvChannelsUrl()));
			getTvListHandler().addItem(new ImageItem(TvListItemType.IMAGE_BIG, R.drawable.tutorial_fav_channels));
		}

		getTvListHandler().notifyDataSetChanged();
	}
}
