package ro.ixvibex.mobile.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

/**
 * This class provides a database service. It is initialized with a
 * {@link SQLiteOpenHelper} instance and can execute queries to the database
 * managed by the {@link SQLiteOpenHelper} instance, both synchronously and
 * asynchronously.
 */
public class DatabaseService implements Runnable, IDatabaseService,
		Handler.Callback {

	/**
	 * This message type means that a query result is available.
	 */
	private static final int MESSAGE_RESULT_AVAILABLE = 1;

	/**
	 * The {@link SQLiteOpenHelper} instance that is used to initialize the
	 * database.
	 */
	private final SQLiteOpenHelper sqLiteOpenHelper;

	/**
	 * The queue of pending database queries. If this list is not empty, it is
	 * notified.
	 */
	private final Queue<QueryFuture> pendingQueries;

	/**
	 * The {@link Handler} bound to the main {@link Looper} that dispatches the
	 * query result messages.
	 */
	private final Handler mainThreadHandler;

	/**
	 * Constructor. Initializes the fields of the current object and starts a
	 * new {@link Thread} to run the {@link #run()} method.
	 * <ul>
	 * <li>{@link #sqLiteOpenHelper} is set to the received
	 * {@link SQLiteOpenHelper} instance.</li>
	 * <li>{@link #pendingQueries} is initialized to an empty {@link LinkedList}
	 * .</li>
	 * <li>{@link #mainThreadHandler} is initialized with a {@link Handler}
	 * instance bound to the main {@link Looper}.</li>
	 * </ul>
	 * 
	 * @param sqLiteOpenHelper
	 *            the {@link SQLiteOpenHelper} instance to be used by the new
	 *            instance
	 */
	public DatabaseService(SQLiteOpenHelper sqLiteOpenHelper) {
		this.sqLiteOpenHelper = sqLiteOpenHelper;
		this.pendingQueries = new LinkedList<QueryFuture>();
		this.mainThreadHandler = new Handler(
				Looper.getMainLooper(),
				this);
		// The thread is started last, after every field is set. Thread.start makes those writes
		// visible to the new thread.
		new Thread(this).start();
	}

	/**
	 * @see ro.ixvibex.mobile.database.IDatabaseService#executeQueryAsync(ro.ixvibex.mobile.database.IQuery)
	 */
	public <T> IQueryFuture<T> executeQueryAsync(IQuery<T> query) {
		synchronized (pendingQueries) {
			QueryFuture<T> queryFuture = new QueryFuture<T>(query);
			pendingQueries.add(queryFuture);
			// This wakes the single worker thread waiting in run().
			pendingQueries.notify();
			return queryFuture;
		}
	}

	/**
	 * This method is called on the background thread when
	 * {@link #mainThreadHandler}'s
	 * {@link Handler#dispatchMessage(android.os.Message)} method is called from
	 * it after a query has been executed.
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == MESSAGE_RESULT_AVAILABLE) {
			((QueryFuture<?>) msg.obj).notifyResult();
			return true;
		}
		return false;
	}

	/**
	 * This method's code is executed in a background thread. Its main purpose
	 * is to execute the queries that have been posted by the rest of the
	 * application.<br>
	 * This code runs in an infinite loop until the thread is interrupted.<br>
	 * This method also closes the database connection while no queries are
	 * pending.
	 */
	public void run() {
		SQLiteDatabase database = null;
		try {
			while (true) {
				QueryFuture future;
				synchronized (pendingQueries) {
					while (pendingQueries.size() == 0) {
						{
							// The connection is closed whenever the queue drains, and it is
							// reopened when the next query arrives.
							if (database != null) {
								database.close();
								database = null;
							}
						}
						// wait releases the lock so executeQueryAsync can add queries. The loop
						// checks the queue again after every wake-up.
						pendingQueries.wait();
					}
					future = pendingQueries.poll();
				}
				{
					if (database == null) {
						database = sqLiteOpenHelper.getWritableDatabase();
					}
				}
				// The query runs outside the lock, so callers can keep queueing queries meanwhile.
				Object queryResult = null;
				try {
					queryResult = future.getQuery().execute(database);
				} catch (RuntimeException e) {
					// A failed query gets a null result, and the worker goes on with the next one.
					e.printStackTrace();
				}
				// The result is stored before the message is dispatched, so notifyResult hands the
				// listener a value that is already set.
				future.setResult(queryResult);
				// dispatchMessage calls handleMessage directly on this worker thread. Nothing is
				// posted to the main thread.
				this.mainThreadHandler.dispatchMessage(Message
						.obtain(this.mainThreadHandler, MESSAGE_RESULT_AVAILABLE, future));
			}
		} catch (InterruptedException e) {
			// An interrupt ends the loop, and finally closes any open connection.
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

}
