/*
 * Shows one schedule page per TV channel in a ViewPager, driven by a page URL passed in the
 * "pageUrl" argument. onCreate turns the URL's station_id, favorite_only, provider_only and
 * from_date query parameters and its fragment into the channel list, the starting page, the
 * selected day and a show id to highlight. onCreateView must follow it, because the adapter sizes
 * itself from that channel list. Selecting a page records a channel visit, sets the activity title
 * and logs an analytics screen view. A day change from the week chooser updates the shared
 * WeekDayChooserItem and reloads every live child page.
 */
package ro.ixvibex.mobile.tvschedule;

import util.StringUtils;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.viewholder.WeekDaysChooserItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.WeekDayChooserItem;
import ro.ixvibex.mobile.utils.TimeUtils;

public class TvChannelSchedulePagerFragment extends Fragment implements ViewPager.OnPageChangeListener, WeekDaysChooserItemViewHolder.OnSelectedDayChangeListener {
    private static final String LOG_TAG = "TvChannelScheduleFgmt";
    private static final String SCREEN_ID_PREFIX = "program-tv/";
    private ITvChannelsManager tvChannelsManager;
    /**
     * Backs the pager, so a page index is an index into this list; when all channels are listed
     * unfiltered it is a fixed-size view over the manager's array.
     */
    private List<TvChannel> tvChannels;
    /**
     * Index of the starting channel, or -1 when the list is empty, which skips page selection and
     * reporting.
     */
    private int selectedChannelPosition;
    private WeekDayChooserItem weekDayChooserItem;
    /**
     * Handed to only one child page, the first one created for the starting channel;
     * initialFragmentCreated stops it being handed out again when that page is rebuilt after the
     * adapter destroyed it.
     */
    private long initialSelectShowId;
    private boolean initialFragmentCreated;
    private TvChannelSchedulePagerAdapter tvChannelSchedulePagerAdapter;

    public TvChannelSchedulePagerFragment() {
    }

    /**
     * Favourites are resolved in their stored order and ids the manager cannot resolve are
     * dropped. Otherwise all channels are used, limited to those with a logical number for the
     * selected provider when the provider filter is on.
     */
    private List<TvChannel> getTvChannelsIterator(boolean onlyFavouriteChannels, boolean selectedTvServiceProviderSelected) {
        final List<TvChannel> tvChannels;
        if (onlyFavouriteChannels) {
            List<String> favouriteTVChannelsIds = tvChannelsManager.getFavouriteTVChannelsIds();
            tvChannels = new ArrayList<>(favouriteTVChannelsIds.size());
            for (String tvChannelId : favouriteTVChannelsIds) {
                TvChannel tvChannel = tvChannelsManager.getTvChannelById(tvChannelId);
                if (tvChannel != null) {
                    tvChannels.add(tvChannel);
                }
            }
        } else {
            TvChannel[] allTvChannels = tvChannelsManager.getTvChannels();
            if (selectedTvServiceProviderSelected) {
                tvChannels = new ArrayList<>();
                for (TvChannel tvChannel : allTvChannels) {
                    if (tvChannelsManager.getLogicalNumbersString(tvChannel) != null) {
                        tvChannels.add(tvChannel);
                    }
                }
            } else {
                tvChannels = Arrays.asList(allTvChannels);
            }
        }
        return tvChannels;
    }

    /**
     * Example: channels [A, B, C] with station_id "B" give position 1; a missing or unknown
     * station_id leaves position 0; an empty list gives -1.
     */
    private void initializeChannels(String initialStationId, boolean onlyFavouriteChannels, boolean selectedTvServiceProviderSelected) {
        selectedChannelPosition = 0;
        int index = 0;
        tvChannels = getTvChannelsIterator(onlyFavouriteChannels, selectedTvServiceProviderSelected);
        if (tvChannels.size() == 0) {
            selectedChannelPosition = -1;
        } else {
            for (TvChannel tvChannel : tvChannels) {
                if (tvChannel.getId().equals(initialStationId)) {
                    selectedChannelPosition = index;
                    break;
                }
                ++index;
            }
        }
    }

    // The URL fragment may carry the id of a show to select initially
    private void initializeSelectedShowId(String fragmentIdentifier) {
        initialSelectShowId = Constants.INITIAL_SELECT_SHOW_ID_NONE;
        if (!StringUtils.isEmpty(fragmentIdentifier)) {
            // Example: "alarmContainer_123" selects show 123, while "alarmContainer_" or
            // "alarmContainer_abc" leaves the value at INITIAL_SELECT_SHOW_ID_NONE.
            if (fragmentIdentifier.startsWith("alarmContainer_")) {
                String broadcastId = fragmentIdentifier.substring("alarmContainer_".length());
                if (!StringUtils.isEmpty(broadcastId)) {
                    try {
                        initialSelectShowId = Long.parseLong(broadcastId);
                    } catch (NumberFormatException e) {
                        initialSelectShowId = Constants.INITIAL_SELECT_SHOW_ID_NONE;
                    }
                }
            }
        }
    }

