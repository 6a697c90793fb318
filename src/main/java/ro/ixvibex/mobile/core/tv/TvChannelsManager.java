/*
 * Keeps the user's TV channel state in the default shared preferences: favourite channel ids as
 * one comma-separated string, a capped list of recently visited channels, the selected TV service
 * provider and a counter for the favourites reorder hint. Channel and provider lists are fetched
 * by file name through the updatable data service on every lookup. Each change made through the
 * set and remove methods is committed locally first and then sent to the server, whose URL is
 * built from the stored string. A sync asks the server for its list and stores it when it differs.
 * The class is its own error listener, so failed calls clear the tracked call fields through
 * finishRequest.
 */
package ro.ixvibex.mobile.core.tv;

import app.http.ApiClient;
import app.http.ErrorListener;
import app.http.SuccessListener;

import util.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;

public class TvChannelsManager implements ITvChannelsManager, ErrorListener {
	private static final String LOG_TAG = "TvChannelsManager";
	/**
	 * The character (or string) by which the string serialisation of the last visited TV channels (their IDs) is separated.
	 */
	private static final String LAST_VISITED_TV_CHANNELS_SEPARATOR = ",";
	/**
	 * The maximum number of last visited TV channels that will be stored locally.
	 */
	public static final int MAX_LAST_VISITED_TV_CHANNELS = 10;
	/**
	 * The character (or string) by which the string serialisation of the favorite TV channels (their IDs) is separated.
	 */
	private static final String FAVORITE_TV_CHANNELS_SEPARATOR = ",";
	/**
	 * Total number of times the reorder hint may be shown; acknowledging the hint moves the stored
	 * count straight to this value.
	 */
	private static final int REORDER_FAVORITE_TV_CHANNELS_HINT_COUNT_MAX = 3;
	private final SharedPreferences preferences;
	private final Resources resources;
	/**
	 * Visited channels from oldest at index 0 to newest at the end, held in memory and mirrored in
	 * preferences as comma-separated ids.
	 */
	private final List<TvChannel> lastVisitedTvChannels;
	/**
	 * Time in milliseconds of the last hint shown by this instance; it is not persisted, so the
	 * one-minute spacing starts over with each new manager.
	 */
	private long lastReorderFavoriteTvChannelsHintShowTime;
	/**
	 * Pending calls are kept so a newer request can cancel an older one and so callbacks can clear
	 * them when done.
	 */
	private Call currentSetFavoriteChannelsCall;
	private Call currentSyncFavoriteChannelsCall;
	/**
	 * Each listener is created on first use and then reused for every later request.
	 */
	private SuccessListener syncFavoriteChannelsResponseListener, setFavoriteChannelsResponseListener;

	/**
	 * The last-visited list is rebuilt through getTvChannelById, so the updatable data service
	 * must be reachable through SharedServices before construction.
	 */
	public TvChannelsManager(final Context context) {
		super();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		resources = context.getResources();
		lastVisitedTvChannels = new ArrayList<>();
		// Initialize the last visited channels from local data.
		String lastVisitedTvChannelsStored = preferences.getString("lastVisitedTvChannels", null);
		if (!StringUtils.isEmpty(lastVisitedTvChannelsStored)) {
			String[] channelIdsArray = lastVisitedTvChannelsStored.split(LAST_VISITED_TV_CHANNELS_SEPARATOR);
			// The LinkedHashSet drops repeated ids but keeps first-seen order, so stored "5,7,5"
			// gives 5 then 7. Ids absent from the current channel data are skipped, so the list
			// can be shorter than what was stored.
			Set<String> channelIdsSet = new LinkedHashSet<>();
			channelIdsSet.addAll(Arrays.asList(channelIdsArray));
			for (String channelId : channelIdsSet) {
				if (getTvChannelById(channelId) != null)
					lastVisitedTvChannels.add(getTvChannelById(channelId));
			}
		}
		// Zero lets the hint be shown right away.
		lastReorderFavoriteTvChannelsHintShowTime = 0;
	}

	/**
	 * Called from both error callbacks to clear whichever tracked call has the same request URL.
	 * The sync call is checked first, and the set call is compared only when no sync call is
	 * pending.
	 */
	private void finishRequest(final Request request) {
		if (currentSyncFavoriteChannelsCall != null) {
			if (currentSyncFavoriteChannelsCall.request().url().equals(request.url()))
				currentSyncFavoriteChannelsCall = null;
		} else if (currentSetFavoriteChannelsCall != null && currentSetFavoriteChannelsCall.request().url().equals(request.url()))
			currentSetFavoriteChannelsCall = null;
	}

