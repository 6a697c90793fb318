/*
 * Lists every channel the channels manager holds, each as a plain channel row marked when its id
 * is among the favourites, with no network or cache step; loadData relies on tvChannelsManager,
 * which onCreate looks up.
 */
package ro.ixvibex.mobile.tvschedule;

import android.os.Bundle;

import java.util.List;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;

/**
 * Shows just a simple list of channels where the favorites can be changed.
 */
public class SimpleTvChannelsFragment extends BaseTvFragment {

	private ITvChannelsManager tvChannelsManager;

	@Override protected boolean isLaunchedFromMainScreen() { return false; }

	@Override public void loadData() {
		// Rows are rebuilt from scratch on each load, so repeated calls do not duplicate channels.
		getTvListHandler().clearItems();

		TvChannel[] channels = tvChannelsManager.getTvChannels();
		List<String> favouriteChannelIdentifiers = tvChannelsManager.getFavouriteTVChannelsIds();
		for (TvChannel tvChannel : channels) {
			boolean isFavorite = favouriteChannelIdentifiers.contains(tvChannel.getId());
			// The favourite flag is read once here, so the rows show the favourites as they were
			// when loadData ran.
			TVChannelItem item = new TVChannelItem(TvListItemType.CHANNEL, tvChannel, false, false, false);
			item.setFavorite(isFavorite);
			getTvListHandler().addItem(item);
		}

		getTvListHandler().notifyDataSetChanged();
	}

	@Override public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		getActivity().setTitle(getString(R.string.title_set_favorite_tv_channels));
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
	}
}
