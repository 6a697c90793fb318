package ro.ixvibex.mobile.database;

import java.lang.ref.WeakReference;

/**
 * This class implements the {@link IQueryFuture} interface. It holds a
 * reference to the {@link IQuery} and the result of executing it.<br>
 * <br>
 * An object may block until this instance will have the result. Rather than
 * that, it may also register a {@link IResultListener} to be called when this
 * {@link IQueryFuture} instance has the result available.
 * 
 * @param <T>
 *            the type of the query result
 */
class QueryFuture<T> implements IQueryFuture<T> {

	/**
	 * The query whose execution result will be saved in {@link #result}.
	 */
	private final IQuery<T> query;

	/**
	 * The result of the execution of the {@link #query}.<br>
	 * This is null until the query result is available, and may stay null
	 * after that: {@link #resultAvailable} tells.
	 */
	private volatile T result;

	/**
	 * Set once {@link #setResult(Object)} has run, whatever the result.
	 */
	private volatile boolean resultAvailable;

	/**
	 * This object is used to implement the wait-notify pattern.<br>
	 * Threads waiting on this future instance will be notified when the result
	 * will be available.
	 */
	private final Object resultWaiter;

	/**
	 * This is a reference to the result listener that will want to be notified
	 * when this future result will become available.
	 */
	private WeakReference<IResultListener<T>> resultListenerReference;

	/**
	 * Constructor. Initializes the query whose result this
	 * {@link IQueryFuture} instance will hold and initializes the
	 * {@link #resultWaiter} instance. Initially {@link #result} is null,
	 * which means that this {@link IQueryFuture} instance does not have a
	 * result yet.
	 * 
	 * @param query
	 *            the query whose result this future instance will hold
	 */
	QueryFuture(IQuery<T> query) {
		this.query = query;
		this.resultWaiter = new Object();
	}

	/**
	 * Getter for the {@link IQuery} instance that this result holds.
	 * 
	 * @return the {@link #query} instance.
	 */
	IQuery<T> getQuery() {
		return query;
	}

	/**
	 * This method notifies the pending threads waiting for the result on the
	 * {@link #resultWaiter} monitor, and the registered result listener, if
	 * any.
	 */
	void notifyResult() {
		// The listener runs while the lock is held. While it runs, registerResultListener,
		// setResult and waitForResult on other threads block.
		synchronized (resultWaiter) {
			resultWaiter.notifyAll();
			if (this.resultListenerReference != null){
				IResultListener<T> resultListener = resultListenerReference.get();
				if (resultListener != null){
					resultListener.onResult(result);
				}
			}
		}
	}

	/**
	 * This method will register a {@link IResultListener} to be notified of
	 * this {@link IQueryFuture} result. The thread that calls this method will
	 * be blocked when another thread will be currently on the
	 * {@link #notifyResult()} method, or vice versa.
	 * 
	 * @see ro.ixvibex.mobile.database.IQueryFuture#registerResultListener(ro.ixvibex.mobile.database.IQueryFuture.IResultListener)
	 */
	public void registerResultListener(IResultListener<T> resultListener) {
		synchronized (resultWaiter) {
			// The check and the storing of the listener happen under the same lock as setResult. A
			// listener is therefore either stored before the result arrives or called here
			// directly with the result.
			if (!this.resultAvailable) {
				// Only one listener is kept, and only weakly. A later registration replaces it,
				// and the caller must hold its own reference or the callback is lost.
				this.resultListenerReference = new WeakReference<IResultListener<T>>(resultListener);
			} else {
				resultListener.onResult(this.result);
			}
		}
	}

	/**
	 * This method set the query result of this {@link IQueryFuture} instance.
	 * 
	 * @param result
	 *            the value to be set to {@link #result}
	 */
	void setResult(T result) {
		synchronized (resultWaiter) {
			// The result is set under the lock so it cannot change partway through
			// registerResultListener or waitForResult.
			this.result = result;
			this.resultAvailable = true;
		}
	}

	/**
	 * This method blocks until the query result will be available, unless it
	 * is already available.
	 */
	public T waitForResult() throws InterruptedException {
		synchronized (resultWaiter) {
			// Waits again after a wake-up that came before the result.
			while (!this.resultAvailable) {
				resultWaiter.wait();
			}
			return result;
		}
	}

}
