/*
 * Content provider over one SQLite table of key/value rows, shared between apps through a single
 * URI. Subclasses only name the authority; onCreate registers that URI, and every other method
 * checks the incoming URI against it first. Writes notify observers of the URI after they run, and
 * inserts replace any row with the same key.
 */
package com.calvolia.foundation.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Key/value rows (key TEXT PRIMARY KEY, value TEXT) that the apps of a device share, at
 * content://&lt;providerName()&gt;/calvolia. Inserting an existing key replaces its row.
 */
public abstract class HWContentProvider extends ContentProvider {

    private static final String TABLE = "calvolia";
    /**
     * Match code of the table URI; any other URI gives NO_MATCH.
     */
    private static final int ROWS = 1;

    private UriMatcher uriMatcher;
    private SQLiteOpenHelper dbHelper;

    /**
     * The provider's authority, as declared in the manifest.
     */
    protected abstract String providerName();

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the exact path /calvolia matches, so a URI with a key appended, such as the one
        // insert returns, is rejected by checkUri.
        uriMatcher.addURI(providerName(), TABLE, ROWS);
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        // The selection is passed straight to SQLite, so callers filter rows by key themselves.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets a cursor's observers learn of later writes that notify this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return "vnd.android.cursor.dir/vnd." + providerName() + "." + TABLE;
    }

    /**
     * Returns the row's URI, or null when the row could not be written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        // CONFLICT_REPLACE removes the old row with the same key and inserts the new one; a failed
        // write returns -1.
        long rowId = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // values must carry a key, which becomes the last path segment of the returned URI.
        return uri.buildUpon().appendPath(values.getAsString("key")).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        // A null selection deletes every row.
        int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Observers are notified even when nothing was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private void checkUri(Uri uri) {
        // Throws for any URI other than the table's.
        if (uriMatcher.match(uri) != ROWS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade.
            super(context, "calvolia.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every stored row and recreates the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
