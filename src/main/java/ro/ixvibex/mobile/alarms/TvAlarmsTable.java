/*
 * Stores TV alarms as rows of one SQLite table and turns rows back into TvAlarm objects. The
 * integer constants are positions in the column-name array, and readFromCursor also uses them as
 * cursor positions. That only works for cursors that request the full array in its order, as
 * getTvAlarms does. The ITable methods give a database helper the table name, the create
 * statement, the schema upgrade and the row mapping. The public helpers take an already opened
 * SQLiteDatabase from the caller and insert, list, update, acknowledge and delete rows, keyed by
 * the event id stored in the uid column.
 */
package ro.ixvibex.mobile.alarms;

import util.CurrentTimeMinutes;
import util.StringUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import ro.ixvibex.mobile.database.ITable;

/**
 * TV alarms database table.
 */
public class TvAlarmsTable implements ITable<TvAlarm>
{
	/**
	 * Each constant must equal the position of its name in SHOW_TABLE_COLUMNS, because
	 * readFromCursor passes it straight to the cursor; reordering the array without changing these
	 * makes every read pick the wrong column.
	 */
	private static final int SHOW_TABLE_COLUMN_ACKNOWLEDGED = 12;
	private static final int SHOW_TABLE_COLUMN_CAST = 7;
	private static final int SHOW_TABLE_COLUMN_CATEGORIES = 10;
	private static final int SHOW_TABLE_COLUMN_CHANNEL = 4;
	private static final int SHOW_TABLE_COLUMN_CHANNEL_ID = 13;
	private static final int SHOW_TABLE_COLUMN_COUNTRY = 9;
	private static final int SHOW_TABLE_COLUMN_ID = 0;
	private static final int SHOW_TABLE_COLUMN_NOTIFICATION_OFFSET = 11;
	private static final int SHOW_TABLE_COLUMN_PICTURE_URL = 6;
	private static final int SHOW_TABLE_COLUMN_TIMESTAMP = 2;
	private static final int SHOW_TABLE_COLUMN_TITLE = 3;
	private static final int SHOW_TABLE_COLUMN_UID = 1;
	private static final int SHOW_TABLE_COLUMN_URL = 5;
	private static final int SHOW_TABLE_COLUMN_YEAR = 8;
	private static final String LOG_TAG = "TvAlarmsTable";
	private static final String TABLE_NAME = "scheduled_shows";
	
	/**
	 * The order here fixes both the index constants above and the column order of any query that
	 * uses this array as its projection.
	 */
	private static final String[] SHOW_TABLE_COLUMNS = new String[]
	{
		"id", 
		"uid", 
		"timestamp_minutes", 
		"title",
		"station",
		"url",
		"picture_url",
		"cast_text",
		"year",
		"country",
		"genre",
		"notification_offset",
		"acknowledged",
		"channel_id"
	};
	