	/**
	 * The separator goes only between items, so channels 3, 9 and 12 give "3,9,12"; an empty
	 * iterable gives an empty string.
	 */
	private String joinTvChannelIds(final String separator, final Iterable<TvChannel> iterable) {
		StringBuilder stringBuilder = new StringBuilder();
		boolean firstItem = true;
		for (TvChannel channel : iterable) {
			if (firstItem) {
				firstItem = false;
			} else {
				stringBuilder.append(separator);
			}
			stringBuilder.append(channel.getId());
		}
		return stringBuilder.toString();
	}

	/**
	 * The URL is built from the favourites read back from preferences, so callers commit the new
	 * list before calling this.
	 */
	private void sendSetFavoriteChannelsRequest() {
		if (setFavoriteChannelsResponseListener == null) {
			setFavoriteChannelsResponseListener = new SuccessListener<String>() {
				@Override
				public void onSuccess(final Request request, final String response) {
					currentSetFavoriteChannelsCall = null;
					Log.d(LOG_TAG, "setFavouriteTVChannels: " + response);
				}
			};
		}
		if (currentSetFavoriteChannelsCall != null)
			// Only the last request is important.
			currentSetFavoriteChannelsCall.cancel();
		// A pending sync is cancelled too, because its success handler stores the server's list,
		// which was requested with the older ids.
		if (currentSyncFavoriteChannelsCall != null)
			currentSyncFavoriteChannelsCall.cancel();
		currentSetFavoriteChannelsCall = SharedServices.getService(OkHttpClient.class)
				.newCall(new Request.Builder().url(IxvibexUrls.getSetFavoriteChannelsApiUrl(getCommaSeparatedFavouriteTVChannelsIds())).build());
		SharedServices.getService(ApiClient.class).enqueueWithListeners(currentSetFavoriteChannelsCall, String.class,
				setFavoriteChannelsResponseListener, this);
	}

	@Override
	public void acknowledgeFavoriteTvChannelsReorderHint() {
		// Storing the maximum makes shouldShowFavoriteTvChannelsReorderHint return false from then
		// on.
		preferences.edit().putInt("reorderFavoriteTvChannelsHintCount", REORDER_FAVORITE_TV_CHANNELS_HINT_COUNT_MAX).commit();
	}

	@Override
	public void deleteLastVisitedTvChannels() {
		// Both the in-memory list and the stored copy are cleared, so a later instance finds
		// nothing to restore.
		lastVisitedTvChannels.clear();
		preferences.edit().remove("lastVisitedTvChannels").commit();
	}

	@Override
	public String getCommaSeparatedFavouriteTVChannelsIds() {
		// Returns the raw stored string, or an empty string when nothing is stored; it goes as-is
		// into both server URLs.
		return preferences.getString("favouriteTVChannelsV3", "");
	}

	@Override
	public List<String> getFavouriteTVChannelsIds() {
		// An empty result is the immutable Collections.emptyList(). A stored value yields a new
		// ArrayList that callers may change; for example, "3,9" gives ["3", "9"].
		String channelsIdsStored = preferences.getString("favouriteTVChannelsV3", null);
		if (StringUtils.isEmpty(channelsIdsStored))
			return Collections.emptyList();
		else {
			String[] channelsIdsArray = channelsIdsStored.split(",");
			List<String> channelsIds = new ArrayList<>(channelsIdsArray.length);
			for (String channelId : channelsIdsArray) {
				channelsIds.add(channelId);
			}
			return channelsIds;
		}
	}

	@Override
	public List<TvChannel> getLastVisitedTvChannels() {
		// Returns the internal list itself, so a caller's changes alter the state that the next
		// visit persists.
		return lastVisitedTvChannels;
	}

	@Override
	public String getLogicalNumbersString(final String channelId) {
		TvChannel tvChannel = getTvChannelById(channelId);
		return tvChannel != null ? getLogicalNumbersString(tvChannel) : null;
	}

	@Override
	public TvServiceProvider getSelectedTvServiceProvider() {
		// Note that the returned value may be null, when the stored identifier matches no known provider.
		String selectedTvServiceProviderId = preferences.getString("tvServiceProviderId", TV_SERVICE_PROVIDER_ID_NONE);
		// The stored id defaults to TV_SERVICE_PROVIDER_ID_NONE when no provider was saved.
		// Providers are compared by id in list order, and the first match wins.
		for (TvServiceProvider tvServiceProvider : getTvServiceProviders()) {
			if (tvServiceProvider.getId().equals(selectedTvServiceProviderId))
				return tvServiceProvider;
		}
		return null;
	}

	@Override
	public TvChannel getTvChannelById(final String id) {
		if (id == null)
			return null;
		// Each lookup fetches the channel array again and scans it in order, returning the first
		// channel with an equal id.
		TvChannel[] channels = getTvChannels();
		for (TvChannel tvChannel : channels) {
			if (id.equals(tvChannel.getId()))
				return tvChannel;
		}
		return null;
	}

