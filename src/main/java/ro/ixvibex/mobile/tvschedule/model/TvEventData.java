/*
 * Holds the scheduling facts of one broadcast: its channel id, start and stop times, live and
 * replay flags, and season and episode text. Gson fills it from the event's own JSON object,
 * mapping stationId, start and stop to the channel id and the two dates.
 */
package ro.ixvibex.mobile.tvschedule.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class TvEventData {
	
	@SerializedName("stationId")
	private String channelId;
		
	@SerializedName("stop")
	private DateTime endDate;
	
	private String episode;
	
	/**
	 * Stays 0 when its key is missing from the JSON, just as live and replay stay false.
	 */
	private long id;
	
	private boolean live;
	
	private boolean replay;
	
	/**
	 * Season and episode are free text, not numbers.
	 */
	private String season;
	
	@SerializedName("start")
	private DateTime startDate;

	public String getChannelId() {
		return channelId;
	}
	
	public DateTime getEndDate() {
		return endDate;
	}
	
	public String getEpisode() {
		return episode;
	}
	
	public long getId() {
		return id;
	}
	
	public String getSeason() {
		return season;
	}
	
	public DateTime getStartDate() {
		return startDate;
	}
	
	public boolean isLive() {
		return live;
	}
	
	public boolean isReplay() {
		return replay;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public void setEndDate(DateTime endDate) {
		this.endDate = endDate;
	}
	
	public void setEpisode(String episode) {
		this.episode = episode;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setLive(boolean live) {
		this.live = live;
	}
	
	public void setReplay(boolean replay) {
		this.replay = replay;
	}
	
	public void setSeason(String season) {
		this.season = season;
	}
	
	public void setStartDate(DateTime startDate) {
		this.startDate = startDate;
	}
}
