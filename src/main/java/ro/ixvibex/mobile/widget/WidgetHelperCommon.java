/*
 * Holds the pieces shared by the widget's row builders and its feed cache. These parse the cached
 * JSON feed from a file, join movie details into short texts, format a TV movie's time and channel
 * line, and decide whether a cached feed still applies. A feed stays usable while its city and
 * channel list match the current ones and it was loaded in the current day, with days running from
 * 7 AM to 7 AM.
 */
package ro.ixvibex.mobile.widget;

import storage.DataFileStore;

import util.StringUtils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Calendar;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.mobile.widget.model.Movie;
import ro.ixvibex.mobile.widget.model.ScheduledTVShow;

public class WidgetHelperCommon {
	public static final String WIDGET_FEED_CACHE_FILE_NAME = "CinemaTVWidget.json";
	/**
	 * Three minutes: 3 * 60 * 1000 = 180000 ms.
	 */
	public static final int WIDGET_UPDATE_INTERVAL_MILLIS = 3 * 60 * 1000;

	private static final String LOG_TAG = "WidgetHelperCommon";
	/**
	 * Sentinel outside the 0 to 100 progress range that marks a show as not live.
	 */
	public static final int SHOW_PROGRESS_NOT_CURRENT = -1;

	/**
	 * Returns null when parsing throws JsonParseException, after logging it. Other exceptions reach the caller.
	 */
	public static CinemaTVWidgetFeed getCinemaTVWidgetFeed(Context context) {
		CinemaTVWidgetFeed model = null;
		try {
			Gson parser = SharedServices.getService(Gson.class);
			model = parser.fromJson(
					DataFileStore.readString(context,
							WIDGET_FEED_CACHE_FILE_NAME),
					CinemaTVWidgetFeed.class);
		} catch (JsonParseException e) {
			Log.e(LOG_TAG, "Error parsing reelhouse widget feed from "
					+ WIDGET_FEED_CACHE_FILE_NAME + ": " + e, e);
		}
		return model;
	}

	/**
	 * Year and country, joined with ", " when both are non-empty; empty when neither is set.
	 */
	public static String getMovieDetails1Text(Movie movie) {
		StringBuilder s = new StringBuilder();
		if (!StringUtils.isEmpty(movie.getYear())) {
			s.append(movie.getYear());
		}
		if (!StringUtils.isEmpty(movie.getCountry())) {
			if (s.length() > 0) {
				s.append(", ");
			}
			s.append(movie.getCountry());
		}
		return s.toString();
	}

	/**
	 * Genre and distribution, joined the same way as in getMovieDetails1Text.
	 */
	public static String getMovieDetails2Text(Movie movie) {
		StringBuilder s = new StringBuilder();
		if (!StringUtils.isEmpty(movie.getGenre())) {
			s.append(movie.getGenre());
		}
		if (!StringUtils.isEmpty(movie.getDistribution())) {
			if (s.length() > 0) {
				s.append(", ");
			}
			s.append(movie.getDistribution());
		}
		return s.toString();
	}

	/**
	 * Same format as the live-show line in WidgetHelper: start time, channel name, and logical
	 * numbers when the channel has any.
	 */
	public static String getTvMovieDetails1Text(Context context,
			ScheduledTVShow tvMovie) {
		ITvChannelsManager channelsManager = SharedServices
				.getService(ITvChannelsManager.class);
		String logicalNumbers = channelsManager.getLogicalNumbersString(tvMovie
				.getChannel().getId());
		String details1;
		if (logicalNumbers != null) {
			details1 = context.getString(
					R.string.widget_tv_show_info_channel_number, TimeUtils
							.timeHHMMForSeconds(tvMovie.getShow()
									.getScheduleTimestamp()), tvMovie
							.getChannel().getName(), logicalNumbers);
		} else {
			details1 = context
					.getString(
							R.string.widget_tv_show_info,
							TimeUtils.timeHHMMForSeconds(tvMovie.getShow()
									.getScheduleTimestamp()),
							tvMovie.getChannel().getName());
		}
		return details1;

	}

	/**
	 * cityId and tvChannels must be non-null, since equals is called on them.
	 */
	public static boolean isFeedValid(CinemaTVWidgetFeed feed, String cityId,
			String tvChannels) {
		if (!cityId.equals(feed.getCityId())
				|| !tvChannels.equals(feed.getFavouriteTVChannels())) {
			return false;
		}
		// cache validity: the feed stays valid for the whole day, a day
		// starting at 7AM
		Calendar lastLoad = Calendar.getInstance();
		lastLoad.setTimeInMillis(feed.getLoadTimeMillis());
		Calendar now = Calendar.getInstance();
		// Shifting both times back 7 hours moves the day boundary to 7 AM. For example, a load at
		// 06:30 on day 5 becomes 23:30 on day 4, while now at 08:00 on day 5 becomes 01:00 on day
		// 5, so the feed is stale.
		lastLoad.add(Calendar.HOUR_OF_DAY, -7);
		now.add(Calendar.HOUR_OF_DAY, -7);
		return (lastLoad.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& lastLoad.get(Calendar.DAY_OF_YEAR) == now
						.get(Calendar.DAY_OF_YEAR));
	}
}
