/*
 * Gson model for a JSON object whose "stations" array becomes the channels; used for the channel
 * data file and for the favourites sync reply.
 */
package ro.ixvibex.mobile.core.tv;

import com.google.gson.annotations.SerializedName;

public class TVChannelsResponse{

	public TVChannelsResponse() {
		super();
	}

	@SerializedName("stations")
	private TvChannel[] channels;

	public TvChannel[] getChannels() {
		return channels;
	}

	public void setChannels(TvChannel[] channels) {
		this.channels = channels;
	}
	
}