	@Override
	public TvChannel[] getTvChannels() {
		// Reads channels.json through the updatable data service, parsed as TVChannelsResponse.
		return SharedServices.getService(IUpdatableDataService.class).getData("channels.json", TVChannelsResponse.class).getChannels();
	}

	@Override
	public TvServiceProvider[] getTvServiceProviders() {
		return SharedServices.getService(IUpdatableDataService.class).getData("tv_service_providers.json", TvServiceProvidersResponse.class)
				.getTvServiceProviders();
	}

	@Override
	public boolean isShowLiveImageEnabled() {
		return false;
	}

	@Override
	public boolean isTvServiceProviderNeverSelected() {
		// Defaults to true while the flag was never written; setSelectedTvServiceProvider sets it
		// to false.
		return preferences.getBoolean("tvServiceProviderNeverSelected", true);
	}

	@Override
	public void onConnectionError(final Request request, final IOException e) {
		// A failure only clears the tracked call; the favourites committed earlier stay as they
		// are.
		finishRequest(request);
	}

	@Override
	public void onServerError(final Request request, final int responseCode, final String errorMessage) {
		finishRequest(request);
	}

	@Override
	public void removeFavouriteTVChannel(String channelId) {
		List<String> previouslySetChannels = getFavouriteTVChannelsIds();
		// Nothing is written or sent when the id is absent. An empty stored list also ends here,
		// since contains on it is false.
		if (!previouslySetChannels.contains(channelId)) {
			Log.d(LOG_TAG, "removeFavouriteTVChannel: not set");
		} else {
			// Removes the first equal id from the mutable copy, then commits the rejoined string
			// before the request reads it back.
			previouslySetChannels.remove(channelId);
			Log.d(LOG_TAG, "removeFavouriteTVChannel: "
					+ preferences.edit().putString("favouriteTVChannelsV3", StringUtils.join(FAVORITE_TV_CHANNELS_SEPARATOR, previouslySetChannels))
					.commit());
			sendSetFavoriteChannelsRequest();
		}
	}

	@Override
	public void setFavouriteTVChannel(String channelId) {
		List<String> previouslySetChannels = getFavouriteTVChannelsIds();
		if (previouslySetChannels.contains(channelId)) {
			Log.d(LOG_TAG, "setFavouriteTVChannel: already set");
		} else {
			boolean committed;
			// An empty stored list comes back as the immutable empty list, which rejects add, so
			// the single id is stored directly.
			if (previouslySetChannels.size() == 0)
				committed = preferences.edit().putString("favouriteTVChannelsV3", channelId).commit();
			else {
				// The new id goes to the end, so stored "3,9" plus 12 becomes "3,9,12".
				previouslySetChannels.add(channelId);
				committed = preferences.edit()
						.putString("favouriteTVChannelsV3", StringUtils.join(FAVORITE_TV_CHANNELS_SEPARATOR, previouslySetChannels)).commit();
			}
			Log.d(LOG_TAG, "setFavouriteTVChannel: " + committed);
			sendSetFavoriteChannelsRequest();
		}
	}

	@Override
	public void setFavouriteTVChannels(final List<String> sortedChannelIds) {
		// Replaces the whole stored order with the given ids, with no check for duplicates or
		// unknown channels, then sends it.
		Log.d(LOG_TAG, "setFavouriteTVChannels: "
				+ preferences.edit().putString("favouriteTVChannelsV3", StringUtils.join(FAVORITE_TV_CHANNELS_SEPARATOR, sortedChannelIds)).commit());
		sendSetFavoriteChannelsRequest();
	}

	@Override
	public void setSelectedTvServiceProvider(final TvServiceProvider tvServiceProvider) {
		// A null provider stores TV_SERVICE_PROVIDER_ID_NONE, so getLogicalNumbersString then
		// returns null; either way the never-selected flag is cleared.
		String tvServiceProviderId = tvServiceProvider != null ? tvServiceProvider.getId() : ITvChannelsManager.TV_SERVICE_PROVIDER_ID_NONE;
		preferences.edit().putBoolean("tvServiceProviderNeverSelected", false).putString("tvServiceProviderId", tvServiceProviderId).commit();
	}

	@Override
	public boolean shouldShowFavoriteTvChannelsReorderHint() {
		// The count is persisted, so the hint appears at most
		// REORDER_FAVORITE_TV_CHANNELS_HINT_COUNT_MAX times across runs, and at most once per
		// 60000 ms within one instance.
		int shownNumberTimes = preferences.getInt("reorderFavoriteTvChannelsHintCount", 0);
		if (shownNumberTimes < REORDER_FAVORITE_TV_CHANNELS_HINT_COUNT_MAX) {
			long now = System.currentTimeMillis();
			// Example: with the count at 1 and the last hint 30 seconds ago, this returns false; a
			// call 61 seconds after that hint returns true and stores 2. The first call on a new
			// instance passes, since the time starts at zero.
			if (now - lastReorderFavoriteTvChannelsHintShowTime > 60000) {
				lastReorderFavoriteTvChannelsHintShowTime = now;
				preferences.edit().putInt("reorderFavoriteTvChannelsHintCount", shownNumberTimes + 1).commit();
				return true;
			}
		}
		return false;
	}

