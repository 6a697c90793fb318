/*
 * Enumerates analytics domains, each carrying a fixed path-like label returned by getText.
 */
package ro.ixvibex.mobile.core.analytics;

public enum ApplicationDomain {
	TV_SCHEDULE("cinema/program_tv");
	
	private final String text;
	
	private ApplicationDomain(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
}
