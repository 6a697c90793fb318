/*
 * Holds movie details filled from JSON by Gson, with alternate key names mapped through
 * SerializedName. The country, category and rating fields also have display helpers. Arrays are
 * joined into comma-separated text, and ratings are shown as given or as a dash when missing,
 * unparsable or zero. The cast and directors sit in a nested MovieCredits object.
 */
package ro.ixvibex.mobile.tvschedule.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import util.StringUtils;

public class Movie {
	
	/**
	 * Filled from either an "id" or a "movieId" key, so the flat event JSON that marks movies with
	 * movieId still sets it.
	 */
	@SerializedName(alternate={"movieId"}, value="id")
	private String id;
	private String title;
	@SerializedName("titleOriginal")
	private String originalTitle;
	@SerializedName("date")
	private String year;
	@SerializedName("icon")
	private String imageUrl;
	@SerializedName("country")
	private String[] countries;
	private String[] categories;
	private MovieCredits credits;
	private String url;
	
	private String movieImdbRating;
	private String movieIxvibexRating;
	
	/**
	 * Returns the input unchanged when it parses as a float whose absolute value is at least
	 * 0.001, so "7.50" stays "7.50"; an empty value, text such as "n/a", or "0", "0.0" and
	 * "-0.0005" all become "-".
	 */
	private String formatRating(String movieRatingString){
		if(StringUtils.isEmpty(movieRatingString)){
			return "-";
		}
		try{
			float ratingFloat=Float.parseFloat(movieRatingString);
			ratingFloat=Math.abs(ratingFloat);
			if(ratingFloat<0.001F){
				return "-";
			}
		}catch(NumberFormatException nfe){
			return "-";
		}
		return movieRatingString;
	}
	
	public String[] getCategories() {
		return categories;
	}
	
	public String getCategoriesString() {
		// For {"Drama", "Comedy"} this gives "Drama, Comedy"; a null array gives an empty string
		// rather than null.
		return categories==null?"":TextUtils.join(", ", categories);
	}
	
	public String[] getCountries() {
		return countries;
	}
	
	public String getCountriesString() {
		return countries==null?"":TextUtils.join(", ", countries);
	}
	
	public MovieCredits getCredits() {
		return credits;
	}
	public String getFormattedMovieIxvibexRating() {
		return formatRating(movieIxvibexRating);
	}
	public String getFormattedMovieImdbRating() {
		return formatRating(movieImdbRating);
	}
	
	public String getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getMovieIxvibexRating() {
		return movieIxvibexRating;
	}
	public String getMovieImdbRating() {
		return movieImdbRating;
	}
	public String getOriginalTitle() {
		return originalTitle;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getYear() {
		return year;
	}
	public void setCategories(String[] categories) {
		this.categories = categories;
	}
	public void setCountries(String[] countries) {
		this.countries = countries;
	}
	public void setCredits(MovieCredits credits) {
		this.credits = credits;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setMovieIxvibexRating(String movieIxvibexRating) {
		this.movieIxvibexRating = movieIxvibexRating;
	}
	public void setMovieImdbRating(String movieImdbRating) {
		this.movieImdbRating = movieImdbRating;
	}
	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
}
