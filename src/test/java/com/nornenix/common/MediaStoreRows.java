/*
 * Answers every query on the "media" authority with the rows a test supplied. A test calls
 * install, which replaces the shared static list and registers this provider. Each later query
 * returns all of those rows, whatever the selection, arguments or sort order. Inserts, updates and
 * deletes change nothing and report no result.
 */
package com.nornenix.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's media store for tests: every query answers the rows a test put, in the columns asked. */
public class MediaStoreRows extends ContentProvider {
    /**
     * Static, so it is shared by every instance and every test in the JVM; install clears it
     * first. Each array needs exactly one value per column in the query's projection, because
     * MatrixCursor.addRow throws on a length mismatch.
     */
    static final List<Object[]> rows = new ArrayList<>();

    /** Installs the store under the "media" authority, holding these rows. */
    public static void install(Object[]... holding) {
        rows.clear();
        rows.addAll(Arrays.asList(holding));
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
