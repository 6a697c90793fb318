/*
 * Builds the RemoteViews for the list widget. These are the frame with its title, logo, settings
 * button and background alpha, an error state with a reload button, and one row view per alarm,
 * cinema movie, TV movie or TV show. The frame from getWidgetListView binds the list to a
 * RemoteViewsService and installs a mutable PendingIntent template that opens a URL in the app.
 * Each row sets a fill-in intent whose startupUrl extra completes that template on click.
 * Per-widget settings live in one SharedPreferences file, under keys made of the widget id plus a
 * suffix. Row builders load poster bitmaps synchronously through setWebImage, so each call blocks
 * until its image arrives or fails.
 */
package ro.ixvibex.mobile.widget;

import com.squareup.picasso.Picasso;

import util.StringUtils;
import time.CurrentTimeMinutes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;

import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.location.City;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.mobile.widget.model.Movie;
import ro.ixvibex.mobile.widget.model.ScheduledTVShow;
import ro.ixvibex.mobile.widget.model.TVShow;

class WidgetHelper {

	/**
	 * Month names from resources, loaded on the first getAlarmView call and kept in this static
	 * for all later calls.
	 */
	private static String[] monthsNames;

	public static final String WIDGET_PREFERENCES_FILE_NAME = "widgetPreferences";
	/**
	 * Suffixes appended to the widget id to form per-widget keys; for example, widget 12 stores
	 * its list type under "12ListType".
	 */
	public static final String PREFERENCE_WIDGET_LIST_TYPE = "ListType";
	public static final String PREFERENCE_WIDGET_TRANSPARENCY = "Transparency";

