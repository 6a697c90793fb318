/*
 * Returns the widget feed, preferring a cached copy and otherwise downloading a fresh one. On the
 * first call the cache is loaded through WidgetHelperCommon and then kept in memory. It is reused
 * while isFeedValid accepts it for the current favourite city and channels. A fresh feed is
 * stamped with its load time, city and channels, written as JSON to the cache file, and then
 * becomes the in-memory copy. The method is synchronized, so calls on a shared provider run one at
 * a time.
 */
package ro.ixvibex.mobile.widget;

import storage.DataFileStore;

import app.http.ApiClient;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.utils.TimeUtils;

public class WidgetFeedDataProvider implements IWidgetFeedDataProvider {
	private static final String LOG_TAG = "WidgetFeedDataProvider";
	private final Context context;
   	private CinemaTVWidgetFeed cinemaTVWidgetFeed;

	public WidgetFeedDataProvider(Context context) {
		this.context = context;
	}

	@Override
	public synchronized CinemaTVWidgetFeed getWidgetFeed() throws IOException {
		if (cinemaTVWidgetFeed == null) {
			cinemaTVWidgetFeed = WidgetHelperCommon.getCinemaTVWidgetFeed(context);
		}

		String cityId = SharedServices.getService(IApplicationData.class).getFavoriteCityId();
		String favoriteTVChannels = SharedServices.getService(ITvChannelsManager.class).getCommaSeparatedFavouriteTVChannelsIds();

		if (cinemaTVWidgetFeed != null && WidgetHelperCommon.isFeedValid(cinemaTVWidgetFeed, cityId, favoriteTVChannels)) {
			Log.d(LOG_TAG, "Using cached widget feed");
			return cinemaTVWidgetFeed;
		}

		Calendar scheduleStart = Calendar.getInstance();
        // Requests the schedule from 7 hours before now; e.g. at 20:00 the start is 13:00.
        scheduleStart.add(Calendar.HOUR_OF_DAY, -7);

		String widgetFeedUrl = IxvibexUrls.getWidgetFeedUrl(TimeUtils.formatDateForSchedule(scheduleStart).toString(), cityId, favoriteTVChannels);

		Log.d(LOG_TAG, "Loading widget feed");
		Log.d(LOG_TAG, "WIDGET_FEED_URL = " + widgetFeedUrl);

		CinemaTVWidgetFeed newCinemaTVWidgetFeed = SharedServices.getService(ApiClient.class).fetch(widgetFeedUrl, CinemaTVWidgetFeed.class);
		// A null response becomes an IOException, so the factory shows its load-error view.
		if (newCinemaTVWidgetFeed == null) {
			throw new IOException("Null feed data");
		}

        // Records the conditions the feed was fetched for; later calls pass the current city and
        // channels to isFeedValid together with this feed.
        newCinemaTVWidgetFeed.setLoadTimeMillis(System.currentTimeMillis());
        newCinemaTVWidgetFeed.setCityId(cityId);
        newCinemaTVWidgetFeed.setFavouriteTVChannels(favoriteTVChannels);

        String json = SharedServices.getService(Gson.class).toJson(newCinemaTVWidgetFeed);

        // Saved under WIDGET_FEED_CACHE_FILE_NAME before becoming the in-memory copy.
        DataFileStore.writeString(context, WidgetHelperCommon.WIDGET_FEED_CACHE_FILE_NAME, json);
		cinemaTVWidgetFeed = newCinemaTVWidgetFeed;
		return cinemaTVWidgetFeed;
	}
}
