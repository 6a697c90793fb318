package ro.ixvibex.mobile.core.updatabledata;

/**
 * This abstract class describes a data unit that can be updated. Behavioral
 * methods that should be defined by classes that inherit this class include
 * getting a URL that points to the up to date data, and getting an object,
 * usually a directly usable data structure out of a string representation of
 * the data.<br>
 * <br>
 * This class defines some properties and behavioral methods for both the
 * in-memory and on-disk data.
 * 
 * @param <T>
 *            the data object class
 */
public abstract class UpdatableData<T> {

	/**
	 * The data identifier that is used to refer to a certain type of data
	 * within an update service.
	 */
	private final String id;

	/**
	 * The {@link Class} object of the {@link #data} object.
	 */
	private final Class<T> dataClass;
	
	/**
	 * The update interval for the current {@link UpdatableData} instance.
	 */
	private final long updateIntervalMillis;

	/**
	 * The filename to be used to store the data contained by the current
	 * instance.
	 */
	private final String storeFileName;

	/**
	 * The in-memory copy of the data contained in this {@link UpdatableData}
	 * instance.
	 */
	private T data;

	/**
	 * Constructor. Initializes all fields of the current object, except for
	 * {@link #data}. Initially, {@link #data} is null.
	 * 
	 * @param id
	 *            the value to be set to {@link #id}
	 * @param dataClass
	 *            the value to be set to {@link #dataClass}
	 * @param storeFileName
	 *            the value to be set to {@link #storeFileName}
	 * @param updateIntervalMillis
	 *            the value to be set to {@link #updateIntervalMillis}
	 */
	public UpdatableData(String id, Class<T> dataClass, String storeFileName, long updateIntervalMillis) {
		// In the shown registrations, id and storeFileName are the same string.
		this.id = id;
		this.dataClass = dataClass;
		this.storeFileName = storeFileName;
		this.updateIntervalMillis = updateIntervalMillis;
	}

	/**
	 * Getter for {@link #data}.
	 * 
	 * @return {@link #data}
	 */
	public T getData() {
		// This stays null until setData is called. It can become null again if loading finds
		// nothing parseable.
		return data;
	}

	/**
	 * Getter for {@link #dataClass}.
	 * 
	 * @return {@link #dataClass}
	 */
	public Class<T> getDataClass() {
		return dataClass;
	}

	/**
	 * Getter for {@link #id}.
	 * 
	 * @return {@link #id}
	 */
	public String getId() {
		return id;
	}

	/**
	 * Getter for {@link #storeFileName}.
	 * 
	 * @return {@link #storeFileName}
	 */
	public String getStoreFileName() {
		return storeFileName;
	}

	/**
	 * Getter for {@link #updateIntervalMillis}.
	 * @return {@link #updateIntervalMillis}
	 */
	public long getUpdateIntervalMillis() {
		// The value is in milliseconds. 0 means updateAllData fetches the data on every call.
		return updateIntervalMillis;
	}

	/**
	 * This method is used to get the URL that points to the up to date
	 * version of the data represented by the current {@link UpdatableData}
	 * instance.
	 * 
	 * @return the update URL
	 */
	public abstract String getUpdateUrl();

	/**
	 * Method that is called to transform a string with data into a data object.
	 * 
	 * @param dataString
	 *            the string that contains the raw data
	 * @return the contained data
	 */
	public abstract T parseDataFromString(String dataString);

	/**
	 * Setter for {@link #data}.
	 * 
	 * @param data
	 *            the value to be set to {@link #data}
	 */
	public void setData(T data) {
		// There is no check on the value: null is accepted and replaces any earlier data.
		this.data = data;
	}

}