    /**
     * The position must index tvChannels and the fragment must be attached, since the title is set
     * on its activity.
     */
    private void onTvChannelSelected(int position) {
        selectedChannelPosition = position;
        tvChannelsManager.visitTvChannel(tvChannels.get(selectedChannelPosition).getId());
        String channelName = tvChannels.get(selectedChannelPosition).getName();
        getActivity().setTitle(channelName);
        SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, SCREEN_ID_PREFIX + channelName);
    }

    /**
     * A missing or unparseable from_date falls back to the schedule's current date. The chooser is
     * built around that current date and only the selection moves to the requested day.
     */
    private void setupDate(String dateParam) {
        LocalDate defaultTvScheduleDate = TimeUtils.getTvScheduleCurrentDate();
        LocalDate dateToSet = null;
        if (!StringUtils.isEmpty(dateParam)) {
            try {
                dateToSet = TimeUtils.parseTvScheduleUrlParamDate(dateParam);
            } catch (IllegalArgumentException e) {
            }
        }
        if (dateToSet == null) {
            dateToSet = defaultTvScheduleDate;
        }
        weekDayChooserItem = new WeekDayChooserItem(defaultTvScheduleDate);
        weekDayChooserItem.setSelectedDate(dateToSet);
    }

    /**
     * The instance is replaced in onStart when the schedule's current date changes, so a reference
     * kept across a restart can go stale.
     */
    public WeekDayChooserItem getWeekDayChooserItem() {
        return weekDayChooserItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener misses the initial page, so the initial channel is reported here.
        if (selectedChannelPosition != -1) {
            onTvChannelSelected(selectedChannelPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        // The fragment must be created with a "pageUrl" string argument; the channel, date and
        // show state all come from it.
        String fragmentUrl = getArguments().getString("pageUrl");
        Log.d(LOG_TAG, "pageUrl: " + fragmentUrl);
        Uri pageUrl = Uri.parse(fragmentUrl);
        // Boolean.parseBoolean yields false for an absent parameter or anything other than "true"
        // in any case, so both filters are off by default.
        initializeChannels(pageUrl.getQueryParameter("station_id"),
                Boolean.parseBoolean(pageUrl.getQueryParameter("favorite_only")),
                Boolean.parseBoolean(pageUrl.getQueryParameter("provider_only")));
        setupDate(pageUrl.getQueryParameter("from_date"));
        initializeSelectedShowId(pageUrl.getFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewPager view = (ViewPager) inflater.inflate(R.layout.fragment_tv_channels_schedule_pager, container, false);
        // The adapter is kept so onSelectedDayChanged can refresh the child pages it created.
        view.setAdapter(tvChannelSchedulePagerAdapter = new TvChannelSchedulePagerAdapter(getChildFragmentManager()));
        // With no channels there are no pages to select. The initial page is set before the
        // listener is registered, since onActivityCreated reports it.
        if (selectedChannelPosition != -1) {
            view.setCurrentItem(selectedChannelPosition);
        }
        // Registers this fragment as the page change listener
        view.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropped together with the view; onCreateView builds a new adapter.
        tvChannelSchedulePagerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        onTvChannelSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSelectedDayChanged(LocalDate date) {
        // Only pages the adapter currently holds are reloaded; slots of destroyed pages are null
        // and skipped.
        weekDayChooserItem.setSelectedDate(date);
        tvChannelSchedulePagerAdapter.refreshData();
    }

    @Override
    public void onStart() {
        // If the schedule's current date has changed since the chooser was built, the chooser is
        // rebuilt around the new date and keeps the previously selected day.
        LocalDate defaultTvScheduleCurrentDate = TimeUtils.getTvScheduleCurrentDate();
        if (!defaultTvScheduleCurrentDate.equals(weekDayChooserItem.getCurrentDate())) {
            final WeekDayChooserItem newWeekDayChooserItem = new WeekDayChooserItem(defaultTvScheduleCurrentDate);
            newWeekDayChooserItem.setSelectedDate(weekDayChooserItem.getSelectedDate());
            weekDayChooserItem = newWeekDayChooserItem;
        }
        super.onStart();
    }

    /**
     * Creates one TvChannelScheduleFragment per channel and tracks the live ones by position so
     * refreshData can reach them.
     */
    private class TvChannelSchedulePagerAdapter extends FragmentStatePagerAdapter {

        private TvChannelScheduleFragment[] fragments;

        public TvChannelSchedulePagerAdapter(FragmentManager fm) {
            super(fm);
            // Sized once from the channel count at construction; positions index straight into it.
            fragments = new TvChannelScheduleFragment[getCount()];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot keeps refreshData from reloading a page the pager has released.
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tvChannels.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new TvChannelScheduleFragment();
            Bundle args = new Bundle();
            args.putString("station_id", tvChannels.get(position).getId());
            // The show id goes only to the starting channel's page, and only the first time any
            // page for it is built.
            if (position == selectedChannelPosition && !initialFragmentCreated) {
                initialFragmentCreated = true;
                args.putLong("show_id", initialSelectShowId);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a restored or newly built fragment; it is recorded either way
            // so refreshData can reach it.
            Object fragment = super.instantiateItem(container, position);
            fragments[position] = (TvChannelScheduleFragment) fragment;
            return fragment;
        }

        public void refreshData() {
            for (TvChannelScheduleFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.loadData();
                }
            }
        }
    }
}
