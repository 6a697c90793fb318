package ro.ixvibex.mobile.widget.model;

import ro.ixvibex.mobile.core.tv.TvChannel;

/**
 * A row of the widget's TV schedule list: one show and its channel.
 */
public class TVChannelShow {

    private final TVShow show;
    private final TvChannel channel;

    public TVChannelShow(TVShow show, TvChannel channel) {
        this.show = show;
        this.channel = channel;
    }

    public TvChannel getChannel() {
        return channel;
    }

    public TVShow getShow() {
        return show;
    }
}
