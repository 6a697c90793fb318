/*
 * Gson model of the suggestions reply: the JSON field result is read into the suggestions array,
 * which stays null if the field is absent.
 */
package ro.ixvibex.mobile.app.search;

import com.google.gson.annotations.SerializedName;

public class SearchSuggestionsResponse {
	@SerializedName(value = "result")
	private SearchSuggestion[] searchSuggestions;

	public SearchSuggestion[] getSearchSuggestions() {
		return searchSuggestions;
	}

	public void setSearchSuggestions(SearchSuggestion[] searchSuggestions) {
		this.searchSuggestions = searchSuggestions;
	}
}