	@Override
	public void syncFavouriteTVChannels() {
		Log.d(LOG_TAG, "syncFavouriteTVChannels");
		if (syncFavoriteChannelsResponseListener == null) {
			syncFavoriteChannelsResponseListener = new SuccessListener<TVChannelsResponse>() {
				@Override
				public void onSuccess(final Request request, final TVChannelsResponse syncResponse) {
					currentSyncFavoriteChannelsCall = null;
					// A null or empty reply leaves the local favourites unchanged, so a sync never
					// clears them.
					if (syncResponse.getChannels() != null && syncResponse.getChannels().length > 0) {
						List<String> syncedChannels = new ArrayList<>();
						for (TvChannel channel : syncResponse.getChannels()) {
							syncedChannels.add(channel.getId());
						}
						// List.equals depends on order, so a server reply of 9, 3 against stored
						// "3,9" is written as "9,3".
						if (syncedChannels.equals(getFavouriteTVChannelsIds())) {
							Log.d(LOG_TAG, "syncFavouriteTVChannels - not updated");
						} else {
							Log.d(LOG_TAG, "syncFavouriteTVChannels - updated, commit success: "
									+ preferences.edit()
										.putString("favouriteTVChannelsV3", StringUtils.join(FAVORITE_TV_CHANNELS_SEPARATOR, syncedChannels))
										.commit());
						}
					}
				}
			};
		}
		if (currentSyncFavoriteChannelsCall != null)
			// Only the last request is important.
			currentSyncFavoriteChannelsCall.cancel();
		// The request carries the current stored ids. Unlike sendSetFavoriteChannelsRequest, this
		// leaves a pending set call running.
		currentSyncFavoriteChannelsCall = SharedServices.getService(OkHttpClient.class)
				.newCall(new Request.Builder().url(IxvibexUrls.getSyncFavoriteChannelsApiUrl(getCommaSeparatedFavouriteTVChannelsIds())).build());
		SharedServices.getService(ApiClient.class).enqueueWithListeners(currentSyncFavoriteChannelsCall, TVChannelsResponse.class,
				syncFavoriteChannelsResponseListener, this);
	}

	@Override
	public void visitTvChannel(final String channelId) {
		// Remove any previous visits
		int indexOfVisited = -1;
		// Only the first match is removed. The code here never adds an id twice, because loading
		// drops duplicates and each visit removes the earlier entry before adding.
		for (int i = 0; i < lastVisitedTvChannels.size(); i++) {
			if (lastVisitedTvChannels.get(i).getId().equals(channelId)) {
				indexOfVisited = i;
				break;
			}
		}
		if (indexOfVisited != -1)
			lastVisitedTvChannels.remove(indexOfVisited);
		// The newest visit goes at the end. With ten entries, an eleventh removes the oldest one
		// at index 0. As when the list is read back, an id missing from the channel data is not
		// kept.
		TvChannel visitedTvChannel = getTvChannelById(channelId);
		if (visitedTvChannel != null)
			lastVisitedTvChannels.add(visitedTvChannel);
		if (lastVisitedTvChannels.size() > MAX_LAST_VISITED_TV_CHANNELS)
			lastVisitedTvChannels.remove(0);
		// Persist to local shared preferences.
		preferences.edit().putString("lastVisitedTvChannels", joinTvChannelIds(LAST_VISITED_TV_CHANNELS_SEPARATOR, lastVisitedTvChannels))
				.commit();
	}

	@Override
	public String getLogicalNumbersString(final TvChannel tvChannel) {
		// The stored provider id is used directly, not matched against the provider list, so any
		// id present in the channel's map selects its numbers.
		String selectedTvProviderId = preferences.getString("tvServiceProviderId", ITvChannelsManager.TV_SERVICE_PROVIDER_ID_NONE);
		if (TV_SERVICE_PROVIDER_ID_NONE.equals(selectedTvProviderId))
			return null;
		if (tvChannel.getProvidersLogicalNumbersMap() == null)
			return null;
		List<String> ordinalNumbers = tvChannel.getProvidersLogicalNumbersMap().get(selectedTvProviderId);
		// Example: provider "p1" with numbers ["101", "205"] gives "101, 205". The ", " separator
		// differs from the one used for storage.
		if (ordinalNumbers == null || ordinalNumbers.size() == 0)
			return null;
		else {
			return StringUtils.join(", ", ordinalNumbers);
		}
	}

}
