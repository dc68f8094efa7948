/*
 * Every call maps its URI to a table through table and works on SQLite through the DatabaseHelper
 * made in onCreate; insert, update and delete notify the URI, and query cursors watch it, so open
 * cursors learn of changes.
 */
package com.mg.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.resources.StringResources;

/**
 * The apps database: one row a package in "apps", and the single settings row in "rac_misc".
 * The authority is the string resource "authority"; providers start before the application, so it
 * stands here as text too.
 */
public class AppsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.mg.pc.provider";
    public static final Uri ENTITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/apps");
    public static final Uri RAC_MISC_ENTITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rac_misc");

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 with an onUpgrade that does nothing, so the tables are made only by
            // onCreate on a fresh database.
            super(context, context.getString(StringResources.DBName), null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // package_name is UNIQUE, which the replacing insert relies on; time_limit and
            // time_spent are stored as text with defaults.
            db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE, title TEXT,"
                    + " status INTEGER, time_slots TEXT, is_modified INTEGER, time_limit TEXT DEFAULT '86400000',"
                    + " time_spent TEXT DEFAULT '0')");
            db.execSQL("CREATE TABLE rac_misc (_id INTEGER PRIMARY KEY AUTOINCREMENT, browse_time INTEGER,"
                    + " initial_apps_uploaded_to_server INTEGER, is_first_time INTEGER, server_time INTEGER,"
                    + " server_time_string TEXT, user_subscription INTEGER, login_id TEXT, user_name TEXT,"
                    + " reg_key TEXT, device_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Only a URI whose last path segment is apps or rac_misc is served; anything else, including a
     * URI with an id appended, throws IllegalArgumentException.
     */
    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if ("apps".equals(table) || "rac_misc".equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows are never grouped; the selection arguments go to SQLite as bound values.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A package already in the table gets its row replaced.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; observers are notified even when it is zero, and
        // delete below does the same.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type; for apps it reads
        // vnd.android.cursor.dir/vnd.com.mg.pc.provider.apps.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }
}
