/*
 * A list row that holds a single string, with its view type chosen by the caller.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class TextItem extends TvListItem {
	private final String text;

	public String getText() {
		return text;
	}

	public TextItem(TvListItemType type, String text) {
		super(type);
		this.text = text;
	}

}
