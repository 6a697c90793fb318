/*
 * Groups the timing data for one broadcast with either a show or a movie and any banner ads built
 * from its templating frames.
 */
package ro.ixvibex.mobile.tvschedule.model;

import java.util.Arrays;

import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.IxvibexAdParams;

public class TvEvent {
	
	private AdData<IxvibexAdParams>[] ads;
	private Movie movie;
	private TvEventData tvEventData;
	private TvShow tvShow;
	
	public AdData<IxvibexAdParams>[] getAds(){
		return ads;
	}
	
	public Movie getMovie() {
		return movie;
	}
	
	public String getTitle(){
		// Prefers the show title and falls back to the movie, so movie must be set whenever tvShow
		// is null.
		return tvShow!=null?tvShow.getTitle():movie.getTitle();
	}
	
	public TvEventData getTvEventData() {
		return tvEventData;
	}
	
	public TvShow getTvShow() {
		return tvShow;
	}
	
	public void setAds(AdData<IxvibexAdParams>[] ads) {
		this.ads = ads;
	}
	
	public void setMovie(Movie movie) {
		this.movie = movie;
	}
	
	public void setTvEventData(TvEventData tvEventData) {
		this.tvEventData = tvEventData;
	}
	
	public void setTvShow(TvShow tvShow) {
		this.tvShow = tvShow;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null ads array.
		return "TvEvent{tvEventData="+tvEventData+", tvShow="+tvShow+", movie="+movie+", ads="+Arrays.toString(ads)+"}";
	}
}
