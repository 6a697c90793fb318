/*
 * Holds one widget feed: cinema movies, TV movie slots and per-channel schedules, plus the load
 * time, city id and favourite-channel string that WidgetFeedDataProvider sets after fetching.
 * WidgetFeedDataProvider writes a filled instance to the cache file as Gson JSON and passes it to
 * WidgetHelperCommon.isFeedValid to decide whether the cached copy can be reused.
 */
package ro.ixvibex.mobile.widget;

import ro.ixvibex.mobile.widget.model.Movie;
import ro.ixvibex.mobile.widget.model.ScheduledTVShow;
import ro.ixvibex.mobile.widget.model.TVChannelSchedule;

public class CinemaTVWidgetFeed {

    /**
     * Wall-clock milliseconds set when the feed was fetched; stays 0 if never set.
     */
    private long loadTimeMillis;
    private String cityId;
    /**
     * Comma-separated favourite channel ids from ITvChannelsManager at fetch time.
     */
    private String favouriteTVChannels;
    private TVChannelSchedule[] tvSchedule;
    private ScheduledTVShow[] tvMoviesSchedule;
    private Movie[] cinemaMovies;

    public Movie[] getCinemaMovies() {
        return cinemaMovies;
    }

    public String getCityId() {
        return cityId;
    }

    public String getFavouriteTVChannels() {
        return favouriteTVChannels;
    }

    public long getLoadTimeMillis() {
        return loadTimeMillis;
    }

    public ScheduledTVShow[] getTvMoviesSchedule() {
        return tvMoviesSchedule;
    }

    public TVChannelSchedule[] getTvSchedule() {
        return tvSchedule;
    }

    public void setCinemaMovies(Movie[] cinemaMovies) {
        this.cinemaMovies = cinemaMovies;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setFavouriteTVChannels(String favouriteTVChannels) {
        this.favouriteTVChannels = favouriteTVChannels;
    }

    public void setLoadTimeMillis(long loadTimeMillis) {
        this.loadTimeMillis = loadTimeMillis;
    }

    public void setTvMoviesSchedule(ScheduledTVShow[] tvMoviesSchedule) {
        this.tvMoviesSchedule = tvMoviesSchedule;
    }

    public void setTvSchedule(TVChannelSchedule[] tvSchedule) {
        this.tvSchedule = tvSchedule;
    }
}
