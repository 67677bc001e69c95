/*
 * Opens Location.db at version 1 and creates location_table in it. There is one instance per
 * process, built on the application context so it holds no activity.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of received location fixes (location_table: lat, lng, time, provide).
 */
public class LocationDbHelper extends SQLiteOpenHelper {

    public static final String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS location_table (_id integer primary key autoincrement,lat TEXT,lng TEXT,time TEXT,provide TEXT);";

    private static LocationDbHelper instance;

    public static synchronized LocationDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new LocationDbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    private LocationDbHelper(Context context) {
        super(context, "Location.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table SQL uses IF NOT EXISTS, so an upgrade keeps an existing table and its rows and
        // only creates the table when it is missing.
        db.execSQL(CREATE_TABLE_SQL);
    }
}
