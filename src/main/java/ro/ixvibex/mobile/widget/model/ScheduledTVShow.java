package ro.ixvibex.mobile.widget.model;

import ro.ixvibex.mobile.core.tv.TvChannel;

/**
 * A show of the widget feed with the channel that airs it.
 */
public class ScheduledTVShow {

    private TVShow show;
    private TvChannel channel;

    public TvChannel getChannel() {
        return channel;
    }

    public TVShow getShow() {
        return show;
    }
}
