package ro.ixvibex.mobile.core.tv;

import k4.c_2;

/**
 * Used both for the channels.json data and for the favourite-sync response, whose channel order
 * becomes the favourite order.
 */
public class TVChannelsResponse{

	public TVChannelsResponse() {
		super();
	}

	@c_2("stations")
	private TvChannel[] channels;

	public TvChannel[] getChannels() {
		return channels;
	}

	public void setChannels(TvChannel[] channels) {
		this.channels = channels;
	}
	
}