	/**
	 * The id column is autoincremented by SQLite; uid, timestamp_minutes and notification_offset
	 * must be set on every insert, and acknowledged falls back to 0; "if not exists" lets the
	 * statement run again on an existing database without error.
	 */
	private static final String CREATE_TABLE_SCHEDULED_SHOWS = "create table if not exists " + TABLE_NAME + " (" + SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_ID] + " integer NOT NULL primary key autoincrement, " +
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID] + " integer not null, " +
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_TIMESTAMP] + " integer not null, " +
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_TITLE] + " text, " + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CHANNEL] + " text, " +
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_URL] + " text, " + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_PICTURE_URL] + " text, " + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CAST] + " text, " +
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_YEAR] + " text, " + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_COUNTRY] + " text, " + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CATEGORIES] + " text, " + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_NOTIFICATION_OFFSET] + " integer not null," +
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_ACKNOWLEDGED] + " integer default 0," + 
    		SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CHANNEL_ID] + " text" +    		    		
    		");";
	
	/**
	 * Rows that already exist when the column is added read as 0, which readFromCursor turns into
	 * not acknowledged.
	 */
	private static final String UPGRADE_FROM_V1_ADD_ACKNOWLEDGED_FIELD = "alter table " + TABLE_NAME + " add column " + SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_ACKNOWLEDGED] + " integer default 0;"; 
	
	/**
	 * Existing rows get NULL in channel_id after this runs.
	 */
	private static final String UPGRADE_FROM_V2_ADD_CHANNEL_ID_FIELD = "alter table " + TABLE_NAME + " add column " + SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CHANNEL_ID] + " text;"; 
	
	@Override
	public String getName()
	{
		return TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(TvAlarm object)
	{
		// The id column is never put here, so insert lets SQLite assign it and update leaves it
		// unchanged; the boolean acknowledged value is stored by SQLite as 1 or 0.
		ContentValues values = new ContentValues();
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID], object.getEventId());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_TIMESTAMP], object.getTimestampInMinutes());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_NOTIFICATION_OFFSET], object.getNotificationOffsetMinutes());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_ACKNOWLEDGED], object.isAcknowledged());
		
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_TITLE], object.getTitle());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CHANNEL], object.getChannel());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_URL], object.getUrl());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_PICTURE_URL], object.getImageUrl());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CAST], object.getCast());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_YEAR], object.getYear());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_COUNTRY], object.getCountry());
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CATEGORIES], object.getCategories());		
		values.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_CHANNEL_ID], object.getChannelId());
		return values;
	}

	@Override
	public TvAlarm readFromCursor(Cursor cursor)
	{
		// The argument order differs from the column order (channel id comes right after channel),
		// so any change to the TvAlarm constructor must be matched here; acknowledged is rebuilt
		// as true for any non-zero value.
		TvAlarm alarm = new TvAlarm(cursor.getInt(SHOW_TABLE_COLUMN_UID), 
				cursor.getInt(SHOW_TABLE_COLUMN_TIMESTAMP), 
				cursor.getInt(SHOW_TABLE_COLUMN_NOTIFICATION_OFFSET), 
				cursor.getInt(SHOW_TABLE_COLUMN_ACKNOWLEDGED) != 0,
				cursor.getString(SHOW_TABLE_COLUMN_TITLE), 
				cursor.getString(SHOW_TABLE_COLUMN_CHANNEL), 
				cursor.getString(SHOW_TABLE_COLUMN_CHANNEL_ID),
				cursor.getString(SHOW_TABLE_COLUMN_URL), 
				cursor.getString(SHOW_TABLE_COLUMN_PICTURE_URL), 
				cursor.getString(SHOW_TABLE_COLUMN_CAST), 
				cursor.getString(SHOW_TABLE_COLUMN_YEAR), 
				cursor.getString(SHOW_TABLE_COLUMN_COUNTRY), 
				cursor.getString(SHOW_TABLE_COLUMN_CATEGORIES)	);
		return alarm;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Builds the full current schema, including acknowledged and channel_id, so a fresh
		// database needs no upgrade statements.
		db.execSQL(CREATE_TABLE_SCHEDULED_SHOWS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The checks are not exclusive: from version 1 both columns are added in turn, from
		// version 2 only channel_id, and from 3 or later nothing runs; newVersion is not
		// consulted.
		if(oldVersion == 1) 
			db.execSQL(UPGRADE_FROM_V1_ADD_ACKNOWLEDGED_FIELD);
		if(oldVersion < 3) 
			db.execSQL(UPGRADE_FROM_V2_ADD_CHANNEL_ID_FIELD);		
		
	}

	public long insertObject(SQLiteDatabase db, TvAlarm alarm)
	{		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is passed back unchanged.
		long id= db.insert(getName(), null, getContentValues(alarm));
		Log.d(LOG_TAG, "insertObject: returned id=" + id);
		return id;
	}

	public ArrayList<TvAlarm> getTvAlarms(SQLiteDatabase db)
	{
		ArrayList<TvAlarm> ret = new ArrayList<>();
		// Requests all rows with the full column array so the positions used by readFromCursor
		// match; rows come back in no set order, and an empty table makes moveToFirst false and
		// returns an empty list.
		Cursor cursor = db.query(TABLE_NAME, SHOW_TABLE_COLUMNS, null, null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				ret.add(readFromCursor(cursor));				
			}while(cursor.moveToNext());
		}
		cursor.close();
		Log.d(LOG_TAG, "getTvAlarms: count="+ret.size());
		return ret;
	}

	public int deleteTvAlarmWithEventId(SQLiteDatabase db, int alarmEventId) 
	{					
		// The event id is passed as a bound argument; every row with that uid is removed and the
		// count is 0 when none match.
		int deleteCount= db.delete(TABLE_NAME, SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID] + " = ?", new String[]{String.valueOf(alarmEventId)});
		
		Log.d(LOG_TAG, "deleteTvAlarmWithEventId: deleteCount=" + deleteCount);
		return deleteCount;
	}

	public int deleteOldAlarms(SQLiteDatabase db)
	{
		// Rows strictly older than now minus the keep offset are deleted; say now is 50000 minutes
		// and the offset 10080, then rows with timestamp_minutes below 39920 go and a row at
		// exactly 39920 stays.
		int minutesNow = CurrentTimeMinutes.get();
		int oldAlarmsThresholdMinutes = minutesNow - TvAlarmsConstants.MAX_KEEP_ALARM_OFFSET_MINUTES; //delete alarms more than 1 week ago
		int deleteCount = db.delete(TABLE_NAME, SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_TIMESTAMP] + " < ?", new String[]{String.valueOf(oldAlarmsThresholdMinutes)});
		
		Log.d(LOG_TAG, "deleteOldAlarms: deleteCount=" + deleteCount);
		
		return deleteCount;
	}

	public int deleteTvAlarmsWithEventIds(SQLiteDatabase db, int[] alarmEventIds)
	{
		int deleteCount = 0;
		// An empty array skips the database call and returns 0; otherwise the ids are joined with
		// commas by StringUtils and written into the IN list as literal text, not as bound
		// arguments.
		if(alarmEventIds.length != 0)
			deleteCount = db.delete(TABLE_NAME, SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID] + " in (" + StringUtils.join(",", alarmEventIds) + ")", null);
		
		Log.d(LOG_TAG, "deleteTvAlarmsWithEventIds: deleteCount=" + deleteCount);
		
		return deleteCount;
	}

	public Integer updateExistingAlarm(SQLiteDatabase db, TvAlarm alarm)
	{
		// Returns the id of a stored row with this alarm's event id after rewriting every column
		// except id on all rows with that uid; when no row matches it returns null and changes
		// nothing.
		Integer existingAlarmId = null;
		Cursor cursor= db.query(TABLE_NAME, new String[] {SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_ID]}, 
				SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID] + " = ?", new String[]{String.valueOf(alarm.getEventId())}, 
				null, null, null, null);
		if(cursor.moveToFirst()) 
		{
			existingAlarmId= cursor.getInt(0);
			ContentValues updatedValues = getContentValues(alarm);
			db.update(getName(), updatedValues, SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID] + " = ?", new String[] {String.valueOf(alarm.getEventId())});
		}
		cursor.close();
		return existingAlarmId;
	}

	public int setTvAlarmsAcknowledged(SQLiteDatabase db, int[] eventIds)
	{		
		// Sets acknowledged to true (stored as 1) on every row whose uid is in the list and
		// returns how many rows were updated.
		String whereClause = SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_UID] + " in (" + StringUtils.join(",", eventIds) + ")";
		ContentValues cvValues = new ContentValues();
		cvValues.put(SHOW_TABLE_COLUMNS[SHOW_TABLE_COLUMN_ACKNOWLEDGED], true);
		
		int updateCount = db.update(TABLE_NAME, cvValues, whereClause, null);
		
		Log.d(LOG_TAG, "setTvAlarmsAcknowledged: updateCount=" + updateCount);
		
		return updateCount;
	}

}
