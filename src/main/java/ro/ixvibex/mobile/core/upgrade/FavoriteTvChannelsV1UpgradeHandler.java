package ro.ixvibex.mobile.core.upgrade;

import util.StringUtils;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This handles the upgrade process for the transition from the first version of
 * favorite TV channels storage to the second version.
 */
public class FavoriteTvChannelsV1UpgradeHandler implements IUpgradeHandler {

	/**
	 * The log tag that identifies log entries coming from this class.
	 */
	private static final String LOG_TAG = "FavTVChannelsV1UH";

	/**
	 * The {@link SharedPreferences} instance from which data should be read and
	 * where the new data should be written.
	 */
	private final SharedPreferences sharedPreferences;

	/**
	 * Constructor.
	 * @param preferences the {@link SharedPreferences} instance from which data
	 * should be read and where the new data should be written
	 */
	public FavoriteTvChannelsV1UpgradeHandler(SharedPreferences preferences) {
		this.sharedPreferences = preferences;
	}

	/**
	 * @see ro.ixvibex.mobile.core.upgrade.IUpgradeHandler#execute()
	 */
	@Override
	public void execute() {
		String oldDataString = sharedPreferences.getString(
				"favouriteTVChannels", null);
		// When the old value is absent or empty, nothing is written and the old key is left as it
		// is.
		if (!StringUtils.isEmpty(oldDataString)) {
			Set<String> newDataSet = new HashSet<String>();
			// Example: "5,9,5" becomes the set {5, 9}. The set drops duplicates and order, and
			// String.split drops trailing empty pieces.
			List<String> dataList = Arrays.asList(oldDataString.split(","));
			newDataSet.addAll(dataList);
			// The V2 write and the removal of the old key go in one commit, so a second run finds
			// no old value and does nothing.
			sharedPreferences
					.edit()
					.putStringSet("favouriteTVChannelsV2",
							newDataSet)
					.remove("favouriteTVChannels")
					.commit();
			Log.d(LOG_TAG, "Saved favorite TV channels to V2: " + newDataSet);
		}

	}

	/**
	 * Returns the release version code that this upgrade handler addresses.
	 * 
	 * @see ro.ixvibex.mobile.core.upgrade.IUpgradeHandler#getTargetVersionCode()
	 */
	@Override
	public int getTargetVersionCode() {
		return 30;
	}

}
