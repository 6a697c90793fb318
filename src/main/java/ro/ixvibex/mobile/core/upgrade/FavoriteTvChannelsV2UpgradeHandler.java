package ro.ixvibex.mobile.core.upgrade;

import util.StringUtils;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;

/**
 * This {@link IUpgradeHandler} implementation handles the transition from the
 * second version of storing the favorite TV channels to the third version of
 * storing them. Only the identifiers of channels that are still known are
 * kept.
 */
public class FavoriteTvChannelsV2UpgradeHandler implements IUpgradeHandler {

	/**
	 * The log tag that identifies log entries coming from this class.
	 */
	private static final String LOG_TAG = "FavTVChannelsV2UH";

	/**
	 * The shared preferences instance from where to read the saved data.
	 */
	private final SharedPreferences sharedPreferences;

	/**
	 * Constructor.
	 * 
	 * @param preferences
	 *            the {@link SharedPreferences} instance from where to read the
	 *            saved data
	 */
	public FavoriteTvChannelsV2UpgradeHandler(SharedPreferences preferences) {
		this.sharedPreferences = preferences;
	}

	/**
	 * @see ro.ixvibex.mobile.core.upgrade.IUpgradeHandler#execute()
	 */
	@Override
	public void execute() {
		Set<String> oldDataSet = sharedPreferences.getStringSet(
				"favouriteTVChannelsV2", null);
		if ((oldDataSet != null) && (oldDataSet.size() > 0)) {
			ITvChannelsManager tvChannelsManager = SharedServices
					.getService(ITvChannelsManager.class);
			// The manager must already hold the channel list. Favorite ids that are not in that
			// list are dropped.
			TvChannel[] channels = tvChannelsManager.getTvChannels();
			List<String> newDataList = new ArrayList<String>();
			// The loop walks the channel list, not the old set, so the saved order follows the
			// channel list. Example: old set {"12","5","40"} with channels 5, 9, 12 gives "5,12".
			for (int i = 0; i < channels.length; i++) {
				TvChannel channel = channels[i];
				if (oldDataSet.contains(channel.getId())) {
					newDataList.add(channel.getId());
				}
			}
			// V3 is written even when nothing matched, as an empty joined string, and V2 is
			// removed in the same commit.
			sharedPreferences
					.edit()
					.putString("favouriteTVChannelsV3",
							StringUtils.join(",", newDataList))
					.remove("favouriteTVChannelsV2").commit();
			Log.d(LOG_TAG, "Saved favorite TV channels to V3: " + newDataList);
		}

	}

	/**
	 * Returns the release version code that this upgrade handler addresses.
	 * 
	 * @see ro.ixvibex.mobile.core.upgrade.IUpgradeHandler#getTargetVersionCode()
	 */
	@Override
	public int getTargetVersionCode() {
		return 35;
	}

}
