/*
 * Reads and writes the barrio table of SQLiteBarrios: rows of barrio, tipo, numero, coordinates,
 * localidad and a send flag fl_envio. Callers open the database with openw() or openr() before any
 * other call, since every method uses the database field those set. insert acts as an upsert keyed
 * on barrio, numero and localidad. The fl_envio methods set that flag to "1" for one row or for
 * every row still at 0.
 */
package com.lordalin.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*Tabla de coordenadas de barrios*/
public class DaoSqliteBarrio {
	private SQLiteDatabase database;
	private SQLiteBarrios helper;
	private String table_name="barrio";
	/**
	 * Column order that insert and updBarrio expect in their items arrays. _id is left out and
	 * assigned by SQLite.
	 */
	private String[] columns = {"barrio", "tipo","numero","latitud","longitud","fl_envio" ,"localidad"};	

	public DaoSqliteBarrio(Context context) {		
		helper = new SQLiteBarrios(context);
	}

	public void openw() {
		database = helper.getWritableDatabase();
	}

	public void openr() {
		database = helper.getReadableDatabase();
	}

	public void close() {
		helper.close();
	}	
	/**
	 * items needs seven values in the order of columns. If a row with the same barrio, numero and
	 * localidad exists, it is overwritten and the number of updated rows is returned, so 1 for one
	 * match. Otherwise idBarrio gives -1, a new row is inserted, and its row id is returned, or -1
	 * if the insert fails.
	 */
	public long insert(String[] items) {
		String[] whereArg={""};
		int items_id;
		// items[2] is numero.
		items_id=idBarrio(items[0], items[2], items[6]);
		whereArg[0]=String.valueOf(items_id);
		
		ContentValues values = new ContentValues();
		for (int i=0; i<columns.length; i++)
			values.put(columns[i], items[i]);
		
		long result = 0;
		if (items_id > 0) {
			result=database.update(table_name, values, SQLiteBarrios.COLUMN_ID + "=?", whereArg);
		} else	 {
			result=database.insert(table_name, null, values);
		}
	
		return result;		
		
	}
	
	/**
	 * Overwrites all seven columns of the row with this _id. Returns true only when a row matched.
	 */
	public boolean updBarrio(String[] items,long id) {
		
		//Creating ContentValues  
		ContentValues cv = new ContentValues();  
		String[] whereArg={""};
		
		for (int i=0; i<columns.length; i++)
			cv.put(columns[i], items[i]);
		whereArg[0]=String.valueOf(id);
		
		int affected=database.update(table_name, cv, SQLiteBarrios.COLUMN_ID + "=?", whereArg);
		return (affected>0)?true:false;
		
	}
	
	/**
	 * items becomes the where arguments for "_id=?", so it must hold exactly one id. Returns the
	 * number of rows marked as sent.
	 */
	public int uSendBarrio(String[] items) {
		//Creating ContentValues  
		ContentValues cv = new ContentValues();  

		cv.put(SQLiteBarrios.COLUMN_ENVIO, "1");
		
		int unSend=database.update(table_name, cv, SQLiteBarrios.COLUMN_ID + "=?", items);
		return unSend;
		
	}
	
	public long delete() {
		return database.delete(table_name, null, null);
	}
	
	public Cursor get() {
		return database.query(table_name, null, null, null, null, null, null);
	}
	/**
	 * Ordered by numero, which is TEXT, so the ordering is textual: "10" sorts before "9".
	 */
	public Cursor getBarrio(String items) {
		Cursor c = database.query(table_name, columns, SQLiteBarrios.COLUMN_BARRIO+"=?", new String[]{items}, null, null, SQLiteBarrios.COLUMN_NUM_TIPO);
		return c;
	}
	
	/**
	 * Returns the lowest matching _id, or -1 when nothing matches. The finally block closes the
	 * cursor on both paths.
	 */
	public int idBarrio(String barrio,String numero,String localidad) {
	    String table = "barrio";
	    String[] columns = {"_id"};
	    String selection = "barrio=? and numero=? and localidad=?";
	    String[] selectionArgs = {barrio, numero, localidad};
	    String groupBy = null;
	    String having = null;
	    String orderBy = "_id";
	    
	    Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	    
	    try {
	    	if (cursor.moveToFirst()) {
	    		return cursor.getInt(0);
	    	}
	    	else return -1;
	    } finally {
	    	cursor.close();
	    }
	}
	
	/**
	 * Selects rows whose fl_envio is still 0. The caller closes the returned cursor.
	 */
	public Cursor getBarrioNoSend() {
		Cursor c = database.query(SQLiteBarrios.TABLE_BARRIOS, null, SQLiteBarrios.COLUMN_ENVIO+"=0", null, null, null, null, null);	
		return c;
	}
	/**
	 * Marks every unsent row as sent in one statement. Returns false when there was none to mark.
	 */
	public boolean uSendBarrioAll() {
		//Creating ContentValues  
		ContentValues cv = new ContentValues();  
		
		cv.put(SQLiteBarrios.COLUMN_ENVIO, "1");
		
		int uItems = database.update(SQLiteBarrios.TABLE_BARRIOS, cv, SQLiteBarrios.COLUMN_ENVIO+"=0", null);
		return (uItems>0)?true:false;
		
	}
}
