package ro.ixvibex.mobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * This interface declares some methods that database table classes need to
 * implement. In short, a table needs to handle database entries under the
 * conditions that the table is created for the first time and that the table
 * contains data from previous format versions and needs to be upgraded.
 */
public interface ITable<T> {

	/**
	 * This method is called when the table is created. It should create the
	 * table in the given database.
	 * 
	 * @param database
	 *            the {@link SQLiteDatabase} in which the table should be
	 *            created
	 */
	public void onCreate(SQLiteDatabase database);

	/**
	 * This method is called when the table needs to be upgraded to the
	 * newVersion version.
	 * 
	 * @param database
	 *            the {@link SQLiteDatabase} to upgrade
	 * @param oldVersion
	 *            the old version of the table data
	 * @param newVersion
	 *            the new version of the table data
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion);

	/**
	 * This method reads an object from a cursor.
	 * 
	 * @param cursor
	 *            the cursor from where the object data should be read
	 * @return the parsed object
	 */
	public T readFromCursor(Cursor cursor);

	/**
	 * Getter for the table name.
	 * 
	 * @return the table name
	 */
	public String getName();

	/**
	 * This method is used to transform an object to a {@link ContentValues}
	 * structure that can be used in a database insertion.
	 * 
	 * @param t
	 *            the object to transform
	 * @return the {@link ContentValues} structure
	 */
	public ContentValues getContentValues(T t);

}
