/*
 * Fills the TV menu list with four fixed links (choose a channel, movies, what is on now and TV
 * alarms), an ad, and then the last visited channels with their favourite marks. All rows go
 * through the shared list handler, which is cleared first and told to redraw at the end. Because
 * of that, loadData can run again to rebuild the whole list, as the delete action in onActionClick
 * does. The screen title and an analytics screen view are set once the activity exists.
 */
package ro.ixvibex.mobile.tvschedule;

import android.os.Bundle;

import java.util.List;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextLinkItem;

public class TvMainMenuFragment extends BaseTvFragment
{
	/**
	 * Screen name sent with the analytics screen view in onActivityCreated.
	 */
	private static final String SCREEN_ID = "program-tv";

	@Override
	public void loadData()
	{
		// Clearing first keeps a repeated call from appending a second copy of every row.
		getTvListHandler().clearItems();

		getTvListHandler().addItem(new TextLinkItem(TvListItemType.TEXT_LINK, getString(R.string.tv_menu_title_choose_channel), IxvibexUrls.getTvChannelsUrl()));
		getTvListHandler().addItem(new TextLinkItem(TvListItemType.TEXT_LINK, getString(R.string.tv_menu_title_movies), IxvibexUrls.getMoviesOnTvUrl()));
		getTvListHandler().addItem(new TextLinkItem(TvListItemType.TEXT_LINK, getString(R.string.tv_menu_title_now), IxvibexUrls.getNowOnTvUrl()));
		getTvListHandler().addItem(new TextLinkItem(TvListItemType.TEXT_LINK, getString(R.string.title_tv_alarms), IxvibexUrls.getTvAlarmsUrl()));

		insertInListAd();

		var tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
		List<TvChannel> lastVisitedTvChannels = tvChannelsManager.getLastVisitedTvChannels();
		// With no visited channels, neither the section header nor its delete action is shown.
		if (lastVisitedTvChannels.size() > 0)
		{
			getTvListHandler().addItem(new SectionHeader(getString(R.string.tv_menu_last_visited_section_header_title), getString(R.string.label_delete), SectionHeaderActions.ACTION_DELETE_LAST_VISITED_CHANNELS));
			int count = 0;
			List<String> favouriteTvChannels = tvChannelsManager.getFavouriteTVChannelsIds();
			// Walks the stored list from its last entry back to its first, so rows appear in the
			// reverse of the stored order.
			for (int i = lastVisitedTvChannels.size() - 1; i >= 0; i--)
			{
				var tvChannel = lastVisitedTvChannels.get(i);
				// A channel counts as favourite when its id appears in the favourite id list.
				var isMarkedAsFavourite = favouriteTvChannels.contains(tvChannel.getId());
				TVChannelItem tvChannelHeader = new TVChannelItem(TvListItemType.CHANNEL, tvChannel, true, false, false);
				tvChannelHeader.setFavorite(isMarkedAsFavourite);
				getTvListHandler().addItem(tvChannelHeader);
				count++;
				// A second ad follows the fifteenth channel row only; with 15 or fewer channels
				// the ad comes after the last row, and longer lists get no further ads because
				// count passes 15 once.
				if (count == 15)
				{
					insertInListAd();
				}
			}
		}

		getTvListHandler().notifyDataSetChanged();
	}

	@Override
	public boolean onActionClick(int action, Object extraData, int position)
	{
		if (action == SectionHeaderActions.ACTION_DELETE_LAST_VISITED_CHANNELS)
		{
			var tvChannelsService = SharedServices.getService(ITvChannelsManager.class);
			tvChannelsService.deleteLastVisitedTvChannels();
			// Rebuilding after the delete leaves only the four links and the first ad.
			loadData();
			return true;
		}
		else
		{
			return super.onActionClick(action, extraData, position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(getString(R.string.title_main_menu));

		SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, SCREEN_ID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
