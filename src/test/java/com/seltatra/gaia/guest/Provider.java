/*
 * Guest content provider that answers every query with a one-column cursor holding a single row
 * built from the URI path. The type and write methods do nothing: getType and insert return null,
 * and delete and update report zero rows.
 */
package com.seltatra.gaia.guest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class Provider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[] {"name"});
        // The projection, selection and sort arguments are ignored; for a URI whose path is /items
        // the one row reads "row of /items".
        rows.addRow(new Object[] {"row of " + uri.getPath()});
        return rows;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
