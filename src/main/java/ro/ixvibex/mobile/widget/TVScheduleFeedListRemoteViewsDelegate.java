/*
 * Builds the live-TV list: for each channel in the feed it picks the show airing now and, when one
 * exists, the show after it, storing them as consecutive rows. getViewAt pairs each row with the
 * following row only when both belong to the same channel. As a result, a current show gets its
 * successor as the next entry, while a channel's last row gets none.
 */
package ro.ixvibex.mobile.widget;

import time.CurrentTimeMinutes;

import android.content.Context;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;

import ro.ixvibex.mobile.widget.model.TVChannelSchedule;
import ro.ixvibex.mobile.widget.model.TVChannelShow;

public class TVScheduleFeedListRemoteViewsDelegate extends RemoteViewsFactoryDelegate {

    private final IWidgetFeedDataProvider widgetFeedDataProvider;
    private ArrayList<TVChannelShow> scheduleList;

    public TVScheduleFeedListRemoteViewsDelegate(int appWidgetId, IWidgetFeedDataProvider widgetFeedDataProvider) {
        super(appWidgetId, WidgetSettings.LIST_TV_SCHEDULE);
        this.widgetFeedDataProvider = widgetFeedDataProvider;
    }

    @Override
    public int getCount() {
        return scheduleList == null ? 0 : scheduleList.size();
    }

    @Override
    public RemoteViews getViewAt(Context context, int position) {
        TVChannelShow channelShow = scheduleList.get(position);
        TVChannelShow nextChannelShow = null;
        if (position < scheduleList.size() - 1) {
            nextChannelShow = scheduleList.get(position + 1);
        }
        // Channel ids are compared so a row never borrows another channel's show; e.g. rows [A
        // now, A next, B now] give A now the A next show, while A next gets null.
        if (nextChannelShow != null && !channelShow.getChannel().getId().equals(nextChannelShow.getChannel().getId())) {
            nextChannelShow = null;
        }
        return WidgetHelper.getLiveTVShowView(context, channelShow.getChannel(), channelShow.getShow(), nextChannelShow == null ? null : nextChannelShow.getShow());
    }

    @Override
    public void updateData() throws IOException {
        CinemaTVWidgetFeed cinemaTVWidgetFeed = widgetFeedDataProvider.getWidgetFeed();
        if (cinemaTVWidgetFeed == null) {
            scheduleList = null;
            return;
        }

        // A missing schedule array is handled like a missing feed: the list becomes null and
        // getCount returns 0.
        if (cinemaTVWidgetFeed.getTvSchedule() == null) {
            scheduleList = null;
            return;
        }

        scheduleList = new ArrayList<TVChannelShow>();
        int currentTime = CurrentTimeMinutes.getCurrentTime();
        for (int i = 0; i < cinemaTVWidgetFeed.getTvSchedule().length; i++) {
            TVChannelSchedule channelSchedule = cinemaTVWidgetFeed.getTvSchedule()[i];
            // Channels with an empty schedule add no rows.
            if (channelSchedule.getSchedule().length <= 0) {
                continue;
            }

            // Ends as the last index, in array order, whose timestamp is earlier than currentTime,
            // or stays 0 if none is; e.g. timestamps [10, 20, 30] with currentTime 25 give index
            // 1.
            int currentShowIndex = 0;
            for (int j = 0; j < channelSchedule.getSchedule().length; j++) {
                if (channelSchedule.getSchedule()[j].getScheduleTimestamp() < currentTime) {
                    currentShowIndex = j;
                }
            }

            scheduleList.add(new TVChannelShow(channelSchedule.getSchedule()[currentShowIndex], channelSchedule.getChannel()));

            // Adds the following show only when one exists, so each channel contributes one or two
            // rows.
            if (currentShowIndex < channelSchedule.getSchedule().length - 1) {
                scheduleList.add(new TVChannelShow(channelSchedule.getSchedule()[currentShowIndex + 1], channelSchedule.getChannel()));
            }
        }
    }
}
