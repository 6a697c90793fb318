/*
 * Pairs a channel with its list of events, as read by Gson from the "station" and "shows" keys.
 */
package ro.ixvibex.mobile.tvschedule.model;

import com.google.gson.annotations.SerializedName;

import ro.ixvibex.mobile.core.tv.TvChannel;

public class TvChannelSchedule {
	
	@SerializedName("station")
	private TvChannel tvChannel;
	/**
	 * Either field stays null when its key is absent.
	 */
	@SerializedName("shows")
	private TvEvent[] tvEvents;

	public TvChannel getTvChannel() {
		return tvChannel;
	}
	
	public TvEvent[] getTvEvents() {
		return tvEvents;
	}
	
	public void setTvChannel(TvChannel tvChannel) {
		this.tvChannel = tvChannel;
	}
	
	public void setTvEvents(TvEvent[] tvEvents) {
		this.tvEvents = tvEvents;
	}
}
