/*
 * Stores credential rows in the CREDENCIALES table of an SQLiteCredenciales helper and maps a row
 * into a Credencial. Callers open the database with openw() or openr() first, since every query
 * uses the database field those methods set. insert and the id-based updateTitulo also set the
 * boolean fl_upload_credenciales to true in the "Inicio" preferences, a flag other code can read.
 * Rows can be found or replaced by _id or by tx_titulo.
 */
package com.lordalin.datos;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordalin.common.Credencial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DaoSqliteCredenciales {
	private SQLiteDatabase database;
	private SQLiteCredenciales helper;
	private String table_name="CREDENCIALES";
	/**
	 * Column order that update expects in its items array.
	 */
	private String[] columns = {"tx_titulo","tx_usuario", "tx_contrasena","tx_enlace"  ,"ts_desde",  "ts_hasta","tx_comentario"};
	private SharedPreferences preferences;

	public DaoSqliteCredenciales(Context context) {		
		helper = SQLiteCredenciales.getInstance(context);
		preferences = context.getSharedPreferences ("Inicio", Context.MODE_PRIVATE);
		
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
	
	public boolean isDbOpen()
	{
		// Returns false both before any open call and after the database has been closed.
		return database!=null?database.isOpen():false;
	}
	
	
	public long insert(ContentValues cv) {		
		// The flag is set before the insert runs, so it is raised even when the insert fails and
		// returns -1.
		preferences.edit().putBoolean("fl_upload_credenciales", true).apply();
		return database.insert(table_name, null, cv);
	}
	
	/**
	 * items needs seven values in the order of columns. Unlike insert, this path leaves the upload
	 * flag unchanged.
	 */
	public boolean update(String[] items,long id) {
		
		//Creating ContentValues  
		ContentValues cv = new ContentValues();  
		String[] whereArg={""};
		
		for (int i=0; i<columns.length; i++)
			cv.put(columns[i], items[i]);
		whereArg[0]=String.valueOf(id);
		
		int affected=database.update(table_name, cv, "_id=?", whereArg);
		return (affected>0)?true:false;
		
	}
	
	public long delete() {
		return database.delete(table_name, null, null);
	}
	
	public long deleteId(String id) {
		return database.delete(table_name, "_id=?", new String[]{id});
	}
	
	
	
	public Cursor get() {
		return database.query(table_name, null, null, null, null, null, null);
	}
	
	public Cursor getId(String id) {
		return database.query(table_name, null, "_id=?", new String[]{id}, null, null, null);
	}
		
	/**
	 * Each id is deleted with its own statement; an empty list deletes nothing.
	 */
	public void deleteByItems(List<String> items) {
		for (String item: items) {
			database.delete(table_name, "_id=?", new String[]{item});
		}
	}
	
	
	/**
	 * Returns null when no row has this id. Dates are read with the pattern yyyyMMdd HH:mm:ss in
	 * the default locale. A null date column leaves that date unset. A value that does not parse
	 * only prints the stack trace, so the rest of the Credencial is still returned.
	 */
	public Credencial getCredencialById(long id) {
		Credencial credencial=new Credencial();
		Cursor c= database.query(table_name, null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
		if (c.moveToFirst()) {
			credencial.setTx_titulo(c.getString(c.getColumnIndex("tx_titulo")));
			credencial.setTx_usuario(c.getString(c.getColumnIndex("tx_usuario")));
			credencial.setTx_contrasena(c.getString(c.getColumnIndex("tx_contrasena")));
			credencial.setTx_enlace(c.getString(c.getColumnIndex("tx_enlace")));
			credencial.setTx_comentario(c.getString(c.getColumnIndex("tx_comentario")));
			credencial.setCd_tipo(c.getInt(c.getColumnIndex("cd_tipo")));
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd HH:mm:ss",Locale.getDefault());
			try		
			{
				if(!c.isNull(c.getColumnIndex("ts_desde")))credencial.setFc_desde(sdf.parse(c.getString(c.getColumnIndex("ts_desde"))));
			}catch(ParseException e)
			{
				e.printStackTrace();
			}
			try		
			{
				if(!c.isNull(c.getColumnIndex("ts_hasta")))credencial.setFc_hasta(sdf.parse(c.getString(c.getColumnIndex("ts_hasta"))));
			}catch(ParseException e)
			{
				e.printStackTrace();
			}
			
			// The cursor is closed on both the found and the not-found path before returning.
			c.close();
			return credencial;
		}
		c.close();
		return null;
	}	
	
	
	public Cursor getCredenciales() {
		Cursor c = database.query(table_name, null, null, null, null, null, null);	
		return c;
	}
	
	 
	/**
	 * Returns true when at least one row has this title; the cursor is closed in finally either
	 * way.
	 */
	public boolean isTitulo(String titulo) {
		Cursor c = database.query(table_name, null, "tx_titulo=?", new String[]{titulo}, null, null, null);
		try {
			if (c.moveToFirst()) return true;
			else return false;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns the _id of the first row with this title, or -1 when none exists.
	 */
	public long getTituloId(String titulo) {
		Cursor c = database.query(table_name, null, "tx_titulo=?", new String[]{titulo}, null, null, null);
		try {
			if (c.moveToFirst()) return c.getLong(c.getColumnIndex("_id"));
			return -1;
		} finally {
			c.close();
		}
	}
	/**
	 * Unlike the id-based overload below, this one leaves the upload flag unchanged.
	 */
	public void updateTitulo(ContentValues cv, String titulo) {		
		database.update(table_name, cv, "tx_titulo=?", new String[]{titulo});
	}	
	/**
	 * Updates the row with this title, or inserts one when there is none. The row is keyed by its
	 * title, so repeated calls keep a single row.
	 */
	public void guardarPorTitulo(ContentValues cv, String titulo) {
		// Only the insert branch raises fl_upload_credenciales, since updating by title does not
		// touch it.
		if (isTitulo(titulo)) {
			updateTitulo(cv, titulo);
		} else {
			insert(cv);
		}
	}
	/**
	 * Sets the upload flag after the update, whether or not a row matched.
	 */
	public void updateTitulo(ContentValues cv, long id) {		
		database.update(table_name, cv, "_id=?", new String[]{String.valueOf(id)});
		preferences.edit().putBoolean("fl_upload_credenciales", true).apply();
	}
}
