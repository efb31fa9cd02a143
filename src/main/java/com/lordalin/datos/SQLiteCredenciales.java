/*
 * Defines and opens the SQLite file that holds credential records in one CREDENCIALES table, whose
 * column names are public constants for queries elsewhere. getInstance hands out one shared helper
 * built on the application context. The table is created from DATABASE_CREATE on first open, and a
 * change of version drops it and rebuilds it empty.
 */
package com.lordalin.datos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteCredenciales extends SQLiteOpenHelper {

	public static final String TABLE_CREDENDENCIALES = "CREDENCIALES";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USUARIO = "tx_usuario";
	public static final String COLUMN_CONTRASENA = "tx_contrasena";
	public static final String COLUMN_TIPO = "cd_tipo";
	public static final String COLUMN_DESDE = "ts_desde";
	public static final String COLUMN_HASTA = "ts_hasta";	
	public static final String COLUMN_ICON = "im_icon";
	public static final String COLUMN_ENLACE = "tx_enlace";	
	public static final String COLUMN_COMENTARIO = "tx_comentario";
	public static final String COLUMN_TITULO = "tx_titulo";
	/**
	 * The two flag columns default to 0, so inserts that leave them out store 0.
	 */
	public static final String COLUMN_FLAG_1 = "fl_uno";
	public static final String COLUMN_FLAG_2 = "fl_dos";
	public static final String COLUMN_EXTRA_TEXT1 = "tx_extra_text1";
	public static final String COLUMN_EXTRA_TEXT2 = "tx_extra_text2";	
	public static final String COLUMN_NUMERO1 = "nu_uno";
	public static final String COLUMN_NUMERO2 = "nu_dos";	
	

	public static final String DATABASE_NAME = "credentials.db";
	/**
	 * Raising this value makes the next open run onUpgrade, which deletes every stored credential.
	 */
	private static final int DATABASE_VERSION = 4;


	// Database creation statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_CREDENDENCIALES + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_TITULO + " TEXT ,"
			+ COLUMN_USUARIO + " TEXT" + ","
			+ COLUMN_CONTRASENA + " TEXT,"
			+ COLUMN_ENLACE + " TEXT,"
			+ COLUMN_DESDE + " TEXT,"
			+ COLUMN_HASTA + " TEXT,"
			+ COLUMN_ICON +" TEXT,"
			+ COLUMN_TIPO +" INTEGER,"
			+ COLUMN_FLAG_1 +" INTEGER  DEFAULT 0,"
			+ COLUMN_FLAG_2 +" INTEGER  DEFAULT 0,"
			+ COLUMN_EXTRA_TEXT1 + " TEXT,"
			+ COLUMN_EXTRA_TEXT2 + " TEXT,"
			+ COLUMN_NUMERO1 + " REAL,"
			+ COLUMN_NUMERO2 + " REAL,"
			+ COLUMN_COMENTARIO + " TEXT)";


	/**
	 * Set once under the class lock in getInstance and kept for the life of the process.
	 */
	private static SQLiteCredenciales instance = null;

	private SQLiteCredenciales(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The backup copies and restores this one file, so no writes may wait in a -wal file.
		setWriteAheadLoggingEnabled(false);
	}

	/**
	 * The method is synchronized so that two threads calling at once cannot build two helpers, and
	 * it uses the application context so no activity is held after it ends.
	 */
	public static synchronized SQLiteCredenciales getInstance(Context context) {
		if (instance == null) {
			instance = new SQLiteCredenciales(context.getApplicationContext());
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 Log.w(SQLiteCredenciales.class.getName(),
		 "Upgrading database from version " + oldVersion + " to "
		 + newVersion + ", which will destroy all old data");
		 // There is no migration: the old rows are lost, and onCreate rebuilds the current schema
		 // empty.
		 db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDENDENCIALES);
		 onCreate(db);		
	}

}
