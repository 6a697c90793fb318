/*
 * Forwards SQLiteOpenHelper's create and upgrade callbacks to every ITable added through addTable,
 * in the order they were added. Each table therefore owns its own schema steps. Tables must be
 * registered before the database is first opened, because the helper calls these callbacks when it
 * opens the file.
 */
package ro.ixvibex.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import ro.ixvibex.mobile.database.ITable;

public class IxvibexDatabaseOpenHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "ixvibex";
    /**
     * Raising this number makes the next open call onUpgrade, which hands each table the stored
     * and the new version.
     */
    public static final int DATABASE_VERSION = 3;

    private final List<ITable> tables = new LinkedList<>();



    public IxvibexDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public void addTable(ITable table) {
        tables.add(table);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("DatabaseService", "onCreate()");
        for (ITable table : tables) {
            table.onCreate(sqLiteDatabase);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("DatabaseService", "onUpgrade(): " + oldVersion + " -> " + newVersion);
        for (ITable table : tables) {
            table.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }
}
