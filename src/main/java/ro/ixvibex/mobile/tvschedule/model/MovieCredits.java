/*
 * Holds a movie's directors and cast as read by Gson from the singular JSON keys "director" and
 * "actor".
 */
package ro.ixvibex.mobile.tvschedule.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MovieCredits {
	
	@SerializedName("director")
	private String[] directors;
	@SerializedName("actor")
	private String[] cast;
	
	public String[] getCast() {
		return cast;
	}
	
	/**
	 * A null cast yields an empty string; otherwise the names are joined with ", ".
	 */
	public String getCastString(){
		return cast==null?"":TextUtils.join(", ", cast);
	}
	
	public String[] getDirectors() {
		return directors;
	}

	public void setCast(String[] cast) {
		this.cast = cast;
	}
	public void setDirectors(String[] directors) {
		this.directors = directors;
	}
}
