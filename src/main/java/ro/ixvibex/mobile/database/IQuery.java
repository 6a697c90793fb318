package ro.ixvibex.mobile.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * This interface contains only one method, {@link IQuery#execute(SQLiteDatabase)}, that is
 * used to do the acctual execution of the query on the given
 * {@link SQLiteDatabase} instance.
 * 
 * @param <T> the type of the object that will hold the query result data
 */
public interface IQuery<T> {

	/**
	 * This method executes a query.
	 * @param database the database which this method should use
	 * @return the query result
	 */
	public T execute(SQLiteDatabase database);
	
}
