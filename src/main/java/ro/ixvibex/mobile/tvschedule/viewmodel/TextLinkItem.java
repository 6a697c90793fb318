/*
 * A text row that also carries a URL, stored as given with no checks.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class TextLinkItem extends TextItem {
	private final String url;

	public String getUrl() {
		return url;
	}

	public TextLinkItem(TvListItemType type, String text, String url) {
		super(type, text);
		this.url = url;
	}

}
