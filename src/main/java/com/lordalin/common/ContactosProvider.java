package com.lordalin.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lordalin.datos.DaoSqliteSt;

/**
 * Read-only provider for contact search. insert, delete and update always throw
 * UnsupportedOperationException.
 */
public class ContactosProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lordalin.common.ContactosProvider/contactos");
    static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.lordalin.common.ContactosProvider","contactos",1);
        URI_MATCHER.addURI("com.lordalin.common.ContactosProvider","contactos/*",1);

    }

    private DaoSqliteSt dao;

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

        // The database is opened on the first query, before the path is read, and left open for
        // later queries.
        if(!dao.isDbOpen()) dao.openw();

        String query = uri.getLastPathSegment();
        Log.i("ContactosProvider", "Query: " + query);

        // The bare suggestion path lists every contact. Any other last segment, null included, is
        // passed to getContactoSearch as the search text.
        if ("search_suggest_query".equals(query)) {
            return dao.getContactos();
        } else {
            return dao.getContactoSearch(query);
        }
    }



    @Override
    public String getType(Uri uri) {
        Log.i("ContactosProvider", "getType: " + uri);
        // "contactos" and "contactos/<term>" both map to code 1 and report the directory type.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Directorio
                return "vnd.android.cursor.dir/contactos";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
