package ro.ixvibex.mobile.core.updatabledata;

import storage.DataFileStore;

import app.http.ApiClient;
import app.http.ResponseListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.core.SharedServices;

/**
 * This class represents a data updater service. {@link UpdatableData}
 * instances are registered with {@link #registerUpdatableData(UpdatableData)}
 * and loaded by {@link #initializeData()}. It handles the loading of the data
 * from both the local store and the remote store.
 * <ul>
 * <li>From the local store, it loads the last saved data, both
 * in-memory, and by reading the files from storage.</li>
 * <li>From the the remote store, it performs HTTP requests for newer versions
 * of the data. This data is parsed and saved locally and all the application
 * components can access it.</li>
 * </ul>
 * It also updates the data whose update interval has passed.
 */
class UpdatableDataService implements IUpdatableDataService {

	/**
	 * The log tag for this class's log messages.
	 */
	private static final String LOG_TAG = "UpdatableDataService";

	/**
	 * The {@link Map} of registered {@link UpdatableData} instances, indexed by
	 * their identifiers.
	 */
	private final Map<String, UpdatableData<?>> updatableDataMap;

	/**
	 * A map that contains references to the {@link ResponseListener} instances
	 * for each update HTTP request. This collection is used to prevent creating
	 * a new {@link ResponseListener} instance each time a data update is
	 * performed
	 */
	private final Map<String, ResponseListener> dataUpdateHttpRequestListenerMap;

	/**
	 * The {@link Context} instance. It is used to read/write file data.
	 */
	private final Context context;

	/**
	 * The {@link SharedPreferences} instance. It is used to store the
	 * last-updated date for each type of data.
	 */
	private final SharedPreferences preferences;
	
	/**
	 * Constructor. This method initializes all the fields of the current
	 * instance. The received {@link Context} and {@link SharedPreferences}
	 * instances are saved to the {@link #context} and {@link #preferences}
	 * fields respectivelly, while the other fields are initialized to be empty
	 * collections.
	 * 
	 * @param context
	 *            the {@link Context} instance
	 * @param preferences
	 *            the {@link SharedPreferences} instance
	 */
	UpdatableDataService(Context context, SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;

		this.updatableDataMap = new HashMap<String, UpdatableData<?>>();
		this.dataUpdateHttpRequestListenerMap = new HashMap<String, ResponseListener>();
	}

	/**
	 * Runs a data update for the given {@link UpdatableData} instance.<br>
	 * This method runs the acctual HTTP request for the {@link UpdatableData}
	 * instance's {@link UpdatableData#getUpdateUrl()} method and it parses the
	 * result and saves it back in both in-memory and on-disk stores, if the
	 * data is successfully retrieved.
	 * 
	 * @param updatableData
	 *            the {@link UpdatableData} for which to perform the data update
	 */
	@SuppressWarnings("unchecked")
	private void runDataUpdate(final UpdatableData updatableData) {
		Log.d(LOG_TAG, "Updating " + updatableData.getId());
		OkHttpClient client = SharedServices.getService(OkHttpClient.class);
		Call request = client.newCall(
				new Request.Builder().url(updatableData.getUpdateUrl()).build());
		// One listener is kept per id and reused on later updates. It captures the UpdatableData
		// passed on the first update for that id since its registration.
		ResponseListener httpRequestListener = dataUpdateHttpRequestListenerMap
				.get(updatableData.getId());
		if (httpRequestListener == null) {
			httpRequestListener = new ResponseListener<String>() {
				@Override
				public void onConnectionError(Request request, IOException e) {
					Log.d(LOG_TAG, "onConnectionError " + updatableData.getId(), e);
				}

				@Override
				public void onServerError(Request request, int statusCode, String responseString) {
					Log.d(LOG_TAG, "onServerError " + updatableData.getId() + ": " + statusCode);
				}

				@Override
				public void onSuccess(Request request, String result) {
					// The response is parsed before any state changes. A response that fails to
					// parse leaves memory, file and timestamp unchanged, so the next updateAllData
					// tries again.
					Object data = updatableData.parseDataFromString(result);
					if (data != null) {
						updatableData.setData(data);
						DataFileStore.writeString(context,
								updatableData.getStoreFileName(), result);
						// The timestamp key is built from the data class name, not the id. It must
						// match the key read in updateAllData, and two entries with the same data
						// class would share one timestamp.
						preferences
								.edit()
								.putLong(
										"updatableData_"
												+ updatableData
														.getDataClass()
														.getName(),
										System.currentTimeMillis()).commit();
						Log.d(LOG_TAG,
								"Successfully updated " + updatableData.getId());
					}
				}
			};
			dataUpdateHttpRequestListenerMap.put(updatableData.getId(),
					httpRequestListener);
		}
		{
			SharedServices.getService(ApiClient.class).enqueue(request,
					String.class,
					httpRequestListener);
		}
	}

	/**
	 * @see ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService#getData(java.lang.String,
	 *      java.lang.Class)
	 */
	@Override
	public <T> T getData(String id, Class<T> dataClass) {
		// The id must be one passed to registerUpdatableData. The cast is unchecked, so dataClass
		// is never compared with the stored type.
		@SuppressWarnings("unchecked")
		UpdatableData<T> updatableData = (UpdatableData<T>) updatableDataMap
				.get(id);
		return updatableData.getData();
	}

	/**
	 * This method sets the current {@link IUpdatableDataService}'s data from
	 * the stored files. It loads the data contained by the
	 * {@link UpdatableData#getStoreFileName()} files.
	 */
	@SuppressWarnings("unchecked")
	public void initializeData() {
		// The stored file is tried first. If its content does not parse, the default file with the
		// same name is used. If both fail, the data is set to null.
		for (UpdatableData<?> updatableData : this.updatableDataMap.values()) {
			Object data = updatableData.parseDataFromString(DataFileStore.readString(
					this.context, updatableData.getStoreFileName()));
			if (data == null) {
				data = updatableData.parseDataFromString(DataFileStore.readDefaultFile(
						this.context, updatableData.getStoreFileName()));
			}
			((UpdatableData) updatableData).setData(data);
		}
	}

	/**
	 * This method adds some {@link UpdatableData} to the service.
	 * 
	 * @param updatableData
	 *            the {@link UpdatableData} to register
	 */
	public void registerUpdatableData(UpdatableData<?> updatableData) {
		// A second registration with the same id replaces the first, and the listener that held
		// the first.
		this.updatableDataMap.put(updatableData.getId(), updatableData);
		this.dataUpdateHttpRequestListenerMap.remove(updatableData.getId());
	}

	/**
	 * This method performs the data update for all the registered
	 * {@link UpdatableData} instances that need an update.
	 * 
	 * @see ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService#updateAllData()
	 */
	@Override
	public void updateAllData() {

		long currentTime = System.currentTimeMillis();
		for (UpdatableData<?> updatableData : this.updatableDataMap.values()) {
			// A missing timestamp reads as 0, so data that was never updated is always fetched:
			// the current time minus 0 exceeds any interval used here.
			long lastUpdateDate = preferences.getLong("updatableData_"
					+ updatableData.getDataClass().getName(), 0);
			// The comparison is strictly greater. With a one-day interval, an update exactly
			// 86,400,000 ms old is still skipped.
			if (currentTime - lastUpdateDate > updatableData
					.getUpdateIntervalMillis()) {
				// The request is only enqueued here. The result arrives later through the
				// listener.
				runDataUpdate(updatableData);
			} else {
				Log.d(LOG_TAG, "Update not needed for "
						+ updatableData.getDataClass().getSimpleName());
			}
		}
	}

}
