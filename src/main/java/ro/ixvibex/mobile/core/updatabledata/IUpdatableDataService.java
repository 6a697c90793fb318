package ro.ixvibex.mobile.core.updatabledata;

/**
 * This interface describes the methods that data updater services provide for
 * other application components.
 */
public interface IUpdatableDataService {

	/**
	 * This method is called to get the current in-memory copy of some data. If
	 * the data has not been updated yet, it might be out of date.
	 * 
	 * @param id
	 *            the data identifier that describes the data that should be
	 *            returned
	 * @param dataClass
	 *            the {@link Class} of the data to be returned. The type
	 *            parameter will be the same as this class
	 * @return the stored data, or null if the data is not present in memory
	 */
	public <T> T getData(String id, Class<T> dataClass);

	/**
	 * This method updates all data that has been registered to this
	 * {@link IUpdatableDataService} instance and needs an update.
	 */
	public void updateAllData();

}
