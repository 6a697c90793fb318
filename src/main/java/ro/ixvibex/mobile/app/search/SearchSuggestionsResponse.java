package ro.ixvibex.mobile.app.search;

import k4.c_2;

/**
 * Response body that holds the suggestions array parsed by executeSync.
 */
public class SearchSuggestionsResponse {
	@c_2(value = "result")
	private SearchSuggestion[] searchSuggestions;

	public SearchSuggestion[] getSearchSuggestions() {
		return searchSuggestions;
	}

	public void setSearchSuggestions(SearchSuggestion[] searchSuggestions) {
		this.searchSuggestions = searchSuggestions;
	}
}
