/*
 * Read-only content provider that answers queries on the cecs path by passing the URI's last path
 * segment to DaoSqliteCecs.getCecsSearch and returning that cursor as is. The DAO is created in
 * onCreate but opened only on the first query that finds it closed. Projection, selection and sort
 * arguments are ignored. Insert, delete and update always throw UnsupportedOperationException, and
 * getType reports a directory MIME type for the registered paths.
 */
package com.lordalin.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lordalin.datos.DaoSqliteCecs;

public class CecsProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lordalin.common.CecsProvider/cecs");
    static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.lordalin.common.CecsProvider","cecs",1);
        // The bare path and any single extra segment both map to code 1, so getType answers the
        // same for a search term as for the root.
        URI_MATCHER.addURI("com.lordalin.common.CecsProvider","cecs/*",1);

    }

    private DaoSqliteCecs dao;
    private String logTag = "CecsProvider";

    @Override
    public boolean onCreate() {
        dao = new DaoSqliteCecs(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String busqueda = uri.getLastPathSegment();
        Log.i(logTag, "Query: " + busqueda);

        if (!dao.isDbOpen()) dao.openw();

        // A null or empty segment and the literal search_suggest_query segment all become an empty
        // search string; any other segment is searched as given.
        if (busqueda == null || busqueda.isEmpty() || "search_suggest_query".equals(busqueda)) {
            return dao.getCecsSearch("");
        } else {
            return dao.getCecsSearch(busqueda);
        }
    }

    @Override
    public String getType(Uri uri) {
        Log.i(logTag, "getType: " + uri);
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Directorio
                return "vnd.android.cursor.dir/cecs";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
