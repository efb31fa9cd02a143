/*
 * Keeps one process-wide instance that holds an SQLiteMobbi helper and returns the whole
 * PREVENTIVO_ARBOL table as a cursor. open() must run before getArbolPreventivo, because the query
 * uses the database field that open() sets.
 */
package com.lordalin.datos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DaoMobbi {
	private static DaoMobbi instance;
	private SQLiteDatabase database;
	private SQLiteOpenHelper helper;
	
	private DaoMobbi(Context context) {
		helper = new SQLiteMobbi(context);
	}
	
	public static DaoMobbi getInstance(Context context) {
		// Only the context from the first call is used; contexts passed later are ignored.
		if (instance==null)
			instance=new DaoMobbi(context);
		
		return instance;
	}

	/**
	 * Returns all rows and columns. The caller owns the cursor and closes it.
	 */
	public Cursor getArbolPreventivo() {	
		Cursor c= database.query("PREVENTIVO_ARBOL", null, null, null, null, null, null);
		return c;
	}
	
	
	public void open() {
		database=helper.getWritableDatabase();
	}
	
	public void close() {
		if (database!=null) {
			database.close();
		}
	}
}
