package ro.ixvibex.mobile.core.tv;

import java.util.List;

/**
 * Favourite and last-visited channels are stored as comma-separated IDs in the default shared
 * preferences.
 */
public interface ITvChannelsManager {
	/**
	 * Stored as the provider identifier when no provider is chosen; getLogicalNumbersString
	 * returns null while this is stored.
	 */
	public static final String TV_SERVICE_PROVIDER_ID_NONE = "-1";
	public TvChannel[] getTvChannels();
	public List<TvChannel> getLastVisitedTvChannels();
	/**
	 * Marks the reorder hint as used up, so shouldShowFavoriteTvChannelsReorderHint returns false
	 * from then on.
	 */
	public void acknowledgeFavoriteTvChannelsReorderHint();
	public void deleteLastVisitedTvChannels();
	/**
	 * Moves the channel to the end of the last-visited list and persists it, keeping at most ten
	 * entries.
	 */
	public void visitTvChannel(String channelId);
	public TvChannel getTvChannelById(String id);
	/** 
	 * Gets some text describing the logical (or programming) numbers of a {@link TvChannel} for the selected TV service provider.
	 * The selected TV service provider will be the one found in the shared preferences.
	 * 
	 * @param channelId the identifier of the needed {@link TvChannel}.
	 * @return A text describing the channel's numbers for the selected TV service provider or null if there is no associated provider.
	 */
	public String getLogicalNumbersString(final String channelId);
	/** 
	 * Gets some text describing the logical (or programming) numbers of a {@link TvChannel} for the selected TV service provider.
	 * The selected TV service provider will be the one found in the shared preferences.
	 * 
	 * @param tvChannel the needed {@link TvChannel}.
	 * @return A text describing the channel's numbers for the selected TV service provider or null if there is no associated provider.
	 */
	public String getLogicalNumbersString(final TvChannel tvChannel);
	public void setFavouriteTVChannel(final String channelId);
	public void setFavouriteTVChannels(final List<String> sortedChannelIds);
	public void removeFavouriteTVChannel(String channelId);
	/**
	 * Returns an empty string when no favourites are stored.
	 */
	public String getCommaSeparatedFavouriteTVChannelsIds();
	/**
	 * If possible, synchronize the current favorite TV channels list with the server and persist any new list into the future.
	 */
	public void syncFavouriteTVChannels();
	public List<String> getFavouriteTVChannelsIds();
	/**
	 * True at most three times over all runs, and at most once a minute per manager instance; each
	 * true counts as one showing.
	 */
	public boolean shouldShowFavoriteTvChannelsReorderHint();
	public boolean isShowLiveImageEnabled();
	public boolean isTvServiceProviderNeverSelected();
	public TvServiceProvider getSelectedTvServiceProvider();
	public TvServiceProvider[] getTvServiceProviders();
	/**
	 * A null provider stores the "none" identifier; either way the provider counts as selected
	 * afterwards.
	 */
	public void setSelectedTvServiceProvider(final TvServiceProvider tvServiceProviderId);
}
