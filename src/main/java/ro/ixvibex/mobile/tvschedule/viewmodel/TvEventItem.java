/*
 * Turns one scheduled TV event and its channel into the strings a list row shows, plus an alarm
 * object that can be saved for the event. Every text getter builds its value on the first call and
 * caches it, so later calls ignore the Resources they are given. The constructor is private, so
 * items come from the nested Builder. The only state that changes after construction is the
 * detailsExpanded flag and the cached values.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import util.CurrentTimeMinutes;
import util.StringUtils;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.TvListItemType;
import ro.ixvibex.mobile.tvschedule.model.Movie;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.model.TvEventData;
import ro.ixvibex.mobile.utils.TimeUtils;

public class TvEventItem extends TvListItem {

	private final TvEvent tvEvent;
	private final TvChannel tvChannel;
	private final boolean displayTvChannel;
	private final boolean showLiveImage;
	private final String channelLogicalNumberText;
	private Spanned movieDetails2String;
	private Spanned movieDetails3String;
	private String movieDetails1String;
	private String titleString;
	private String timeString;
	private Spanned movieDetails4String;
	private boolean detailsExpanded;
	private TvAlarm tvAlarm;

	public String getChannelLogicalNumberText() {
		return channelLogicalNumberText;
	}
	
	/**
	 * Needs a non-null movie. Empty parts are skipped, but " - " is added before countries and
	 * categories regardless, so year "1999" with categories "Drama" gives "1999 - Drama" and a
	 * missing year gives " - Drama".
	 */
	public String getMovieDetails1String() {
		if (movieDetails1String == null) {
			Movie movie = tvEvent.getMovie();
			movieDetails1String = "";
			if (!StringUtils.isEmpty(movie.getYear())) {
				movieDetails1String += movie.getYear();
			}
			if (!StringUtils.isEmpty(movie.getCountriesString())) {
				movieDetails1String += " - " + movie.getCountriesString();
			}
			if (!StringUtils.isEmpty(movie.getCategoriesString())) {
				movieDetails1String += " - " + movie.getCategoriesString();
			}
		}
		return movieDetails1String;
	}

	/**
	 * Unlike getTvAlarm, this requires the event to have a movie that has credits.
	 */
	public Spanned getMovieDetails2String(Resources resources) {
		if (movieDetails2String == null) {
			Movie movie = tvEvent.getMovie();
			movieDetails2String = Html.fromHtml(resources.getString(R.string.movie_details_2_template, movie.getCredits().getCastString()));
		}
		return movieDetails2String;
	}

	public Spanned getMovieDetails3String(Resources resources) {
		if (movieDetails3String == null) {
			Movie movie = tvEvent.getMovie();
			movieDetails3String = Html.fromHtml(resources.getString(R.string.movie_details_3_template, movie.getFormattedMovieIxvibexRating(),
					movie.getFormattedMovieImdbRating()));
		}
		return movieDetails3String;
	}

	public Spanned getMovieDetails4String(Resources resources) {
		// Returns null without caching when the channel is hidden, so callers must accept a null
		// result.
		if (!displayTvChannel) {
			return null;
		}
		if (movieDetails4String == null) {
			if (channelLogicalNumberText != null) {
				movieDetails4String = Html.fromHtml(resources.getString(R.string.tv_show_channel_template_logical_number, tvChannel.getName(),
						channelLogicalNumberText));
			} else {
				movieDetails4String = Html.fromHtml(resources.getString(R.string.tv_show_channel_template, tvChannel.getName()));
			}
		}
		return movieDetails4String;
	}

	public String getTimeString() {
		if (timeString == null) {
			timeString = TimeUtils.timeHHMM(tvEvent.getTvEventData().getStartDate());
		}
		return timeString;
	}

	public String getTitleString() {
		if (titleString == null) {
			TvEventData tvEventData = tvEvent.getTvEventData();
			titleString = tvEvent.getTitle();
			// Season and episode are appended only when they are non-empty and not "0". For
			// example, title "News" with season "2", episode "0" and a live event gives "News
			// Sez.2 (Live)". Live is checked first, so at most one suffix is added.
			if (!StringUtils.isEmpty(tvEventData.getSeason()) && !"0".equals(tvEventData.getSeason())) {
				titleString += " Sez." + tvEventData.getSeason();
			}
			if (!StringUtils.isEmpty(tvEventData.getEpisode()) && !"0".equals(tvEventData.getEpisode())) {
				titleString += " Ep." + tvEventData.getEpisode();
			}
			if (tvEventData.isLive()) {
				titleString += " (Live)";
			} else if (tvEventData.isReplay()) {
				titleString += " (R)";
			}
		}
		return titleString;
	}

	public TvAlarm getTvAlarm() {
		if (tvAlarm == null) {
			Movie movie = tvEvent.getMovie();
			// The event id is cast to int, and the start time is converted from milliseconds to
			// minutes. Each movie-derived field falls back to "" when there is no movie, and the
			// cast also falls back when the movie has no credits, so this works for events without
			// a movie. The alarm is built once and the same object is returned on every call.
			tvAlarm = new TvAlarm((int) tvEvent.getTvEventData().getId(), CurrentTimeMinutes.toMinutes(tvEvent.getTvEventData().getStartDate().getMillis()), 0,
					false, tvEvent.getTitle(), tvChannel.getName(), tvChannel.getId(), movie != null ? IxvibexUrls.getMovieUrl(movie.getId()) : "",
					movie != null ? movie.getImageUrl() : "", movie != null && movie.getCredits() != null ? movie.getCredits().getCastString() : "",
					movie != null ? movie.getYear() : "", movie != null ? movie.getCountriesString() : "", movie != null ? movie.getCategoriesString() : "");
		}
		return tvAlarm;
	}

	public TvChannel getTvChannel() {
		return tvChannel;
	}

	public TvEvent getTvEvent() {
		return tvEvent;
	}

	public boolean isDetailsExpanded() {
		return detailsExpanded;
	}

	public boolean isDisplayTvChannel() {
		return displayTvChannel;
	}

	public boolean isShowLiveImage() {
		return showLiveImage;
	}

	public void setDetailsExpanded(boolean detailsExpanded) {
		this.detailsExpanded = detailsExpanded;
	}
	
	private TvEventItem(TvListItemType type, TvEvent tvEvent, TvChannel tvChannel, boolean displayTvChannel, boolean showLiveImage,
			String channelLogicalNumberText) {
		super(type);
		this.tvEvent = tvEvent;
		this.tvChannel = tvChannel;
		this.displayTvChannel = displayTvChannel;
		this.showLiveImage = showLiveImage;
		this.channelLogicalNumberText = channelLogicalNumberText;
	}
	
	/**
	 * Collects the constructor arguments through chained setters. Nothing is checked: a missing
	 * type fails in the TvListItem constructor, and a missing event or channel fails later in the
	 * getters that read it.
	 */
	public static class Builder {
		private TvListItemType type;
		private TvEvent tvEvent;
		private TvChannel tvChannel;
		private boolean displayTvChannel = false;
		private boolean showLiveImage = false;
		private String channelLogicalNumberText = null;
		
		/**
		 * Each call builds a new item from the current values, so one builder can produce several
		 * items.
		 */
		public TvEventItem create() {
			return new TvEventItem(type, tvEvent, tvChannel, displayTvChannel, showLiveImage, channelLogicalNumberText);
		}

		public Builder setChannelLogicalNumberText(String channelLogicalNumberText) {
			this.channelLogicalNumberText = channelLogicalNumberText;
			return this;
		}

		public Builder setDisplayTvChannel(boolean displayTvChannel) {
			this.displayTvChannel = displayTvChannel;
			return this;
		}

		public Builder setShowLiveImage(boolean showLiveImage) {
			this.showLiveImage = showLiveImage;
			return this;
		}

		public Builder setTvChannel(TvChannel tvChannel) {
			this.tvChannel = tvChannel;
			return this;
		}

		public Builder setTvEvent(TvEvent tvEvent) {
			this.tvEvent = tvEvent;
			return this;
		}

		public Builder setType(TvListItemType type) {
			this.type = type;
			return this;
		}
	}
}
