package ro.ixvibex.mobile.tvschedule.model;

/**
 * A TV event that is not a movie, read from the same flat JSON object as its TvEventData ("title",
 * "description").
 */
public class TvShow {
	
	private String title;
	private String description;
	
	public String getDescription() {
		return description;
	}
	
	public String getTitle() {
		return title;
	}
}
