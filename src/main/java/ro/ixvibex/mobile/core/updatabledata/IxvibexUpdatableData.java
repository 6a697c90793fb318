package ro.ixvibex.mobile.core.updatabledata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.location.City;
import ro.ixvibex.mobile.core.tv.TVChannelsResponse;
import ro.ixvibex.mobile.core.tv.TvServiceProvidersResponse;

/**
 * Defines data that can be updated. {@link IUpdatableDataService} will be
 * initialized with this data.
 */
public class IxvibexUpdatableData {

	/**
	 * This is a {@link JsonUpdatableData} representing
	 * {@link ApplicationInitData}.
	 */
	public static final String DATA_ID_INIT_APP = "initApp.json";

	/**
	 * This is a {@link JsonUpdatableData} representing {@link TVChannelsResponse}.
	 */
	public static final String DATA_ID_TV_CHANNELS = "channels.json";
	
	/**
	 * This is a {@link JsonUpdatableData} for TV service providers.
	 */
	public static final String DATA_ID_TV_SERVICE_PROVIDERS = "tv_service_providers.json";
	
	/**
	 * This is a {@link JsonUpdatableData} for cities.
	 */
	public static final String DATA_ID_CITIES = "cities.json";

	/**
	 * This method creates a {@link IUpdatableDataService} from a
	 * {@link Context} and a {@link SharedPreferences} instance. It also
	 * initializes the new data service, that is it sets the data from the
	 * stored files.
	 * 
	 * @param context
	 *            {@link Context} instance
	 * @param preferences
	 *            {@link SharedPreferences} instance
	 * @return the created {@link IUpdatableDataService} instance
	 */
	public static IUpdatableDataService createUpdatableDataService(Context context,
			SharedPreferences preferences) {
		// Every entry must be registered before initializeData runs, because only registered
		// entries are loaded from storage. In every entry here, the id is also used as the store
		// file name.
		UpdatableDataService updatableDataService = new UpdatableDataService(
				context, preferences);
		{
			// An interval of 0 means the init data is fetched on every updateAllData call, because
			// any time elapsed since the stored timestamp is greater than zero.
			UpdatableData<?> updatableData = new JsonUpdatableData<ApplicationInitData>(
					DATA_ID_INIT_APP, ApplicationInitData.class,
					DATA_ID_INIT_APP, 0) {
				@Override
				public String getUpdateUrl() {
					return IxvibexUrls.getInitAppUrl();
				}
			};
			updatableDataService.registerUpdatableData(updatableData);
		}
		{
			// TimeUnit.DAYS.toMillis(1) is 86,400,000 ms, so channels are fetched again only when
			// more time than that has passed since the last successful update.
			UpdatableData<?> updatableData = new JsonUpdatableData<TVChannelsResponse>(
					DATA_ID_TV_CHANNELS, TVChannelsResponse.class,
					DATA_ID_TV_CHANNELS, TimeUnit.DAYS.toMillis(1)) {
				@Override
				public String getUpdateUrl() {
					return IxvibexUrls.getTvChannelsDataUrl();
				}
			};
			updatableDataService.registerUpdatableData(updatableData);
		}
		{
			UpdatableData<?> updatableData = new JsonUpdatableData<TvServiceProvidersResponse>(
					DATA_ID_TV_SERVICE_PROVIDERS,
					TvServiceProvidersResponse.class,
					DATA_ID_TV_SERVICE_PROVIDERS, TimeUnit.DAYS.toMillis(1)) {
				@Override
				public String getUpdateUrl() {
					return IxvibexUrls.getTvServiceProvidersDataUrl();
				}
			};
			updatableDataService.registerUpdatableData(updatableData);
		}
		{
			UpdatableData<?> updatableData = new JsonUpdatableData<City[]>(
					DATA_ID_CITIES, City[].class,
					DATA_ID_CITIES, TimeUnit.DAYS.toMillis(1)) {
				@Override
				public String getUpdateUrl() {
					return IxvibexUrls.getCitiesUrl();
				}
			};
			updatableDataService.registerUpdatableData(updatableData);
		}

		// This only loads stored or default files into memory. Network requests happen in
		// updateAllData.
		updatableDataService.initializeData();
		return updatableDataService;
	}

}
