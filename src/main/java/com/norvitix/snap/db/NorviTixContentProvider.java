/*
 * Exposes two SQLite tables through content URIs. Each operation maps its URI to a table name
 * through the static UriMatcher and runs the matching SQLiteDatabase call on that table. The
 * helper is created in onCreate, and the database opens only on the first query, insert, update or
 * delete, which creates both tables if the file is new. Any other URI makes every operation,
 * getType included, throw IllegalArgumentException.
 */
package com.norvitix.snap.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the analytics screen views and events (ORGAHelper) until they are sent: one SQLite table
 * each, reached through ScreenView.CONTENT_URI and Event.CONTENT_URI.
 */
public class NorviTixContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.norvitix.snap.db";

    /** Screen views: SCREEN_NAME, DATE_TIME, STATUS. */
    public static final class ScreenView {
        public static final String TABLE = "orga_screen";
        /**
         * The path is the table name alone, the same string the matcher registers, so table() maps
         * this URI straight back to orga_screen.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    /** Events: EVENT_CATEGORY, EVENT_ACTION, EVENT_LABEL, DATE_TIME, STATUS. */
    public static final class Event {
        public static final String TABLE = "orga_event";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes 1 and 2 are the values table() switches on. Only the exact table path matches,
        // with no id segment.
        MATCHER.addURI(AUTHORITY, ScreenView.TABLE, 1);
        MATCHER.addURI(AUTHORITY, Event.TABLE, 2);
    }

    private SQLiteOpenHelper helper;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(final Context context) {
            super(context, "norvitix.db", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // With _id AUTOINCREMENT each row gets its own increasing id, which insert returns
            // inside the item URI.
            db.execSQL("CREATE TABLE " + ScreenView.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " SCREEN_NAME TEXT, DATE_TIME TEXT, STATUS INTEGER)");
            db.execSQL("CREATE TABLE " + Event.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " EVENT_CATEGORY TEXT, EVENT_ACTION TEXT, EVENT_LABEL TEXT, DATE_TIME TEXT, STATUS INTEGER)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }

    private static String table(final Uri uri) {
        switch (MATCHER.match(uri)) {
            case 1:
                return ScreenView.TABLE;
            case 2:
                return Event.TABLE;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        // Group-by and having are always null; selection and its arguments pass straight to
        // SQLite.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI. Otherwise the row
        // id is appended: id 7 gives the table URI followed by /7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // A null selection deletes every row of the table. The result is the count of rows
        // removed.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(final Uri uri) {
        // Both tables are reported as directory types, for example
        // vnd.android.cursor.dir/orga_event for the event URI.
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
