package ro.ixvibex.mobile.core.updatabledata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ro.ixvibex.mobile.core.SharedServices;

/**
 * This implementation of {@link UpdatableData} represents JSON data.
 * 
 * @param <T>
 *            the type of the data represented
 */
public abstract class JsonUpdatableData<T> extends UpdatableData<T> {

	/**
	 * The log tag that identifies log entries coming from this class.
	 */
	private static final String LOG_TAG = "JsonUpdatableData";

	/**
	 * Constructor. Initializes the fields of the superclass.
	 * 
	 * @param id
	 *            the data identifier for the new instance
	 * @param dataClass
	 *            the {@link Class} object of the data contained in the new
	 *            instance
	 * @param storeFileName
	 *            the filename that should be used to store the data contained
	 *            in the new instance
	 * @param updateIntervalMillis
	 *            the update interval for the data contained in the new instance
	 */
	public JsonUpdatableData(String id, Class<T> dataClass,
			String storeFileName, long updateIntervalMillis) {
		super(id, dataClass, storeFileName, updateIntervalMillis);
	}

	/**
	 * This method parses data contained in a string using the {@link Gson}
	 * object from {@link SharedServices}.
	 * 
	 * @see ro.ixvibex.mobile.core.updatabledata.UpdatableData#parseDataFromString(java.lang.String)
	 */
	@Override
	public T parseDataFromString(String dataString) {
		// Any parse failure returns null, and callers read that as "no usable data".
		// initializeData then tries the default file, and an update leaves the old data, file and
		// timestamp unchanged.
		try {
			Gson gson = SharedServices.getService(Gson.class);
			// Gson returns null for a null or empty input, so that case also ends as null here.
			return gson.fromJson(dataString, getDataClass());
		} catch (JsonParseException jpe) {
			Log.d(LOG_TAG, "Error parsing " + getDataClass().getName() + ": "
					+ jpe, jpe);
			return null;
		}
	}

}
