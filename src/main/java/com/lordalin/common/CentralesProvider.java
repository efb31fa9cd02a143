/*
 * Read-only content provider for the centrales path, registered under the authority
 * com.lordalin.common.CentralProvider, which serves DaoSqliteSt cursors. query either lists every
 * central or searches by the URI's last path segment, and it opens the DAO first when it reports
 * closed. Projection, selection and sort arguments are ignored. The write methods always throw
 * UnsupportedOperationException.
 */
package com.lordalin.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lordalin.datos.DaoSqliteSt;

public class CentralesProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lordalin.common.CentralProvider/centrales");
    static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.lordalin.common.CentralProvider","centrales",1);
        URI_MATCHER.addURI("com.lordalin.common.CentralProvider","centrales/*",1);

    }

    private DaoSqliteSt dao;
    private String logTag = "CentralesProvider";

    @Override
    public boolean onCreate() {
        dao = new DaoSqliteSt(getContext());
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

        // Opening is deferred to the first query; the isDbOpen check avoids opening again on each
        // call.
        if (!dao.isDbOpen()) dao.openw();

        // Only the literal search_suggest_query segment selects the full list; a null or empty
        // segment, unlike in CecsProvider, goes to getCentralesSearch unchanged.
        if ("search_suggest_query".equals(busqueda)) {
            return dao.getCentrales();
        } else {
            return dao.getCentralesSearch(busqueda);
        }
    }

    @Override
    public String getType(Uri uri) {
        Log.i(logTag, "getType: " + uri);
        // Root and single-segment paths share code 1; any other path or authority throws.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Directorio
                return "vnd.android.cursor.dir/centrales";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
