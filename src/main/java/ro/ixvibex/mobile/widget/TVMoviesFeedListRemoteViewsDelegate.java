/*
 * Lists TV movie slots from the widget feed, keeping only those whose timestamp is no more than a
 * fixed margin before the current time. updateData clears and refills one list that getCount and
 * getViewAt read.
 */
package ro.ixvibex.mobile.widget;

import time.CurrentTimeMinutes;

import android.content.Context;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ro.ixvibex.mobile.widget.model.ScheduledTVShow;

public class TVMoviesFeedListRemoteViewsDelegate extends RemoteViewsFactoryDelegate {

    private final IWidgetFeedDataProvider widgetFeedDataProvider;
    /**
     * Final and never null, so getCount needs no null check.
     */
    private final List<ScheduledTVShow> tvMoviesScheduleList;

    public TVMoviesFeedListRemoteViewsDelegate(int appWidgetId, IWidgetFeedDataProvider widgetFeedDataProvider) {
        super(appWidgetId, WidgetSettings.LIST_TV_MOVIES);
        this.widgetFeedDataProvider = widgetFeedDataProvider;
        tvMoviesScheduleList = new ArrayList<ScheduledTVShow>();
    }

    @Override
    public int getCount() {
        return tvMoviesScheduleList.size();
    }

    @Override
    public RemoteViews getViewAt(Context context, int position) {
        return WidgetHelper.getTVMovieView(context, tvMoviesScheduleList.get(position));
    }

    @Override
    public void updateData() throws IOException {
        // Cleared first, so a null feed or a thrown IOException leaves an empty list rather than
        // the previous rows.
        tvMoviesScheduleList.clear();
        CinemaTVWidgetFeed cinemaTVWidgetFeed = widgetFeedDataProvider.getWidgetFeed();
        if (cinemaTVWidgetFeed != null && cinemaTVWidgetFeed.getTvMoviesSchedule() != null) {
            ScheduledTVShow[] schedule = cinemaTVWidgetFeed.getTvMoviesSchedule();
            int currentTime = CurrentTimeMinutes.getCurrentTime();

            for (ScheduledTVShow scheduledTVShow : schedule) {
                // Keeps shows with timestamp at least currentTime minus 1800; e.g. currentTime
                // 100000 keeps timestamps from 98200 upward.
                if (scheduledTVShow.getShow().getScheduleTimestamp() >= currentTime - 30 * 60) {
                    tvMoviesScheduleList.add(scheduledTVShow);
                }
            }
        }
    }
}
