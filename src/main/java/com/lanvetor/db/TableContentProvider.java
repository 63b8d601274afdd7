/*
 * Shared ContentProvider for the fixed tables. Each call takes the table name from the URI's first
 * path segment and runs against the writable database of the current DBHelper. With no helper,
 * query and insert return null and the other calls return 0.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A provider over one table of the chat database (the first path segment names it); a row that
 * is inserted again replaces the stored one.
 */
abstract class TableContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static SQLiteDatabase database() {
        DBHelper helper = DBManager.getInstance().getHelper();
        return helper == null ? null : helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database();
        // Path segments after the first are ignored, so a Channel URI carrying id, type and room
        // still reads the whole table unless a selection narrows it.
        return db == null ? null : db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        long row = db.insertWithOnConflict(uri.getPathSegments().get(0), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Each row goes through insert on its own, with no enclosing transaction; null and failed
        // rows are left out of the count.
        int count = 0;
        for (ContentValues value : values) {
            if (value != null && insert(uri, value) != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        return db == null ? 0 : db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        return db == null ? 0 : db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
