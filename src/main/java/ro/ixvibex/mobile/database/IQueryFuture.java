package ro.ixvibex.mobile.database;

/**
 * This interface describes a database future. A query future is returned by an
 * executing back-end when a query is executed in an asynchronous manner. This
 * interface contains methods that allow an external application component wait
 * for the query result to be available and to retrieve the resulting data.
 * 
 * @param <T>
 *            the {@link Class} of the result this future result will return
 */
public interface IQueryFuture<T> {

	/**
	 * This interface defines the methods that objects need to define in order
	 * to listen for results of a {@link IQueryFuture}.
	 * 
	 * @param <T>
	 *            the {@link Class} of the result this result listener is
	 *            parameterized by
	 */
	public interface IResultListener<T> {

		/**
		 * This method is called when a result of a query is available.
		 * 
		 * @param result
		 *            the result of the query represented by the
		 *            {@link IResultListener} instance
		 */
		public void onResult(T result);

	}

	/**
	 * Registers a {@link IResultListener} to receive the query result.
	 * 
	 * @param resultListener the {@link IResultListener} to be notified when the result will be available
	 */
	public void registerResultListener(IResultListener<T> resultListener);
	
	/**
	 * This method blocks the calling thread until the query result will be available, then returns it.
	 * @return the query result
	 */
	public T waitForResult() throws InterruptedException;

}