	/**
	 * Removes both keys for a widget, the counterpart of setWidgetSettings; commit writes
	 * synchronously, and absent keys are simply ignored.
	 */
	public static void deleteWidgetSettings(Context context, int widgetId) {
		SharedPreferences preferences = context.getSharedPreferences(
				WIDGET_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.remove(widgetId + PREFERENCE_WIDGET_LIST_TYPE);
		editor.remove(widgetId + PREFERENCE_WIDGET_TRANSPARENCY);
		editor.commit();
	}

	/**
	 * Builds a row for a TV alarm with no progress bar and no tag icon, a date line from the
	 * alarm's minute timestamp, and a second line joined from year, country and categories.
	 */
	public static RemoteViews getAlarmView(Context context, TvAlarm alarm) {
		RemoteViews alarmView = new RemoteViews(context.getPackageName(),
				R.layout.widget_shows_list_item_view);
		alarmView.setViewVisibility(R.id.liveShowProgress, View.GONE);
		alarmView.setViewVisibility(R.id.showTagIcon, View.GONE);
		// The alarm stores minutes while the TimeUtils date helpers here take seconds, so it is
		// multiplied by 60; the HH:MM part below is given the minutes directly.
		int alarmTimestamp = alarm.getTimestampInMinutes() * 60;
		alarmView.setTextViewText(R.id.showTitle, alarm.getTitle());
		if (monthsNames == null) {
			monthsNames = context.getResources().getStringArray(
					R.array.months_names);
		}
		String details = TimeUtils.getDateDay(alarmTimestamp) + " "
				+ TimeUtils.getDateMonthText(monthsNames, alarmTimestamp)
						.toString() + " - "
				+ TimeUtils.timeHHMMForMinutes(alarm.getTimestampInMinutes());
		ITvChannelsManager channelsManager = SharedServices
				.getService(ITvChannelsManager.class);
		// Null means the channel has no logical number, so the shorter format without the number
		// is used.
		String logicalNumbers = channelsManager.getLogicalNumbersString(alarm
				.getChannelId());
		String details1;
		if (logicalNumbers != null) {
			details1 = context.getString(
					R.string.widget_tv_show_info_channel_number, details,
					alarm.getChannel(), logicalNumbers);
		} else {
			details1 = context.getString(R.string.widget_tv_show_info, details,
					alarm.getChannel());
		}
		alarmView.setTextViewText(R.id.showDetails1, details1);
		// Non-empty parts are joined with ", "; for example, year "1999", an empty country and
		// categories "Drama" give "1999, Drama". If all three are empty, the line is hidden.
		StringBuilder s = new StringBuilder();
		if (!StringUtils.isEmpty(alarm.getYear())) {
			s.append(alarm.getYear());
		}
		if (!StringUtils.isEmpty(alarm.getCountry())) {
			if (s.length() > 0) {
				s.append(", ");
			}
			s.append(alarm.getCountry());
		}
		if (!StringUtils.isEmpty(alarm.getCategories())) {
			if (s.length() > 0) {
				s.append(", ");
			}
			s.append(alarm.getCategories());
		}
		if (TextUtils.isEmpty(s)) {
			alarmView.setViewVisibility(R.id.showDetails2, View.GONE);
		} else {
			alarmView.setViewVisibility(R.id.showDetails2, View.VISIBLE);
			alarmView.setTextViewText(R.id.showDetails2, s);
		}
		// show image if we have one
		setWebImage(alarmView, R.id.showPoster, alarm.getImageUrl());
		// attach extras
		Bundle extras = new Bundle();
		extras.putString("startupUrl", alarm.getUrl());
		// Only the extras matter here: on click they are merged into the template PendingIntent
		// set on the list in getWidgetListView, giving it the startupUrl to open.
		Intent fillInIntent = new Intent().setPackage(context.getPackageName());
		fillInIntent.putExtras(extras);
		alarmView.setOnClickFillInIntent(R.id.showContainer, fillInIntent);
		// done!
		return alarmView;
	}

	/**
	 * Cinema movie row; unlike the alarm and TV movie rows, it may show a tag icon.
	 */
	public static RemoteViews getCinemaMovieView(Context context, Movie movie) {
		RemoteViews movieView = new RemoteViews(context.getPackageName(),
				R.layout.widget_shows_list_item_view);
		movieView.setViewVisibility(R.id.liveShowProgress, View.GONE);
		movieView.setTextViewText(R.id.showTitle, movie.getTitle());
		if (StringUtils.isEmpty(movie.getTag())) {
			movieView.setViewVisibility(R.id.showTagIcon, View.GONE);
		} else {
			movieView.setViewVisibility(R.id.showTagIcon, View.VISIBLE);
			// A non-empty tag that matches neither string leaves the icon visible without setting
			// its image here.
			if ("avanpremiera".equals(movie.getTag())) {
				movieView.setImageViewResource(R.id.showTagIcon,
						R.drawable.tag_avanp);
			} else if ("premiera".equals(movie.getTag())) {
				movieView.setImageViewResource(R.id.showTagIcon,
						R.drawable.tag_prem);
			}
		}
		movieView.setTextViewText(R.id.showDetails1,
				WidgetHelperCommon.getMovieDetails1Text(movie));
		String details2 = WidgetHelperCommon.getMovieDetails2Text(movie);
		if (TextUtils.isEmpty(details2)) {
			movieView.setViewVisibility(R.id.showDetails2, View.GONE);
		} else {
			movieView.setViewVisibility(R.id.showDetails2, View.VISIBLE);
			movieView.setTextViewText(R.id.showDetails2, details2);
		}
		// show image if we have one
		setWebImage(movieView, R.id.showPoster, movie.getImageUrl());
		// attach extras
		Bundle extras = new Bundle();
		extras.putString("startupUrl", movie.getUrl());
		Intent fillInIntent = new Intent().setPackage(context.getPackageName());
		fillInIntent.putExtras(extras);
		movieView.setOnClickFillInIntent(R.id.showContainer, fillInIntent);
		// done!
		return movieView;
	}

	/**
	 * Template for every row click: it launches the app with the open-URL action and clearHistory
	 * set. NEW_TASK is needed because the activity is started from a PendingIntent, outside any
	 * activity.
	 */
	private static Intent getIxvibexOpenUrlIntentTemplate(Context context) {
		Intent intent = AppUtils.createAppLaunchIntent(context);
		intent.setAction("ixvibex.mobile.ACTION_OPEN_URL");
		intent.putExtra("clearHistory", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Row for a channel's current or upcoming show. It computes a live percentage and passes it to
	 * getTVShowView, where SHOW_PROGRESS_NOT_CURRENT hides the live tag and the progress bar.
	 */
	public static RemoteViews getLiveTVShowView(Context context,
			TvChannel channel, TVShow show, TVShow nextShow) {
		int nowTimestamp = CurrentTimeMinutes.now();
		int liveProgress = WidgetHelperCommon.SHOW_PROGRESS_NOT_CURRENT;
		// A show counts as live only once it has started and the next show is known, since the
		// next start marks its end. For example, start 100, next 160 and now 130 give a duration
		// of 60 and an elapsed 30, so progress is 30*100/60 = 50.
		if (show.getScheduleTimestamp() <= nowTimestamp && nextShow != null) {
			int sessionDuration = nextShow.getScheduleTimestamp()
					- show.getScheduleTimestamp();
			int sessionProgress = nowTimestamp - show.getScheduleTimestamp();
			liveProgress = 100;
			// A zero or negative duration would divide by zero or go negative, so progress stays
			// at 100; values past the end are capped at 100.
			if (sessionDuration > 0) {
				liveProgress = sessionProgress * 100 / sessionDuration;
				if (liveProgress > 100) {
					liveProgress = 100;
				}
			}
		}
		ITvChannelsManager channelsManager = SharedServices
				.getService(ITvChannelsManager.class);
		String logicalNumbers = channelsManager.getLogicalNumbersString(channel
				.getId());
		String details1;
		if (logicalNumbers != null) {
			details1 = context.getString(
					R.string.widget_tv_show_info_channel_number,
					TimeUtils.timeHHMMForSeconds(show.getScheduleTimestamp()),
					channel.getName(), logicalNumbers);
		} else {
			details1 = context.getString(R.string.widget_tv_show_info,
					TimeUtils.timeHHMMForSeconds(show.getScheduleTimestamp()),
					channel.getName());
		}
		String title, details2, url, imageUrl;
		// A movie entry takes its title, poster and link from the movie and joins both movie
		// detail texts. Any other show has no poster, and its click opens the channel URL.
		if (show.getMovie() != null) {
			title = show.getMovie().getTitle();
			details2 = WidgetHelperCommon
					.getMovieDetails1Text(show.getMovie())
					+ ", "
					+ WidgetHelperCommon.getMovieDetails2Text(show.getMovie());
			imageUrl = show.getMovie().getImageUrl();
			url = show.getMovie().getUrl();
		} else {
			title = show.getNotMovieShow().getTitle();
			details2 = show.getNotMovieShow().getDetails();
			imageUrl = null;
			url = channel.getUrl();
		}
		return getTVShowView(context, title, imageUrl, url, details1, details2,
				liveProgress);
	}

	/**
	 * Row for a TV movie; it expects tvMovie.getShow().getMovie() to be non-null, since every line
	 * below reads from it.
	 */
	public static RemoteViews getTVMovieView(Context context,
			ScheduledTVShow tvMovie) {
		RemoteViews tvMovieView = new RemoteViews(context.getPackageName(),
				R.layout.widget_shows_list_item_view);
		tvMovieView.setViewVisibility(R.id.liveShowProgress, View.GONE);
		tvMovieView.setViewVisibility(R.id.showTagIcon, View.GONE);
		tvMovieView.setTextViewText(R.id.showTitle, tvMovie.getShow()
				.getMovie().getTitle());
		String details1 = WidgetHelperCommon.getTvMovieDetails1Text(context,
				tvMovie);
		tvMovieView.setTextViewText(R.id.showDetails1, details1);
		String details2 = WidgetHelperCommon.getMovieDetails2Text(tvMovie
				.getShow().getMovie());
		if (TextUtils.isEmpty(details2)) {
			tvMovieView.setViewVisibility(R.id.showDetails2, View.GONE);
		} else {
			tvMovieView.setViewVisibility(R.id.showDetails2, View.VISIBLE);
			tvMovieView.setTextViewText(R.id.showDetails2, details2);
		}
		// show image if we have one
		setWebImage(tvMovieView, R.id.showPoster, tvMovie.getShow().getMovie()
				.getImageUrl());
		// attach extras
		Bundle extras = new Bundle();
		extras.putString("startupUrl", tvMovie.getShow()
				.getMovie().getUrl());
		Intent fillInIntent = new Intent().setPackage(context.getPackageName());
		fillInIntent.putExtras(extras);
		tvMovieView.setOnClickFillInIntent(R.id.showContainer, fillInIntent);
		// done!
		return tvMovieView;
	}

	/**
	 * Shared row builder: liveProgressValue is SHOW_PROGRESS_NOT_CURRENT or a value from 0 to 100.
	 * A live row replaces the second details line with the live tag and the progress bar.
	 */
	public static RemoteViews getTVShowView(Context context, String title,
			String imageUrl, String url, String details1, String details2,
			int liveProgressValue) {
		RemoteViews movieView = new RemoteViews(context.getPackageName(),
				R.layout.widget_shows_list_item_view);

		movieView.setTextViewText(R.id.showTitle, title);
		movieView.setTextViewText(R.id.showDetails1, details1);
		if (liveProgressValue == WidgetHelperCommon.SHOW_PROGRESS_NOT_CURRENT) {
			// hide live tag
			movieView.setViewVisibility(R.id.showTagIcon, View.GONE);
			if (TextUtils.isEmpty(details2)) {
				movieView.setViewVisibility(R.id.showDetails2, View.GONE);
			} else {
				movieView.setViewVisibility(R.id.showDetails2, View.VISIBLE);
				movieView.setTextViewText(R.id.showDetails2, details2);
			}
			// hide progress
			movieView.setViewVisibility(R.id.liveShowProgress, View.GONE);
		} else {
			// show live tag
			movieView.setViewVisibility(R.id.showTagIcon, View.VISIBLE);
			movieView.setImageViewResource(R.id.showTagIcon, R.drawable.tag_acum);
			
			movieView.setViewVisibility(R.id.showDetails2, View.GONE);
			
			movieView.setViewVisibility(R.id.liveShowProgress, View.VISIBLE);
			// The maximum is 100, so the value is read as a percentage.
			movieView.setProgressBar(R.id.liveShowProgress, 100,
					liveProgressValue, false);
		}

		// show image if we have one
		setWebImage(movieView, R.id.showPoster, imageUrl);

		// attach extras
		Bundle extras = new Bundle();
		extras.putString("startupUrl", url);
		Intent fillInIntent = new Intent().setPackage(context.getPackageName());
		fillInIntent.putExtras(extras);
		movieView.setOnClickFillInIntent(R.id.showContainer, fillInIntent);

		// done!
		return movieView;
	}

	/**
	 * Reads the stored settings, then builds the full list frame.
	 */
	public static RemoteViews getWidgetListView(Context context, int widgetId) {
		return getWidgetListView(context, widgetId,
				getWidgetSettings(context, widgetId));
	}

	/**
	 * Builds the normal state from the common frame of getWidgetRemoteViews, with content shown
	 * and the error view hidden. The list is bound to the adapter service for this widget, and all
	 * row clicks go through one template.
	 */
	public static RemoteViews getWidgetListView(Context context, int widgetId,
			WidgetSettings settings) {
		RemoteViews widgetView = getWidgetRemoteViews(context, widgetId,
				settings);
		widgetView.setViewVisibility(R.id.errorReloadView, View.GONE);
		widgetView.setViewVisibility(R.id.widgetContent, View.VISIBLE);

		// the remote adapter for the list
		Intent remoteAdapterServiceIntent;
		try {
			// The service class is looked up by name; if it is not found, the call fails with a
			// RuntimeException.
			remoteAdapterServiceIntent = new Intent(context,
					Class.forName("ro.ixvibex.mobile.widget.IxvibexWidgetRemoteViewsService"))
					.setPackage(context.getPackageName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		remoteAdapterServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				widgetId);
		// a data URI built from the extras keeps the adapter intents of
		// different widgets apart
		remoteAdapterServiceIntent
				.setData(Uri.parse(remoteAdapterServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// end intent setup for remoteAdapter
		widgetView.setRemoteAdapter(R.id.widgetListView,
				remoteAdapterServiceIntent);

		// FLAG_MUTABLE lets each row's fill-in intent add its startupUrl extra to this template on
		// click. FLAG_UPDATE_CURRENT refreshes the one PendingIntent that equal intents share at
		// request code 0.
		PendingIntent openUrlIntentTemplate = PendingIntent.getActivity(
				context, 0, getIxvibexOpenUrlIntentTemplate(context),
				PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_MUTABLE);

		widgetView.setPendingIntentTemplate(R.id.widgetListView,
				openUrlIntentTemplate);
		return widgetView;
	}

	/**
	 * The error state. The reload button broadcasts "ixvibex.mobile.widget.RELOAD" within this
	 * package. It carries no widget id, so all widgets share one reload PendingIntent.
	 */
	public static RemoteViews getWidgetLoadErrorView(Context context,
			int widgetId) {
		WidgetSettings settings = getWidgetSettings(context, widgetId);
		RemoteViews widgetView = getWidgetRemoteViews(context, widgetId,
				settings);
		// The reverse of getWidgetListView's visibility pair, so one layout serves both states.
		widgetView.setViewVisibility(R.id.errorReloadView, View.VISIBLE);
		widgetView.setViewVisibility(R.id.widgetContent, View.GONE);
		// the reload button
		Intent reloadIntent = new Intent(
				"ixvibex.mobile.widget.RELOAD");
		reloadIntent.setPackage(context.getPackageName());
		PendingIntent reloadButtonPendingIntent = PendingIntent.getBroadcast(
				context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		widgetView.setOnClickPendingIntent(R.id.reloadButton,
				reloadButtonPendingIntent);
		// end reload button
		return widgetView;
	}

	/**
	 * Missing keys fall back to LIST_CINEMA and DEFAULT_TRANSPARENCY (80), so a widget with no
	 * saved settings is shown as a cinema list.
	 */
	public static WidgetSettings getWidgetSettings(Context context, int widgetId) {
		SharedPreferences preferences = context.getSharedPreferences(
				WIDGET_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		WidgetSettings widgetSettings = new WidgetSettings();
		widgetSettings.listType = preferences.getInt(widgetId
				+ PREFERENCE_WIDGET_LIST_TYPE, WidgetSettings.LIST_CINEMA);
		widgetSettings.transparency = preferences.getInt(widgetId
				+ PREFERENCE_WIDGET_TRANSPARENCY,
				WidgetSettings.DEFAULT_TRANSPARENCY);
		return widgetSettings;
	}

	/**
	 * Builds the frame shared by both states: a title chosen by list type, a logo that opens the
	 * app, a title and settings button that open the settings activity, and the background alpha.
	 */
	private static RemoteViews getWidgetRemoteViews(Context context,
			int widgetId, WidgetSettings settings) {
		String widgetTitle;
		String widgetEmptyListMessage;
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				R.layout.widget_list_layout);
		switch (settings.listType) {
		// The cinema title appends the favorite city name; with no favorite city, only a trailing
		// space follows the title text.
		case WidgetSettings.LIST_CINEMA: {
			City city = SharedServices.getService(IApplicationData.class)
					.getFavoriteCity();
			widgetTitle = context.getString(R.string.widget_cinema_title) + " "
					+ (city != null ? city.getName() : "");
			widgetEmptyListMessage = context
					.getString(R.string.widget_no_cinema_movies_message);
		}
			break;
		case WidgetSettings.LIST_TV_MOVIES:
			widgetTitle = context.getString(R.string.widget_tv_movies_title);
			widgetEmptyListMessage = context
					.getString(R.string.widget_no_tv_movies_message);
			break;
		case WidgetSettings.LIST_TV_SCHEDULE:
			widgetTitle = context
					.getString(R.string.widget_tv_schedule_title);
			widgetEmptyListMessage = context
					.getString(R.string.widget_no_tv_schedule_message);
			break;
		case WidgetSettings.LIST_ALARMS:
			widgetTitle = context.getString(R.string.widget_alarms_title);
			widgetEmptyListMessage = context
					.getString(R.string.widget_no_alarms_message);
			break;
		// An unknown list type falls back to the application name as the title.
		default:
			widgetTitle = context.getString(R.string.application_name);
		}

		// the app logo button
		Intent appLaunchIntentTemplate = AppUtils.createAppLaunchIntent(context);
		appLaunchIntentTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appLaunchIntentPendingIntent = PendingIntent
				.getActivity(context, 0, appLaunchIntentTemplate,
						PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_IMMUTABLE);
		widgetView.setOnClickPendingIntent(R.id.widgetIxvibexLogo,
				appLaunchIntentPendingIntent);
		// end logo button

		// set the title
		widgetView.setTextViewText(R.id.widgetTitle, widgetTitle);
		// end set the title

		// the title and settings buttons
		Intent settingsIntent;
		try {
			// Looked up by name; a missing class surfaces as IllegalArgumentException.
			settingsIntent = new Intent(context, Class.forName("ro.ixvibex.mobile.widget.WidgetSettingsActivity"))
					.setPackage(context.getPackageName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		// A per-widget action makes each widget's intent distinct under Intent.filterEquals, which
		// ignores extras. Without it, all widgets would share one PendingIntent at request code 0,
		// and FLAG_UPDATE_CURRENT would overwrite its widget id.
		settingsIntent.setAction("ixvibex.mobile.widget.WidgetSettingsActivity"
				+ widgetId);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		PendingIntent settingsButtonPendingIntent = PendingIntent.getActivity(
				context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		// set button handlers
		widgetView.setOnClickPendingIntent(R.id.widgetTitle,
				settingsButtonPendingIntent);
		widgetView.setOnClickPendingIntent(R.id.widgetSettingsButton,
				settingsButtonPendingIntent);
		// end the title the title and settings buttons

		int bgAlpha = settings.transparency * 255 / 100;
		// The stored transparency is scaled as a percentage to an alpha of 0 to 255 with integer
		// division; for example, the default 80 gives 80*255/100 = 204.
		widgetView.setInt(R.id.widgetBackground, "setImageAlpha", bgAlpha);
		return widgetView;
	}

	/**
	 * Shows a poster bitmap or hides the view. A null or empty URL, a URL whose path has no last
	 * segment, a null bitmap or an IOException all leave the view GONE.
	 */
	public static void setWebImage(RemoteViews parentView, int imageId,
			String url) {
		if (url == null || url.length() == 0) {
			parentView.setViewVisibility(imageId, View.GONE);
			return;
		}
		Uri fullImagePath = Uri.parse(url);
		String imageName = fullImagePath.getLastPathSegment();
		if (imageName != null && imageName.length() > 0) {
			try {
				Picasso loader = SharedServices.getService(Picasso.class);
				// Picasso's get() loads synchronously, blocking this thread until the bitmap is
				// ready or loading fails.
				Bitmap moviePosterBitmap = loader.load(url).get();
				if (moviePosterBitmap != null) {
					parentView.setViewVisibility(imageId, View.VISIBLE);
					parentView.setImageViewBitmap(imageId, moviePosterBitmap);
				} else {
					parentView.setViewVisibility(imageId, View.GONE);
				}
			} catch (IOException e) {
				parentView.setViewVisibility(imageId, View.GONE);
			}
		} else {
			parentView.setViewVisibility(imageId, View.GONE);
		}
	}

	/**
	 * Stores both values under the same widget-id keys that getWidgetSettings reads; commit writes
	 * synchronously before returning.
	 */
	public static void setWidgetSettings(Context context, int widgetId,
			WidgetSettings settings) {
		SharedPreferences preferences = context.getSharedPreferences(
				WIDGET_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(widgetId + PREFERENCE_WIDGET_LIST_TYPE,
				settings.listType);
		editor.putInt(widgetId + PREFERENCE_WIDGET_TRANSPARENCY,
				settings.transparency);
		editor.commit();
	}

}
