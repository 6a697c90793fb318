/*
 * Shows one day's TV movies as a list grouped by start hour, with a day chooser, a toggle for
 * today's past shows, ads, and a filter kept in shared preferences. loadData takes the selected
 * day's schedule from the memory cache or requests it over HTTP. onSuccess caches the response,
 * and both paths end in updateListData, which rebuilds the whole list from movies, moviesFilter
 * and displayCurrentDayPastShows. The filter is read as JSON in onCreate, edited in
 * MoviesFiltersDialogFragment and saved again when the dialog reports a new one. The genres
 * collected while the list is built are what the dialog offers.
 */
package ro.ixvibex.mobile.tvschedule;

import app.http.ApiClient;
import app.http.SuccessListener;

import util.StringUtils;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.mainscreen.IMainScreen;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.model.MoviesFilter;
import ro.ixvibex.mobile.tvschedule.model.TvChannelSchedule;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.viewholder.WeekDaysChooserItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.WeekDayChooserItem;
import ro.ixvibex.mobile.utils.TimeUtils;

public class MoviesOnTvFragment extends BaseTvFragment implements SuccessListener<TvChannelSchedule[]>,
        WeekDaysChooserItemViewHolder.OnSelectedDayChangeListener, MenuItem.OnMenuItemClickListener,
        MoviesFiltersDialogFragment.Listener {
    /**
     * Screen identifier sent with the analytics screen view.
     */
    private static final String SCREEN_ID = "program-tv/filme-la-tv";

    /**
     * Holds the schedule's current date and the selected date; loadData replaces it when the
     * current date changes.
     */
    private WeekDayChooserItem weekDayChooserItem;

    /**
     * Movies that passed the filter, refilled on every rebuild.
     */
    private final List<TvEventItem> movieItems = new ArrayList<TvEventItem>();

    /**
     * Filled during rebuilds and cleared only in onSuccess, so a day served from the cache adds
     * its genres to those already collected.
     */
    private final Set<String> movieGenres = new HashSet<String>();

    /**
     * Null until a schedule is loaded and again after onDestroyView; onMenuItemClick opens no
     * dialog while it is null.
     */
    private TvChannelSchedule[] movies;

    private boolean displayCurrentDayPastShows;

    /**
     * The pending request, cancelled when loadData starts a new one and cleared in onSuccess.
     */
    private Call currentApiCall;

    private final MoviesFilterValidator moviesFilterValidator = new MoviesFilterValidator();

    private MoviesFilter moviesFilter;

    /**
     * Returns a default filter when nothing, or an empty string, is stored; otherwise the JSON is
     * parsed with the shared Gson instance.
     */
    private MoviesFilter loadMoviesFilter() {
        String moviesFilterJson = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(Constants.PREFERENCE_KEY_MOVIE_ON_TV_FILTERS, null);
        if (StringUtils.isEmpty(moviesFilterJson)) {
            return new MoviesFilter();
        }
        return SharedServices.getService(Gson.class).fromJson(moviesFilterJson, MoviesFilter.class);
    }

    private void saveMovieFilters(MoviesFilter moviesFilter) {
        String moviesFilterJson = SharedServices.getService(Gson.class).toJson(moviesFilter);
        // commit() writes the preference synchronously on the calling thread.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(Constants.PREFERENCE_KEY_MOVIE_ON_TV_FILTERS, moviesFilterJson).commit();
    }

    /**
     * Rebuilds every row from the loaded data; it does nothing when no list handler exists.
     */
    private void updateListData() {
        if (getTvListHandler() == null) {
            return;
        }
        getTvListHandler().clearItems();
        // The day chooser is always the first row, even when there is no data or no movie passes
        // the filter.
        getTvListHandler().addItem(weekDayChooserItem);

        movieItems.clear();
        if (movies == null || movies.length == 0) {
            getTvListHandler().notifyDataSetChanged();
            return;
        }

        ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        List<String> favouriteTVChannelsIds = tvChannelsManager.getFavouriteTVChannelsIds();
        for (TvChannelSchedule tvChannelSchedule : movies) {
            String channelLogicalNumbersString = tvChannelsManager.getLogicalNumbersString(tvChannelSchedule.getTvChannel().getId());
            for (TvEvent tvEvent : tvChannelSchedule.getTvEvents()) {
                if (tvEvent.getMovie() == null) {
                    continue;
                }
                String[] movieCategories = tvEvent.getMovie().getCategories();
                // Index 0 is skipped, so a movie's first category is never offered as a genre.
                // Genres are gathered before filtering, so rejected movies still add theirs.
                for (int i = 1; i < movieCategories.length; i++) {
                    movieGenres.add(movieCategories[i]);
                }
                // With a null filter every movie is kept.
                if (moviesFilter != null && !moviesFilterValidator.accept(tvEvent.getMovie(), tvChannelSchedule.getTvChannel(),
                        favouriteTVChannelsIds, moviesFilter)) {
                    continue;
                }
                TvEventItem tvEventItem = new TvEventItem.Builder().setType(TvListItemType.MOVIE).setTvEvent(tvEvent)
                        .setTvChannel(tvChannelSchedule.getTvChannel()).setDisplayTvChannel(true)
                        .setChannelLogicalNumberText(channelLogicalNumbersString).create();
                movieItems.add(tvEventItem);
            }
        }

        if (movieItems.size() == 0) {
            getTvListHandler().addItem(new TextItem(TvListItemType.TEXT, getString(R.string.no_movies_message)));
            getTvListHandler().notifyDataSetChanged();
            return;
        }

        // Sorting by start time is required for the hour grouping below, which starts a new header
        // each time the hour changes; unsorted items would repeat hours.
        Collections.sort(movieItems, Constants.TV_EVENT_ITEM_START_DATE_COMPARATOR);

        boolean selectedDateIsToday = weekDayChooserItem.selectedDateIsToday();
        long todayStart = 0;
        SectionHeader currentDayHeaderItem = null;
        if (selectedDateIsToday) {
            if (displayCurrentDayPastShows) {
                currentDayHeaderItem = new SectionHeader(getString(R.string.label_today), getString(R.string.hide_past_tv_movies),
                        SectionHeaderActions.ACTION_HIDE_CURRENT_DAY_PASSED_SHOWS);
            } else {
                // With past shows hidden on today, the cutoff is the top of the previous hour: at
                // 14:25 the reference is 13:25 and todayStart is 13:00, so movies from 13:00 on
                // remain. On other days, or with past shows displayed, todayStart stays 0 and
                // nothing is skipped.
                DateTime referenceTime = DateTime.now().minusHours(1);
                todayStart = referenceTime.withTime(referenceTime.getHourOfDay(), 0, 0, 0).getMillis();
                currentDayHeaderItem = new SectionHeader(getString(R.string.label_now), getString(R.string.display_past_tv_movies),
                        SectionHeaderActions.ACTION_DISPLAY_CURRENT_DAY_PASSED_SHOWS);
            }
        } else {
            getTvListHandler().addItem(new SectionHeader(TimeUtils.formatLocalDateForPrint(weekDayChooserItem.getSelectedDate())));
        }

        long currentTimeInMillis = System.currentTimeMillis();
        boolean currentDayItemAdded = false;
        int currentHourOfDay = -1;
        int movieCount = 0;
        int movieCountInHour = 0;
        int adCount = 0;
        int pastMovies = 0;
        SectionHeader hourHeaderItem = null;
        for (int i = 0; i < movieItems.size(); i++) {
            TvEventItem tvEventItem = movieItems.get(i);
            DateTime movieDate = tvEventItem.getTvEvent().getTvEventData().getStartDate();

            // Skipped movies are counted so the today header can offer to show them.
            if (movieDate.getMillis() < todayStart) {
                pastMovies++;
                continue;
            }

            // Runs once, for the first movie that is kept. With no past movies skipped while they
            // are hidden, the header loses its action; the "today" header keeps its hide action.
            // The header is added with its title if that movie has already started. It is added
            // without a title only when past movies were hidden, so the action to show them stays
            // reachable. Otherwise no header is added.
            if (!currentDayItemAdded) {
                currentDayItemAdded = true;
                if (currentDayHeaderItem != null) {
                    if (pastMovies == 0 && !displayCurrentDayPastShows) {
                        currentDayHeaderItem.setAction("", SectionHeader.ACTION_ID_NONE, null);
                    }
                    if (movieDate.getMillis() < currentTimeInMillis) {
                        getTvListHandler().addItem(currentDayHeaderItem);
                    } else if (pastMovies > 0) {
                        currentDayHeaderItem.setTitle("");
                        getTvListHandler().addItem(currentDayHeaderItem);
                    }
                }
            }

            // On an hour change the previous header gets its movie count and expand action, and a
            // new header is added with the start time minus its minutes, so 20:45 gives "20:00".
            int hourOfDay = movieDate.getHourOfDay();
            if (hourOfDay != currentHourOfDay) {
                if (hourHeaderItem != null) {
                    hourHeaderItem.setAction(getString(R.string.movies_count, movieCountInHour), SectionHeaderActions.ACTION_EXPAND_HOUR_MOVIES, currentHourOfDay);
                }
                movieDate = tvEventItem.getTvEvent().getTvEventData().getStartDate();
                movieDate = movieDate.minusMinutes(movieDate.getMinuteOfHour());
                hourHeaderItem = new SectionHeader(TimeUtils.timeHHMM(movieDate));
                getTvListHandler().addItem(hourHeaderItem);
                currentHourOfDay = hourOfDay;
                movieCountInHour = 0;
            }
            movieCountInHour++;

            getTvListHandler().addItem(tvEventItem);
            // The first ad goes after the first movie and further ads after the 16th and 31st. An
            // ad is counted only when its insert method returns true.
            if (++movieCount == 1 && insertInListFirstAd()) {
                adCount++;
            }
            if (movieCount == 16 && insertInListAd()) {
                adCount++;
            }
            if (movieCount == 31 && insertInListAd()) {
                adCount++;
            }
        }
        // When fewer than two ads were placed and more than one movie is listed, one more ad
        // insertion is tried at the end.
        if (adCount < 2 && movieCount > 1) {
            insertInListAd();
        }

        // The last hour's header gets its count here, since inside the loop a header is completed
        // only when the next hour begins.
        if (hourHeaderItem != null) {
            hourHeaderItem.setAction(getString(R.string.movies_count, movieCountInHour), SectionHeaderActions.ACTION_EXPAND_HOUR_MOVIES, currentHourOfDay);
        }

        getTvListHandler().notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        LocalDate currentDate = TimeUtils.getTvScheduleCurrentDate();
        // When the schedule's current date has moved on, a new chooser is built for the new date
        // and keeps the day the user had selected.
        if (!currentDate.equals(weekDayChooserItem.getCurrentDate())) {
            WeekDayChooserItem newWeekDayChooserItem = new WeekDayChooserItem(currentDate);
            newWeekDayChooserItem.setSelectedDate(weekDayChooserItem.getSelectedDate());
            weekDayChooserItem = newWeekDayChooserItem;
        }

        if (currentApiCall != null) {
            currentApiCall.cancel();
        }

        HttpUrl url = HttpUrl.parse(IxvibexUrls.getMoviesOnTvApiUrl(TimeUtils.formatLocalDateForApiCall(weekDayChooserItem
                .getSelectedDate())));
        // The cache key is the URL without its fragment, the same key onSuccess stores under. A
        // hit rebuilds the list at once and sends no request.
        movies = SharedServices.getService(IMemoryCache.class).get(IxvibexUrls.getUrlWithoutFragment(url.toString()),
                TvChannelSchedule[].class);
        if (movies != null) {
            updateListData();
            return;
        }

        // show list loading indicator
        getTvListHandler().clearItems();
        // Until the response arrives the list shows only the day chooser and a loading row.
        getTvListHandler().addItem(weekDayChooserItem);
        getTvListHandler().addLoadingItem();
        getTvListHandler().notifyDataSetChanged();

        // load movies on tv and cache
        Request apiRequest = new Request.Builder().url(url).build();
        currentApiCall = SharedServices.getService(OkHttpClient.class).newCall(apiRequest);
        SharedServices.getService(ApiClient.class).enqueueWithListeners(currentApiCall, TvChannelSchedule[].class, this, this);
    }

    /**
     * Both today-header actions flip the past-shows flag and rebuild from the loaded movies
     * without a new request.
     */
    @Override
    public boolean onActionClick(int action, Object data, int actionExtra) {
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
        return super.onActionClick(action, data, actionExtra);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.tv_menu_title_movies));
        SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, SCREEN_ID);
        getTvListHandler().setOnSelectedDayChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is loaded here, before onCreateView reads isDefault to choose the icon.
        moviesFilter = loadMoviesFilter();
        weekDayChooserItem = new WeekDayChooserItem(TimeUtils.getTvScheduleCurrentDate());
        displayCurrentDayPastShows = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainScreen) getActivity()).getMainScreenManager().showCustomMenuItem(getString(R.string.label_movie_filters),
                moviesFilter.isDefault() ? R.drawable.icon_filter : R.drawable.icon_filter_active, this);
        // The menu item shows the active filter icon whenever the filter is not the default one.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        ((IMainScreen) getActivity()).getMainScreenManager().hideCustomMenuItem();
        // The next view therefore reloads through loadData, and the filter menu stays inactive
        // until it does.
        movies = null;
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (movies == null) {
            return true; // no movies to filter
        }
        MoviesFiltersDialogFragment moviesFiltersDialogFragment = new MoviesFiltersDialogFragment();
        moviesFiltersDialogFragment.setCurrentMoviesFilter(moviesFilter);
        moviesFiltersDialogFragment.setGenres(movieGenres);
        moviesFiltersDialogFragment.setListener(this);
        moviesFiltersDialogFragment.show(getChildFragmentManager(), null);
        return true;
    }

    @Override
    public void onMoviesFilterUpdated(MoviesFilter moviesFilter) {
        // The new filter is kept, saved to preferences, reflected in the menu icon, and applied to
        // the already loaded movies without a new request.
        this.moviesFilter = moviesFilter;
        saveMovieFilters(moviesFilter);
        ((IMainScreen) getActivity()).getMainScreenManager().showCustomMenuItem(getString(R.string.label_movie_filters),
                moviesFilter.isDefault() ? R.drawable.icon_filter : R.drawable.icon_filter_active, this);
        updateListData();
    }

    @Override
    public void onSelectedDayChanged(LocalDate date) {
        // Changing the day goes through loadData, which may use the cache or start a request.
        weekDayChooserItem.setSelectedDate(date);
        loadData();
    }

    @Override
    public void onSuccess(Request request, TvChannelSchedule[] movies) {
        currentApiCall = null;
        // Cached under the fragment-less URL, expiring the default schedule validity after now.
        SharedServices.getService(IMemoryCache.class).put(IxvibexUrls.getUrlWithoutFragment(request.url().toString()), movies,
                System.currentTimeMillis() + Constants.SCHEDULE_VALIDITY_MILLIS_DEFAULT);
        this.movies = movies;
        // Genres are cleared so the rebuild collects them from the new day only, and today's past
        // shows are hidden again.
        movieGenres.clear();
        displayCurrentDayPastShows = false;
        updateListData();
    }
}
