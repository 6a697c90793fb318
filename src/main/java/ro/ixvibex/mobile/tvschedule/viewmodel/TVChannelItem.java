/*
 * Wraps a TV channel as a list row whose view type is chosen by the caller. It carries three flags
 * that are fixed at construction: whether the row links to the channel's schedule, and the
 * favorites-only and provider-only source flags. It also holds two values that can change
 * afterwards: the favorite state, which starts false, and the logical-numbers text, which stays
 * null until it is set.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class TVChannelItem extends TvListItem {
	private final TvChannel tvChannel;
	private final boolean linkToChannelSchedule;
	private boolean favorite;
	private String logicalNumbersText;
	private final boolean sourceFavoritesOnly;
	private final boolean sourceProviderOnly;

	public String getLogicalNumbersText() {
		return logicalNumbersText;
	}

	public TvChannel getTvChannel() {
		return tvChannel;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isLinkToChannelSchedule() {
		return linkToChannelSchedule;
	}

	public boolean isSourceFavoritesOnly() {
		return sourceFavoritesOnly;
	}

	public boolean isSourceProviderOnly() {
		return sourceProviderOnly;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setLogicalNumbersText(String logicalNumbersText) {
		this.logicalNumbersText = logicalNumbersText;
	}

	public TVChannelItem(TvListItemType type, TvChannel tvChannel, boolean linkToChannelSchedule, boolean sourceFavoritesOnly, boolean sourceProviderOnly) {
		super(type);
		this.tvChannel = tvChannel;
		this.linkToChannelSchedule = linkToChannelSchedule;
		this.sourceFavoritesOnly = sourceFavoritesOnly;
		this.sourceProviderOnly = sourceProviderOnly;
	}

}
