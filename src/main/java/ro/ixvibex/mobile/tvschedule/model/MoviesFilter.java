/*
 * Holds the user's movie filter criteria: a year range, a minimum rating, one category and a
 * favorite-channels flag. A new instance starts at the unrestricted defaults from reset, and
 * isDefault checks for exactly that state.
 */
package ro.ixvibex.mobile.tvschedule.model;

import java.io.Serializable;

public class MoviesFilter implements Serializable{
	
	private int minYear;
	private int maxYear;
	private float minRating;
	private String category;
	private boolean favoriteChannelsOnly;
	
	public MoviesFilter(){
		reset();
	}
	
	public String getCategory() {
		return category;
	}
	public int getMaxYear() {
		return maxYear;
	}
	
	public float getMinRating() {
		return minRating;
	}
	
	public int getMinYear() {
		return minYear;
	}
	
	public boolean isDefault(){
		// Must stay in step with reset; the rating uses a tolerance instead of == on a float, so a
		// minimum of 0.0005 still counts as default while 0.5 does not.
		return minYear==0 && maxYear==Integer.MAX_VALUE && Math.abs(minRating)<0.001
				&& category==null && favoriteChannelsOnly==false;
	}
	
	public boolean isFavoriteChannelsOnly() {
		return favoriteChannelsOnly;
	}
	
	/**
	 * These defaults mean no year limit (0 to Integer.MAX_VALUE), no minimum rating, all
	 * categories and all channels.
	 */
	public void reset(){
		minYear=0;
		maxYear=Integer.MAX_VALUE;
		minRating=0;
		category=null;
		favoriteChannelsOnly=false;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setFavoriteChannelsOnly(boolean favoriteChannelsOnly) {
		this.favoriteChannelsOnly = favoriteChannelsOnly;
	}
	
	public void setMaxYear(int maxYear) {
		this.maxYear = maxYear;
	}
	
	public void setMinRating(float minRating) {
		this.minRating = minRating;
	}
	public void setMinYear(int minYear) {
		this.minYear = minYear;
	}

}
