package ro.ixvibex.mobile.app.search;

/**
 * One search suggestion of the suggestions response: title, subtitle (the kind of result), year
 * (may be empty) and the URL of the result's page.
 */
public class SearchSuggestion {

	private String title;

	private String subtitle;

	private String year;

	private String url;

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getYear() {
		return year;
	}

	public String getUrl() {
		return url;
	}
}
