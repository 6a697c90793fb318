package ro.ixvibex.mobile.widget.model;

import ro.ixvibex.mobile.core.tv.TvChannel;

/**
 * A channel of the widget feed with its shows in ascending start order.
 */
public class TVChannelSchedule {

    private TvChannel channel;
    private TVShow[] schedule;

    public TvChannel getChannel() {
        return channel;
    }

    public TVShow[] getSchedule() {
        return schedule;
    }
}
