package ro.ixvibex.mobile.database;

/**
 * This interface describes the methods that database services provide for
 * other application components.
 */
public interface IDatabaseService {

	/**
	 * Executes a query on this database service.
	 * 
	 * @param query
	 *            the query to execute
	 * @return an {@link IQueryFuture} instance that might be used to wait for
	 *         the query result or register a listener to it.
	 */
	public <T> IQueryFuture<T> executeQueryAsync(IQuery<T> query);

}
